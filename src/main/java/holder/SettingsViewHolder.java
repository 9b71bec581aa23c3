package holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import background.app.android.base.BaseIconFontView;
import vn.dordevia.tv.R;

/**
 * One row of the settings grid (layout item_settings): icon, title, status line, VIP badge,
 * background and the avatar shown in place of the icon when logged in.
 */
public class SettingsViewHolder extends RecyclerView.ViewHolder {
    public BaseIconFontView iconText;
    public TextView titleText;
    public TextView statusText;
    public TextView vipText;
    public View backgroundView;
    public ImageView avatarImage;

    public SettingsViewHolder(View itemView) {
        super(itemView);
        iconText = (BaseIconFontView) itemView.findViewById(R.id.custom_icon);
        titleText = (TextView) itemView.findViewById(R.id.tv_title_in_setting_item);
        statusText = (TextView) itemView.findViewById(R.id.tv_des_in_setting_item);
        vipText = (TextView) itemView.findViewById(R.id.tv_vip_in_setting_item);
        backgroundView = itemView.findViewById(R.id.v_bg_item_setting);
        avatarImage = (ImageView) itemView.findViewById(R.id.iv_avatar_in_setting_item);
    }
}

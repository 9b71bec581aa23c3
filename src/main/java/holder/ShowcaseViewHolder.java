/*
 * Keeps a showcase item's rounded thumbnail and play button, each found once by resource id when
 * the holder is created.
 */
package holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import vn.dordevia.tv.R;

public class ShowcaseViewHolder extends RecyclerView.ViewHolder {
    public RoundedImageView thumbnail;
    public ImageView playButton;

    public ShowcaseViewHolder(View itemView) {
        super(itemView);
        // The view under this id must be a RoundedImageView for the cast to pass.
        thumbnail = (RoundedImageView) itemView.findViewById(R.id.iv_thumbnail);
        playButton = (ImageView) itemView.findViewById(R.id.iv_showcase_play);
    }
}

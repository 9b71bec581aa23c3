/*
 * Holds a topic item's thumbnail and icon view behind getters. The constructor checks that the row
 * view, both lookups and the row's context are non-null. It then sets the icon's typeface, so the
 * icon is ready before any binding.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.FontProvider;

import background.app.android.base.BaseIconFontView;

import kotlin.jvm.internal.Intrinsics;

import vn.dordevia.tv.R;

public final class TopicViewHolder extends RecyclerView.ViewHolder {

    private BaseIconFontView icon;
    private ImageView thumbnail;

    public TopicViewHolder(View itemView) {
        super(itemView);
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        
        View findViewById = itemView.findViewById(R.id.iv_thumbnail_in_item_topic);
        Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.…_thumbnail_in_item_topic)");
        this.thumbnail = (ImageView) findViewById;
        
        View findViewById2 = itemView.findViewById(R.id.custom_icon);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "itemView.findViewById(R.id.custom_icon)");
        
        this.icon = (BaseIconFontView) findViewById2;
        // The font comes from the companion's loadAppFont, called with the row's context, rather
        // than from the static getTypeface call that other holders use. The context check below
        // must pass before the font is loaded.
        FontProvider.FontFactory fontFactory = FontProvider.Companion;
        Context context = itemView.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "itemView.context");
        
        // The icon view gets the app's icon font.
        this.icon.setTypeface(fontFactory.loadAppFont(context));
    }

    public final BaseIconFontView getIcon() {
        return this.icon;
    }

    public final ImageView getThumbnail() {
        return this.thumbnail;
    }
}

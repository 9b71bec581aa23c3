/*
 * Holds one rank item's thumbnail image behind a read-only getter. The constructor checks that
 * both the row view and the looked-up thumbnail are non-null. A missing view therefore fails at
 * construction rather than later during binding.
 */
package holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import vn.dordevia.tv.R;

public final class RankThumbnailViewHolder extends RecyclerView.ViewHolder {

    private ImageView thumbnail;
    public RankThumbnailViewHolder(View itemView) {
        super(itemView);
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        View findViewById = itemView.findViewById(R.id.iv_thumbnail_in_item_rank);
        Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.…v_thumbnail_in_item_rank)");
        this.thumbnail = (ImageView) findViewById;
    }

    public final ImageView getThumbnail() {
        return thumbnail;
    }
}

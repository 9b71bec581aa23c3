/*
 * Caches the views of a home popular row: three thumbnails, three playlist thumbnails, a title and
 * a description. Each is found once by resource id in the given row view. Binding code then writes
 * to these public fields directly.
 */
package holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import vn.dordevia.tv.R;

public class HomePopularViewHolder extends RecyclerView.ViewHolder {
    public ImageView firstThumbnail;
    public ImageView secondThumbnail;
    public ImageView thirdThumbnail;

    public ImageView firstPlaylistThumbnail;
    public ImageView secondPlaylistThumbnail;
    public ImageView thirdPlaylistThumbnail;

    public TextView title;
    public TextView description;

    /**
     * The six thumbnails are fetched without casts because findViewById is generic and takes its
     * type from the field. The two text views use explicit casts, which work the same way.
     */
    public HomePopularViewHolder(View itemView) {
        super(itemView);
        firstThumbnail = itemView.findViewById(R.id.iv_thumbnail_first_in_home_popular);
        secondThumbnail = itemView.findViewById(R.id.iv_thumbnail_second_in_home_popular);
        thirdThumbnail = itemView.findViewById(R.id.iv_thumbnail_third_in_home_popular);

        firstPlaylistThumbnail = itemView.findViewById(R.id.iv_thumbnail_playlist_first_in_home_popular);
        secondPlaylistThumbnail = itemView.findViewById(R.id.iv_thumbnail_playlist_second_in_home_popular);
        thirdPlaylistThumbnail = itemView.findViewById(R.id.iv_thumbnail_playlist_third_in_home_popular);

        title = (TextView) itemView.findViewById(R.id.tv_title);
        description = (TextView) itemView.findViewById(R.id.tv_desc);
    }
}

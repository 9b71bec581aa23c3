/*
 * Holds references to one album row's child views, each looked up once by resource id when the
 * holder is built so that binding a recycled row skips the search. The constructor also gives the
 * listen count label the FontProvider typeface.
 */
package holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.FontProvider;

import vn.dordevia.tv.R;

public class AlbumViewHolder extends RecyclerView.ViewHolder {
    public ImageView playButton;
    public ImageView thumbnail;
    public TextView listenCount;
    public TextView songName;
    public TextView artist;
    public TextView viewCount;

    public AlbumViewHolder(View itemView) {
        super(itemView);
        playButton = (ImageView) itemView.findViewById(R.id.item_album_ivPlay);
        thumbnail = (ImageView) itemView.findViewById(R.id.iv_in_item_playlist);
        listenCount = (TextView) itemView.findViewById(R.id.tv_headphone);
        songName = (TextView) itemView.findViewById(R.id.tv_song_name);
        artist = (TextView) itemView.findViewById(R.id.tv_song_artist);
        viewCount = (TextView) itemView.findViewById(R.id.tv_view_count);

        // Only the listen count view gets the typeface. Its lookup above must find a view in the
        // inflated row, because this call uses it right away.
        listenCount.setTypeface(FontProvider.getTypeface(itemView.getContext()));
    }
}

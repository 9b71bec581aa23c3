/*
 * Caches a listened-song row's views: a rounded thumbnail, the song name, the artist, a listen
 * count and a play button. Each is resolved once by resource id in the constructor. No typeface is
 * applied to any of them here.
 */
package holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import vn.dordevia.tv.R;

public class SongListenedViewHolder extends RecyclerView.ViewHolder {
    public RoundedImageView thumbnail;
    public TextView songName;
    public TextView artist;
    public TextView listenCount;
    public ImageView playButton;

    public SongListenedViewHolder(View itemView) {
        super(itemView);
        // The view under this id must be a RoundedImageView, or the cast throws.
        thumbnail = (RoundedImageView) itemView.findViewById(R.id.item_song_ivThumbnail);
        songName = (TextView) itemView.findViewById(R.id.tv_song_name);
        artist = (TextView) itemView.findViewById(R.id.tv_song_artist);
        listenCount = (TextView) itemView.findViewById(R.id.item_song_tvListened);
        playButton = (ImageView) itemView.findViewById(R.id.item_song_ivPlay);
    }
}

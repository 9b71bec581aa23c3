/*
 * Caches a playing-list row's views: thumbnail, song name, artist, position label and a playing
 * indicator. Each is resolved once by resource id in the constructor and exposed as a public
 * field.
 */
package holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import vn.dordevia.noleanback.ui.EqualizerAnimationView;
import vn.dordevia.tv.R;

public class PlayingViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public EqualizerAnimationView playingIndicator;
    public TextView songName;
    public TextView artist;
    public TextView position;

    public PlayingViewHolder(View itemView) {
        super(itemView);
        thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        // The cast requires the view under this id to be an EqualizerAnimationView, or
        // construction fails with a ClassCastException.
        playingIndicator = (EqualizerAnimationView) itemView.findViewById(R.id.iv_playing);
        songName = (TextView) itemView.findViewById(R.id.tv_song_name);
        artist = (TextView) itemView.findViewById(R.id.tv_song_artist);
        position = (TextView) itemView.findViewById(R.id.tv_pos);
    }
}

/*
 * Caches a song row's views: a large thumbnail, a small thumbnail inside it, the song name, the
 * artist and a play icon. The constructor finds each by resource id, then gives the play icon the
 * FontProvider typeface.
 */
package holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.FontProvider;

import background.app.android.base.BaseIconFontView;

import vn.dordevia.tv.R;

public class SongViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public ImageView smallThumbnail;
    public TextView songName;
    public TextView artist;
    public BaseIconFontView playIcon;

    public SongViewHolder(View itemView) {
        super(itemView);
        thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail_big);
        smallThumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail_small_inside);
        songName = (TextView) itemView.findViewById(R.id.tv_song_name);
        artist = (TextView) itemView.findViewById(R.id.tv_song_artist);
        playIcon = itemView.findViewById(R.id.tv_play_in_item_song_new);
        // This depends on the lookup above having found the play icon, because the icon is used
        // here immediately.
        playIcon.setTypeface(FontProvider.getTypeface(itemView.getContext()));
    }
}

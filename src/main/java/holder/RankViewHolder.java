/*
 * Caches a ranking row's views: three rank labels (top, middle, bottom), a thumbnail, a position
 * label, the song name and the artist. All are resolved once by resource id in the constructor and
 * exposed as public fields.
 */
package holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import vn.dordevia.noleanback.ui.CenterDrawableTextView;
import vn.dordevia.tv.R;

public class RankViewHolder extends RecyclerView.ViewHolder {
    public CenterDrawableTextView topRank;
    public CenterDrawableTextView middleRank;
    public CenterDrawableTextView bottomRank;
    public ImageView thumbnail;
    public TextView position;
    public TextView songName;
    public TextView artist;

    public RankViewHolder(View itemView) {
        super(itemView);
        // The three rank views are cast to CenterDrawableTextView. The layout must use that class
        // under these ids, or construction throws a ClassCastException.
        topRank = (CenterDrawableTextView) itemView.findViewById(R.id.tv_rank_top);
        middleRank = (CenterDrawableTextView) itemView.findViewById(R.id.tv_rank_middle);
        bottomRank = (CenterDrawableTextView) itemView.findViewById(R.id.tv_rank_bottom);
        thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        position = (TextView) itemView.findViewById(R.id.tv_pos);
        songName = (TextView) itemView.findViewById(R.id.tv_song_name);
        artist = (TextView) itemView.findViewById(R.id.tv_song_artist);
    }
}

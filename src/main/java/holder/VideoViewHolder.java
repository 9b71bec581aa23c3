/*
 * Caches a video row's views: thumbnail, song name, artist, view count, duration, and two icon
 * views for the headphone and play icons. After all the lookups by resource id, the constructor
 * gives both icons the FontProvider typeface, with one call for each.
 */
package holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.FontProvider;

import background.app.android.base.BaseIconFontView;

import vn.dordevia.tv.R;

public class VideoViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public TextView songName;
    public TextView artist;
    public TextView viewCount;
    public TextView duration;
    public BaseIconFontView headphoneIcon;
    public BaseIconFontView playIcon;

    public VideoViewHolder(View itemView) {
        super(itemView);
        thumbnail = (ImageView) itemView.findViewById(R.id.iv_in_item_video);
        songName = (TextView) itemView.findViewById(R.id.tv_song_name);
        artist = (TextView) itemView.findViewById(R.id.tv_song_artist);
        viewCount = (TextView) itemView.findViewById(R.id.tv_view_count);
        duration = (TextView) itemView.findViewById(R.id.tv_duration_in_item_video);
        headphoneIcon = itemView.findViewById(R.id.tv_headphone);
        playIcon = itemView.findViewById(R.id.tv_play_in_item_video);

        // Both icon lookups must succeed before these lines, since each icon is used here
        // directly. The text views are given no typeface here.
        headphoneIcon.setTypeface(FontProvider.getTypeface(itemView.getContext()));
        playIcon.setTypeface(FontProvider.getTypeface(itemView.getContext()));
    }
}

/*
 * Lists songs in a grid with a 1-based number, title, artist and thumbnail, and marks the playing
 * song with a different background and an animated indicator. Stable ids are enabled and each id
 * equals the item's position. updateSongs computes a DiffUtil result against the current list and
 * then replaces that list's contents in place.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;

import com.bumptech.glide.Glide;

import java.util.List;

import app.browse.DeviceUtils2;
import app.rows.ItemFocusAdapter;
import app.util.ImageOptions;

import holder.PlayingViewHolder;

import vn.dordevia.noleanback.media.model.Song;
import vn.dordevia.tv.R;

public class SongGridAdapter extends ItemFocusAdapter<PlayingViewHolder> {

    private List<Song> songs;
    private Context context;

    public SongGridAdapter() {
        // Must run before the adapter gets observers, since RecyclerView throws if stable ids are
        // changed after that point.
        setHasStableIds(true);
    }

    public List<Song> getSongs() {
        return songs;
    }

    @Override
    public void onBindViewHolder(PlayingViewHolder holder, int position) {
        Song model = songs.get(position);
        // Position 0 displays "1".
        holder.position.setText(String.valueOf(position + 1));
        holder.songName.setText(model.songTitle);
        holder.artist.setText(model.artistName);
        // Each branch sets both the background and the indicator, so a recycled holder never keeps
        // the other song's state.
        if (model.isPlaying) {
            holder.itemView.setBackgroundResource(R.drawable.selector_rect_corner_gray_transparent);
            holder.playingIndicator.setVisibility(View.VISIBLE);
            holder.playingIndicator.setAnimate(model.isPlaying);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.selector_rect_corner_white_transparent);
            holder.playingIndicator.setVisibility(View.GONE);
        }

        // Uses the context captured in createItemViewHolder; high-end devices load the
        // high-quality thumbnail.
        Glide.with(context)
                .applyDefaultRequestOptions(ImageOptions.placeholderOptions(false))
                .load(DeviceUtils2.isHighEndDevice(context) ? model.getHighQualityThumbnail() : model.image)
                .into(holder.thumbnail);
    }

    @Override
    protected PlayingViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new PlayingViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_song_grid, parent, false));
    }

    public void setSongs(List<Song> songs) {
        this.songs = songs;
    }

    public void updateSongs(List<Song> songs) {
        // The diff is calculated from the old list before clear and addAll change it; this needs
        // setSongs to have supplied a non-null, mutable list.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new SongDiffCallback(this.songs, songs));
        // Clearing and refilling keeps the same list object, so a list obtained from getSongs
        // shows the new content.
        this.songs.clear();
        this.songs.addAll(songs);
        diffResult.dispatchUpdatesTo(this);

        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return songs != null ? songs.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so a song's id changes when it moves to another position.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is reported as its own view type; createItemViewHolder ignores viewType
        // and inflates the same layout for all.
        return position;
    }
}

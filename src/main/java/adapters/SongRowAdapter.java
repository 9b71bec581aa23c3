/*
 * Shows songs in a row with a thumbnail, title, artist and formatted listen count. It registers
 * itself for the base class's focus events, and focus swaps the listen count for a play button.
 * Binding sets the same pair from the item view's current focus, so recycled views start in the
 * right state. The song list is supplied by setSongs and read as given.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import app.browse.DeviceUtils2;
import app.rows.FocusableItemAdapter;
import app.rows.OnItemFocusListener;
import app.util.AppUtils;
import app.util.ImageOptions;

import holder.SongListenedViewHolder;

import vn.dordevia.noleanback.media.model.Song;
import vn.dordevia.tv.R;

public class SongRowAdapter extends FocusableItemAdapter<SongListenedViewHolder>
        implements OnItemFocusListener {

    private List<Song> songs;
    /**
     * Set in createItemViewHolder; binding uses it for Glide and the device check.
     */
    private Context context;

    public SongRowAdapter() {
        // Makes this adapter the receiver of the base class's focus callbacks.
        setOnItemFocusListener(this);

    }

    @Override
    public void onItemFocused(RecyclerView parent, View view, int position) {
        // The holder from findViewHolderForAdapterPosition can be null; then focus changes nothing.
        SongListenedViewHolder holder = (SongListenedViewHolder) parent.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.listenCount.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemUnfocused(RecyclerView parent, View view, int position) {
        // The holder from findViewHolderForAdapterPosition can be null; then unfocus changes nothing.
        SongListenedViewHolder holder = (SongListenedViewHolder) parent.findViewHolderForAdapterPosition(position);
        // Mirror of onItemFocused: restores the count and hides the play button.
        if (holder != null) {
            holder.listenCount.setVisibility(View.VISIBLE);
            holder.playButton.setVisibility(View.GONE);
        }
    }

    public List<Song> getSongs() {
        return songs;
    }

    @Override
    public void onBindViewHolder(SongListenedViewHolder holder, int position) {
        Song model = songs.get(position);
        // High-end devices load the high-quality thumbnail, others the plain image.
        Glide.with(context)
                .applyDefaultRequestOptions(ImageOptions.placeholderOptions(false))
                .load(DeviceUtils2.isHighEndDevice(context) ? model.getHighQualityThumbnail() :
                        model.image)
                .into(holder.thumbnail);
        holder.songName.setText(model.songTitle);
        holder.artist.setText(model.artistName);
        // The listened value is formatted through AppUtils.formatNumber before display.
        holder.listenCount.setText(AppUtils.formatNumber(model.listened));
        // Both lines read the same focus check: a focused view hides the count and shows the play
        // button, an unfocused one the reverse.
        holder.listenCount.setVisibility(holder.itemView.hasFocus() ? View.GONE : View.VISIBLE);
        holder.playButton.setVisibility(holder.itemView.hasFocus() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected SongListenedViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Captured on each holder creation for use by binding.
        context = parent.getContext();
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_song, parent, false);
        return new SongListenedViewHolder(v);
    }

    public void setSongs(List<Song> songs) {
        this.songs = songs;
    }

    @Override
    public int getItemCount() {
        return songs != null ? songs.size() : 0;
    }
}

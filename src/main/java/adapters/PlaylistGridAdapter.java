/*
 * Shows a list of Playlist items as tiles with a thumbnail, title, artist and formatted listen
 * count. The adapter registers itself as its own focus listener, so focus events swap the count
 * labels for a play button. Binding applies the same swap from the item view's current focus, so a
 * recycled tile matches its focus state. The list comes from setPlaylists and is read as given;
 * the Context is captured when a holder is created and reused by binding.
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
import app.rows.ItemFocusAdapter;
import app.rows.OnItemFocusListener;
import app.util.AppUtils;
import app.util.ImageOptions;

import holder.AlbumViewHolder;

import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.tv.R;

public class PlaylistGridAdapter extends ItemFocusAdapter<AlbumViewHolder>
        implements OnItemFocusListener {

    /**
     * Held by reference, not copied; while it is null the adapter reports zero items.
     */
    private List<Playlist> playlists;
    /**
     * Set in createItemViewHolder and read by onBindViewHolder for the device check, which works
     * because RecyclerView creates a holder before binding it.
     */
    private Context context;

    public PlaylistGridAdapter() {
        // Registers this adapter with the base class so that onItemFocused and onItemUnfocused
        // receive focus changes.
        setOnItemFocusListener(this);
    }

    @Override
    public void onItemFocused(RecyclerView parent, View view, int position) {
        // The holder from findViewHolderForAdapterPosition can be null; then focus changes nothing.
        AlbumViewHolder holder = (AlbumViewHolder) parent.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.listenCount.setVisibility(View.GONE);
            holder.viewCount.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemUnfocused(RecyclerView parent, View view, int position) {
        // Mirror of onItemFocused: shows both counts again and hides the play button; a null
        // holder is skipped.
        AlbumViewHolder holder = (AlbumViewHolder) parent.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.listenCount.setVisibility(View.VISIBLE);
            holder.viewCount.setVisibility(View.VISIBLE);
            holder.playButton.setVisibility(View.GONE);
        }
    }

    public List<Playlist> getPlaylists() {
        return playlists;
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        Playlist model = playlists.get(position);
        Glide.with(holder.itemView.getContext())
                .applyDefaultRequestOptions(ImageOptions.placeholderOptions(false))
                .load(DeviceUtils2.isHighEndDevice(context) ? model.getHighQualityThumb() :
                        model.playlistImage)
                .into(holder.thumbnail);
        holder.songName.setText(model.playlistTitle);
        holder.artist.setText(model.artistName);
        holder.viewCount.setText(AppUtils.formatNumber(model.listened));
        // Label state is derived from real focus here, because a recycled holder may still carry
        // visibility set by an earlier focus event.
        boolean focused = holder.itemView.hasFocus();
        holder.listenCount.setVisibility(focused ? View.GONE : View.VISIBLE);
        holder.viewCount.setVisibility(focused ? View.GONE : View.VISIBLE);
        holder.playButton.setVisibility(focused ? View.VISIBLE : View.GONE);
    }

    @Override
    protected AlbumViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Each new holder overwrites this with the parent's context.
        context = parent.getContext();
        return new AlbumViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_playlist, parent, false));
    }

    public void setPlaylists(List<Playlist> playlists) {
        this.playlists = playlists;
    }

    @Override
    public int getItemCount() {
        return playlists != null ? playlists.size() : 0;
    }
}

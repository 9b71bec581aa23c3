/*
 * Shows playlists in a row with a thumbnail, title, artist and listen count, where the count
 * labels can be switched off as a group with setShowLabels. Focus events from the base class show
 * the play button and, only when labels are enabled, hide the counts; unfocus reverses this. On
 * high-end devices the high-quality thumbnail is tried first. If a load fails, a retry with the
 * regular playlistImage is posted to a Handler, and it runs only if the holder still shows the
 * same playlist.
 */
package adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;

import java.util.List;

import app.browse.DeviceUtils2;
import app.rows.FocusableItemAdapter;
import app.rows.OnItemFocusListener;
import app.util.AppUtils;
import app.util.ImageOptions;

import com.bumptech.glide.load.engine.GlideException;
import holder.AlbumViewHolder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;

import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.tv.R;

public class PlaylistRowAdapter extends FocusableItemAdapter<AlbumViewHolder>
        implements OnItemFocusListener {

    private List<Playlist> playlists;
    /**
     * Defaults to true. A change only affects holders that are bound or focus-handled afterwards,
     * because setShowLabels triggers no rebind.
     */
    private boolean showLabels = true;
    private Context context;

    private boolean isShowLabels() {
        return showLabels;
    }

    /**
     * Created on the thread that constructs the adapter, so posted retries run on that thread's
     * looper.
     */
    private Handler handler = new Handler();

    public PlaylistRowAdapter() {
        setOnItemFocusListener(this);
    }

    /**
     * Runs on every bind: the counts follow showLabels and the play button starts hidden, whatever
     * the current focus.
     */
    private void applyLabelVisibility(AlbumViewHolder holder) {
        holder.viewCount.setVisibility(isShowLabels() ? View.VISIBLE : View.GONE);
        holder.listenCount.setVisibility(isShowLabels() ? View.VISIBLE : View.GONE);
        holder.playButton.setVisibility(View.GONE);
    }

    @Override
    public void onItemFocused(RecyclerView parent, View view, int position) {
        // The holder from findViewHolderForAdapterPosition can be null; then focus changes nothing.
        AlbumViewHolder holder = (AlbumViewHolder) parent.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            // With labels off the counts are already GONE, so only the play button changes.
            if (isShowLabels()) {
                holder.viewCount.setVisibility(View.GONE);
                holder.listenCount.setVisibility(View.GONE);
            }
            holder.playButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemUnfocused(RecyclerView parent, View view, int position) {
        AlbumViewHolder holder = (AlbumViewHolder) parent.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            // The counts come back only when labels are enabled; otherwise they stay hidden.
            if (isShowLabels()) {
                holder.viewCount.setVisibility(View.VISIBLE);
                holder.listenCount.setVisibility(View.VISIBLE);
            }
            holder.playButton.setVisibility(View.GONE);
        }
    }

    public List<Playlist> getPlaylists() {
        return playlists;
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        Playlist model = playlists.get(position);

        Glide.with(context).applyDefaultRequestOptions(ImageOptions.placeholderOptions(false))
                .load(DeviceUtils2.isHighEndDevice(context) ? model.getHighQualityThumb() : model.playlistImage)
                .listener(new RequestListener<Drawable>() {
                    // Loads the plain playlistImage into the same target with neither the
                    // placeholder options nor this listener, so a second failure does not retry
                    // again.
                    private void loadFullImage(Playlist model, Target target) {
                        Glide.with(context).load(model.playlistImage).into(target);
                    }

                    // When the first load fails, retry with the regular playlist image
                    @Override
                    public boolean onLoadFailed(GlideException glideException, Object loadModel, Target<Drawable> target,
                                     boolean isFirstResource) {
                        // The retry is deferred out of Glide's failure callback. It is dropped if
                        // the holder is detached (NO_POSITION) or has been rebound to a different
                        // playlist object, compared by identity, so a stale image never lands on a
                        // reused tile.
                        handler.post(() -> {
                            int pos = holder.getAdapterPosition();
                            if (pos != RecyclerView.NO_POSITION && pos < playlists.size()
                                    && playlists.get(pos) == model) {
                                loadFullImage(model, target);
                            }
                        });
                        // Returning false lets Glide go on with its own failure handling for this
                        // request.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                      DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide set the resource on the target as usual.
                        return false;
                    }
                }).into(holder.thumbnail);

        holder.songName.setText(model.playlistTitle);
        holder.artist.setText(model.artistName);
        holder.viewCount.setText(AppUtils.formatNumber(model.listened));
        // Visibility is reset after the texts are set, on every bind.
        applyLabelVisibility(holder);
    }

    @Override
    protected AlbumViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Captured here and used by binding, including both Glide.with(context) calls and the
        // retry.
        context = parent.getContext();
        return new AlbumViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_playlist, parent, false));
    }

    public void setPlaylists(List<Playlist> playlists) {
        this.playlists = playlists;
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    @Override
    public int getItemCount() {
        return playlists != null ? playlists.size() : 0;
    }
}

/*
 * Shows newly released songs, each with a large thumbnail, a small thumbnail, title and artist.
 * The adapter registers itself for the base class's focus events. These show a play icon on the
 * focused item and hide it when focus leaves. Both images go through loadImage with the shared
 * placeholder options.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import app.browse.DeviceUtils2;
import app.rows.FocusableItemAdapter;
import app.rows.OnItemFocusListener;
import app.util.ImageOptions;

import holder.SongViewHolder;

import vn.dordevia.noleanback.media.model.Song;
import vn.dordevia.tv.R;

public class SongReleaseAdapter extends FocusableItemAdapter<SongViewHolder>
        implements OnItemFocusListener {

    private List<Song> songs;
    /**
     * Set in createItemViewHolder and used by loadImage and the device check.
     */
    private Context context;

    public SongReleaseAdapter() {
        // Registers this adapter so the base class calls the focus methods below.
        setOnItemFocusListener(this);
    }

    /**
     * Used for both image views; relies on the context captured when the holder was created.
     */
    private void loadImage(ImageView imageView, String path) {
        Glide.with(context)
                .applyDefaultRequestOptions(ImageOptions.placeholderOptions(false))
                .load(path)
                .into(imageView);
    }

    @Override
    public void onItemFocused(RecyclerView parent, View view, int position) {
        // The holder from findViewHolderForAdapterPosition can be null; then focus changes nothing.
        SongViewHolder holder = (SongViewHolder) parent.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.playIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemUnfocused(RecyclerView parent, View view, int position) {
        // The holder from findViewHolderForAdapterPosition can be null; then unfocus changes nothing.
        SongViewHolder holder = (SongViewHolder) parent.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.playIcon.setVisibility(View.GONE);
        }
    }

    public List<Song> getSongs() {
        return songs;
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        Song model = songs.get(position);
        // The large image follows the device class, while the small one always uses the
        // high-quality thumbnail.
        loadImage(holder.thumbnail, DeviceUtils2.isHighEndDevice(context) ?
                model.getHighQualityThumbnail() :
                model.image);
        loadImage(holder.smallThumbnail, model.getHighQualityThumbnail());
        holder.songName.setText(model.songTitle);
        holder.artist.setText(model.artistName);
    }

    @Override
    protected SongViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Captured here on each holder creation.
        context = parent.getContext();
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_song_release, parent, false);
        return new SongViewHolder(v);
    }

    public void setSongs(List<Song> songs) {
        this.songs = songs;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items.
        return songs != null ? songs.size() : 0;
    }
}

/*
 * Shows a list of Video items in a RecyclerView, inflating item_video rows and filling each with a
 * Glide-loaded thumbnail, title, artist, formatted view count and duration. The adapter registers
 * itself as its own focus listener, so a focus change swaps the headphone icon, view count and
 * duration for the play icon, and focusing also scrolls the list to that row. It also supplies
 * focus and unfocus animator sets to the base class. The Context used for image loading is
 * captured when a holder is created, so binding relies on RecyclerView creating holders before it
 * binds them.
 */
package adapters;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import app.browse.DeviceUtils2;
import animation.FocusAnimators;
import animation.FocusOutAnimators;
import app.rows.ItemFocusAdapter;
import app.rows.OnItemFocusListener;
import app.util.AppUtils;
import app.util.ImageOptions;
import holder.VideoViewHolder;

import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.tv.R;

public class AnimatedVideoAdapter extends ItemFocusAdapter<VideoViewHolder> implements OnItemFocusListener {

    /**
     * context is null until createItemViewHolder runs; videos may stay null, which getItemCount
     * treats as an empty list.
     */
    private List<Video> videos; private Context context;

    public AnimatedVideoAdapter() { setOnItemFocusListener(this); }

    // A focused item shows the play icon in place of its stats.
    private void updateItemVisibility(RecyclerView parent, int position, boolean focus) {
        // This is null when the row at that position is not laid out, and then nothing changes;
        // bindVideo applies the matching state when that row is next bound.
        final VideoViewHolder holder = (VideoViewHolder) parent.findViewHolderForAdapterPosition(position);
        if ( holder != null ) {
            holder.headphoneIcon.setVisibility( focus ? View.GONE : View.VISIBLE );
            holder.viewCount.setVisibility( focus ? View.GONE : View.VISIBLE );
            holder.duration.setVisibility( focus ? View.GONE : View.VISIBLE );
            holder.playIcon.setVisibility( focus ? View.VISIBLE : View.GONE );
        }
    }

    private void bindVideo(VideoViewHolder holder, Video video) {
        // The thumbnail source is chosen on every bind from the device quality setting:
        // getHighQualityVideoThumb when it is enabled, videoImage otherwise.
        Glide.with(context).applyDefaultRequestOptions( ImageOptions.placeholderOptions(true))
                .load( DeviceUtils2.isHighQualityEnabled(context) ? video.getHighQualityVideoThumb() : video.videoImage)
                .into(holder.thumbnail);
        holder.songName.setText(video.videoTitle); holder.artist.setText(video.artistName);
        holder.viewCount.setText(AppUtils.formatNumber(video.view)); holder.duration.setText(video.time);
        // Visibility is set again from the view's current focus because a recycled holder may
        // still show the icon state of the row it held before.
        final boolean focus = holder.itemView.hasFocus();
        holder.headphoneIcon.setVisibility( focus ? View.GONE : View.VISIBLE );
        holder.viewCount.setVisibility( focus ? View.GONE : View.VISIBLE );
        holder.duration.setVisibility( focus ? View.GONE : View.VISIBLE );
        holder.playIcon.setVisibility( focus ? View.VISIBLE : View.GONE );
    }

    @Override
    public void onItemFocused(RecyclerView parent, View view, int position) {
        updateItemVisibility(parent, position, true); parent.smoothScrollToPosition(position);
    }

    @Override
    public void onItemUnfocused(RecyclerView parent, View view, int position) {
        updateItemVisibility(parent, position, false);
    }

    /**
     * Unfocusing plays the FocusOutAnimators set and focusing plays the FocusAnimators set.
     */
    @Override   protected AnimatorSet createUnfocusAnimator() { return FocusOutAnimators.getInstance().animator.clone(); }
    /**
     * clone gives each call its own AnimatorSet rather than handing out the single instance held
     * by the shared singleton.
     */
    @Override   protected AnimatorSet createFocusAnimator() { return FocusAnimators.getInstance().animator.clone(); }

    @Override
    protected VideoViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(context = parent.getContext()).inflate(R.layout.item_video, parent, false);
        return new VideoViewHolder(v);
    }

    /**
     * Only the reference is stored, so every count and bind reads the caller's list directly.
     */
    public void setVideos(List<Video> videos) { this.videos = videos; } public List<Video> getVideos() { return videos; }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // videos is non-null here, because getItemCount reports 0 for a null list and so no
        // position gets bound.
        bindVideo(holder, videos.get(position));
    }

    @Override
    public int getItemCount() {
        return videos != null ? videos.size() : 0;
    }
}

/*
 * Shows a list of Video items in a RecyclerView on top of FocusableItemAdapter, inflating
 * item_video rows, loading the thumbnail with Glide at high or normal quality, and filling title,
 * artist, formatted view count and duration. The adapter listens to its own focus callbacks to
 * swap the stats for the play icon; focus does not scroll the list here, and no animator sets are
 * supplied. Text goes through a null check, so a null field or a null holder view skips that one
 * line. bindVideo depends on the Context captured when a holder is created.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import app.browse.DeviceUtils2;
import app.rows.FocusableItemAdapter;
import app.rows.OnItemFocusListener;
import app.util.AppUtils;
import app.util.ImageOptions;
import holder.VideoViewHolder;

import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.tv.R;

public class VideoAdapter extends FocusableItemAdapter<VideoViewHolder> implements OnItemFocusListener {

    private List<Video> videos;
    /**
     * Set from the parent in createItemViewHolder and used later by bindVideo for Glide and the
     * quality setting, so it is null until the first holder is created.
     */
    private Context context;

    public VideoAdapter() {
        setOnItemFocusListener(this);
    }

    @Override
    protected VideoViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(context = parent.getContext()).inflate(R.layout.item_video, parent, false);
        return new VideoViewHolder(itemView);
    }

    private void setTextIfNotNull(TextView textView, String text) {
        // If either argument is null, the view keeps whatever text it already shows.
        if (textView != null && text != null) textView.setText(text);
    }

    // A focused item shows the play icon in place of its stats.
    private void updateItemVisibility(RecyclerView parent, int position, boolean focus) {
        // This is null when the position has no laid-out view, in which case nothing changes until
        // bindVideo applies the matching state.
        final VideoViewHolder holder = (VideoViewHolder) parent.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.headphoneIcon.setVisibility(focus ? View.GONE : View.VISIBLE);
            holder.viewCount.setVisibility(focus ? View.GONE : View.VISIBLE);
            holder.duration.setVisibility(focus ? View.GONE : View.VISIBLE);
            holder.playIcon.setVisibility(focus ? View.VISIBLE : View.GONE);
        }
    }

    private void bindVideo(VideoViewHolder holder, Video video) {
        // The high-quality thumbnail is used when the device setting is enabled; otherwise
        // videoImage is loaded.
        Glide.with(context).applyDefaultRequestOptions(ImageOptions.placeholderOptions(true))
                .load(DeviceUtils2.isHighQualityEnabled(context) ? video.getHighQualityVideoThumb() : video.videoImage)
                .into(holder.thumbnail);
        setTextIfNotNull(holder.songName, video.videoTitle);
        setTextIfNotNull(holder.artist, video.artistName);
        setTextIfNotNull(holder.viewCount, AppUtils.formatNumber(video.view));
        setTextIfNotNull(holder.duration, video.time);
        // Focus is read again at bind time so a recycled holder does not keep the icon state of
        // its previous row.
        boolean focus = holder.itemView.hasFocus();
        holder.headphoneIcon.setVisibility(focus ? View.GONE : View.VISIBLE);
        holder.viewCount.setVisibility(focus ? View.GONE : View.VISIBLE);
        holder.duration.setVisibility(focus ? View.GONE : View.VISIBLE);
        holder.playIcon.setVisibility(focus ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemFocused(RecyclerView parent, View view, int position) {
        updateItemVisibility(parent, position, true);
    }

    @Override
    public void onItemUnfocused(RecyclerView parent, View view, int position) {
        updateItemVisibility(parent, position, false);
    }

    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    public List<Video> getVideos() {
        return videos;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // videos is non-null here, since getItemCount reports 0 for a null list and so no position
        // is bound.
        bindVideo(holder, videos.get(position));
    }

    @Override
    public int getItemCount() {
        return videos != null ? videos.size() : 0;
    }
}

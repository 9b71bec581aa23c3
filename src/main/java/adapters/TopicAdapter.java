/*
 * Binds Topic entries to tiles, each with a thumbnail and an icon. The icon is visible only while
 * the tile holds focus, and binding reapplies that rule to recycled views. Focus animations come
 * from cloned copies of the shared FocusAnimators and FocusOutAnimators sets. If building the
 * thumbnail request throws OutOfMemoryError, the request is made again with a half-size thumbnail.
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

import animation.FocusAnimators;
import animation.FocusOutAnimators;
import app.rows.ItemFocusAdapter;
import app.rows.OnItemFocusListener;

import holder.TopicViewHolder;

import vn.dordevia.tv.R;
import vn.dordevia.tvbox.model.Topic;

/**
 * Topic tiles. Focus shows the icon and passes the focused position to smoothScrollToPosition.
 */
public class TopicAdapter extends ItemFocusAdapter<TopicViewHolder>
    implements OnItemFocusListener {

    /**
     * Held by reference; a null list means zero items.
     */
    private List<Topic> topics;
    /**
     * Captured in createItemViewHolder and used by every Glide call in binding.
     */
    private Context context;
    public TopicAdapter() {
        // Registers this adapter so the base class delivers focus changes to it.
        setOnItemFocusListener(this);
    }

    @Override
    public void onItemFocused(RecyclerView parent, View view, int position) {
        // The holder from findViewHolderForAdapterPosition can be null; then neither the icon nor the scroll is touched.
        TopicViewHolder holder = (TopicViewHolder) parent.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.getIcon().setVisibility(View.VISIBLE);
            // Scrolling comes after the icon change and brings the focused position into view
            // within the parent.
            parent.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onItemUnfocused(RecyclerView parent, View view, int position) {
        // The holder from findViewHolderForAdapterPosition can be null; then unfocus changes nothing.
        TopicViewHolder holder = (TopicViewHolder) parent.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            // Only the icon is hidden; the scroll position from focus is kept.
            holder.getIcon().setVisibility(View.GONE);
        }
    }

    @Override
    protected AnimatorSet createUnfocusAnimator() {
        // Clones the shared set, so each call returns a separate AnimatorSet.
        return FocusOutAnimators.getInstance().animator.clone();
    }

    @Override
    protected AnimatorSet createFocusAnimator() {
        // Same cloning for the focus set.
        return FocusAnimators.getInstance().animator.clone();
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        Topic model = topics.get(position);
        // The catch covers only errors thrown on this thread while the request is built and
        // started, not failures in Glide's background decoding.
        try {
            Glide.with(context)
                    .load(model.thumb)
                    .placeholder(R.mipmap.default_topic)
                    .error(R.mipmap.default_topic)
                    .into(holder.getThumbnail());
        } catch (OutOfMemoryError e) {
            // Retry at half size when memory runs out
            e.printStackTrace();
            // The second request is identical apart from thumbnail(0.5F).
            Glide.with(context)
                    .load(model.thumb)
                    .placeholder(R.mipmap.default_topic)
                    .error(R.mipmap.default_topic)
                    .thumbnail(0.5F)
                    .into(holder.getThumbnail());
        }
        // The icon is reset from the view's real focus on every bind.
        holder.getIcon().setVisibility(holder.itemView.hasFocus() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected TopicViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new TopicViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_topic, parent, false));
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items.
        return topics != null ? topics.size() : 0;
    }
}

/*
 * Feeds showcase banners to a carousel RecyclerView and can advance it automatically.
 * startAutoScroll posts an AutoScrollTask on a new Handler, and the task reposts itself every 5
 * seconds. Each run moves the CarouselLayoutManager's centered item to the next position, wrapping
 * to 0, unless a banner has focus, and tells the page listener which indicator and neighbouring
 * images to show. Clicks and focus changes are handled on the item views and rely on the
 * RecyclerView kept while the adapter is attached.
 */
package adapters;

import holder.ShowcaseViewHolder;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.bumptech.glide.Glide;

import java.util.List;

import app.browse.DeviceUtils2;
import app.rows.OnItemClickListener;

import vn.dordevia.tv.R;
import vn.dordevia.tvbox.model.ShowcaseEnt;

public class ShowcaseAdapter2 extends RecyclerView.Adapter<ShowcaseViewHolder>
        implements View.OnFocusChangeListener, View.OnClickListener {

    private List<ShowcaseEnt> showcases;
    /**
     * Optional; when null, runs scroll without updating indicators or preview images.
     */
    private ShowcaseAdapter pageListener;
    private Context context;
    private OnItemClickListener clickListener;
    /**
     * autoScrollTask and handler are non-null only between startAutoScroll and stopAutoScroll.
     */
    private Runnable autoScrollTask;
    private Handler handler;
    /**
     * Set by onFocusChange. While true, runs skip scrolling but still reschedule.
     */
    private boolean focused;
    private RecyclerView recyclerView;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for onClick, onFocusChange and the scroll task; cleared again on detach.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    public ShowcaseAdapter getPageListener() {
        return pageListener;
    }

    public List<ShowcaseEnt> getShowcases() {
        return showcases;
    }

    @Override
    public void onBindViewHolder(ShowcaseViewHolder holder, int position) {
        // Both branches load showcase.image. Only non-high-end devices add thumbnail(0.5F).
        ShowcaseEnt showcase = showcases.get(position);

        (DeviceUtils2.isHighEndDevice(context) ? Glide.with(context).load(showcase.image)
                : Glide.with(context).load(showcase.image).thumbnail(0.5F))
                .placeholder(R.mipmap.default_showcase)
                .error(R.mipmap.default_showcase)
                .into(holder.thumbnail);
    }

    @Override
    public ShowcaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured here for binding.
        context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.item_showcase, parent, false);
        // The adapter is the click and focus listener of every item view, so onClick gets the
        // position from the view.
        v.setOnClickListener(this);
        v.setOnFocusChangeListener(this);
        return new ShowcaseViewHolder(v);
    }

    public void setShowcases(List<ShowcaseEnt> showcases) {
        this.showcases = showcases;
    }

    public void setPageListener(ShowcaseAdapter pageListener) {
        this.pageListener = pageListener;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return showcases != null ? showcases.size() : 0;
    }

    public void startAutoScroll() {
        // Stopping first leaves at most one task queued after repeated starts.
        stopAutoScroll();
        handler = new Handler();
        autoScrollTask = new AutoScrollTask();
        // The first advance happens 5000 ms after starting.
        handler.postDelayed(autoScrollTask, 5000L);
    }

    public void stopAutoScroll() {
        if (handler != null) {
            // Removing the callback and clearing both fields ends the cycle, because the task only
            // reschedules itself when it runs.
            handler.removeCallbacks(autoScrollTask);
            handler = null;
            autoScrollTask = null;
        }
    }

    // Moves the carousel to the next item every 5 seconds while no item has focus
    public class AutoScrollTask implements Runnable {
        /**
         * Wraps past the last adapter item back to 0: with 4 items, position 3 gives 0.
         */
        private int getNextPosition(int position) {
            int next = position + 1;
            if (next >= getItemCount()) {
                next = 0;
            }
            return next;
        }

        /**
         * Applies the same wrap against showcases.size() and is given next, so it yields the item
         * after next: with 4 items and next 3, it returns 0.
         */
        private int getNextShowcasePosition(int position) {
            int next = position + 1;
            if (next >= showcases.size()) {
                next = 0;
            }
            return next;
        }

        private void scrollToNext(RecyclerView parent) {
            // The current position is the carousel's centered item, so this cast requires a
            // CarouselLayoutManager.
            int current = ((CarouselLayoutManager) parent.getLayoutManager()).getCenterItemPosition();
            int next = this.getNextPosition(current);
            parent.smoothScrollToPosition(next);
            if (pageListener != null) {
                // Example with 4 items and current 1: the indicator moves to 2, the previous image
                // is shown for 1 and the next image for 3.
                pageListener.selectIndicator(next);
                int showcasePosition = this.getNextShowcasePosition(next);
                pageListener.showPreviousImage(current);
                pageListener.showNextImage(showcasePosition);
            }
        }

        @Override
        public void run() {
            if (!focused && getItemCount() > 0 && recyclerView != null) {
                scrollToNext(recyclerView);
            }
            // Reschedules on every run, even when scrolling was skipped, so the cycle continues
            // until stopAutoScroll.
            handler.postDelayed(autoScrollTask, 5000L);
        }
    }

    @Override
    public void onClick(View v) {
        int position = recyclerView.getChildAdapterPosition(v);
        // A view with no adapter position is ignored, for example during removal.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (clickListener != null) {
            clickListener.onItemClick(recyclerView, v, position);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        ((ShowcaseViewHolder) recyclerView.findContainingViewHolder(v))
                .playButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        // The flag reflects the last focus change reported by any item view.
        if (hasFocus) {
            focused = true;
        } else {
            focused = false;
        }
    }
}

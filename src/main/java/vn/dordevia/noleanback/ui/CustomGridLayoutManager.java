/*
 * Extends GridLayoutManager so that smooth scrolls use either a top-aligned or a centered
 * scroller, chosen by a flag its owning view sets. Right-key focus search from the last column is
 * redirected to the first item of the next row. The RecyclerView reference is held only between
 * attach and detach, and focus interception uses it to look up view holders.
 */
package vn.dordevia.noleanback.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CustomGridLayoutManager extends GridLayoutManager {

    /**
     * Selects the scroller used by smoothScrollToPosition; set through setTopAlign, which
     * GridRecyclerView forwards.
     */
    private boolean topAlign;
    /**
     * Non-null only while attached; focus interception skips its redirect when it is null.
     */
    private RecyclerView recyclerView;

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public CustomGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);

        recyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        // Cleared before calling super, so no holder lookups reach a detached view.
        recyclerView = null;

        super.onDetachedFromWindow(view, recycler);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller;

        if (topAlign) {
            smoothScroller = new TopAlignSmoothScroller(recyclerView.getContext());
        } else {
            smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        }

        // NO_POSITION builds the scroller but never starts it, so nothing moves.
        if (position != RecyclerView.NO_POSITION) {
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        // From the last column, move focus to the first item of the next row
        if (direction == View.FOCUS_RIGHT) {
            int position = getPosition(focused);
            int spanCount = getSpanCount();

            if (recyclerView != null) {
                int linkedPosition = position + 1;
                // For example, with spanCount 4 and item 7 focused, 8 % 4 == 0 marks 7 as the last
                // column, so item 8 is returned if its holder is laid out; otherwise the default
                // search runs.
                if (linkedPosition % spanCount == 0) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(linkedPosition);
                    if (viewHolder != null) {
                        return viewHolder.itemView;
                    }
                }
            }
        }

        return super.onInterceptFocusSearch(focused, direction);
    }

    void setTopAlign(boolean topAlign) {
        this.topAlign = topAlign;
    }

}

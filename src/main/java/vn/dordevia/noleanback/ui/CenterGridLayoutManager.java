/*
 * Grid layout manager that drives smooth scrolls with a CenterSmoothScroller and changes how focus
 * moves right from the last column of a row. It keeps the RecyclerView it is attached to between
 * onAttachedToWindow and onDetachedFromWindow, because the focus override looks up view holders
 * through it. While no RecyclerView is held, focus search falls back to the default
 * GridLayoutManager behavior.
 */
package vn.dordevia.noleanback.ui;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class CenterGridLayoutManager extends GridLayoutManager {

    /**
     * Set in onAttachedToWindow and cleared in onDetachedFromWindow; null means the right-focus
     * override is skipped.
     */
    private RecyclerView recyclerView;

    public CenterGridLayoutManager(final Context context, final int spanCount) {
        super(context, spanCount);
    }

    public CenterGridLayoutManager(final Context context, final int spanCount,
                                   final int orientation, final boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public CenterGridLayoutManager(final Context context, final AttributeSet attrs,
                                   final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onDetachedFromWindow(final RecyclerView recycler, final RecyclerView.Recycler state) {
        // Dropping the reference on detach keeps the manager from holding a RecyclerView that is
        // no longer shown.
        recyclerView = null;
        super.onDetachedFromWindow(recycler, state);
    }

    @Override
    public void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state, final int position) {
        // A new scroller is built for every call, aimed at the requested adapter position; the
        // state argument is not used.
        LinearSmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public View onInterceptFocusSearch(final View focused, int direction) {
        if (direction == View.FOCUS_RIGHT) {
            int currentPosition = getPosition(focused);
            int spanCount = getSpanCount();

            if (recyclerView == null) {
                return super.onInterceptFocusSearch(focused, direction);
            }

            // Example with spanCount 3: focus on position 2 gives nextPosition 3, and 3 % 3 == 0,
            // so the item at 3, the first of the next row, is returned. From position 1,
            // nextPosition is 2, and the default search runs.
            int nextPosition = currentPosition + 1;

            // Moving right from the last column focuses the first item of the next row.
            if (nextPosition % spanCount == 0) {
                // Returns null when the target item is not currently laid out, for example at the
                // end of the data or off screen; the default focus search then decides.
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(nextPosition);
                if (holder != null) {
                    return holder.itemView;
                }
            }
        }
        return super.onInterceptFocusSearch(focused, direction);
    }

    @Override
    public void onAttachedToWindow(final RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        this.recyclerView = recyclerView;
    }
}

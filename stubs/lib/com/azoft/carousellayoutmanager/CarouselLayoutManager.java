// Stand-in for the azoft carousel layout manager (com.azoft.carousellayoutmanager:carousel), which the registry
// does not serve. Only the members the app calls: a layout manager that keeps one item in the middle of the list,
// its neighbours beside it, scrolls item by item (also smoothly and on focus) and reports the centre item.
package com.azoft.carousellayoutmanager;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class CarouselLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private final boolean horizontal;
    /** Scroll distance in pixels: item i sits in the middle when scrollOffset == i * itemSize. */
    private int scrollOffset;
    private int itemSize;
    private int pendingPosition = RecyclerView.NO_POSITION;

    public CarouselLayoutManager(int orientation) {
        horizontal = orientation == HORIZONTAL;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return horizontal;
    }

    @Override
    public boolean canScrollVertically() {
        return !horizontal;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        itemSize = 0;
        scrollOffset = 0;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        if (count == 0) {
            removeAndRecycleAllViews(recycler);
            scrollOffset = 0;
            return;
        }
        detachAndScrapAttachedViews(recycler);
        if (itemSize == 0) {
            View first = recycler.getViewForPosition(0);
            addView(first);
            measureChildWithMargins(first, 0, 0);
            itemSize = sizeOf(first);
            detachAndScrapView(first, recycler);
        }
        if (pendingPosition != RecyclerView.NO_POSITION) {
            scrollOffset = pendingPosition * itemSize;
            pendingPosition = RecyclerView.NO_POSITION;
        }
        scrollOffset = Math.max(0, Math.min(scrollOffset, (count - 1) * itemSize));
        fill(recycler, state);
    }

    private int sizeOf(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return Math.max(1, horizontal ? getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin
                : getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin);
    }

    private int space() {
        return horizontal ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /** Lays out the items that reach into the list, plus one more on each side, around the centre one. */
    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int count = state.getItemCount();
        int space = space();
        int first = Math.max(0, Math.floorDiv(scrollOffset - space / 2, itemSize) - 1);
        int last = Math.min(count - 1, Math.floorDiv(scrollOffset + space / 2, itemSize) + 1);
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            int position = getPosition(child);
            if (position < first || position > last) removeAndRecycleView(child, recycler);
        }
        for (int position = first; position <= last; position++) {
            View view = findViewByPosition(position);
            if (view == null) {
                view = recycler.getViewForPosition(position);
                addView(view);
                measureChildWithMargins(view, 0, 0);
            }
            int start = space / 2 - itemSize / 2 + position * itemSize - scrollOffset;
            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);
            if (horizontal) {
                int left = getPaddingLeft() + start;
                int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - height) / 2;
                layoutDecoratedWithMargins(view, left, top, left + width, top + height);
            } else {
                int top = getPaddingTop() + start;
                int left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - width) / 2;
                layoutDecoratedWithMargins(view, left, top, left + width, top + height);
            }
        }
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (itemSize == 0 || state.getItemCount() == 0) return 0;
        int target = Math.max(0, Math.min(scrollOffset + delta, (state.getItemCount() - 1) * itemSize));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        fill(recycler, state);
        return consumed;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return horizontal ? scrollBy(dx, recycler, state) : 0;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return horizontal ? 0 : scrollBy(dy, recycler, state);
    }

    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        requestLayout();
    }

    /**
     * In the azoft library this starts a RecyclerView smooth scroller (a LinearSmoothScroller
     * aimed at the position). This stub instead asks the list to smoothScrollBy the pixel distance
     * to that position. Before the first layout, while itemSize is 0, it jumps there without
     * animation.
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (itemSize == 0) {
            scrollToPosition(position);
            return;
        }
        int delta = position * itemSize - scrollOffset;
        recyclerView.smoothScrollBy(horizontal ? delta : 0, horizontal ? 0 : delta);
    }

    /** A focused item is brought to the middle. */
    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate,
                                                 boolean focusedChildVisible) {
        if (itemSize == 0) return false;
        int delta = getPosition(child) * itemSize - scrollOffset;
        if (delta == 0) return false;
        if (immediate) {
            parent.scrollBy(horizontal ? delta : 0, horizontal ? 0 : delta);
        } else {
            parent.smoothScrollBy(horizontal ? delta : 0, horizontal ? 0 : delta);
        }
        return true;
    }

    /** The position of the item nearest the middle of the list. */
    public int getCenterItemPosition() {
        if (itemSize == 0 || getItemCount() == 0) return 0;
        return Math.min(getItemCount() - 1, Math.round(scrollOffset / (float) itemSize));
    }
}

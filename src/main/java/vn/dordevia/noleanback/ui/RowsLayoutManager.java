/*
 * Vertical layout manager for rows supplied by a RowsAdapter, which steers up and down focus from
 * row to row. On a vertical key, onInterceptFocusSearch asks findNextRowIndex for the adjacent
 * row's flat position and hands focus to that row container's inner list, or delegates to a
 * FocusInterceptor view. When the base focus search fails on a row container with no further row
 * in that direction, a RelatedViewEvent is posted on the default EventBus. Programmatic smooth
 * scrolls center the target row.
 */
package vn.dordevia.noleanback.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.Ids;

import app.rows.RowsAdapter;

import app.events.RelatedViewEvent;

public class RowsLayoutManager extends LinearLayoutManager {
    /**
     * Set only by onAdapterChanged; every row lookup here reads it, so an adapter must be attached
     * before focus searches run.
     */
    private RowsAdapter rowAdapter;

    public RowsLayoutManager(Context context, int orientation,
            boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public RowsLayoutManager(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Walks up or down the rows until one with a focusable layout position is found.
    private int findAdjacentRow(int rowIndex, int direction) {
        // Steps one row in the focus direction, skips rows without a flat position by recursing,
        // and gives -1 (the value of RecyclerView.NO_POSITION) past either end. From row 2 of five
        // going down, if row 3 has no position the walk tries row 4, then 5 is out of range and
        // yields -1.
        rowIndex = direction == View.FOCUS_DOWN ? rowIndex + 1 : rowIndex - 1;
        if (rowIndex < 0 || rowIndex > rowAdapter.getItemCount() - 1) return -1;
        int rowLayoutPosition = rowAdapter.getFlatPosition(rowIndex, 0);
        if (rowLayoutPosition == RecyclerView.NO_POSITION) {
            return findAdjacentRow(rowIndex, direction);
        } else {
            // The result is a flat layout position from getFlatPosition, not a section number.
            return rowLayoutPosition;
        }
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter,
            RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        // The cast means any adapter set on a list using this manager must be a RowsAdapter.
        rowAdapter = (RowsAdapter) newAdapter;
    }

    @Override
    public View onFocusSearchFailed(View focused, int direction, RecyclerView.Recycler recycler,
            RecyclerView.State state) {
        final View view = super.onFocusSearchFailed(focused, direction, recycler, state);
        if (view == null) return null;
        // Only a row container result is checked; when no row lies beyond it, listeners get a
        // RelatedViewEvent while the found view is still returned.
        if (view.getId() == Ids.rowContainer) {
            final int index = findNextRowIndex(focused, direction);
            if (index == RecyclerView.NO_POSITION) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new RelatedViewEvent());
            }
        }
        return view;
    }


    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
            int position) {
        // The centering scroller keeps the target row in the middle of the list rather than at its
        // edge.
        RecyclerView.SmoothScroller scroller = new CenterSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    int findNextRowIndex(View focused, int direction) {
        // Any descendant is mapped to the item view holding it; a view outside this list's items
        // gives null and so NO_POSITION.
        if (focused.getId() != Ids.rowContainer) focused = findContainingItemView(focused);
        if (focused == null) return RecyclerView.NO_POSITION;
        int rowLayoutPosition = getPosition(focused);
        // The item's layout position becomes its section number, which findAdjacentRow then steps
        // from.
        int rowIndex = rowAdapter.getSectionPosition(rowLayoutPosition).getSection();
        return findAdjacentRow(rowIndex, direction);
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        if (direction != View.FOCUS_DOWN && direction != View.FOCUS_UP) {
            return super.onInterceptFocusSearch(focused, direction);
        } else {
            if (focused == null) return super.onInterceptFocusSearch(focused, direction);
            int rowLayoutPosition = findNextRowIndex(focused, direction);
            // A focused row container is kept as is, so its own inner list gets focus; any other
            // view is replaced by the view at the next row's position, which is null when that row
            // is not laid out and then falls back to the default search.
            if (focused.getId() != Ids.rowContainer && rowLayoutPosition != RecyclerView.NO_POSITION) {
                focused = findViewByPosition(rowLayoutPosition);
            }
            if (focused == null) return super.onInterceptFocusSearch(focused, direction);
            if (focused.getId() == Ids.rowContainer) {
                final FrameLayout frame = (FrameLayout) focused;
                final RowRecyclerView rowList = frame.findViewById(Ids.rowList);
                if (rowList != null) {
                    rowList.requestFocus();
                    return rowList;
                }
            } else if (focused instanceof FocusInterceptor) {
                return ((FocusInterceptor) focused).interceptFocusSearch(focused, direction);
            }
        }
        return super.onInterceptFocusSearch(focused, direction);
    }


}

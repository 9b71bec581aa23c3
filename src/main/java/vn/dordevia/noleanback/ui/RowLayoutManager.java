package vn.dordevia.noleanback.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.NavigationActivity;

/**
 * Row manager whose flags decide where left and right focus go at the two ends of the row.
 */
public class RowLayoutManager extends LinearLayoutManager {

    /**
     * Defaults: keyboard focus off, menu focus on, leaving the row allowed, no wrap-around.
     */
    private boolean allowFocusKeyboard    = false;
    private boolean allowFocusMenu        = true;
    private boolean allowFocusOutOfRelatedRow = true;
    private boolean cyclingItemFocus      = false;

    public RowLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public RowLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller;

        // Rows always scroll with the centering scroller; there is no top-align choice here.
        smoothScroller = new CenterSmoothScroller(recyclerView.getContext());

        if (position != RecyclerView.NO_POSITION) {
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    boolean getAllowFocusKeyboard() {
        return allowFocusKeyboard;
    }

    boolean getAllowFocusMenu() {
        return allowFocusMenu;
    }

    boolean getAllowFocusOutOfRelatedRow() {
        return allowFocusOutOfRelatedRow;
    }

    void setAllowFocusKeyboard(boolean allowFocusKeyboard) {
        this.allowFocusKeyboard = allowFocusKeyboard;
    }

    void setAllowFocusMenu(boolean allowFocusMenu) {
        this.allowFocusMenu = allowFocusMenu;
    }

    void setAllowFocusOutOfRelatedRow(boolean allowFocusOutOfRelatedRow) {
        this.allowFocusOutOfRelatedRow = allowFocusOutOfRelatedRow;
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        int position = getPosition(focused);
        int lastPosition = getItemCount() - 1;

        // Left from item 0 hands focus back to the NavigationActivity when menu focus is allowed,
        // but the default result is still returned. Right at the last item returns item 0 when
        // cycling and item 0 is laid out, else the focused view, so focus never leaves to the right.
        if (position == 0 && direction == View.FOCUS_LEFT) {
            // leaving the first item: let the activity restore its last focus
            if (getAllowFocusMenu() && focused.getContext() instanceof NavigationActivity) {
                NavigationActivity activity = (NavigationActivity) focused.getContext();
                activity.restoreLastFocus();
            }
        } else if (position == lastPosition && direction == View.FOCUS_RIGHT) {
            // wrap to the first item while it is laid out, else stay on the last item
            View first = cyclingItemFocus ? findViewByPosition(0) : null;
            return first != null ? first : focused;
        }

        return super.onInterceptFocusSearch(focused, direction);
    }

    void setCyclingItemFocus(boolean cyclingItemFocus) {
        this.cyclingItemFocus = cyclingItemFocus;
    }

}

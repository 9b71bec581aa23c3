/*
 * RecyclerView that installs its own vertical, non-reversed FixedScrollLayoutManager when inflated
 * from XML, and makes itself focusable. The item-per-page and sibling-focus listener settings are
 * passed through to that manager. Each of these calls casts the current layout manager, so
 * replacing it with another type makes them throw ClassCastException.
 */
package vn.dordevia.noleanback.ui;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class FixedScrollRecyclerView extends RecyclerView {

    public FixedScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    private void initLayout(Context context) {
        setLayoutManager(new FixedScrollLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        setFocusable(true);
        setFocusableInTouchMode(true);
        // With FOCUS_AFTER_DESCENDANTS the list itself only takes focus when none of its children
        // can.
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    public int getItemPerPage() {
        return ((FixedScrollLayoutManager) getLayoutManager()).getItemPerPage();
    }

    public void setItemPerPage(int numberPerPage) {
        ((FixedScrollLayoutManager) getLayoutManager()).setItemPerPage(numberPerPage);
    }

    public void setOnFocusSiblingViewListener(FixedScrollLayoutManager.OnFocusSiblingViewListener listener) {
        ((FixedScrollLayoutManager) getLayoutManager()).setOnFocusSiblingViewListener(listener);
    }

}

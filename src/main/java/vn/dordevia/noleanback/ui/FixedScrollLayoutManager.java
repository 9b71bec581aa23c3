/*
 * A LinearLayoutManager that is forced to vertical orientation at construction and reports that it
 * cannot scroll horizontally. Its focus search looks up the focused position and then returns the
 * default LinearLayoutManager result.
 */
package vn.dordevia.noleanback.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

public class FixedScrollLayoutManager extends LinearLayoutManager {

    private int maxScrollItems = 5;

    public FixedScrollLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Overrides any orientation given in the XML attributes.
        setVerticalOrientation();
    }

    private void setVerticalOrientation() {
        setOrientation(VERTICAL);
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        findFirstVisibleItemPosition();
        findLastVisibleItemPosition();

        // find position
        int position = getPosition(focused);

        if (direction == View.FOCUS_DOWN) {
            int limit = position + 1;
        } else {
            int limit = position - 1;
        }

        return super.onInterceptFocusSearch(focused, direction);
    }

    @Override
    public boolean canScrollHorizontally() {
        // Returning false keeps this manager from taking horizontal scrolls.
        return false;
    }

}

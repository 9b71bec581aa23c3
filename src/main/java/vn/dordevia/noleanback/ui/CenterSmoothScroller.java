/*
 * Smooth scroller that brings its target item to the center of the list instead of to an edge.
 */
package vn.dordevia.noleanback.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class CenterSmoothScroller extends LinearSmoothScroller {
    protected CenterSmoothScroller(Context context) {
        super(context);
    }

    // Distance that moves the view's center onto the box's center.
    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
            int snapPreference) {
        // Ignores snapPreference; box 0..1000 and view 200..300 give 500 - 250 = 250.
        return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2);
    }
}

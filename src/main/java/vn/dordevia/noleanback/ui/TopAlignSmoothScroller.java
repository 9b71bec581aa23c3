/*
 * Smooth scroller that lands its target row flush with the list's top padding, margins included.
 */
package vn.dordevia.noleanback.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class TopAlignSmoothScroller extends LinearSmoothScroller {

    TopAlignSmoothScroller(Context context) {
        super(context);
    }

    // Scrolls so that the child's top lines up with the top padding.
    @Override
    public int calculateDyToMakeVisible(View child, int viewSnap) {
        final RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager.canScrollVertically()) {
            final ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int childTop = layoutManager.getDecoratedTop(child) - lp.topMargin;
            final int childBottom = layoutManager.getDecoratedBottom(child) + lp.bottomMargin;
            final int paddingTop = layoutManager.getPaddingTop();

            final int childHeight = (childBottom - childTop);
            // The box is exactly the child's height, so every snap preference gives paddingTop -
            // childTop; a child at 300 with padding 20 scrolls by -280.
            return calculateDtToFit(childTop, childBottom, paddingTop,
                    paddingTop + childHeight, viewSnap);
        } else {
            // Lists that only scroll horizontally get no vertical movement.
            return 0;
        }
    }
}

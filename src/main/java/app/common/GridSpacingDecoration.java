/*
 * Sets each grid item's offsets from its adapter position and the span count. It splits the gap
 * width among the columns so that every gap comes out the same size and items keep equal widths.
 */
package app.common;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid spacing: inner between the columns, spacing between the rows, and with the inset also
 * spacing around the grid's edges.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int inner;
    private final int spanCount;
    private boolean spacingInset;

    public GridSpacingDecoration(int spacing, int inner, int spanCount) {
        this.spacing = spacing;
        this.inner = inner;
        // A span count below 1 becomes 1, so the modulo and divisions below never divide by zero.
        this.spanCount = Math.max(1, spanCount);
    }

    public void setSpacingInset(boolean spacingInset) {
        this.spacingInset = spacingInset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) return;
        int column = position % spanCount;
        if (spacingInset) {
            // With spacing 30 and 3 spans, the left/right offsets for columns 0, 1 and 2 are
            // 30/10, 20/20 and 10/30. That gives 30 at both edges and 30 between columns.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            outRect.top = position < spanCount ? spacing : 0;
            outRect.bottom = spacing;
        } else {
            // With inner 30 and 3 spans, the left/right offsets for columns 0, 1 and 2 are 0/20,
            // 10/10 and 20/0. That gives no edge space and 30 between columns.
            outRect.left = column * inner / spanCount;
            outRect.right = inner - (column + 1) * inner / spanCount;
            outRect.top = position >= spanCount ? spacing : 0;
        }
    }
}

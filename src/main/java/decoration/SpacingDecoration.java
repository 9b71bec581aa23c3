package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Space between the items of a list (vertical: a column, else a row), and with includeEdge
 * also before the first and after the last item.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final boolean includeEdge;
    private final boolean vertical;

    public SpacingDecoration(int spacing, boolean includeEdge, boolean vertical) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        int before = position > 0 || includeEdge ? spacing : 0;
        int after = includeEdge && position == count - 1 ? spacing : 0;
        if (vertical) {
            outRect.set(0, before, 0, after);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }
}

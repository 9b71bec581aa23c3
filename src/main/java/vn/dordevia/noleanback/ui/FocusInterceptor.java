package vn.dordevia.noleanback.ui;

import android.view.View;

/**
 * A view inside the rows that picks the next focus itself when RowsLayoutManager moves focus up
 * or down.
 */
public interface FocusInterceptor {
    View interceptFocusSearch(View focused, int direction);
}

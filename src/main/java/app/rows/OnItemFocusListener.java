package app.rows;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemFocusListener {
    /**
     * Callback method to be invoked when item on focus.
     */
    void onItemFocused(RecyclerView parent, View view, int position);
    /**
     * Called after the view is deselected and its unfocus animation has started.
     */
    void onItemUnfocused(RecyclerView parent, View view, int position);
}

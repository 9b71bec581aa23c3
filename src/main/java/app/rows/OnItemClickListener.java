package app.rows;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The position may be RecyclerView.NO_POSITION if the clicked view is no longer bound.
 */
public interface OnItemClickListener {
    /**
     * Callback method to be invoked when an item in this RecyclerView has been
     * clicked.
     * <p>
     *
     * @param parent The RecyclerView where the click happened.
     * @param view   The view within the RecyclerView that was clicked (this
     *               will be a view provided by the adapter).
     * @param position The position of the view in the adapter.
     */
    void onItemClick(RecyclerView parent, View view, int position);
}

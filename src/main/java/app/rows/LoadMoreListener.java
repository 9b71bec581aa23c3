/*
 * Callback through which a row list asks for more items.
 */
package app.rows;

import androidx.recyclerview.widget.RecyclerView;

public interface LoadMoreListener {
	void onRowLoadMore(RecyclerView row);
}

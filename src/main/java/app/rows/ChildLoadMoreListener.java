/*
 * Callback that receives a nested row, its section index and its adapter position when that row
 * needs more items.
 */
package app.rows;

import androidx.recyclerview.widget.RecyclerView;

public interface ChildLoadMoreListener {
	public void onLoadMore(RecyclerView row, int rowIndex, int position);
}

/*
 * Abstract MVP fragment that lists rows in a RowsRecyclerView, each row holding its own
 * RowRecyclerView, fed by a RowsAdapter created in onViewCreated. Rows come in through addRow and
 * the load-more listeners. loadRowsDelayed later finds the list of the adapter's selected row,
 * scrolls it to item selectedRow and focuses that item, then makes the host's nav buttons
 * focusable again. focusedView remembers the item last focused this way, so focusCurrentRow can
 * return to it. Everything that touches adapter or rowsView needs onViewCreated to have run.
 */
package app.browse;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

import app.mvp.fragment.BaseMvpFragment;
import app.player.BasePresenter;
import app.rows.ChildLoadMoreListener;
import app.rows.LoadMoreListener;
import app.rows.RowsAdapter;

import app.mvp.view.BaseView;

import vn.dordevia.noleanback.ui.RowRecyclerView;
import vn.dordevia.noleanback.ui.RowsRecyclerView;
import vn.dordevia.tv.R;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public abstract class RowsFragment<M, V extends BaseView<M>, P extends BasePresenter<M, V>>
        extends BaseMvpFragment<FrameLayout, M, V, P> {

    protected static int initialSelectedRow = 1;
    /**
     * Set by focusRowAt or setCurrentRowView. When it is null, focusCurrentRow falls back to the
     * rows view and stores that.
     */
    private View focusedView;
    private RowsRecyclerView rowsView;
    private RowsAdapter adapter;

    /**
     * -1 means none chosen; loadRowsDelayed turns it into 0. It is used as an item index inside
     * the selected row's list, while the row itself comes from the adapter's selected position.
     */
    public int selectedRow = -1;

    @Override
    protected int getLayoutId() {
        return Layouts.rowsFragment;
    }

    public void addRow(RowsAdapter.Row row) {
        adapter.addRow(row);
    }

    /**
     * Adapter for the Rx map step; the emitted value is ignored. A null result makes map signal a
     * NullPointerException, which sends the chain to the error handler in loadRowsDelayed.
     */
    private RowRecyclerView findSelectedRowView(Boolean b) throws Throwable {
        return findCurrentRowView();
    }

    private void focusRowView(RowRecyclerView rowView) throws Throwable {
        // scrollToPosition jumps at once and smoothScrollToPosition then animates. focusRowAt
        // still finds no holder if the item is not laid out at this moment.
        rowView.scrollToPosition(selectedRow);
        rowView.smoothScrollToPosition(selectedRow);
        focusRowAt(rowView, selectedRow);
        setChildrenFocusable(true);
    }

    /**
     * Does nothing when getActivity() returns null. A non-null host must be a NavigationActivity, or the
     * cast throws.
     */
    protected void setChildrenFocusable(boolean focusable) {
        if (getActivity() != null) {
            ((NavigationActivity) getActivity()).setNavFocusable(focusable);
        }
    }

    protected RowsAdapter createAdapter() {
        return new RowsAdapter();
    }

    public int getSelectedRowPosition() {
        return adapter.getSelectedPosition();
    }

    protected int getPaddingBottom() {
        return getResources().getDimensionPixelSize(Dimens.verticalPadding);
    }

    protected int getPaddingRight() {
        return getResources().getDimensionPixelSize(Dimens.defaultPadding);
    }

    protected int getPaddingLeft() {
        return getResources().getDimensionPixelSize(Dimens.defaultPadding);
    }

    protected int getPaddingTop() {
        return getResources().getDimensionPixelSize(Dimens.verticalPadding);
    }

    public int getRowPosition(RowRecyclerView rowView) {
        View childView = rowsView.findContainingItemView(rowView);
        return rowsView.getChildAdapterPosition(childView);
    }

    /**
     * Maps a row list back to its Row through its outer adapter position, so rowView must sit
     * inside rowsView.
     */
    public int getRowIdAt(RowRecyclerView rowView) {
        View childView = rowsView.findContainingItemView(rowView);
        int position = rowsView.getChildAdapterPosition(childView);
        RowsAdapter adapter = getAdapter2();
        RowsAdapter.Row row = adapter.getRow(position);
        return row.getId();
    }

    /**
     * Returns the adapter.
     */
    public RowsAdapter getAdapter2() {
        return adapter;
    }

    /**
     * Returns the RowsRecyclerView.
     */
    public RowsRecyclerView getRowsView() {
        return rowsView;
    }

    public boolean hasRows() {
        return adapter.getRows().size() != 0;
    }

    /**
     * Only notifies; rows kept in the adapter stay, which is why clearHistory empties the list
     * before calling this.
     */
    public void clearRows() {
        adapter.notifyDataSetChanged();
    }

    public void moveRowItems(int movedRow, int scrollRows) {
        // Example: movedRow 3 and scrollRows 2 notify 2 inserted items, starting one past the flat
        // position that getFlatPosition(2, 0) returns.
        int from = adapter.getFlatPosition(movedRow - 1, 0);
        adapter.notifyItemRangeInserted(from + 1, scrollRows);
    }

    /**
     * Focuses the selected row after a delay.
     */
    protected void loadRowsDelayed() {
        // Skipped entirely when getItemCount() returns 0, so an empty adapter schedules nothing.
        if (getAdapter2().getItemCount() != 0) {
            if (selectedRow == -1) {
                selectedRow = 0;
            }

            Flowable<Boolean> source = Flowable.just(Boolean.TRUE);
            TimeUnit unit = TimeUnit.MILLISECONDS;
            // The first observeOn runs the row lookup on the main thread. The second is needed
            // again because delay emits on the computation scheduler. Example: selectedRow 4 waits
            // 450 ms, looks up the row, then waits 4 * 30 = 120 ms more before focusing.
            Disposable subscribe = source
                    .delay(450L, unit)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(this::findSelectedRowView)
                    .delay(selectedRow * 30, unit)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::focusRowView, t -> {
                        // Reached when the lookup found no row list or focusing threw. Focus goes
                        // to the remembered view or to the rows view, and the nav buttons are
                        // still re-enabled.
                        t.printStackTrace();
                        focusCurrentRow();
                        setChildrenFocusable(true);
                    });
            // The subscription is handed to the activity only when getActivity() is non-null; otherwise
            // nothing keeps a reference to it.
            if (getActivity() != null) {
                ((NavigationActivity) getActivity()).addDisposable(subscribe);
            }
        }

    }

    /**
     * Gets the row at a specific position.
     * @param position row position
     * @return the row, or null if the adapter is empty
     */
    public RowsAdapter.Row getPageAdapter(int position) {
        return adapter.getSectionCount() > 0 ? adapter.getRows().get(position) : null;
    }

    /**
     * Requests focus for current selected row.
     * @return row view
     */
    public View requestSelectedRowFocus() {
        RowsRecyclerView rowsView = getRowsView();
        int pos = getSelectedRowPosition();
        // The cast assumes the holder at the selected position is a RowHolder. A row that is not
        // laid out yields null, and nothing is focused.
        RowsAdapter.RowHolder rowViewHolder = (RowsAdapter.RowHolder) rowsView.findViewHolderForAdapterPosition(pos);
        if (rowViewHolder != null) {
            View rowView = rowViewHolder.rowList;
            if (rowView != null) {
                rowView.requestFocus();
                return rowView;
            }
        }
        return null;
    }

    protected void focusFirstItemOfSelectedRow() {
        // The lookup runs right after the smooth scroll starts, so a selected row that is not on
        // screen yet gets no focus. Item 0 of its list is the target.
        rowsView.smoothScrollToPosition(getSelectedRowPosition());
        RowsAdapter.RowHolder rowViewHolder = (RowsAdapter.RowHolder) rowsView.findViewHolderForAdapterPosition(getSelectedRowPosition());
        if (rowViewHolder != null) {
            RecyclerView rowView = rowViewHolder.rowList;
            if (rowView != null) {
                RecyclerView.ViewHolder lastHolder = rowView.findViewHolderForAdapterPosition(0);
                if (lastHolder != null) {
                    lastHolder.itemView.requestFocus();
                }
            }
        }
    }

    private void focusRowAt(RowRecyclerView rowView, int position) {
        RecyclerView.ViewHolder holder = rowView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            View rowViewHolder = holder.itemView;
            // The item is stored first, so focusCurrentRow focuses it and later calls return to
            // it.
            setCurrentRowView(rowViewHolder);
            focusCurrentRow();
        }
    }

    /**
     * Requests focus for current selected row.
     */
    protected View focusCurrentRow() {
        if (focusedView == null) {
            focusedView = rowsView;
        }

        focusedView.requestFocus();
        return focusedView;
    }

    protected void setCurrentRowView(View rowView) {
        focusedView = rowView;
    }

    private RowRecyclerView findCurrentRowView() {
        RowsRecyclerView rowsView = getRowsView();
        int pos = getAdapter2().getSelectedPosition();
        RowsAdapter.RowHolder rowViewHolder = (RowsAdapter.RowHolder) rowsView
                .findViewHolderForAdapterPosition(pos);

        if (rowViewHolder != null) {
            RowRecyclerView rowView = rowViewHolder.rowList;
            if (rowView != null) {
                // Besides finding the list, this starts scrolling it toward item selectedRow.
                rowView.smoothScrollToPosition(selectedRow);
                return rowView;
            }
        }
        return null;
    }

    /**
     * Sets ChildRowLoadMoreListener of rows view.
     */
    public void setChildRowLoadMoreListener(ChildLoadMoreListener listener) {
        rowsView.setOnChildRowLoadMoreListener(listener);
    }

    /**
     * Sets LoadMoreListener of rows view.
     */
    public void setLoadMoreListener(LoadMoreListener listener) {
        rowsView.setOnLoadMoreListener(listener);
    }

    /**
     * Sets selected row.
     */
    public void setSelectedRow(int row) {
        adapter.setSelectedPosition(row);
    }

    public void clearHistory() {
        adapter.getRows().clear();
        clearRows();
    }

    /**
     * Called when the view is created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rowsView = view.findViewById(R.id.rows_recycler_view);
        // Unlike GridFragment's grid, the rows container itself can take focus, which lets
        // focusCurrentRow fall back to it.
        rowsView.setFocusable(true);
        rowsView.setFocusableInTouchMode(true);
        // The adapter exists only from here on; addRow, hasRows and the other adapter calls throw
        // before onViewCreated.
        adapter = createAdapter();
        rowsView.setPadding(getPaddingLeft(), getPaddingTop(),
                getPaddingRight(), getPaddingBottom());
        rowsView.setAdapter(adapter);
    }

}

/*
 * Vertical RecyclerView of rows that drives up and down navigation itself and asks for more rows
 * as it scrolls. Each DPAD up or down press is throttled through keyDispatchReady and a Handler
 * that re-arms it, then asks RowsLayoutManager for the next row's position, stores it as the
 * adapter's selected position and smooth-scrolls there before normal dispatch continues. A left
 * press copies this list's three focus flags onto the focused row's inner list. A scroll listener
 * calls the LoadMoreListener while the last item is visible, and attach and detach create and tear
 * down the Handler.
 */
package vn.dordevia.noleanback.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.DeviceUtils2;

import app.rows.ChildLoadMoreListener;
import app.rows.LoadMoreListener;
import app.rows.RowsAdapter;

public class RowsRecyclerView extends RecyclerView {
    private LoadMoreListener loadMoreListener;
    private ChildLoadMoreListener childRowLoadMoreListener;
    /**
     * The three allow flags are only stored here and handed to a row's inner list on a DPAD left
     * press.
     */
    private boolean allowFocusKeyboard = true;
    private boolean allowFocusMenu = true;
    private boolean allowFocusOutOfRows = true;
    /**
     * Raised the first time a down press selects the last adapter position.
     */
    private boolean reachedLastRow = false;
    /**
     * False from an accepted vertical press until the delayed re-enable runs; while false, every
     * vertical press is swallowed.
     */
    private boolean keyDispatchReady = true;
    private Handler handler;
    private Runnable resetFocusRunnable;
    private io.reactivex.rxjava3.disposables.Disposable disposable;

    public RowsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        // dispatchKeyEvent casts the layout manager to RowsLayoutManager, so it must stay that
        // type.
        setLayoutManager(new RowsLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        setClipToPadding(false);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // When focus is requested on the list, it tries to take focus itself before offering it to
        // its children.
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        if (DeviceUtils2.shouldDisableNestedScrolling()) {
            setNestedScrollingEnabled(false);
        }
        getRecycledViewPool().setMaxRecycledViews(-1, 50);
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (loadMoreListener != null) {
                    final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    final int totalItemCount = layoutManager.getItemCount();
                    final int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // Request more rows once the last row is reached.
                    if (totalItemCount > 0 && lastVisibleItem == totalItemCount - 1) {
                        loadMoreListener.onRowLoadMore(RowsRecyclerView.this);
                    }
                }
            }
        });
    }

    private void enableKeyDispatch() {
        keyDispatchReady = true;
    }

    private int getLastFocusedRow() {
        if (this.getAdapter() != null) {
            return ((RowsAdapter) getAdapter()).getSelectedPosition();
        }
        return 1;
    }

    private void setLastFocusedRow(int lastFocusedPosition) {
        if (this.getAdapter() != null) {
            ((RowsAdapter) getAdapter()).setSelectedPosition(lastFocusedPosition);
        }
    }

    public boolean isAllowFocusKeyboard() {
        return allowFocusKeyboard;
    }

    public void setAllowFocusKeyboard(boolean allowFocusKeyboard) {
        this.allowFocusKeyboard = allowFocusKeyboard;
    }

    public boolean isAllowFocusMenu() {
        return allowFocusMenu;
    }

    public void setAllowFocusMenu(boolean allowFocusMenu) {
        this.allowFocusMenu = allowFocusMenu;
    }

    public boolean isAllowFocusOutOfRows() {
        return allowFocusOutOfRows;
    }

    public void setAllowFocusOutOfRows(boolean allowFocusOutOfRows) {
        this.allowFocusOutOfRows = allowFocusOutOfRows;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();
        final boolean scrollDown = keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
        final boolean scrollUp = keyCode == KeyEvent.KEYCODE_DPAD_UP;
        if (event.getAction() == KeyEvent.ACTION_DOWN && (scrollUp || scrollDown)) {
            // Vertical key presses are throttled; the runnable re-enables them after 400 ms.
            if (!keyDispatchReady) {
                // Returning true consumes the press, so neither the base class nor focus search
                // moves focus during the throttle window.
                return true;
            }
            keyDispatchReady = false;
            // The handler exists only while attached; the 400 ms re-enable is scheduled only then.
            if (handler != null) {
                handler.postDelayed(resetFocusRunnable, 400);
            }
            final View focusedView = getFocusedChild();
            if (focusedView != null) {
                // Gives a flat layout position, or NO_POSITION when no row lies in that direction,
                // in which case nothing is selected or scrolled.
                final int rowIndex = ((RowsLayoutManager) getLayoutManager()).findNextRowIndex(focusedView,
                        scrollDown ? View.FOCUS_DOWN : View.FOCUS_UP);
                if (rowIndex != RecyclerView.NO_POSITION) {
                    setLastFocusedRow(rowIndex);
                    // Compares the position just stored as selected with the last adapter index.
                    if (scrollDown && !reachedLastRow && getTotalRowSize() != RecyclerView.NO_POSITION &&
                            getLastFocusedRow() == getTotalRowSize() - 1) {
                        this.reachedLastRow = true;
                    }
                    // Uses the layout manager's centering scroller; focus itself still moves in
                    // super.dispatchKeyEvent through RowsLayoutManager.onInterceptFocusSearch.
                    smoothScrollToPosition(rowIndex);
                }
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            final int rowIndex = getChildAdapterPosition(getFocusedChild());
            final RowsAdapter.RowHolder rowHolder = (RowsAdapter.RowHolder) findViewHolderForAdapterPosition(rowIndex);
            // The flags are pushed before the press is dispatched, so the inner list handles it
            // with this list's current policy.
            if (rowHolder != null && rowHolder.rowList != null) {
                rowHolder.rowList.setAllowFocusKeyboard(isAllowFocusKeyboard());
                rowHolder.rowList.setAllowFocusMenu(isAllowFocusMenu());
                rowHolder.rowList.setAllowFocusOutOfRelatedRow(isAllowFocusOutOfRows());
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public ChildLoadMoreListener getOnChildRowLoadMoreListener() {
        return childRowLoadMoreListener;
    }

    public void setOnChildRowLoadMoreListener(ChildLoadMoreListener listener) {
        this.childRowLoadMoreListener = listener;
    }

    public void setOnLoadMoreListener(LoadMoreListener onLoadMoreListener) {
        this.loadMoreListener = onLoadMoreListener;
    }

    public int getTotalRowSize() {
        // Requires an adapter to be set; dispatchKeyEvent calls it only after a row position was
        // found.
        return getAdapter().getItemCount();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Creates the Handler once per attach on the attaching thread's looper, together with the
        // runnable that re-arms key dispatch.
        if (handler == null) {
            handler = new Handler();
            resetFocusRunnable = this::enableKeyDispatch;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handler != null) {
            // A pending re-enable is dropped here, so key dispatch is re-enabled directly.
            handler.removeCallbacks(resetFocusRunnable);
            keyDispatchReady = true;
            resetFocusRunnable = null;
            handler = null;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        super.onDetachedFromWindow();
    }

}

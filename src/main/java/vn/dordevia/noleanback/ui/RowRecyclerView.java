/*
 * A horizontal row RecyclerView for D-pad use, backed by a RowLayoutManager that holds the focus
 * flags this class forwards. Left and right key-downs are throttled to one per 300 ms; each
 * scrolls to the neighbour and writes the new selected position into the adapter (a
 * FocusableItemAdapter). When the row gains focus, it jumps to the stored position, and a 200 ms
 * RxJava timer on the main thread then focuses that item. A scroll listener requests more data
 * when the last item is visible.
 */
package vn.dordevia.noleanback.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

import app.browse.DeviceUtils2;
import app.browse.NavigationActivity;
import app.rows.FocusableItemAdapter;
import app.rows.LoadMoreListener;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Horizontal scrolling RecyclerView
 */
public class RowRecyclerView extends RecyclerView {

    /**
     * Set false by a throttled left or right key-down, and set true again 300 ms later by
     * resetFocusRunnable.
     */
    private boolean focusAllowed = true;

    private Handler  handler;
    private Runnable resetFocusRunnable;

    /**
     * Pending 200 ms focus timer. A new focus gain, or detach, disposes it.
     */
    private Disposable        focusDisposable;
    private LoadMoreListener  loadMoreListener;

    public RowRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void disposeFocusTimer() {
        // Only a live timer is disposed; a finished or already-disposed one is left alone.
        if (focusDisposable != null && !focusDisposable.isDisposed()) {
            focusDisposable.dispose();
        }
    }

    private void init(Context context) {
        // Always horizontal and not reversed; the casts to RowLayoutManager below rely on this
        // manager.
        setLayoutManager(new RowLayoutManager(context, getOrientation(), false));
        setClipToPadding(false);
        // FOCUS_BEFORE_DESCENDANTS lets the row itself take focus first, which triggers
        // handleFocusChange to pass focus to the stored item.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        if (DeviceUtils2.shouldDisableNestedScrolling()) {
            setNestedScrollingEnabled(false);
        }
        // Allows up to 50 recycled views of view type INVALID_TYPE in the shared pool.
        getRecycledViewPool().setMaxRecycledViews(RecyclerView.INVALID_TYPE, 50);

        setOnFocusChangeListener((v, hasFocus) -> handleFocusChange(v, hasFocus));
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);

                if (loadMoreListener != null) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
                    int count = layoutManager.getItemCount();
                    if (count > 0) {
                        int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                        // Fires only when the last visible position is the last index, e.g. 19 of
                        // 20 items. It fires again on each scroll event while that holds.
                        if (lastItemPosition != RecyclerView.NO_POSITION && lastItemPosition == count - 1) {
                            loadMoreListener.onRowLoadMore(view);
                        }
                    }
                }
            }
        });
    }

    /**
     * These getters read the flags from the RowLayoutManager, the same values its own focus
     * interception uses.
     */
    private boolean getAllowFocusKeyboard() {
        RowLayoutManager layoutManager = (RowLayoutManager) getLayoutManager();
        return layoutManager.getAllowFocusKeyboard();
    }

    private boolean getAllowFocusMenu() {
        RowLayoutManager layoutManager = (RowLayoutManager) getLayoutManager();
        return layoutManager.getAllowFocusMenu();
    }

    private boolean getAllowFocusOutOfRelatedRow() {
        RowLayoutManager layoutManager = (RowLayoutManager) getLayoutManager();
        return layoutManager.getAllowFocusOutOfRelatedRow();
    }

    /**
     * Jumps to the item so its holder is laid out, focuses it if found, then smooth scrolls, which
     * centers it through RowLayoutManager's scroller. The throws clause matches the Rx Action the
     * timer runs.
     */
    private void focusItemDelayed(int lastFocusedItem) throws Throwable {
        scrollToPosition(lastFocusedItem);

        RecyclerView.ViewHolder viewHolder = findViewHolderForAdapterPosition(lastFocusedItem);
        if (viewHolder != null && viewHolder.itemView != null) {
            viewHolder.itemView.requestFocus();
        }

        smoothScrollToPosition(lastFocusedItem);
    }

    private void handleFocusChange(View v, boolean hasFocus) {
        // The restore runs only when an adapter is set.
        if (hasFocus && (FocusableItemAdapter) getAdapter() != null) {
            int lastFocusedItem = getLastFocusedItem();

            // NO_POSITION, which the keyboard-left path stores, skips the restore.
            if (lastFocusedItem != RecyclerView.NO_POSITION) {
                // The immediate jump lets the item be laid out before the timer fires.
                scrollToPosition(lastFocusedItem);

                // Disposing the previous timer ensures only the latest focus gain acts.
                disposeFocusTimer();
                focusDisposable = Completable.timer(200, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> focusItemDelayed(lastFocusedItem), Throwable::printStackTrace);
            }
        }
    }

    private void enableFocus() {
        focusAllowed = true;
    }

    private int getOrientation() {
        return LinearLayoutManager.HORIZONTAL;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        if (action == KeyEvent.ACTION_DOWN) {
            // Only left and right are throttled; up and down go straight to super.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (!focusAllowed) {
                    return true;
                }
                focusAllowed = false;

                if (handler != null) {
                    handler.postDelayed(resetFocusRunnable, 300);
                }

                View selectedChild = getFocusedChild();
                int position = getChildAdapterPosition(selectedChild);

                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // For example, at position 3 this scrolls to 2 and stores 2 as the
                        // selected item.
                        if (position > 0) {
                            smoothScrollToPosition(position - 1);
                            setLastFocusedItem(position - 1);
                        } else {
                            // At the first item, the row scrolls fully back to the start before
                            // deciding where focus goes.
                            smoothScrollToPosition(0);

                            // Hands focus to the activity's last focus and consumes the key.
                            if (getAllowFocusMenu() && getContext() instanceof NavigationActivity) {
                                NavigationActivity activity = (NavigationActivity) getContext();
                                activity.restoreLastFocus();
                                return true;
                            } else {
                                // Clears the stored selection so the next focus gain does not
                                // restore an item.
                                if (getAllowFocusKeyboard()) {
                                    setLastFocusedItem(RecyclerView.NO_POSITION);
                                }

                                // Consuming the key here keeps focus inside this row.
                                if (!getAllowFocusOutOfRelatedRow()) {
                                    return true;
                                }
                            }
                        }
                        break;

                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // At the last item nothing is stored or scrolled; RowLayoutManager then
                        // keeps focus on it or wraps to item 0.
                        if (getAdapter() != null && position < getAdapter().getItemCount() - 1) {
                            setLastFocusedItem(position + 1);
                            smoothScrollToPosition(position + 1);
                        }
                        break;

                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns 0 without an adapter; the cast requires a FocusableItemAdapter.
     */
    public int getLastFocusedItem() {
        Adapter adapter = getAdapter();
        if (adapter != null) {
            return ((FocusableItemAdapter) adapter).getSelectedPosition();
        }

        return 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // handler is only assigned here, so this block creates the handler and runnable once, on
        // the first attach.
        if (handler == null) {
            handler = new Handler();
            if (resetFocusRunnable != null) {
                handler.removeCallbacks(resetFocusRunnable);
            }
            resetFocusRunnable = () -> enableFocus();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending focus timer so it does not act on a detached row.
        disposeFocusTimer();
        super.onDetachedFromWindow();
    }

    /**
     * These setters store the flags in RowLayoutManager, where both this class's key handling and
     * the manager's focus search read them.
     */
    public void setAllowFocusKeyboard(boolean allowFocusKeyboard) {
        RowLayoutManager layoutManager = (RowLayoutManager) getLayoutManager();
        layoutManager.setAllowFocusKeyboard(allowFocusKeyboard);
    }

    public void setAllowFocusMenu(boolean allowFocusMenu) {
        RowLayoutManager layoutManager = (RowLayoutManager) getLayoutManager();
        layoutManager.setAllowFocusMenu(allowFocusMenu);
    }

    public void setAllowFocusOutOfRelatedRow(boolean allowFocusOutOfRelatedRow) {
        RowLayoutManager layoutManager = (RowLayoutManager) getLayoutManager();
        layoutManager.setAllowFocusOutOfRelatedRow(allowFocusOutOfRelatedRow);
    }

    /**
     * When enabled, right from the last item returns item 0 if that item is laid out.
     */
    public void setCyclingItemFocus(boolean cyclingItemFocus) {
        RowLayoutManager layoutManager = (RowLayoutManager) getLayoutManager();
        layoutManager.setCyclingItemFocus(cyclingItemFocus);
    }

    /**
     * Accepts NO_POSITION, which the focus restore treats as "no selection".
     */
    public void setLastFocusedItem(int position) {
        Adapter adapter = getAdapter();
        if (adapter != null) {
            ((FocusableItemAdapter) adapter).setSelectedPosition(position);
        }
    }

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

}

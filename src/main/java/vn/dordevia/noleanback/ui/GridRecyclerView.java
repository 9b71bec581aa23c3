/*
 * A grid RecyclerView for D-pad use, backed by a CustomGridLayoutManager. D-pad key-downs are
 * throttled to one per 300 ms using focusAllowed and a Handler runnable. Up, down, and right from
 * the last column start smooth scrolls toward the target row, while the default dispatch moves
 * focus. Key-ups store the focused adapter position in the adapter (an ItemFocusAdapter), and
 * gaining focus later returns focus to that item. A scroll listener requests more data near the
 * end.
 */
package vn.dordevia.noleanback.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.DeviceUtils2;
import app.rows.ItemFocusAdapter;
import app.rows.LoadMoreListener;

public class GridRecyclerView extends RecyclerView {

    /**
     * Set false by a throttled key-down, and set true again by resetFocusRunnable or on detach.
     */
    private boolean focusAllowed = true;

    /**
     * Exists only between attach and detach. Without it, no reset is posted.
     */
    private Handler  handler;
    private Runnable resetFocusRunnable;

    private LoadMoreListener        loadMoreListener;

    /**
     * Kept so setTopAlign can reach the manager's scroller choice.
     */
    private CustomGridLayoutManager layoutManager;

    public GridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setClipToPadding(true);
        // The grid itself is not focusable; handleFocusChange passes any focus it does receive to
        // the stored item.
        setFocusable(false);
        setFocusableInTouchMode(false);
        setHasFixedSize(true);
        if (DeviceUtils2.shouldDisableNestedScrolling()) {
            setNestedScrollingEnabled(false);
        }

        // Starts with one span. The key handling and the load-more check read the current span
        // count from the manager.
        layoutManager = new CustomGridLayoutManager(context, 1);
        setLayoutManager(layoutManager);
        setOnFocusChangeListener((v, hasFocus) -> handleFocusChange(v, hasFocus));
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);

                if (loadMoreListener != null) {
                    // The cast assumes the manager set in init, or another GridLayoutManager.
                    GridLayoutManager layoutManager = (GridLayoutManager) view.getLayoutManager();
                    int spanCount = layoutManager.getSpanCount();
                    int totalItem = layoutManager.getItemCount();
                    // Loads more once the last visible position exceeds totalItem minus two rows,
                    // e.g. above 32 for 40 items in 4 columns. It fires on every scroll event past
                    // that point.
                    if (totalItem > 0 && layoutManager.findLastVisibleItemPosition() > totalItem - (spanCount * 2)) {
                        loadMoreListener.onRowLoadMore(view);
                    }
                }
            }
        });
    }

    /**
     * Focus moves to the stored item only if its holder is currently laid out; otherwise focus
     * stays on the grid.
     */
    private void handleFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            Adapter adapter = getAdapter();
            if (adapter != null) {
                ViewHolder viewHolder = findViewHolderForAdapterPosition(getLastFocusedItem());
                if (viewHolder != null) {
                    viewHolder.itemView.requestFocus();
                }
            }
        }
    }

    private void enableFocus() {
        focusAllowed = true;
    }

    /**
     * The cast requires the adapter to be an ItemFocusAdapter. Without an adapter, this returns 0.
     */
    private int getLastFocusedItem() {
        Adapter adapter = getAdapter();
        if (adapter != null) {
            return ((ItemFocusAdapter) adapter).getSelectedPosition();
        }

        return 0;
    }

    private void setLastFocusedItem(int position) {
        Adapter adapter = getAdapter();
        if (adapter != null) {
            ((ItemFocusAdapter) adapter).setSelectedPosition(position);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        if (action == KeyEvent.ACTION_DOWN) {
            // Keys that isDpadKey rejects skip the throttle entirely.
            if (!DeviceUtils2.isDpadKey(keyCode)) {
                return super.dispatchKeyEvent(event);
            }

            // Returning true consumes the key, so focus does not move during the 300 ms window.
            if (!focusAllowed) {
                return true;
            }
            focusAllowed = false;

            if (handler != null) {
                // Posts the runnable that sets focusAllowed back to true after 300 ms.
                handler.postDelayed(resetFocusRunnable, 300);
            }

            View selectedChild = getFocusedChild();
            if (selectedChild != null) {
                GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
                int spanCount = layoutManager.getSpanCount();
                int position = getChildAdapterPosition(selectedChild);

                int newIndex = -1;

                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            // For example, with spanCount 4, down from 5 targets 9; down from the
                            // last item does nothing.
                            if (position < getAdapter().getItemCount() - 1) {
                                newIndex = position + spanCount;
                            }
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            // Up from 5 targets 1; up from the first row (positions below
                            // spanCount) does nothing.
                            if (position >= spanCount) {
                                newIndex = position - spanCount;
                            }
                        }

                        if (newIndex != -1) {
                            // This only scrolls; super.dispatchKeyEvent below still performs the
                            // focus move.
                            smoothScrollToPosition(newIndex);
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // reach column limit
                        int linkedPosition = position + 1;
                        // For example, with spanCount 4, right from 3 scrolls to 7, which brings
                        // the next row into view while focus goes to item 4.
                        if (linkedPosition % spanCount == 0) {
                            newIndex = position + spanCount;
                        }

                        if (newIndex != -1) {
                            smoothScrollToPosition(newIndex);
                        }
                        break;
                }
            }

        } else if (action == KeyEvent.ACTION_UP) {
            // Left is recorded too, so after any D-pad move the adapter holds the newly focused
            // position.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    View selectedChild = getFocusedChild();
                    if (selectedChild != null) {
                        setLastFocusedItem(getChildAdapterPosition(selectedChild));
                    }
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The runnable is created once, together with the handler, on attach.
        if (handler == null) {
            handler = new Handler();
            resetFocusRunnable = () -> enableFocus();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handler != null) {
            // Drops the pending reset and forces focusAllowed true, so the grid is not left locked
            // after reattach.
            handler.removeCallbacks(resetFocusRunnable);
            focusAllowed = true;
            resetFocusRunnable = null;
            handler = null;
        }
        super.onDetachedFromWindow();
    }

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setTopAlign(boolean topAlign) {
        layoutManager.setTopAlign(topAlign);
    }

}

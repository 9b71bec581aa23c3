/*
 * Abstract MVP fragment that shows a GridRecyclerView and moves focus into it once data is
 * present. onViewCreated reads the overridable hooks once (span count, spacings, padding, header
 * flag) to set up the layout manager, a GridSpacingDecoration and the padding, then installs the
 * adapter from createAdapter. loadGridDelayed later waits 350 ms, scrolls to and focuses the item
 * at selectedRow on the main thread, and makes the host NavigationActivity's nav buttons focusable
 * again. Subclasses change the layout by overriding the hooks, which take effect only when the
 * view is created.
 */
package app.browse;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

import app.mvp.fragment.BaseMvpFragment;
import app.player.BasePresenter;
import app.rows.ItemFocusAdapter;

import app.mvp.view.BaseView;

import app.common.GridSpacingDecoration;

import vn.dordevia.noleanback.ui.GridRecyclerView;
import vn.dordevia.tv.R;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public abstract class GridFragment<M, V extends BaseView<M>, P extends BasePresenter<M, V>>
        extends BaseMvpFragment<FrameLayout, M, V, P> {

    private GridRecyclerView gridView;
    private View focusedView;
    protected ItemFocusAdapter adapter;
    /**
     * -1 means no selection yet; loadGridDelayed turns it into 0, the first item.
     */
    protected int selectedRow = -1;

    @Override
    protected int getLayoutId() {
        return Layouts.gridFragment;
    }

    /**
     * The emitted value is ignored. The scroll only starts here, so if the target is not laid out
     * yet, focusItemAt finds no holder and focus stays where it was. The nav buttons are
     * re-enabled either way.
     */
    private void onRowsReady(Boolean b) throws Throwable {
        getGridView().smoothScrollToPosition(selectedRow);
        focusItemAt(selectedRow);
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

    /**
     * Creates the adapter.
     */
    protected abstract ItemFocusAdapter createAdapter();

    /**
     * Default of 2 columns; the same value goes to the spacing decoration, so both stay in step.
     */
    protected int getSpanCount() {
        return 2;
    }

    protected GridRecyclerView getGridView() {
        return gridView;
    }

    public View getFocusedView() {
        return focusedView;
    }

    protected int getSpanSize() {
        return 1;
    }

    /**
     * Returns item spacing.
     */
    protected int getItemSpacing() {
        return getResources().getDimensionPixelSize(Dimens.itemSpacing);
    }

    protected int getPaddingBottom() {
        return getResources().getDimensionPixelSize(Dimens.defaultPadding);
    }

    /**
     * Gets left padding of the grid view.
     */
    protected int getPaddingLeft() {
        return getResources().getDimensionPixelSize(Dimens.defaultPadding);
    }

    /**
     * Gets right padding of the grid view.
     */
    protected int getPaddingRight() {
        return getResources().getDimensionPixelSize(Dimens.defaultPadding);
    }

    /**
     * Gets top spacing of the grid view.
     */
    protected int getPaddingTop() {
        return getResources().getDimensionPixelSize(Dimens.defaultPadding);
    }

    /**
     * Gets the inner spacing passed to the item decoration.
     */
    protected int getInnerSpacing() {
        return getResources().getDimensionPixelSize(Dimens.defaultPadding);
    }

    /**
     * Returns TRUE if the grid views needs headers.
     */
    protected boolean shouldShowHeaders() {
        return true;
    }

    protected boolean isSpacingInset() {
        return false;
    }

    /**
     * Does nothing when getItemCount() returns 0. The adapter only exists after onViewCreated, so calling
     * this earlier throws.
     */
    protected void loadGridDelayed() {
        if (adapter.getItemCount() != 0) {
            if (selectedRow == -1) {
                selectedRow = 0;
            }

            // delay emits on RxJava's computation scheduler, so observeOn brings onRowsReady back
            // to the main thread, where views may be touched.
            Disposable subscribe = Flowable.just(Boolean.TRUE)
                    .delay(350L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onRowsReady, Throwable::printStackTrace)
                    ;
            if (getActivity() != null) {
                ((NavigationActivity) getActivity()).addDisposable(subscribe);
            }


        }
    }

    /**
     * Focuses the item at a specific position.
     */
    protected View focusItemAt(int position) {
        // findViewHolderForAdapterPosition only finds holders that are currently laid out, so an
        // off-screen position returns null without focusing anything.
        RecyclerView.ViewHolder holder = getGridView().findViewHolderForAdapterPosition(position);
        if (holder != null) {
            View listItem = holder.itemView;
            listItem.requestFocus();
            return listItem;
        }
        return null;
    }


    /**
     * Requests focus for the grid view.
     */
    protected View requestFocusOnGrid() {
        // Falls back to the grid itself when no item was recorded with setFocusedView, and
        // remembers it for later calls.
        if (focusedView == null) {
            focusedView = getGridView();
        }
        focusedView.requestFocus();
        return focusedView;
    }

    public void setFocusedView(View view) {
        focusedView = view;
    }

    /**
     * Called when the view is created.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /// Setup grid view.
        gridView = view.findViewById(R.id.grid_recycler_view);
        // The grid itself is not focusable, so D-pad focus goes to its item views instead of the
        // container.
        gridView.setFocusable(false);
        gridView.setFocusableInTouchMode(false);
        int spanCount = getSpanCount();
        GridLayoutManager layoutManager = (GridLayoutManager)gridView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.setOrientation(getSpanSize());
            layoutManager.setSpanCount(spanCount);
        }
        /// Set item spacing of the view.
        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(
                getItemSpacing(),
                getInnerSpacing(),
                spanCount);
        itemDecoration.setSpacingInset(isSpacingInset());
        gridView.addItemDecoration(itemDecoration);
        // Children are clipped to the padding area set below, so items scrolling past an edge are
        // cut at the padding line.
        gridView.setClipToPadding(true);

        gridView.setPadding(getPaddingLeft(), getPaddingTop(),
                getPaddingRight(), getPaddingBottom());

        adapter = createAdapter();
        // setAnimate takes the header flag, so a subclass that hides headers also turns off the
        // adapter's animation.
        adapter.setAnimate(shouldShowHeaders());
        gridView.setAdapter(adapter);
    }


}

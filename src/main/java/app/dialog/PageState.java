package app.dialog;

import android.util.SparseArray;

import app.type.LoadState;

/**
 * Paging of one list: the last page loaded (the first page comes with the screen's first
 * load), the page size, and whether a load is running or the list has ended.
 */
public class PageState {

    public LoadState loadState = LoadState.NONE;
    public int page = 1;
    public int pageSize = 20;

    /** Lists whose load was cancelled may load again. */
    public static void clearLoadMore(SparseArray<PageState> states) {
        for (int i = 0; i < states.size(); i++) {
            if (states.valueAt(i).loadState == LoadState.LOAD_MORE) {
                states.valueAt(i).loadState = LoadState.NONE;
            }
        }
    }
}

/*
 * Runs a TV search panel that pairs an on-screen key grid, a short keyword row, a voice search
 * button and rows of video results. Key presses, delete, clear and keyword taps edit the text
 * field and call runSearch, which hands the text to the presenter and asks either for search plus
 * related results or, with no keyword, for history plus recommended rows. Results come back
 * through the SearchView callbacks, which add rows, append pages or fill the keyword row.
 * interceptFocusSearch reroutes D-pad moves between the keyboard, keyword row, voice button, a
 * parent KaraokeFragment's genres and the result rows. The keyboard hides when focus enters the
 * results and reappears when it returns. isLetterMode is shared by the switch button and the two
 * key layouts.
 */
package search;

import holder.KeyViewHolder;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import home.SearchPresenter;

import java.util.ArrayList;
import java.util.List;

import app.browse.BaseActivity;
import app.browse.NavigationActivity;
import app.browse.RowsFragment;

import app.rows.ChildLoadMoreListener;
import app.rows.FocusableItemAdapter;
import app.rows.OnItemClickListener;
import app.rows.RowsAdapter;

import app.mvp.view.ClassBackedAdapter;

import adapters.KeycapAdapter;
import adapters.KeywordAdapter;
import adapters.VideoAdapter;

import app.util.AppUtils;
import app.util.FontProvider;

import ui.contract.SearchView;

import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.noleanback.ui.NavigationTrackingRelativeLayout;
import vn.dordevia.noleanback.ui.RowRecyclerView;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.MainActivity;
import vn.dordevia.tvbox.base.TVApp;
import vn.dordevia.tvbox.model.SearchEnt;

import com.hannesdorfmann.mosby3.mvp.viewstate.lce.LceViewState;

public class SearchFragment2 extends RowsFragment<SearchEnt, SearchView, SearchPresenter> implements SearchView,
        View.OnClickListener, NavigationTrackingRelativeLayout.FocusSearchInterceptor, OnItemClickListener,
        ChildLoadMoreListener, View.OnFocusChangeListener {

    /**
     * Four rows of seven keys. The grid's span count is taken from the first row's length, so
     * every row must keep that length for the keys to line up.
     */
    private static final char[][] LETTER_KEYS = {
            {'A', 'B', 'C', 'D', 'E', 'F', 'G'},
            {'H', 'I', 'J', 'K', 'L', 'M', 'N'},
            {'O', 'P', 'Q', 'R', 'S', 'T', 'U'},
            {'V', 'W', 'X', 'Y', 'Z', '-', '\''}
    };
    /**
     * Three rows of seven keys, swapped in by the switch button. Like the letter grid, its span
     * count comes from its first row.
     */
    private static final char[][] NUMBER_KEYS = {
            {'1', '2', '3', '&', '#', '(', ')'},
            {'4', '5', '6', '@', '!', '?', ':'},
            {'7', '8', '9', '0', '.', '_', '"'}
    };
    public TextView voiceSearchButton;
    /**
     * historyAdapter and suggestionAdapter both end up bound to historyList through
     * fillSuggestionRow, so whichever was filled last replaces the other in that row.
     */
    private KeywordAdapter historyAdapter;
    private KeycapAdapter keyboardAdapter;
    private KeywordAdapter suggestionAdapter;
    /**
     * Search input text
     */
    private EditText searchInput;
    private ImageView spaceButton;
    private ImageView deleteButton;
    private RecyclerView keyboardGrid;
    private RowRecyclerView historyList;

    /**
     * Remove all text input
     */
    private TextView clearButton;
    private TextView keyboardSwitchButton;
    private View resultContainer;
    /**
     * Starts true and is flipped only by showLetterKeyboard and showNumberKeyboard. onClick reads
     * it to pick the other layout.
     */
    private boolean isLetterMode = true;

    /**
     * Reads the keyword from whichever KeywordAdapter is bound to the list, history or suggestion,
     * so position indexes the list currently shown. An unbound list does nothing.
     */
    private void selectHistoryItem(RecyclerView recyclerView, int position) {
        if (recyclerView.getAdapter() != null) {
            String item = ((KeywordAdapter) recyclerView.getAdapter()).getKeywords().get(position);
            searchInput.setText(item);
            getPresenter().setKeyword(item);
            runSearch();
        }
    }

    /**
     * Shows the keyboard, scrolls the result rows to the top and makes the clear button the
     * current row view. It returns the view focused by focusCurrentRow, so interceptFocusSearch
     * can hand it back as the next focus.
     */
    private View focusKeyboardArea() {
        setKeyboardVisible(true);
        getRowsView().smoothScrollToPosition(0);
        setCurrentRowView(clearButton);
        return focusCurrentRow();
    }

    /**
     * Resets the selected row and the selection of the first row
     */
    private void resetResults() {
        // The adapter's column count doubles as the index of the current result row, since
        // getCurrentRowList looks it up as an adapter position. Here it goes back to
        // initialSelectedRow. The first row's adapter must be a FocusableItemAdapter or the cast
        // below fails.
        getAdapter2().setColumnCount(initialSelectedRow);
        if (getAdapter2().getRows().size() > 0) {
            FocusableItemAdapter adapter = (FocusableItemAdapter) getAdapter2().getRows().get(0).adapter;
            adapter.setSelectedPosition(0);
        }
    }

    /**
     * The span count is set before the new key grid is installed. notifyDataSetChanged rebinds
     * every key cell, because the adapter now holds a different array.
     */
    private void showLetterKeyboard() {
        isLetterMode = true;
        GridLayoutManager gridLayoutManager = (GridLayoutManager) keyboardGrid.getLayoutManager();
        gridLayoutManager.setSpanCount(LETTER_KEYS[0].length);
        keyboardAdapter.setKeyGrid(LETTER_KEYS);
        keyboardAdapter.notifyDataSetChanged();
    }

    /**
     * Mirrors showLetterKeyboard with the three-row number grid. Both grids are seven columns
     * wide, so only the row count changes.
     */
    private void showNumberKeyboard() {
        isLetterMode = false;
        GridLayoutManager gridLayoutManager = (GridLayoutManager) keyboardGrid.getLayoutManager();
        gridLayoutManager.setSpanCount(NUMBER_KEYS[0].length);
        keyboardAdapter.setKeyGrid(NUMBER_KEYS);
        keyboardAdapter.notifyDataSetChanged();
    }

    /**
     * Called after a result row is added. It shows the result container and resets the selected
     * row to initialSelectedRow through the inherited row helpers.
     */
    private void showResultsPanel() {
        resultContainer.setVisibility(View.VISIBLE);
        clearRows();
        setSelectedRow(initialSelectedRow);
    }

    /**
     * Always reads the keyword from the text field, so every edit path goes through here. For
     * example, input "AB" triggers search and searchRelated. Deleting back to empty text switches
     * to loadHistory and loadRecommended, as long as the presenter then reports no keyword.
     */
    private void runSearch() {
        getPresenter().setKeyword(searchInput.getText().toString());
        resetResults();
        if (getPresenter().hasKeyword()) {
            getPresenter().search();
            getPresenter().searchRelated();
        } else {
            getPresenter().loadHistory();
            getPresenter().loadRecommended();
        }
    }

    private RowRecyclerView getTopRowList() {
        // findViewHolderForAdapterPosition yields null when that row is not laid out, so callers
        // must handle a null list.
        RowsAdapter.RowHolder topfirst = (RowsAdapter.RowHolder) getRowsView().findViewHolderForAdapterPosition(initialSelectedRow);
        if (topfirst != null) {
            return topfirst.rowList;
        }
        return null;
    }

    /**
     * Result display row currently
     *
     * @return card list currently displayed
     */
    private RowRecyclerView getCurrentRowList() {
        // Uses the column count as the row position, the value resetResults sets. It is null when
        // that row has no bound holder.
        RowsAdapter.RowHolder row = (RowsAdapter.RowHolder) getRowsView().findViewHolderForAdapterPosition(getAdapter2().getColumnCount());
        if (row != null) {
            return row.rowList;
        }
        return null;
    }

    /**
     * find karaoke fragment
     *
     * @return KaraokeFragment
     */
    private KaraokeFragment findGenreFragment() {
        // The host KaraokeFragment puts this panel into its own child fragment manager, so it is
        // the parent fragment; null when hosted elsewhere.
        if (getParentFragment() instanceof KaraokeFragment) {
            return (KaraokeFragment) getParentFragment();
        }
        return null;
    }

    private void initViews(View view) {
        // Must run after super.onViewCreated, since it calls getRowsView, and before any method
        // that touches these fields.
        NavigationTrackingRelativeLayout rootView = view.findViewById(R.id.search_rootView);
        searchInput = view.findViewById(R.id.et_search);
        RowRecyclerView hotKeywordList;
        hotKeywordList = view.findViewById(R.id.rrv_hot_keyword);
        keyboardGrid = view.findViewById(R.id.rv_grid_keyboard);
        spaceButton = view.findViewById(R.id.iv_keyboard_space);
        deleteButton = view.findViewById(R.id.iv_keyboard_delete);
        clearButton = view.findViewById(R.id.tv_clear_input_keyword);
        TextView hotKeywordTitle = view.findViewById(R.id.tv_hot_keyword_title);
        keyboardSwitchButton = view.findViewById(R.id.tv_keyboard_switch);
        voiceSearchButton = view.findViewById(R.id.tv_voice_search);
        resultContainer = view.findViewById(R.id.include_search_result);
        historyList = view.findViewById(R.id.rrv_search_history);
        historyList.setAllowFocusMenu(true);
        historyList.setCyclingItemFocus(false);
        // The keyword adapters start with empty lists, so their item count is zero. The
        // empty-history branch of interceptFocusSearch depends on that count.
        historyAdapter = new KeywordAdapter();
        keyboardAdapter = new KeycapAdapter();
        keyboardGrid.setAdapter(keyboardAdapter);
        historyAdapter.setKeywords(new ArrayList<>());
        historyList.setAdapter(historyAdapter);
        suggestionAdapter = new KeywordAdapter();
        suggestionAdapter.setKeywords(new ArrayList<>());
        historyAdapter.setOnItemClickListener(this);
        keyboardAdapter.setKeyClickListener(this);
        suggestionAdapter.setOnItemClickListener(this);
        rootView.setFocusSearchInterceptor(this);
        clearButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        spaceButton.setOnClickListener(this);
        keyboardSwitchButton.setOnClickListener(this);
        keyboardAdapter.setFocusChangeListener(this);
        deleteButton.setOnFocusChangeListener(this);
        clearButton.setOnFocusChangeListener(this);
        voiceSearchButton.setOnFocusChangeListener(this);
        deleteButton.setOnFocusChangeListener(this);
        spaceButton.setOnFocusChangeListener(this);
        keyboardSwitchButton.setOnFocusChangeListener(this);
        // Load-more events from result rows arrive in onLoadMore, which passes the page numbers on
        // to the presenter.
        setChildRowLoadMoreListener(this);
        if (getContext() != null) {
            voiceSearchButton.setTypeface(FontProvider.getTypeface(getContext()));
        }
        voiceSearchButton.setOnClickListener(v -> startVoiceSearch(v));
        hotKeywordList.setVisibility(View.GONE);
        hotKeywordTitle.setVisibility(View.GONE);
        // The rows view may pass focus to the keyboard but not to the menu. The history row allows
        // the menu and does not cycle focus at its ends.
        getRowsView().setAllowFocusKeyboard(true);
        getRowsView().setAllowFocusMenu(false);
    }

    /**
     * Start voice search
     *
     * @param v voiceSearchButton
     */
    private void startVoiceSearch(View v) {
        // Voice search opens only when the activity already holds RECORD_AUDIO and is a
        // MainActivity. Without the permission it only asks the activity to request it, so the
        // user must press the button again afterwards.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            if (activity.hasPermission(Manifest.permission.RECORD_AUDIO)) {
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).openVoiceSearch();
                }
            } else {
                activity.requestPermission(Manifest.permission.RECORD_AUDIO, 12346);
            }
        }
    }

    /**
     * fill data for keyword list
     *
     * @param historyList Danh sách xử lý
     */
    private void fillSuggestionRow(List<String> historyList, KeywordAdapter adapter, RowRecyclerView view) {
        // Copies at most five keywords into a new list. For example, 8 keywords keep the first 5
        // and 3 keep all 3. Setting the adapter on the view swaps history and suggestions in the
        // same row, and the first item becomes selected.
        List<String> list = new ArrayList<>();
        int count = historyList.size() > 4 ? 5 : historyList.size();
        for (int i = 0; i < count; i++) {
            list.add(historyList.get(i));
        }
        adapter.setKeywords(list);
        adapter.setSelectedPosition(0);
        view.setAdapter(adapter);
    }

    /**
     * Current focus result display
     */
    private View focusResults() {
        // Prefers the current row and falls back to the top row, restoring each row's selected
        // card. With no bound holder it returns the top row list, which can be null. The keyboard
        // hides once the card holds the focus: hiding the focused key first sends it to the menu.
        RecyclerView.ViewHolder vh = null;
        // Each call to getCurrentRowList or getTopRowList looks the holder up again, so a row that
        // unbinds between calls yields null.
        if (getCurrentRowList() != null) {
            getRowsView().smoothScrollToPosition(getSelectedRowPosition());
            FocusableItemAdapter focusingRow = (FocusableItemAdapter) getCurrentRowList().getAdapter();
            if (focusingRow != null) {
                int selectedPosition = focusingRow.getSelectedPosition();
                RowRecyclerView list = getCurrentRowList();
                vh = list.findViewHolderForAdapterPosition(selectedPosition);
            }
        } else {
            if (getTopRowList() != null) {
                getRowsView().smoothScrollToPosition(initialSelectedRow);
                FocusableItemAdapter focusingRow = (FocusableItemAdapter) getTopRowList().getAdapter();
                if (focusingRow != null) {
                    int selectedPosition = focusingRow.getSelectedPosition();
                    RowRecyclerView list = getTopRowList();
                    vh = list.findViewHolderForAdapterPosition(selectedPosition);
                }
            }
        }
        if (vh != null) {
            setCurrentRowView(vh.itemView);
            View focused = focusCurrentRow();
            setKeyboardVisible(false);
            return focused;
        }
        setKeyboardVisible(false);
        return getTopRowList();
    }

    /**
     * Current focus history
     *
     * @return card holder
     */
    private View focusHistory() {
        // Only the first keyword is targeted. A null result, from an empty or unlaid list, is the
        // signal callers use to fall back to the keyboard.
        RecyclerView.ViewHolder vh = historyList.findViewHolderForAdapterPosition(0);
        if (vh != null) {
            vh.itemView.requestFocus();
            setCurrentRowView(vh.itemView);
            return focusCurrentRow();
        }
        return null;
    }

    /**
     * Shows the keyboard and records the voice button as the current row view. It does not request
     * focus itself; it returns the button for the caller to focus.
     */
    private View focusVoiceSearch() {
        setKeyboardVisible(true);
        setCurrentRowView(voiceSearchButton);
        return voiceSearchButton;
    }

    @Override
    public boolean handleBackPress() {
        // Keyboard hidden means focus is in the results. Back is then consumed to return to the
        // keyboard area, and only a second back reaches super.
        if (!isKeyboardShown()) {
            focusKeyboardArea();
            return true;
        }
        return super.handleBackPress();
    }

    /**
     * Resets the current row's remembered card to the first one before moving focus back to the
     * keyboard, so the next entry into the row starts at index 0.
     */
    public void resetFocusToRow() {
        if (getCurrentRowList() != null) {
            getCurrentRowList().setLastFocusedItem(0);
        }
        focusKeyboardArea();
    }

    /**
     * Unlike runSearch, this skips resetResults and the keyword check. It always requests search
     * and related results, even for an empty query.
     */
    public void setQuery(String query) {
        searchInput.setText(query);
        getPresenter().setKeyword(query);
        getPresenter().search();
        getPresenter().searchRelated();
    }

    /**
     * Toggles the key grid and the four keyboard buttons together. The voice button and keyword
     * row stay visible. isKeyboardShown reads the grid's visibility, so handleBackPress depends on
     * this.
     */
    public void setKeyboardVisible(boolean visible) {
        keyboardGrid.setVisibility(visible ? View.VISIBLE : View.GONE);
        clearButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        spaceButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        keyboardSwitchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getPaddingBottom() {
        return getResources().getDimensionPixelSize(R.dimen._50dp);
    }

    @Override
    protected int getPaddingTop() {
        return getResources().getDimensionPixelSize(R.dimen._0dp);
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position) {
        // When showNoNetwork returns true, the click is dropped before any branch runs.
        if (AppUtils.showNoNetwork(getContext(), false)) {
            return;
        }
        switch (parent.getId()) {
            case R.id.rrv_search_history: {
                // Focus moves back to the keyboard area first, then the keyword is loaded into the
                // field and searched.
                focusKeyboardArea();
                selectHistoryItem(parent, position);
                TVApp.trackEvent(getContext(), "Search", "TapSearch", "SearchHistory");
                break;
            }
            case R.id.rv_grid_keyboard: {
                // The key's label is appended as typed text, so every key press runs a full search
                // on the updated input.
                String result = ((KeyViewHolder) parent.getChildViewHolder(view)).key.getText().toString();
                searchInput.append(result);
                runSearch();
                break;
            }
            default:
                // Result cards land here. Only rows backed by a VideoAdapter react: the keyword
                // and video are saved, the parent fragment's content is shown, and playback
                // starts.
                RecyclerView.Adapter adapter = parent.getAdapter();
                if (adapter instanceof VideoAdapter) {
                    Video video = ((VideoAdapter) adapter).getVideos().get(position);
                    getPresenter().saveKeyword();
                    getPresenter().saveVideo(video);
                    if (findGenreFragment() != null) {
                        findGenreFragment().setContentVisible(true);
                    }
                    getPresenter().playVideo(video, null, null);
                }
                break;
        }
    }

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
        // isLetterMode already starts true, but the key grid adapter gets its keys and span count
        // only here.
        showLetterKeyboard();
    }

    @Override
    public void showVideos(List<Video> videoList) {
        VideoAdapter adapter = new VideoAdapter();
        adapter.setOnItemClickListener(this);
        adapter.setVideos(videoList);
        // The label depends on whether a keyword is set. For example, keyword "abc" gives the
        // top-result title and no keyword gives the recommend title. onRecommendShown fires only
        // in the second case, found by comparing label strings.
        String labelRow = getString(getPresenter().hasKeyword() ? R.string.title_top_result : R.string.title_recommend);
        addRow(new RowsAdapter.Row(labelRow, adapter));
        getPresenter().onRowLoaded(labelRow, videoList);
        if (labelRow.equals(getString(R.string.title_recommend))) {
            getPresenter().onRecommendShown();
        }
        showResultsPanel();
    }

    @Override
    public void appendVideos(List<Video> list) {
        VideoAdapter adapter = new VideoAdapter();
        adapter.setOnItemClickListener(this);
        adapter.setVideos(list);
        // Adds a further row labelled as videos when searching, or as history when showing the
        // empty-keyword page.
        String labelRow = getString(getPresenter().hasKeyword() ? R.string.title_video : R.string.title_history);
        addRow(new RowsAdapter.Row(labelRow, adapter));
    }

    @Override
    public void showRelated(List<Video> list) {
        String labelRow = getString(R.string.title_artist);
        VideoAdapter adapter = new VideoAdapter();
        adapter.setOnItemClickListener(this);
        adapter.setVideos(list);
        addRow(new RowsAdapter.Row(labelRow, adapter));
        showResultsPanel();
    }

    @Override
    public void showPage(int page, List itemList) {
        // Appends a page to an existing row. oldCount is read before addAll, so a row of 20 videos
        // receiving 10 more reports an insert of 10 items starting at 20. A missing row or adapter
        // ignores the page.
        RowsAdapter.Row row = getPageAdapter(page);
        if (row != null && row.adapter != null) {
            int oldCount = row.adapter.getItemCount();
            if (row.adapter instanceof VideoAdapter) {
                List<Video> videos = ((VideoAdapter) row.adapter).getVideos();
                videos.addAll(itemList);
            }
            row.adapter.notifyItemRangeInserted(oldCount, itemList.size());
        }
    }

    @Override
    public View interceptFocusSearch(View focused, View focusedRootView, ViewGroup parent, int focusType) {
        // Rules are checked top to bottom and the first match wins. With no activity, or when
        // nothing matches, the default focusedRootView is returned. The activity must be a
        // NavigationActivity for the cast to succeed.
        int focusViewId = focused.getId();
        int rootViewId = focusedRootView.getId();
        View nextFocus;
        if (getActivity() != null) {
            boolean inNavbar = ((NavigationActivity) getActivity()).isDpadKeyOnNavItem(rootViewId, focusType);
            // DOWN from the keyboard's bottom buttons returns the same view, which keeps focus in
            // place.
            if ((focusViewId == R.id.iv_keyboard_delete ||
                    focusViewId == R.id.iv_keyboard_space ||
                    focusViewId == R.id.tv_keyboard_switch) &&
                    (focusType == View.FOCUS_DOWN)) {
                return focused;
            }

            // From a keyword item: DOWN from the settings tab stays put, and DOWN inside the
            // result rows returns to the keyboard. UP from genres or the keyword row goes to the
            // voice button.
            if (focusViewId == R.id.tv_keyword) {
                if (focusType == View.FOCUS_DOWN) {
                    if (rootViewId == R.id.tv_settings_tab) {
                        return focused;
                    } else if (rootViewId == R.id.rows_recycler_view || rootViewId == R.id.item_video_rootView) {
                        nextFocus = focusKeyboardArea();
                        return nextFocus;
                    }
                } else if (focusType == View.FOCUS_UP && (rootViewId == R.id.rrv_genres || rootViewId == R.id.tv_keyword)) {
                    nextFocus = focusVoiceSearch();
                    return nextFocus;
                }
            } else if (focusViewId == R.id.tv_keyboard_switch
                    && focusType == View.FOCUS_LEFT && getActivity() instanceof MainActivity) {
                return ((MainActivity) getActivity()).restoreLastFocus();
            } else if (focusViewId == R.id.tv_voice_search) {
                if (focusType == View.FOCUS_UP) {
                    return findGenreFragment() != null ? findGenreFragment().focusGenres() : focused;
                } else if (focusType == View.FOCUS_DOWN) {
                    if (focusHistory() != null) {
                        return focusHistory();
                    }
                    return focusKeyboardArea();
                }
            }

            // An empty keyword row cannot hold focus. UP goes to the voice button, and any other
            // direction goes to the clear button if it is visible, otherwise to the rows view.
            if (rootViewId == R.id.rrv_search_history) {
                if (historyList.getAdapter() != null &&
                        historyList.getAdapter().getItemCount() == 0) {
                    if (focusType == View.FOCUS_UP) {
                        return focusVoiceSearch();
                    } else {
                        setCurrentRowView(clearButton);
                        return clearButton.isShown() ? clearButton : getRowsView();
                    }
                }
            } else if (rootViewId == R.id.rrv_genres) {
                if (findGenreFragment() != null) {
                    return findGenreFragment().focusGenres();
                }
                return focused;
            } else if (rootViewId == R.id.rl_item_in_menu) {
                if (!clearButton.isShown()) {
                    return focusKeyboardArea();
                }
                return getActivity() instanceof MainActivity
                        ? ((MainActivity) getActivity()).restoreLastFocus() : focused;
            }

            // A card moving toward the navigation bar brings back the keyboard, with focus on the
            // clear button.
            if (focusViewId == R.id.item_video_rootView && inNavbar) {
                setKeyboardVisible(true);
                setCurrentRowView(clearButton);
                return focusCurrentRow();
            }

            // UP from the clear button or a card goes to the first keyword when it comes from the
            // keyword area, or else to the voice button.
            if ((focusViewId == R.id.tv_clear_input_keyword ||
                    focusViewId == R.id.item_video_rootView) && focusType == View.FOCUS_UP) {
                if (rootViewId == R.id.rrv_search_history ||
                        rootViewId == R.id.tv_keyword) {
                    setKeyboardVisible(true);
                    RecyclerView.ViewHolder vh = historyList.findViewHolderForAdapterPosition(0);
                    if (vh != null) {
                        setCurrentRowView(vh.itemView);
                    }
                    return focusCurrentRow();
                } else {
                    return focusVoiceSearch();
                }
            }

            // Entering the result rows turns off the parent's genre focus, then restores the
            // selected card in the current or top row.
            if (rootViewId == R.id.rows_recycler_view ||
                    rootViewId == R.id.rowList ||
                    rootViewId == R.id.item_video_rootView) {
                if (findGenreFragment() != null) {
                    findGenreFragment().setGenresFocusable(false);
                }
                return focusResults();
            }
        }
        return focusedRootView;
    }

    @Override
    public SearchPresenter createPresenter() {
        // Assigns the inherited presenter field and attaches this view straight away, so presenter
        // calls made during view setup have a view.
        presenter = new SearchPresenter();
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public LceViewState<SearchEnt, SearchView> createViewState() {
        // The view state is backed by the SearchEnt class.
        return new ClassBackedAdapter<>(SearchEnt.class);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //Remove all text
            case R.id.tv_clear_input_keyword:
                // Clearing drops the rows from the adapter list and through clearRows, resets row
                // selection, empties the text and removes the suggestions. runSearch then takes
                // the empty-keyword path and loads history and recommendations.
                setCurrentRowView(clearButton);
                getAdapter2().getRows().clear();
                clearRows();
                resetResults();
                searchInput.getText().clear();
                suggestionAdapter.setKeywords(null);
                suggestionAdapter.notifyDataSetChanged();
                runSearch();
                break;
            //Delete character text
            case R.id.iv_keyboard_delete: {
                // Only the last character is removed, and only when there is one. The search runs
                // even when the field was already empty.
                int length = searchInput.getText().length();
                if (length > 0) {
                    searchInput.getText().delete(length - 1, length);
                }
                runSearch();
                break;
            }
            //Add space to text
            case R.id.iv_keyboard_space:
                // A space changes the text without calling runSearch, so results catch up on the
                // next key that searches.
                searchInput.append(" ");
                break;
            //switch keyboard
            case R.id.tv_keyboard_switch:
                // The button label is set to the other mode's name before the grid switches, so it
                // always names the layout a press will bring up.
                if (isLetterMode) {
                    keyboardSwitchButton.setText(R.string.alphabet_keycap);
                    showNumberKeyboard();
                } else {
                    keyboardSwitchButton.setText(R.string.number_keycap);
                    showLetterKeyboard();
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Keyboard controls and keys only record themselves as the current row view and never
        // change visibility. The rows view losing focus, or the voice button gaining it, shows the
        // keyboard. All other views are ignored.
        switch (v.getId()) {
            case R.id.tv_clear_input_keyword:
            case R.id.iv_keyboard_delete:
            case R.id.iv_keyboard_space:
            case R.id.tv_keyboard_switch:
            case R.id.tv_key:
                if (hasFocus) {
                    setCurrentRowView(v);
                }
                return;
            case R.id.rows_recycler_view:
                if (hasFocus) {
                    return;
                }
                break;
            case R.id.tv_voice_search:
                if (!hasFocus) {
                    return;
                }
                setCurrentRowView(v);
                break;
            default:
                return;
        }
        setKeyboardVisible(true);
    }

    @Override
    public void showSuggestions(List<String> keywordList) {
        // Null or empty suggestions leave the keyword row as it was instead of clearing it.
        if (keywordList != null && keywordList.size() > 0) {
            fillSuggestionRow(keywordList, suggestionAdapter, historyList);
        }
    }

    public int getDefaultOffset() {
        // Uses the same dimension as getPaddingBottom.
        return getResources().getDimensionPixelSize(R.dimen._50dp);
    }

    @Override
    public void showHistory(List<String> keywordList) {
        if (keywordList != null && keywordList.size() > 0) {
            fillSuggestionRow(keywordList, historyAdapter, historyList);
        }
    }

    public boolean isRowFocused() {
        return getRowsView().hasFocus();
    }

    @Override
    public void clearHistory() {
        super.clearHistory();
    }

    /**
     * A last focused item of -1 means no card was focused. An unbound current row reports false.
     */
    public boolean hasNoFocusedItem() {
        if (getCurrentRowList() != null) {
            return getCurrentRowList().getLastFocusedItem() == -1;
        }
        return false;
    }

    @Override
    public void onLoadMore(RecyclerView parent, int currentPage, int totalPage) {
        getPresenter().loadMore(currentPage, totalPage);
    }

    public boolean isKeyboardShown() {
        return keyboardGrid.isShown();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super runs first, because initViews uses the rows view. Then the history loads and the
        // key grid is recorded as the current row view.
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        getPresenter().loadHistory();
        setChildVisibility(true);
        setCurrentRowView(keyboardGrid);
        searchInput.setHint(getString(R.string.karaoke_search));
        TVApp.trackActivity(getActivity(), "SearchKaraoke");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    public View getDefaultFocusView() {
        // Calls the superclass focusCurrentRow directly, so any override of focusCurrentRow in
        // this class is bypassed.
        return super.focusCurrentRow();
    }
}

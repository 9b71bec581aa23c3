/*
 * Runs a TV search screen. An on-screen keycap grid builds a keyword in an EditText, and each key
 * press, delete, clear, or picked history or hot keyword hands the text to the presenter. The
 * presenter answers through the SearchResultView callbacks, which fill the history row with
 * history or suggestions and append video, song and playlist result rows. D-pad movement between
 * the keyboard, keyword rows, results and the side menu is steered by interceptFocusSearch, which
 * replaces the window's proposed next focus based on the ids involved. setCurrentRowView records
 * the view that focusCurrentRow then focuses, and bindViews must fill every view field before any
 * handler runs.
 */
package search;

import holder.KeyViewHolder;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.BaseActivity;
import app.browse.NavigationActivity;
import app.browse.RowsFragment;

import app.home.SearchPresenter;

import app.rows.ChildLoadMoreListener;
import app.rows.FocusableItemAdapter;
import app.rows.OnItemClickListener;
import app.rows.RowsAdapter;

import adapters.HotKeywordAdapter;
import adapters.KeycapAdapter;
import adapters.KeywordAdapter;
import adapters.PlaylistRowAdapter;
import adapters.SongRowAdapter;
import adapters.VideoAdapter;

import app.util.AppUtils;
import app.util.FontProvider;

import app.mvp.view.ClassBackedAdapter;

import decoration.SpacingDecoration;

import ui.contract.SearchResultView;

import util.PrefUtil;

import platform.PlatformCheck;

import com.hannesdorfmann.mosby3.mvp.viewstate.lce.LceViewState;

import java.util.ArrayList;
import java.util.List;

import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.noleanback.media.model.Song;
import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.noleanback.ui.NavigationTrackingRelativeLayout;
import vn.dordevia.noleanback.ui.RowLayoutManager;
import vn.dordevia.noleanback.ui.RowRecyclerView;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.MainActivity;
import vn.dordevia.tvbox.base.TVApp;
import vn.dordevia.tvbox.model.SearchEnt;

public class SearchFragment
        extends RowsFragment<SearchEnt, SearchResultView, SearchPresenter>
        implements SearchResultView, View.OnClickListener, NavigationTrackingRelativeLayout.FocusSearchInterceptor
        , OnItemClickListener, ChildLoadMoreListener, View.OnFocusChangeListener {

    /**
     * Four rows of seven keys; the grid's span count is taken from the first row's length, so the
     * keys wrap seven to a line.
     */
    private static final char[][] ALPHABET_KEYS =
            {{'A', 'B', 'C', 'D', 'E', 'F', 'G'}
                    , {'H', 'I', 'J', 'K', 'L', 'M', 'N'}
                    , {'O', 'P', 'Q', 'R', 'S', 'T', 'U'}
                    , {'V', 'W', 'X', 'Y', 'Z', '-', '\''}};
    /**
     * Three rows of seven, so switching keeps the same seven-column span while the grid loses a
     * row.
     */
    private static final char[][] NUMBER_KEYS =
            {{'1', '2', '3', '&', '#', '(', ')'},
                    {'4', '5', '6', '@', '!', '?', ':'},
                    {'7', '8', '9', '0', '.', '_', '"'}};
    private EditText keywordInput;
    private RecyclerView keyboardGrid;
    /**
     * historyRow shows either search history or suggestions, depending on which adapter
     * fillSuggestions last set on it.
     */
    private RowRecyclerView historyRow, hotKeywordRow;
    private KeywordAdapter suggestionAdapter, historyAdapter;
    private HotKeywordAdapter hotKeywordAdapter;
    private KeycapAdapter keyboardAdapter;
    private ImageView deleteButton, spaceButton;
    private TextView clearButton, switchButton, voiceButton, hotKeywordTitle;
    /**
     * True while ALPHABET_KEYS is on the grid; the switch key reads it to decide which grid to
     * show next.
     */
    private boolean alphabetMode = true;
    private View resultContainer;

    /**
     * Focuses the first item of the history row, records it as the current row view, and returns
     * what focusCurrentRow gives back. Returns null when the row is missing or its first holder is
     * not laid out yet, and callers fall back on that.
     */
    private View focusHistoryItem() {
        if (historyRow != null) {
            final RecyclerView.ViewHolder rowViewHolder = historyRow.findViewHolderForAdapterPosition(0); //alway = 0
            if (rowViewHolder != null) {
                rowViewHolder.itemView.requestFocus();
                setCurrentRowView(rowViewHolder.itemView);
                return focusCurrentRow();
            }
        }
        return null;
    }

    /**
     * Reads the keyword at position from whichever adapter the row holds, hot keywords or
     * KeywordAdapter (history or suggestions), then writes it into the input and searches. When
     * the row or its adapter is null, an empty keyword is written and searched.
     */
    private void applyKeywordAt(RecyclerView rv, int position) {
        String keyword = "";
        if (rv != null && rv.getAdapter() != null) {
            boolean isHotKeyword = rv.getAdapter() instanceof HotKeywordAdapter;
            RecyclerView.Adapter adapter = rv.getAdapter();
            keyword = (String) (isHotKeyword
                    ? ((HotKeywordAdapter) adapter).getKeywords()
                    : ((KeywordAdapter) adapter).getKeywords()).get(position);
        }
        keywordInput.setText(keyword);
        performSearch();
    }

    /**
     * Sets the adapter's column count back to initialSelectedRow, which findCurrentSectionRow
     * later reads as the adapter position of the current section row. It also moves the first
     * row's selection to item 0. The cast assumes every row adapter is a FocusableItemAdapter.
     */
    private void resetResultSelection() {
        getAdapter2().setColumnCount(initialSelectedRow);
        if (getAdapter2().getRows().size() > 0) {
            final RowsAdapter.Row firstRow = getAdapter2().getRows().get(0);
            final FocusableItemAdapter firstRowAdapter = ((FocusableItemAdapter) firstRow.adapter);
            firstRowAdapter.setSelectedPosition(0);
        }
    }

    /**
     * Sets both flags so the view takes or refuses focus in key mode and in touch mode alike.
     */
    private void setFocusableState(View view, boolean focusable) {
        view.setFocusable(focusable);
        view.setFocusableInTouchMode(focusable);
    }

    /**
     * The span count must change with the key grid, or the keys would wrap at the old column
     * count; notifyDataSetChanged rebinds every keycap. Without a GridLayoutManager, only the keys
     * are swapped.
     */
    private void showLetterKeyboard() {
        alphabetMode = true;
        final GridLayoutManager gridLayoutManager = (GridLayoutManager) keyboardGrid.getLayoutManager();
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(ALPHABET_KEYS[0].length);
        }
        keyboardAdapter.setKeyGrid(ALPHABET_KEYS);
        keyboardAdapter.notifyDataSetChanged();
    }

    /**
     * GONE rather than INVISIBLE, so the title and row give up their space in the layout.
     */
    private void setHotKeywordVisible(boolean visible) {
        hotKeywordTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        hotKeywordRow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showNumberKeyboard() {
        alphabetMode = false;
        final GridLayoutManager gridLayoutManager = (GridLayoutManager) keyboardGrid.getLayoutManager();
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(NUMBER_KEYS[0].length);
        }
        keyboardAdapter.setKeyGrid(NUMBER_KEYS);
        keyboardAdapter.notifyDataSetChanged();
    }

    /**
     * Makes the result area visible and lets the voice button take focus again. A picked history
     * or hot keyword turns that focus off until results arrive here.
     */
    private void showSearchResults() {
        resultContainer.setVisibility(View.VISIBLE);
        getRowsView().setVisibility(View.VISIBLE);
        clearRows();
        setFocusableState(voiceButton, true);
    }

    /**
     * The presenter gets the new text before the checks and loads below, so they work on the
     * current input. On a keyword, suggestions and results both load. With no keyword, only
     * refreshView runs and the old rows are left to the presenter.
     */
    private void performSearch() {
        getPresenter().setKeyword(keywordInput.getText()
                .toString());
        resetResultSelection();
        if (getPresenter().hasKeyword()) {
            clearHistory(); // rows of the previous keyword go, even when the new one finds nothing
            getPresenter().loadSuggestionsAndFetch();
            getPresenter().resetSearchStateAndLoad();
        } else {
            getPresenter().refreshView();
        }
    }

    /**
     * Looks up the row holder at adapter position initialSelectedRow and returns its inner row
     * list. Returns null when that row is not laid out.
     */
    private RowRecyclerView findFirstSectionRow() {
        final RowsAdapter.RowHolder rowHolder = (RowsAdapter.RowHolder) getRowsView()
                .findViewHolderForAdapterPosition(initialSelectedRow);
        if (rowHolder != null) {
            return rowHolder.rowList;
        }
        return null;
    }

    /**
     * Same lookup as findFirstSectionRow, but at the position held in the adapter's column count,
     * which resetResultSelection resets.
     */
    private RowRecyclerView findCurrentSectionRow() {
        final RowsAdapter.RowHolder rowHolder = (RowsAdapter.RowHolder) getRowsView()
                .findViewHolderForAdapterPosition(getAdapter2().getColumnCount());
        if (rowHolder != null) {
            return rowHolder.rowList;
        }
        return null;
    }

    /**
     * Uses the same dimension as getPaddingBottom, so the results leave room for the keyboard bar.
     */
    public int getKeyboardHeight() {
        return getResources().getDimensionPixelSize(R.dimen._55dp);
    }

    /**
     * Any focus gain inside the rows view hides the keyboard through onPanelFocusChanged.
     */
    private void setupFocusListener() {
        getRowsView().setOnFocusChangeListener((physicalId, hasFocus) -> onPanelFocusChanged(physicalId, hasFocus));
    }

    private void bindViews(View view) {
        final NavigationTrackingRelativeLayout rootView = view.findViewById(R.id.search_rootView);
        keywordInput = view.findViewById(R.id.et_search);
        keyboardGrid = view.findViewById(R.id.rv_grid_keyboard);
        spaceButton = view.findViewById(R.id.iv_keyboard_space);
        deleteButton = view.findViewById(R.id.iv_keyboard_delete);
        clearButton = view.findViewById(R.id.tv_clear_input_keyword);
        hotKeywordTitle = view.findViewById(R.id.tv_hot_keyword_title);
        switchButton = view.findViewById(R.id.tv_keyboard_switch);
        resultContainer = view.findViewById(R.id.include_search_result);
        // 16dp spacing between history items, truncated to whole pixels.
        int dp16 = (int) getResources().getDimension(R.dimen._16dp);

        historyRow = view.findViewById(R.id.rrv_search_history);
        historyRow.setAllowFocusMenu(true);
        historyRow.setCyclingItemFocus(false);
        historyRow.addItemDecoration(new SpacingDecoration(dp16, false, false));

        hotKeywordRow = view.findViewById(R.id.rrv_hot_keyword);
        hotKeywordRow.setLayoutManager(new RowLayoutManager(getContext(), 1, false));
        hotKeywordRow.setAllowFocusMenu(false);
        hotKeywordRow.setCyclingItemFocus(false);
        // Left from the hot keyword row goes to the keycap grid.
        hotKeywordRow.setNextFocusLeftId(R.id.rv_grid_keyboard);
        voiceButton = view.findViewById(R.id.tv_voice_search);
        if (getContext() != null) {
            voiceButton.setTypeface(FontProvider.getTypeface(getContext()));
        }
        voiceButton.setOnClickListener(v -> startVoiceSearch(v));

        suggestionAdapter = new KeywordAdapter();
        historyAdapter = new KeywordAdapter();
        hotKeywordAdapter = new HotKeywordAdapter();
        hotKeywordRow.setAdapter(hotKeywordAdapter);
        keyboardAdapter = new KeycapAdapter();
        keyboardGrid.setAdapter(keyboardAdapter);
        // An empty list is set before the row gets this adapter, so the row has a list to count
        // before the presenter's first answer.
        historyAdapter.setKeywords(new ArrayList<>());
        historyRow.setAdapter(historyAdapter);

        // This fragment takes item clicks from all four adapters and tells them apart by the
        // parent RecyclerView's id in onItemClick. suggestionAdapter is attached to no row here;
        // showSuggestions puts it into historyRow later.
        hotKeywordAdapter.setOnItemClickListener(this);
        historyAdapter.setOnItemClickListener(this);
        keyboardAdapter.setKeyClickListener(this);
        suggestionAdapter.setOnItemClickListener(this);

        rootView.setFocusSearchInterceptor(this);
        clearButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        spaceButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);

        // Focus listeners on the keys and buttons feed onFocusChange, which keeps the current row
        // view in step with the d-pad.
        setChildRowLoadMoreListener(this);
        keyboardAdapter.setFocusChangeListener(this);
        clearButton.setOnFocusChangeListener(this);
        deleteButton.setOnFocusChangeListener(this);
        spaceButton.setOnFocusChangeListener(this);
        switchButton.setOnFocusChangeListener(this);
        voiceButton.setOnFocusChangeListener(this);
    }

    /**
     * Only a focus gain acts; losing focus leaves the keyboard as it is.
     */
    private void onPanelFocusChanged(View physicalId, boolean hasFocus) {
        if (hasFocus) {
            setKeyboardVisible(false);
        }
    }

    /**
     * With RECORD_AUDIO granted and a MainActivity host, this click opens voice search. Without
     * the permission, it only asks for it, and nothing opens on this click.
     */
    private void startVoiceSearch(View v) {
        final BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) {
            if (baseActivity.hasPermission(Manifest.permission.RECORD_AUDIO)) {
                if (baseActivity instanceof MainActivity) {
                    ((MainActivity) baseActivity).openVoiceSearch();
                }
            } else {
                baseActivity.requestPermission(Manifest.permission.RECORD_AUDIO, 12346);
            }
        }
    }

    /**
     * Copies at most five keywords into a new list: 8 raw entries give 5, and 3 give all 3.
     * Selects the first item, then sets the adapter on the row, replacing whichever adapter the
     * row held before.
     */
    private void fillSuggestions(List<String> rawKeywords, final KeywordAdapter adapter, final RowRecyclerView row) {
        ArrayList<String> keywords = new ArrayList<>();
        int n1 = (rawKeywords.size() > 4) ? 5 : rawKeywords.size();
        for (int i = 0; i < n1; i++) {
            keywords.add(rawKeywords.get(i));
        }
        adapter.setKeywords(keywords);
        adapter.setSelectedPosition(0);
        row.setAdapter(adapter);
    }

    /**
     * Prefers the row at the current section position and scrolls to the selected row. Failing
     * that, it uses the first section row and scrolls to initialSelectedRow. In either case it
     * takes the item at that row adapter's selected position. The history row is shown again
     * because interceptFocusSearch hides it just before calling this. With no item holder, it
     * returns the first section row itself, which may be null.
     */
    private View focusResults() {
        final RecyclerView.ViewHolder rowViewHolder;
        if (findCurrentSectionRow() != null) {
            getRowsView().smoothScrollToPosition(getSelectedRowPosition());
            final FocusableItemAdapter focusableAdapter =
                    (FocusableItemAdapter) findCurrentSectionRow().getAdapter();
            rowViewHolder = focusableAdapter == null
                    ? null
                    : findCurrentSectionRow().findViewHolderForAdapterPosition(focusableAdapter.getSelectedPosition());
        } else if (findFirstSectionRow() != null) {
            getRowsView().smoothScrollToPosition(initialSelectedRow);
            final FocusableItemAdapter focusableAdapter =
                    (FocusableItemAdapter) findFirstSectionRow().getAdapter();
            rowViewHolder = focusableAdapter == null
                    ? null
                    : findFirstSectionRow().findViewHolderForAdapterPosition(focusableAdapter.getSelectedPosition());
        } else {
            rowViewHolder = null;
        }
        historyRow.setVisibility(View.VISIBLE);
        // The keyboard hides once the result holds the focus: hiding the focused key first sends the focus to the menu.
        if (rowViewHolder != null) {
            setCurrentRowView(rowViewHolder.itemView);
            final View focusedItem = focusCurrentRow();
            setKeyboardVisible(false);
            return focusedItem;
        } else {
            setKeyboardVisible(false);
            return findFirstSectionRow();
        }
    }

    @Override
    public boolean handleBackPress() {
        // When the keyboard is hidden, the results hold the screen, so back brings the keyboard
        // and the clear key back and consumes the press. Otherwise the base class decides.
        if (!isKeyboardShown()) {
            focusClearButton();
            return true;
        }

        return super.handleBackPress();

    }

    public View getDefaultFocusView() {
        // Calls the base focusCurrentRow directly, so it focuses whatever view was last recorded
        // as the current row view.
        return super.focusCurrentRow();
    }

    public View focusClearButton() {
        // The keyboard is shown first because a GONE clear key cannot take focus.
        setKeyboardVisible(true);
        setCurrentRowView(clearButton);
        return focusCurrentRow();
    }

    public void resetFocus() {
        // Resets the current section row to item 0, so returning to the results later starts at
        // its first item.
        if (findCurrentSectionRow() != null) {
            findCurrentSectionRow().setLastFocusedItem(0);
        }

        focusClearButton();
    }

    /**
     * Runs the keyword branch of performSearch without the empty check and without resetting the
     * result selection, and sets the input text as well.
     */
    public void setKeyword(String keyword) {
        keywordInput.setText(keyword);
        getPresenter().setKeyword(keyword);
        clearHistory();
        getPresenter().loadSuggestionsAndFetch();
        getPresenter().resetSearchStateAndLoad();
    }

    public void setKeyboardVisible(boolean visible) {
        // The voice button and the input stay visible; isKeyboardShown reads only the grid.
        keyboardGrid.setVisibility(visible ? View.VISIBLE : View.GONE);
        clearButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        spaceButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        switchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showKeywords(List<String> keywords) {
        // The adapter is created in bindViews, so hot keywords that arrive before the view exists
        // are dropped.
        if (hotKeywordAdapter != null) {
            hotKeywordAdapter.setKeywords(keywords);
            hotKeywordAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showVideos(List<Video> videos) {
        // History rows are cleared before the video row is added. Hot keywords are hidden once
        // videos arrive.
        clearHistory();
        VideoAdapter videoAdapter = new VideoAdapter();
        videoAdapter.setOnItemClickListener(this);
        videoAdapter.setVideos(videos);
        final RowsAdapter.Row row = new RowsAdapter.Row(getStringSafe(R.string.title_video), videoAdapter);
        addRow(row);
        setHotKeywordVisible(false);
    }

    @Override
    protected int getPaddingBottom() {
        return getResources().getDimensionPixelSize(R.dimen._55dp);
    }

    @Override
    protected int getPaddingTop() {
        return getResources().getDimensionPixelSize(R.dimen._0dp);
    }

    @Override
    public void onItemClick(RecyclerView parent, View physicalId, int position) {
        // Returns before anything else when AppUtils.showNoNetwork reports true, so no branch
        // below runs and no event is tracked.
        if (AppUtils.showNoNetwork(getContext(), false))
            return;

        Context context;
        String trackingLabel;
        switch (parent.getId()) {
            case R.id.rrv_hot_keyword: {
                // The focus leaves the row before it hides, so the window does not hand it on.
                focusClearButton();
                // The history row is hidden while it is cleared and refilled, then shown again.
                // The hot keyword row stays INVISIBLE.
                hotKeywordRow.setVisibility(View.INVISIBLE);
                historyRow.setVisibility(View.INVISIBLE);
                clearHistory();
                // The voice button cannot take focus until showSearchResults runs for the new
                // results.
                setFocusableState(voiceButton, false);
                applyKeywordAt(parent, position);
                historyRow.setVisibility(View.VISIBLE);
                context = getContext();
                trackingLabel = "SearchHotKeyword";
                break;
            }
            case R.id.rrv_search_history: {
                // Unlike the hot keyword branch, focus moves to the clear key after clearing, and
                // neither row is hidden.
                clearHistory();
                setFocusableState(voiceButton, false);
                focusClearButton();
                applyKeywordAt(parent, position);
                context = getContext();
                trackingLabel = "SearchHistory";
                break;
            }
            case R.id.rv_grid_keyboard: {
                // The key's text is appended, and a search runs on every key press. Returns before
                // tracking, so key taps are not counted.
                KeyViewHolder keyViewHolder = (KeyViewHolder) parent.getChildViewHolder(physicalId);
                String keyName = keyViewHolder.key.getText().toString();
                keywordInput.append(keyName);
                performSearch();
                return;
            }
            default: {
                RecyclerView.Adapter adapter = parent.getAdapter();
                // deleteKeyword runs before any playback, even for an adapter type that none of
                // the checks below match.
                getPresenter().deleteKeyword();

                if (adapter instanceof VideoAdapter) {
                    VideoAdapter videoAdapter = (VideoAdapter) adapter;
                    ((SearchPresenter) getPresenter()).playVideo((Video) videoAdapter.getVideos().get(position)
                            , null, null);
                    return;
                }
                if (adapter instanceof SongRowAdapter) {
                    SongRowAdapter songAdapter = (SongRowAdapter) adapter;
                    getPresenter().playSong((Song) songAdapter.getSongs().get(position));
                    return;
                }
                if (adapter instanceof PlaylistRowAdapter) {
                    PlaylistRowAdapter playlistAdapter = (PlaylistRowAdapter) adapter;
                    getPresenter().playPlaylist((Playlist) playlistAdapter.getPlaylists().get(position));
                }
                return;
            }
        }
        // Reached only from the hot keyword and history branches; every other branch returns
        // first.
        TVApp.trackEvent(context, "Search", "TapSearch", trackingLabel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Page mode is set before super.onCreate, so base setup already sees it.
        PrefUtil.setPageMode(0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNewViewStateInstance() {
        super.onNewViewStateInstance();
        // A fresh view state always starts on the letter grid.
        showLetterKeyboard();
    }

    @Override
    public void showPage(int row, List items) {
        final RowsAdapter.Row rowAdapter = getPageAdapter(row);
        if (rowAdapter != null && rowAdapter.adapter != null) {
            // The count is read before addAll; reading it after would give the insert start as the
            // new size.
            final int currentItemCount = rowAdapter.adapter.getItemCount();
            if (rowAdapter.adapter instanceof VideoAdapter) {
                final VideoAdapter videoAdapter = (VideoAdapter) rowAdapter.adapter;
                final List videos = videoAdapter.getVideos();
                videos.addAll(items);
            } else if (rowAdapter.adapter instanceof PlaylistRowAdapter) {
                final PlaylistRowAdapter playlistRowAdapter = (PlaylistRowAdapter) rowAdapter.adapter;
                final List playlists = playlistRowAdapter.getPlaylists();
                playlists.addAll(items);
            } else if (rowAdapter.adapter instanceof SongRowAdapter) {
                final SongRowAdapter songRowAdapter = (SongRowAdapter) rowAdapter.adapter;
                final List songs = songRowAdapter.getSongs();
                songs.addAll(items);
            }

            rowAdapter.adapter.notifyItemRangeInserted(currentItemCount, items.size());
        }
    }

    @Override
    public View interceptFocusSearch(View focused, View focusedThis, ViewGroup parent, int direction) {
        final int focusedId = focused.getId();
        final int newFocusId = focusedThis.getId();

        // Down from the delete, space or switch key is swallowed, so the focus stays in the
        // keyboard bar.
        if ((focusedId == R.id.iv_keyboard_delete || focusedId == R.id.iv_keyboard_space || focusedId == R.id.tv_keyboard_switch) && direction == View.FOCUS_DOWN) {
            return focused;
        }

        // trỏ từ search đến left menu
        if (focusedId == R.id.tv_keyword) {
            // From a keyword item, down toward the settings tab or the delete key keeps the focus
            // where it is.
            if (direction == View.FOCUS_DOWN) {
                if (newFocusId == R.id.tv_settings_tab || newFocusId == R.id.iv_keyboard_delete) {
                    return focused;
                }

             // trở từ hot keyword, suggest xuống xử lý thủ công ở down
                if (newFocusId == R.id.tv_keyword || newFocusId == R.id.item_video_rootView || newFocusId == R.id.rowList|| newFocusId == R.id.rows_recycler_view ) {
                    // như đang ở đỉnh kết quả search, nhảy xuống nút C phục vụ up lên
                    return focusClearButton();
                }

                // Down from a keyword item into the history row also lands on the clear key.
                if (parent != null) {
                    if (parent.getId() == R.id.rrv_search_history) {
                        return focusClearButton();
                    }
                }
            } else if (direction == View.FOCUS_RIGHT) {
                // Right from a keyword item never moves.
                return focused;
            }

        } else if (focusedId == R.id.tv_keyboard_switch) {
            // Left from the switch key hands focus to whatever MainActivity restores, if that is
            // the host.
            if (direction == View.FOCUS_LEFT) {
                if (getActivity() instanceof MainActivity) {
                    return ((MainActivity) getActivity()).restoreLastFocus();
                }
            }

        }

        // conditional nay luu y neu them mang thi phai them man do vo return day
        if (getActivity() != null) {
            // True when the host judges that this id and direction land on a navigation item; the
            // cast assumes a NavigationActivity host.
            final boolean isFocusToMenu = ((NavigationActivity )getActivity()).isDpadKeyOnNavItem(newFocusId, direction);

            // Left from a result or keyword item toward the menu, a keycap or the delete key lands
            // on the clear key instead.
            if ((focusedId == R.id.item_video_rootView
                    || focusedId == R.id.item_playlist_rootView
                    || focusedId == R.id.item_song_rootView
                    || focusedId == R.id.tv_keyword)
                    && (isFocusToMenu || newFocusId == R.id.tv_key || newFocusId == R.id.iv_keyboard_delete)
                    && direction == View.FOCUS_LEFT) {
                return focusClearButton();
            }

            // From the clear key, a keycap or the delete key into a keyword row: up into history
            // takes its first item, and right toward hot keywords takes the first hot keyword. If
            // that holder is not laid out, the generic rules below decide.
            if ((focusedId == R.id.tv_clear_input_keyword || focusedId == R.id.tv_key || focusedId == R.id.iv_keyboard_delete) // dòng suggest và nút xóa bàn phím ẩn
                    && (newFocusId == R.id.rrv_hot_keyword
                    || newFocusId == R.id.rrv_search_history
                    || newFocusId == R.id.tv_keyword))
            {
                if (parent != null) {
                    int parentId = parent.getId();
                    if (parentId == R.id.rrv_search_history && direction == View.FOCUS_UP) {
                        final RecyclerView.ViewHolder rowViewHolder = historyRow.findViewHolderForAdapterPosition(0); //alway = 0
                        if (rowViewHolder != null) {
                            setCurrentRowView(rowViewHolder.itemView);
                            rowViewHolder.itemView.requestFocus();
                            return rowViewHolder.itemView;
                        }

                    } else if ((parentId == R.id.rrv_hot_keyword || newFocusId == R.id.tv_keyword)
                            && direction == View.FOCUS_RIGHT) {
                        RecyclerView.ViewHolder rowViewHolder = hotKeywordRow.findViewHolderForAdapterPosition(0); //alway = 0
                        if (rowViewHolder != null) {
                            rowViewHolder.itemView.requestFocus();
                            return rowViewHolder.itemView;
                        }
                    }
                }
            }
            else if ((focusedId == R.id.item_video_rootView
                    || focusedId == R.id.tv_keyword)
                    && (newFocusId == R.id.tv_keyword
                    || newFocusId == R.id.rrv_search_history)
                    && direction == View.FOCUS_UP) {
                // Up from a result or keyword item toward a keyword row brings the keyboard back
                // first. It goes to the voice button when history is empty, and otherwise to the
                // first history item.
                setKeyboardVisible(true);

                if (historyRow.getAdapter() == null || historyRow.getAdapter().getItemCount() <= 0) {
                    setCurrentRowView(voiceButton);
                    return focusCurrentRow();
                }

                if (focusHistoryItem() != null) {
                    return focusHistoryItem();
                }
            }
            else if (focusedId == R.id.tv_voice_search
                    && newFocusId == R.id.tv_keyword
                    && direction == View.FOCUS_DOWN) {

                // Down from the voice button to a keyword prefers the first history item and falls
                // back to the clear key.
                return (focusHistoryItem() != null)? focusHistoryItem(): focusClearButton();
            }
        }

        // neu khac voi dieu kien tren, tu man nay ve dong menu
        if (newFocusId == R.id.rows_recycler_view
                || newFocusId == R.id.rowList
                || newFocusId == R.id.item_video_rootView) {

            // On an active platform, up into the results goes to the first history item, which can
            // be null.
            if (PlatformCheck.isActive() && direction == View.FOCUS_UP) {
                return focusHistoryItem();
            }

            // With no result rows the focus stays put. Otherwise the history row is hidden and
            // focusResults picks the item to focus.
            if (getAdapter2().getItemCount() == 0) {
                return focused;
            }
            historyRow.setVisibility(View.GONE);
            return focusResults();
        }
        else if (newFocusId == R.id.rl_item_in_menu) {
            // Toward a menu item while the keyboard is hidden, the keyboard comes back first. Only
            // a second move reaches the menu through MainActivity.
            if (!clearButton.isShown())
                return focusClearButton();

            else if (getActivity() instanceof MainActivity)
                return ((MainActivity) getActivity()).restoreLastFocus();
            else
                return focused;
        }
        else if ((newFocusId == R.id.rrv_search_history)
                && historyRow.getAdapter() != null
                && historyRow.getAdapter().getItemCount() == 0) {
            // An empty history row is skipped. Up shows the keyboard and goes to the voice button;
            // down goes to the clear key if visible, else to the rows view.
            if (direction == View.FOCUS_UP) {
                setKeyboardVisible(true);
                return voiceButton;
            } else {
                return clearButton.isShown() ? clearButton : getRowsView();
            }
        }

        // Any case not handled above accepts the window's own choice.
        return focusedThis;
    }

    @Override
    public SearchPresenter createPresenter() {
        // Keeps the presenter in the field and attaches this view at once, so the presenter calls
        // in onViewCreated reach a view.
        SearchPresenter searchPresenter = new SearchPresenter();
        presenter = searchPresenter;
        searchPresenter.attachView(this);
        return presenter;
    }

    @Override
    public void showSongs(List<Song> songs) {
        SongRowAdapter songRowAdapter = new SongRowAdapter();
        songRowAdapter.setOnItemClickListener(this);
        songRowAdapter.setSongs(songs);
        final RowsAdapter.Row songRow = new RowsAdapter.Row(getStringSafe(R.string.title_song), songRowAdapter);
        addRow(songRow);

        // Of the result callbacks, only songs select the first section row and make the result
        // area visible.
        setSelectedRow(initialSelectedRow);
        showSearchResults();

    }

    @Override
    public LceViewState<SearchEnt, SearchResultView> createViewState() {
        // The view state is keyed on SearchEnt.
        return new ClassBackedAdapter<>(SearchEnt.class);
    }

    @Override
    public void onClick(View physicalId) {
        final int id = physicalId.getId();
        switch (id) {
            case R.id.tv_clear_input_keyword:   // ấn vào C
                // Clear empties the rows, the input and the suggestions and shows hot keywords
                // again. It then breaks rather than returns, so performSearch runs with the empty
                // text.
                resultContainer.setVisibility(View.GONE);
                getRowsView().setVisibility(View.GONE);
                getAdapter2().getRows()
                        .clear();
                clearRows();
                resetResultSelection();
                setHotKeywordVisible(true);
                keywordInput.getText()
                        .clear();
                suggestionAdapter.setKeywords(null);
                suggestionAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_keyboard_switch:
                setCurrentRowView(switchButton);
                if (alphabetMode) {

                    // The label names the grid the key switches to next. Returns without
                    // searching, since the text is unchanged.
                    switchButton.setText(R.string.alphabet_keycap);
                    showNumberKeyboard();
                } else {
                    switchButton.setText(R.string.number_keycap);
                    showLetterKeyboard();
                }

                return;
            case R.id.iv_keyboard_delete:
                setCurrentRowView(deleteButton);
                // Removes the last character: "ABC" has length 3, so delete(2, 3) leaves "AB". On
                // empty input nothing is removed, but the search still runs.
                final int len = keywordInput.getText().length();
                if (len > 0) {
                    keywordInput.getText()
                            .delete(len - 1, len);
                }
                break;
            case R.id.iv_keyboard_space:
                setCurrentRowView(spaceButton);
                // Space returns before performSearch, so the trailing space is searched only with
                // the next key.
                keywordInput.append(" ");
                return;
            default:
                return;
        }
        performSearch();
    }

    @Override
    public void onFocusChange(View physicalId, boolean hasFocus) {
        final int id = physicalId.getId();
        // Only the keyboard and keyword-area controls move the current row view, and only when
        // they gain focus.
        if (id == R.id.rrv_search_history
                || id == R.id.tv_key
                || id == R.id.tv_clear_input_keyword
                || id == R.id.iv_keyboard_delete
                || id == R.id.iv_keyboard_space
                || id == R.id.tv_keyboard_switch
                || id == R.id.tv_voice_search) {
            if (hasFocus) {
                setCurrentRowView(physicalId);
            }
        }
    }

    @Override
    public void showSuggestions(List<String> rawKeywords) {
        // Suggestions and history share historyRow, so whichever list arrives last decides its
        // adapter. A null list leaves the row unchanged.
        if (rawKeywords != null) {
            fillSuggestions(rawKeywords, suggestionAdapter, historyRow);
        }
    }

    @Override
    public void showHistory(List<String> rawKeywords) {
        if (rawKeywords != null) {
            fillSuggestions(rawKeywords, historyAdapter, historyRow);
        }
    }

    public boolean isMenuShown() {
        // True when the rows view or any descendant holds focus.
        return getRowsView().hasFocus();
    }

    public boolean isKeyboardShown() {
        return keyboardGrid.isShown();
    }

    @Override
    public void onLoadMore(RecyclerView parent, int parentRow, int row) {
        // Passes the outer row and inner row to the presenter; the loaded page comes back through
        // showPage.
        getPresenter().loadMore(parentRow, row);
    }

    @Override
    public void showPlaylists(List<Playlist> playlists) {
        PlaylistRowAdapter playlistRowAdapter = new PlaylistRowAdapter();
        playlistRowAdapter.setOnItemClickListener(this);
        playlistRowAdapter.setPlaylists(playlists);
        final RowsAdapter.Row playlistRow = new RowsAdapter.Row(getStringSafe(R.string.title_playlist), playlistRowAdapter);
        // Adds the row without changing visibility or selection, unlike showSongs.
        addRow(playlistRow);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    public boolean hasNoFocusedItem() {
        // True only when the current section row is laid out and has no remembered item (-1);
        // false when that row cannot be found.
        return findCurrentSectionRow() != null && findCurrentSectionRow().getLastFocusedItem() == -1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are bound before setupFocusListener and before any presenter call, since the
        // presenter's answers write into them.
        bindViews(view);
        setupFocusListener();
        final View rootView = view.findViewById(R.id.search_rootView);
        rootView.setPadding(0, getResources().getDimensionPixelSize(R.dimen._30dp), 0, 0);

        // History is requested only after historyRow and its adapter exist.
        getPresenter().fetchSearchHistoryAndLoad(true );
        // The rows view lets focus move to the keyboard but not to the menu. The keycap grid is
        // recorded as the first current row view.
        getRowsView().setAllowFocusKeyboard(true);
        getRowsView().setAllowFocusMenu(false);

        setChildVisibility(true);
        setCurrentRowView(keyboardGrid);
        TVApp.trackActivity(getActivity(), "Search");
    }
}

/*
 * Runs a karaoke screen with a row of genres on top and, below it, either a hosted search child
 * fragment or a grid of videos that the presenter loads page by page. Focusing a genre marks it
 * selected; entry 0 shows the search area, while any other entry sends its genre id to the
 * presenter and shows the grid. Clicking a grid item posts a PlayVideoEvent. Back presses go first
 * to the child search fragment, then to the genre row, and finally to a two-press exit. Focus
 * searches are intercepted so D-pad moves jump between the search controls, the genre row and the
 * grid.
 */
package search;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import app.browse.GridFragment;
import app.browse.NavigationActivity;
import app.home.KaraokeGenrePresenter;
import app.rows.ItemFocusAdapter;
import app.rows.LoadMoreListener;
import app.rows.OnItemClickListener;
import app.rows.OnItemFocusListener;

import adapters.AnimatedVideoAdapter;
import adapters.KaraokeGenreAdapter;

import decoration.SpacingDecoration;

import event.PlayVideoEvent;

import java.util.ArrayList;
import java.util.List;

import app.mvp.view.ClassBackedAdapter;

import ui.contract.KaraokeView;

import util.PrefUtil;

import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.noleanback.ui.NavigationTrackingRelativeLayout;
import vn.dordevia.noleanback.ui.RowRecyclerView;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.MainActivity;
import vn.dordevia.tvbox.base.TVApp;
import vn.dordevia.tvbox.model.KaraokeGenre;

import com.hannesdorfmann.mosby3.mvp.viewstate.lce.LceViewState;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers itself as the view, click, load-more, genre-focus and focus-search listener, so the
 * callbacks from its own widgets all arrive in this class.
 */
public class KaraokeFragment extends GridFragment<List<Video>, KaraokeView, KaraokeGenrePresenter>
        implements KaraokeView, OnItemClickListener, LoadMoreListener, OnItemFocusListener, NavigationTrackingRelativeLayout.FocusSearchInterceptor {

    /**
     * Holds the child search fragment; its visibility is what isContentShown reports.
     */
    private FrameLayout contentLayout;
    private RowRecyclerView genreRecyclerView;
    private KaraokeGenreAdapter genreAdapter;

    /**
     * Set by the first confirmExit call and cleared 2000 ms later, so only a second press inside
     * that window exits.
     */
    private boolean exitPending = false;
    /**
     * Index of the genre that last took focus; 0 is the search entry, which matches showGenres
     * marking item 0 selected and the search area being visible at start.
     */
    private int selectedGenreIndex = 0;
    private int clickedPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_karaoke;
    }

    @Override
    public void onCreate(Bundle savedState) {
        // Hides the host activity's extra view before the base class creates anything.
        if (getActivity() != null)
            ((MainActivity) getActivity()).setExtraViewVisible(false);

        super.onCreate(savedState);
    }

    /**
     * Returns the first attached SearchFragment2 among the children, or null, for example before
     * the transaction from showFragment has run, since commit is asynchronous.
     */
    private SearchFragment2 findKaraokeFragment() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();

        if (fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) instanceof SearchFragment2)
                    return (SearchFragment2) fragments.get(i);
            }
        }
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        // Views must be bound first because setupGenreList and the focus interceptor both use the
        // fields that bindViews sets.
        bindViews(view);

        setupTitle();
        setupGenreList();

        // The search child is shown at start, in line with selectedGenreIndex starting at 0.
        showFragment(new SearchFragment2());
        setContentVisible(true);

        PrefUtil.setPageMode(2);
        TVApp.trackActivity(getActivity(), "Karaoke");
    }

    private void bindViews(View view) {
        contentLayout = view.findViewById(R.id.fl_karaoke_content_view);
        NavigationTrackingRelativeLayout layout = view.findViewById(R.id.rl_karaoke);
        genreRecyclerView = view.findViewById(R.id.rrv_genres);
        layout.setFocusSearchInterceptor(this);
        getGridView().setOnLoadMoreListener(this);
    }

    private void setupTitle() {
        // Registers the localized search label with the presenter as a genre.
        getPresenter().addGenre(getString(R.string.search));
    }

    private void setupGenreList() {
        genreRecyclerView.setAllowFocusMenu(true);
        genreRecyclerView.setCyclingItemFocus(false);
        genreRecyclerView.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelSize(R.dimen._16dp), false, false));

        genreAdapter = new KaraokeGenreAdapter();
        genreAdapter.setOnItemFocusListener(this);
        // Starts with an empty list so that getGenres is non-null before showGenres delivers the
        // real list.
        genreAdapter.setGenres(new ArrayList<>());
        genreRecyclerView.setAdapter(genreAdapter);
    }

    @Override
    protected ItemFocusAdapter createAdapter() {
        return new AnimatedVideoAdapter();
    }

    @Override
    protected int getSpanCount() {
        return 4;
    }

    @Override
    protected int getItemSpacing() {
        return getResources().getDimensionPixelSize(R.dimen._5dp);
    }

    @Override
    protected int getInnerSpacing() {
        return getResources().getDimensionPixelSize(R.dimen._50dp);
    }

    @Override
    public boolean handleBackPress() {
        // With nothing focused the base class decides; otherwise the search child gets the press
        // when its area is visible and its keyboard is hidden, and every other case falls to
        // handleCurrentFocus.
        View focus = getActivity().getCurrentFocus();
        if (focus == null)
            return super.handleBackPress();

        if (isContentShown()) {
            if (findKaraokeFragment() != null && !findKaraokeFragment().isKeyboardShown()) {
                findKaraokeFragment().handleBackPress();
                return true;
            }

            return handleCurrentFocus(focus);
        }

        return handleCurrentFocus(focus);
    }

    private boolean isContentShown() {
        return contentLayout.isShown();
    }

    private boolean handleCurrentFocus(View focus) {
        // When the navigation menu has focus the press counts toward exit and returns false; from
        // the keyword field the activity's last focus is restored; from anywhere else focus goes
        // back to the genre row.
        if (getActivity() != null && ((NavigationActivity) getActivity()).hasNavFocus()) {
            confirmExit();
            return false;
        }

        if (focus.getId() == R.id.tv_keyword) {
            if (getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).restoreLastFocus();
            return true;
        }

        genreRecyclerView.requestFocus();
        return true;
    }

    private void resetExitPending() {
        exitPending = false;
    }

    /**
     * Despite its name, this returns the grid item at the adapter's selected position and moves
     * focus onto it as a side effect; it returns null when the grid is empty or that item is not
     * laid out.
     */
    private View findFirstVisibleItemView() {
        if (adapter != null && adapter.getItemCount() > 0) {
            int position = adapter.getSelectedPosition();
            RecyclerView.ViewHolder viewHolder = getGridView().findViewHolderForAdapterPosition(position);
            if (viewHolder != null) {
                viewHolder.itemView.requestFocus();
                return viewHolder.itemView;
            }
        }

        return null;
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onItemFocused(RecyclerView parent, View itemView, int position) {
        // Repeated focus on the current genre is ignored, so the presenter is not asked to reload.
        if (selectedGenreIndex == position)
            return;

        boolean allGenres = position == 0;

        // Example: moving from 0 to 3 clears every flag, selects item 3, passes its genreId to the
        // presenter, scrolls the grid to the top, starts buffering and shows the grid; moving back
        // to 0 only shows the search area again.
        KaraokeGenre selectedGenre = genreAdapter.getGenres().get(position);
        for (KaraokeGenre item : genreAdapter.getGenres()) {
            item.isSelected = false;
        }
        selectedGenre.isSelected = true;
        genreAdapter.notifyDataSetChanged();

        if (!allGenres) {
            getPresenter().setGenreId(selectedGenre.genreId);
            getGridView().scrollToPosition(0);
            getPresenter().setBuffering(true);
        }

        setContentVisible(allGenres);
        selectedGenreIndex = position;
    }

    @Override
    public void onItemUnfocused(RecyclerView parent, View itemView, int position) {

    }

    /**
     * The position is used as an index into the adapter's video list, so it must be within that
     * list.
     */
    private void playVideo(int position) {
        if (adapter == null || ((AnimatedVideoAdapter) adapter).getVideos() == null)
            return;

        Video video = (Video) ((AnimatedVideoAdapter) adapter).getVideos().get(position);
        if (video != null)
            EventBus.getDefault().post(new PlayVideoEvent(video));
    }

    @Override
    public void onItemClick(RecyclerView parent, View itemView, int position) {
        clickedPosition = position;
        // Only clicks from the grid play a video; the search area is hidden and the clicked view
        // is kept as the view to focus on return.
        if (parent.getId() == R.id.grid_recycler_view) {
            setContentVisible(false);
            setFocusedView(itemView);
            playVideo(position);
        }
    }

    @Override
    public void onRowLoadMore(RecyclerView recyclerView) {
        getPresenter().loadNextPage();
    }

    @Override
    public KaraokeGenrePresenter createPresenter() {
        presenter = new KaraokeGenrePresenter();
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public void onDestroyView() {
        // Filters are cleared before the view is torn down so the presenter does not carry the
        // last genre into the next view.
        getPresenter().clearFilters();
        super.onDestroyView();
    }

    @Override
    public LceViewState<List<Video>, KaraokeView> createViewState() {
        return new ClassBackedAdapter<>(new TypeToken<List<Video>>() {
        }.getType());
    }

    @Override
    public void showGenres(List<KaraokeGenre> genres) {
        // Expects at least one genre, since item 0 is marked selected without a size check.
        genres.get(0).isSelected = true;
        genreAdapter.setGenres(genres);
        genreAdapter.notifyDataSetChanged();
    }

    public void confirmExit() {
        if (exitPending) {
            super.handleBackPress();
            return;
        }

        // A second back press within two seconds leaves the screen
        exitPending = true;
        Toast.makeText(getActivity(), getString(R.string.toast_exit_app), Toast.LENGTH_SHORT).show();
        // The reset is posted on the calling thread's looper, which ends the two-second window in
        // which a second press exits.
        new Handler().postDelayed(this::resetExitPending, 2000);
    }

    public void showFragment(Fragment fragment) {
        if (getFragmentManager() != null)
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fl_karaoke_content_view, fragment)
                    .commit();
    }

    @Override
    public View interceptFocusSearch(View focused, View next, ViewGroup parent, int direction) {

        int focusedId = focused.getId();
        int nextInLine = next.getId();

        // Moving up from voice search makes the genre row focusable first, then focuses it.
        if (focusedId == R.id.tv_voice_search && direction == View.FOCUS_UP) {
            genreRecyclerView.setFocusable(true);
            genreRecyclerView.setFocusableInTouchMode(true);
            return focusGenres();
        }


        // Moving down into voice search records the child's voice button as the focus target and
        // lets the base class apply it.
        if (nextInLine == R.id.tv_voice_search && direction == View.FOCUS_DOWN && findKaraokeFragment() != null) {
            setFocusedView(findKaraokeFragment().voiceSearchButton);
            return super.requestFocusOnGrid();
        }

        if ((focusedId == R.id.tv_keyword || focusedId == R.id.rrv_genres)
                && nextInLine == R.id.item_video_rootView
                && direction == View.FOCUS_DOWN) {

            // Moving down from the keyword field or the genre row into a video goes to the first
            // grid item rather than the nearest one, when that item is laid out.
            RecyclerView.ViewHolder holder = getGridView().findViewHolderForAdapterPosition(0);
            if (holder != null) {
                setFocusedView(holder.itemView);
                return super.requestFocusOnGrid();
            }
        }

        if (focusedId == R.id.item_video_rootView
                && (nextInLine == R.id.tv_keyword || nextInLine == R.id.rrv_genres)
                && direction == View.FOCUS_UP) {

            // Moving up from a video into the genre row returns to the genre that had focus last,
            // not to the one nearest the video.
            if (parent != null && parent.getId() == R.id.rrv_genres) {
                int position = genreRecyclerView.getLastFocusedItem();
                RecyclerView.ViewHolder holder = genreRecyclerView.findViewHolderForAdapterPosition(position);

                if (holder != null)
                    setFocusedView(holder.itemView);

                return super.requestFocusOnGrid();
            }
        }

        // All other moves keep the platform's choice.
        return next;
    }

    public View resolveFocus() {
        View focusedView = getFocusedView();
        if (focusedView != null) {
            // A remembered genre row, or a keyword view placed inside it, is focused again
            // directly.
            if (focusedView.getId() == R.id.rrv_genres)
                return requestFocusOnGrid();

            if (focusedView.getId() == R.id.tv_keyword) {
                View parent = (View) focusedView.getParent();
                if (parent != null && parent.getId() == R.id.rrv_genres)
                    return requestFocusOnGrid();
            }
        }

        if (getFragmentManager() != null) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments.size() > 0) {
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i) instanceof SearchFragment2) {
                        SearchFragment2 fragment = ((SearchFragment2) fragments.get(i));
                        // findFirstVisibleItemView moves focus as a side effect; with the search
                        // area hidden and no grid item, the base focus is used; otherwise the
                        // remembered target becomes the search child's default view or the
                        // selected grid item.
                        View localFocus = findFirstVisibleItemView();
                        if (!isContentShown() && localFocus == null)
                            return requestFocusOnGrid();

                        setFocusedView(isContentShown() ? fragment.getDefaultFocusView() : findFirstVisibleItemView());
                    }
                }
            }
        }

        return requestFocusOnGrid();
    }

    public View focusGenres() {
        setFocusedView(genreRecyclerView);
        return requestFocusOnGrid();
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<Video> rows) {
        // Replaces the list rather than appending, then reattaches the click listener and the
        // adapter on every delivery.
        super.setData(rows);
        ((AnimatedVideoAdapter) adapter).setVideos(rows);
        adapter.notifyDataSetChanged();
        adapter.setOnItemClickListener(this);
        getGridView().setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the search area on return when the search entry is selected, because a click
        // hides it before playback.
        boolean allGenres = selectedGenreIndex == 0;
        if (allGenres)
            setContentVisible(true);
    }

    public void setGenresFocusable(boolean focusable) {
        genreRecyclerView.setFocusable(focusable);
        genreRecyclerView.setFocusableInTouchMode(focusable);
    }

    /**
     * The two areas are kept mutually exclusive: true shows the search container and hides the
     * base contentView, and false does the reverse; the null checks cover calls made before the
     * views exist.
     */
    public void setContentVisible(boolean visible) {
        if (contentLayout != null)
            contentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (contentView != null)
            ((FrameLayout) contentView).setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showVideos(List<Video> videos) {
        // Appends a page: with 20 items and 10 new ones, addAll extends the list and
        // notifyItemRangeInserted(20, 10) animates only the new rows, which assumes the item count
        // equals the list size.
        int size = adapter.getItemCount();
        ((AnimatedVideoAdapter) adapter).getVideos().addAll(videos);
        adapter.notifyItemRangeInserted(size, videos.size());
    }
}

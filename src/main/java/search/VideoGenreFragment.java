/*
 * Shows video genres as stacked horizontal rows, one VideoAdapter per genre, with data from a
 * GenrePresenter that the fragment creates and attaches. The first batch is handled by setData
 * only while the presenter's loadState is LOAD_NEW. Further genres arrive through showGenres, and
 * further videos for a row arrive through showPage. getData() and the rows are appended in the
 * same order. This lets a click map its row back to the genre whose id goes into the MediaApi
 * click event, before a PlayVideoEvent is posted on the default EventBus.
 */
package search;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.hannesdorfmann.mosby3.mvp.viewstate.lce.LceViewState;

import app.api.MediaApi;
import app.api.MiscService;
import app.browse.RowsFragment;
import app.home.GenrePresenter;
import app.rows.ChildLoadMoreListener;
import app.rows.LoadMoreListener;
import app.rows.OnItemClickListener;
import app.rows.RowsAdapter;

import adapters.VideoAdapter;

import app.type.LoadState;

import event.PlayVideoEvent;

import app.mvp.view.ClassBackedAdapter;

import ui.contract.VideoGenreView;

import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.noleanback.ui.RowRecyclerView;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.base.TVApp;
import vn.dordevia.tvbox.model.VideoGenre;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.List;

public class VideoGenreFragment
    extends RowsFragment<List<VideoGenre>, VideoGenreView, GenrePresenter>
    implements VideoGenreView, OnItemClickListener, LoadMoreListener, ChildLoadMoreListener {

  @Override protected int getPaddingBottom() {
    return getResources().getDimensionPixelSize(R.dimen._94dp);
  }

  @Override protected int getPaddingTop() {
    return getResources().getDimensionPixelSize(R.dimen._40dp);
  }

  /**
   * Focus is dropped before the back stack is popped, and the view hidden in onViewCreated is
   * shown again. Returning true marks the press as handled.
   */
  @Override public boolean handleBackPress() {
    setChildrenFocusable(false);
    if (getFragmentManager() != null) getFragmentManager().popBackStack();
    setChildVisibility(true);
    return true;
  }

  private void addGenreRow(String headerText, List<Video> videos) {
    final VideoAdapter rowAdapter = new VideoAdapter();
    rowAdapter.setVideos(videos);
    rowAdapter.setOnItemClickListener(this);
    addRow(new RowsAdapter.Row(headerText, rowAdapter));
  }

  @Override public void onItemClick(RecyclerView parent, View child, int position) {
    // Focus is turned off before playback starts; onResume turns it back on when the load state is
    // NONE.
    setChildrenFocusable(false);
    selectedRow = position;
    onVideoItemClicked(parent, position);
  }

  private void onVideoItemClicked(@NonNull RecyclerView parent, int selectedPosition) {
    final VideoAdapter rowAdapter = (VideoAdapter) parent.getAdapter();
    if (rowAdapter != null) {
      final Video video = (Video) rowAdapter.getVideos().get(selectedPosition);
      // getRowIdAt maps the clicked row's RecyclerView to a row index. That index also works as an
      // index into getData(), because genres and rows are appended together.
      final int rowPosition = getRowIdAt((RowRecyclerView) parent);
      // A row index past the end of getData() skips both the tracking call and playback.
      if (rowPosition < getData().size()) {
        final VideoGenre genre = getData().get(rowPosition);
        MediaApi.trackEvent(video.urlTracking, MiscService.ScreenType.VIDEO, String.valueOf(genre.genreId),
            MiscService.EventAction.CLICK, 0);
        EventBus.getDefault().post(new PlayVideoEvent(video));
      }
    }
  }

  @Override public void showPage(int rowPosition, List<Video> videos) {
    final RowsAdapter.Row row = getPageAdapter(rowPosition);
    // A missing row or adapter is skipped. Otherwise, for example, a row with 12 videos that
    // receives 6 more gets notifyItemRangeInserted(12, 6).
    if (row != null && row.adapter != null) {
      final int start = row.adapter.getItemCount();
      ((VideoAdapter) row.adapter).getVideos().addAll(videos);
      row.adapter.notifyItemRangeInserted(start,
          videos.size());
    }
  }

  @Override public void onRowLoadMore(RecyclerView recyclerView) {
    getPresenter().requestMoreGenres();
  }

  @Override public void showEmpty() {
    // Only the outer load-more listener is removed; the child-row listener set in onViewCreated
    // stays.
    setLoadMoreListener(null);
  }

  @Override public GenrePresenter createPresenter() {
    presenter = new GenrePresenter();
    presenter.attachView(this);
    return (GenrePresenter) presenter;
  }

  @Override public LceViewState<List<VideoGenre>, VideoGenreView> createViewState() {
    final Type typeOf = new TypeToken<List<VideoGenre>>() {
    }.getType();
    return new ClassBackedAdapter<>(typeOf);
  }

  @Override public void setData(List<VideoGenre> genreBatch) {
    // Any load state other than LOAD_NEW leaves this call without effect.
    if (((GenrePresenter) presenter).loadState == LoadState.LOAD_NEW) {
      super.setData(genreBatch);
      for (VideoGenre genre : genreBatch) {
        addGenreRow(genre.genreName, genre.videos);
      }
      clearRows();
      loadRowsDelayed();
    }
  }

  @Override public void onResume() {
    super.onResume();
    if (((GenrePresenter) presenter).loadState == LoadState.NONE) {
      setChildrenFocusable(true);
    }
  }

  @Override public void showGenres(List<VideoGenre> genres) {
    // The start index is read before appending. With 5 genres shown and 2 arriving,
    // moveRowItems(5, 2) is called for the new rows 5 and 6.
    final int start = getData().size();
    getData().addAll(genres);
    for (VideoGenre genre : genres) {
      addGenreRow(genre.genreName, genre.videos);
    }
    moveRowItems(start, genres.size());
    focusFirstItemOfSelectedRow();
  }

  @Override public void onLoadMore(RecyclerView rv, int page, int itemCount) {
    getPresenter().loadVideosAt(page);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Log.d("LIFE_CYCLE", VideoGenreFragment.class.getSimpleName() + " onViewCreated()");
    setLoadMoreListener(this);
    setChildRowLoadMoreListener(this);
    setChildVisibility(false);
    TVApp.trackActivity(getActivity(), "Videos");
  }
}

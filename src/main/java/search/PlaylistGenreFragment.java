/*
 * Shows playlist genres as stacked horizontal rows, one PlaylistRowAdapter per genre, with data
 * from an AlbumGenrePresenter that this fragment creates and attaches to itself. The first batch
 * is handled by setData only while the presenter's loadState is LOAD_NEW. Later genre batches come
 * through showGenres, and extra playlists for an existing row come through showAlbumsPage.
 * getData() and the row list are appended in the same order, so a genre's index matches its row's
 * index. A click posts a PlayPlaylistEvent on the default EventBus and turns off child focus until
 * onResume turns it back on for loadState NONE.
 */
package search;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.hannesdorfmann.mosby3.mvp.viewstate.lce.LceViewState;

import app.browse.RowsFragment;
import app.home.AlbumGenrePresenter;
import app.rows.ChildLoadMoreListener;
import app.rows.LoadMoreListener;
import app.rows.OnItemClickListener;
import app.rows.RowsAdapter;

import adapters.PlaylistRowAdapter;

import app.type.LoadState;

import event.PlayPlaylistEvent;

import app.mvp.view.ClassBackedAdapter;

import ui.contract.AlbumGenreView;

import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.base.TVApp;
import vn.dordevia.tvbox.model.AlbumGenre;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.List;

public class PlaylistGenreFragment
    extends RowsFragment<List<AlbumGenre>, AlbumGenreView, AlbumGenrePresenter>
    implements AlbumGenreView, OnItemClickListener, LoadMoreListener, ChildLoadMoreListener {

  @Override protected int getPaddingBottom() {
    return getResources().getDimensionPixelSize(R.dimen._85dp);
  }

  @Override protected int getPaddingTop() {
    return getResources().getDimensionPixelSize(R.dimen._40dp);
  }

  /**
   * Focus is turned off before the back stack is popped, and the view hidden in onViewCreated is
   * shown again. Returning true marks the press as handled even when there is no FragmentManager.
   */
  @Override public boolean handleBackPress() {
    setChildrenFocusable(false);
    if (getFragmentManager() != null) getFragmentManager().popBackStack();
    setChildVisibility(true);
    return true;
  }

  private void addGenreRow(String headerText, List<Playlist> playlists) {
    final PlaylistRowAdapter rowAdapter = new PlaylistRowAdapter();
    rowAdapter.setPlaylists(playlists);
    rowAdapter.setOnItemClickListener(this);
    addRow(new RowsAdapter.Row(headerText, rowAdapter));
  }

  @Override public void onItemClick(RecyclerView parent, View child, int position) {
    // parent is the clicked row's RecyclerView, so its adapter is the PlaylistRowAdapter built for
    // that genre in addGenreRow, and position indexes its playlist list.
    PlaylistRowAdapter rowAdapter = (PlaylistRowAdapter) parent.getAdapter();
    if (rowAdapter != null) {
      final Playlist playlist = (Playlist) rowAdapter.getPlaylists().get(position);
      EventBus.getDefault().post(new PlayPlaylistEvent(playlist, -1));
    }
    // Recorded even when the row has no adapter and nothing was posted.
    selectedRow = position;
    setChildrenFocusable(false);
  }

  @Override public void showAlbumsPage(int position, List<Playlist> albums) {
    final RowsAdapter.Row row = getPageAdapter(position);
    // New items go after the current count. For example, a row holding 20 playlists that receives
    // 10 more gets notifyItemRangeInserted(20, 10), which covers positions 20 to 29.
    final int start = row.adapter.getItemCount();
    ((PlaylistRowAdapter) row.adapter).getPlaylists().addAll(albums);
    row.adapter.notifyItemRangeInserted(start,
        albums.size());
  }

  @Override public void onRowLoadMore(RecyclerView recyclerView) {
    getPresenter().loadNextGenreBatch();
  }

  @Override public void showEmpty() {
    // Detaches this fragment as the outer load-more listener. The child-row listener set in
    // onViewCreated stays registered.
    setLoadMoreListener(null);
  }

  @Override public AlbumGenrePresenter createPresenter() {
    presenter = new AlbumGenrePresenter();
    presenter.attachView(this);
    return (AlbumGenrePresenter) presenter;
  }

  @Override public LceViewState<List<AlbumGenre>, AlbumGenreView> createViewState() {
    // An anonymous TypeToken subclass keeps the full List<AlbumGenre> type, which a plain Class
    // object loses to erasure.
    final Type typeOf = new TypeToken<List<AlbumGenre>>() {
    }.getType();
    return new ClassBackedAdapter<>(typeOf);
  }

  @Override public void setData(List<AlbumGenre> genreBatch) {
    // Any load state other than LOAD_NEW leaves this call without effect.
    if (((AlbumGenrePresenter) presenter).loadState == LoadState.LOAD_NEW) {
      super.setData(genreBatch);
      for (AlbumGenre genre : genreBatch) {
        addGenreRow(genre.genreName, genre.albums);
      }
      clearRows();
      loadRowsDelayed();
    }
  }

  @Override public void onResume() {
    super.onResume();
    if (((AlbumGenrePresenter) presenter).loadState == LoadState.NONE) {
      setChildrenFocusable(true);
    }
  }

  @Override public void showGenres(List<AlbumGenre> genres) {
    // The start index is read before appending. With 4 genres shown and 3 arriving, rows 4 to 6
    // are added and moveRowItems(4, 3) is called.
    final int start = getData().size();
    getData().addAll(genres);
    for (AlbumGenre genre : genres) {
      addGenreRow(genre.genreName, genre.albums);
    }
    moveRowItems(start, genres.size());
    focusFirstItemOfSelectedRow();
  }

  @Override public void onLoadMore(RecyclerView rv, int page, int itemCount) {
    getPresenter().loadAlbums(page);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Log.d("LIFE_CYCLE", PlaylistGenreFragment.class.getSimpleName() + " onViewCreated()");
    getAdapter2().setColumnCount(1);
    // Registered both as the load-more listener and as the child-row load-more listener; showEmpty
    // later removes only the first.
    setLoadMoreListener(this);
    setChildRowLoadMoreListener(this);
    setChildVisibility(false);
    TVApp.trackActivity(getActivity(), "Playlist");
  }
}

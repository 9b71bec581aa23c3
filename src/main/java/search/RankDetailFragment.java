/*
 * Shows one chart as a five-column grid of entries. The chart and zone come from an
 * activity-scoped ViewModelRank that another screen filled in. onCreate reads those values before
 * super.onCreate, createPresenter passes the detail's key to RankDetailPresenter, and setData
 * hands the returned RankEnt to the grid adapter. A click sends tracking events and asks the
 * presenter to play the entry. A focus interceptor on the root layout moves focus from a bottom
 * view down into the next grid row.
 */
package search;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.hannesdorfmann.mosby3.mvp.viewstate.lce.LceViewState;

import app.api.MediaApi;
import app.api.MiscService;
import app.api.RankTypes;
import app.browse.GridFragment;
import app.home.RankDetailPresenter;
import app.rows.ItemFocusAdapter;
import app.rows.OnItemClickListener;

import adapters.RankGridAdapter;

import app.mvp.view.ClassBackedAdapter;

import ui.contract.RankEntView;

import vn.dordevia.noleanback.ui.NavigationTrackingRelativeLayout;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.base.TVApp;
import vn.dordevia.tvbox.model.Rank;
import vn.dordevia.tvbox.model.RankEnt;
import vn.dordevia.tvbox.model.RankItemEnt;
import vn.dordevia.tvbox.model.viewmodel.ViewModelRank;

public class RankDetailFragment extends GridFragment<RankEnt, RankEntView, RankDetailPresenter>
    implements RankEntView, OnItemClickListener,
    NavigationTrackingRelativeLayout.FocusSearchInterceptor {

  /**
   * The selected chart from the shared ViewModel; it supplies the presenter key and the pos used
   * to build the title.
   */
  private Rank.RankDetail rankDetail;
  /**
   * The same object as the inherited adapter, cast once in onViewCreated. setData and onItemClick
   * therefore need onViewCreated to have run first.
   */
  private RankGridAdapter rankAdapter;
  /**
   * Null when the shared ViewModel holds no zone. Clicks then skip the MediaApi event but still
   * call TVApp.trackEvent.
   */
  @Nullable private RankTypes.RankSelection rankZone;

  @Override protected int getLayoutId() {
    return R.layout.fragment_rank_detail;
  }

  @Override protected ItemFocusAdapter createAdapter() {
    return new RankGridAdapter();
  }

  /**
   * Five columns; interceptFocusSearch relies on this count when it tests position % 5.
   */
  @Override protected int getSpanCount() {
    return 5;
  }

  @Override protected int getSpanSize() {
    return 0;
  }

  @Override protected int getItemSpacing() {
    return (int) getResources().getDimension(R.dimen._20dp);
  }

  @Override public boolean handleBackPress() {
    setChildrenFocusable(false);
    if (getFragmentManager() != null) getFragmentManager().popBackStack();
    setChildVisibility(true);
    return true;
  }

  @Override public void onItemClick(RecyclerView parent, View child, int position) {
    // position indexes rank.items of the RankEnt last passed to setData.
    selectedRow = position;
    final RankEnt rank = rankAdapter.getRank();
    final RankItemEnt item = rank.items.get(position);
    switch (rank.type) {
      case VIDEO:
        // VIDEO and SONG entries send the same MediaApi click and differ only in the label sent to
        // TVApp.trackEvent. Other types are played without either event.
        if (rankZone != null) {
          MediaApi.trackEvent(item.urlTracking, MiscService.ScreenType.BXH, rankZone.toString(),
              MiscService.EventAction.CLICK, 0);
        }
        TVApp.trackEvent(getContext(), "ChartDetails", "TapListen", "VideoChart");
        break;
      case SONG:
        if (rankZone != null) {
          MediaApi.trackEvent(item.urlTracking, MiscService.ScreenType.BXH, rankZone.toString(),
              MiscService.EventAction.CLICK, 0);
        }
        TVApp.trackEvent(getContext(), "ChartDetails", "TapListen", "SongChart");
        break;
      default:
        break;
    }
    // Playback is requested for every entry type, after any tracking has been sent.
    getPresenter().playRankItem(rankDetail, rank, getString(R.string.title_list_rank), position);
  }

  /**
   * Read before the view exists, because createPresenter and bindTitle use rankDetail. Without an
   * activity both fields stay unset, and they then dereference a null rankDetail.
   */
  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    if (getActivity() != null) {
      ViewModelRank rankModel = new ViewModelProvider(getActivity(),
          new ViewModelProvider.NewInstanceFactory()).get(ViewModelRank.class);
      rankDetail = (Rank.RankDetail) rankModel.getSelected().getValue();
      rankZone = (RankTypes.RankSelection) rankModel.getSelectedZone().getValue();
    }
    super.onCreate(savedInstanceState);
  }

  @Override public RankDetailPresenter createPresenter() {
    presenter = new RankDetailPresenter(rankDetail.key);
    presenter.attachView(this);
    return (RankDetailPresenter) presenter;
  }

  @Override public LceViewState<RankEnt, RankEntView> createViewState() {
    return new ClassBackedAdapter<>(RankEnt.class);
  }

  public View getFocusedItemView() {
    // Finds the view holder for the adapter's selected position. If that item is laid out, it
    // becomes the focused view before requestFocusOnGrid runs; otherwise focus is requested
    // without setting a new focused view.
    int position = adapter.getSelectedPosition();
    RecyclerView.ViewHolder holder = getGridView().findViewHolderForAdapterPosition(position);
    if (holder != null) setFocusedView(holder.itemView);
    return super.requestFocusOnGrid();
  }

  @Override public void setData(RankEnt data) {
    super.setData(data);
    // The whole chart replaces the adapter contents, so a full data change is signalled rather
    // than a range insert.
    rankAdapter.setRank(data);
    rankAdapter.notifyDataSetChanged();
    loadGridDelayed();
  }

  @SuppressWarnings("All") @Override
  public View interceptFocusSearch(View wFocused, View focused, ViewGroup parent, int direction) {
    final int viewId = focused.getId();
    // Only a DOWN move from the tv_view_bottom view is handled here; every other search returns
    // null.
    if (direction == View.FOCUS_DOWN && viewId == R.id.tv_view_bottom) {
      // The target is the item after the selected one, and the grid scrolls toward it in every
      // case. If the selection is 9, the target is 10: it starts a row of five, so if it exists
      // focus moves to it. If the selection is 7, the target 8 is in the middle of a row, so
      // wFocused is returned.
      final int position = adapter.getSelectedPosition() + 1;
      getGridView().smoothScrollToPosition(position);
      if (position < adapter.getItemCount() && position % 5 == 0) {
        return focusItemAt(position);
      }
      return wFocused;
    }
    return null;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Log.d("LIFE_CYCLE", RankDetailFragment.class.getSimpleName() + " onViewCreated()");
    view.<NavigationTrackingRelativeLayout> findViewById(R.id.rl_rank_detail)
        .setFocusSearchInterceptor(this);
    rankAdapter = (RankGridAdapter) adapter;
    rankAdapter.setOnItemClickListener(this);
    bindTitle(view);
    setChildVisibility(false);
    TVApp.trackActivity(getActivity(), "ChartDetails");
  }

  private void bindTitle(View view) {
    final TextView tvTitle = view.findViewById(R.id.tv_title);
    String title;
    // Each of the six pos values pairs the song or video format with a region string. Any other
    // pos gives an empty title.
    switch (rankDetail.pos) {
      case USUK_SONG:
        title = getString(R.string.format_rank_song_title, getString(R.string.rank_usuk));
        break;
      case USUK_VIDEO:
        title = getString(R.string.format_rank_video_title, getString(R.string.rank_usuk));
        break;
      case KPOP_SONG:
        title = getString(R.string.format_rank_song_title, getString(R.string.rank_kpop));
        break;
      case KPOP_VIDEO:
        title = getString(R.string.format_rank_video_title, getString(R.string.rank_kpop));
        break;
      case VN_SONG:
        title = getString(R.string.format_rank_song_title, getString(R.string.rank_vn));
        break;
      case VN_VIDEO:
        title = getString(R.string.format_rank_video_title, getString(R.string.rank_vn));
        break;
      default:
        title = "";
        break;
    }
    tvTitle.setText(title);
  }
}

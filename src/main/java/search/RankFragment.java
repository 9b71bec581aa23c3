/*
 * Shows the list of charts as a three-column grid backed by RankDetailAdapter, with data from a
 * RankPresenter that the fragment creates. setData either fills the adapter from the presenter's
 * details or, after a chart has been opened, puts back the adapter saved at click time. In both
 * cases scheduleLoad waits 200 ms on the main thread, then focuses an item and turns child focus
 * back on. Clicking a chart passes its detail and the zone parsed from its key to the presenter.
 * It also sends a tap event when the chart name matches a known region.
 */
package search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.hannesdorfmann.mosby3.mvp.viewstate.lce.LceViewState;

import app.api.RankTypes;
import app.browse.GridFragment;
import app.browse.NavigationActivity;
import app.home.RankPresenter;
import app.rows.ItemFocusAdapter;
import app.rows.OnItemClickListener;

import adapters.RankDetailAdapter;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.mvp.view.ClassBackedAdapter;

import ui.contract.RankView;

import util.PrefUtil;

import vn.dordevia.tv.R;
import vn.dordevia.tvbox.base.TVApp;
import vn.dordevia.tvbox.model.Rank;
import vn.dordevia.tvbox.model.RankSection;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unchecked") public class RankFragment
    extends GridFragment<List<Rank>, RankView, RankPresenter> implements RankView, OnItemClickListener {

  /**
   * Names are compared ignoring case. A chart name that matches none of the three arrays sends no
   * tap event.
   */
  private static final String[] vietnamNames =
      { "Việt Nam", "Vietnam", "V-Pop", "V - Pop", "VN", "Vietnamese" };
  private static final String[] usUkNames = { "Âu Mỹ", "US-UK", "US - UK", "US/UK", "US / UK" };
  private static final String[] kpopNames =
      { "Hàn Quốc", "K-Pop", "K - Pop", "Korea", "Korean" };
  private RankDetailAdapter chartAdapter;

  @Override protected int getLayoutId() {
    return R.layout.fragment_rank;
  }

  @Override public boolean handleBackPress() {
    setChildrenFocusable(false);
    if (getFragmentManager() != null) {
      getFragmentManager().popBackStack();
    }
    setChildVisibility(true);
    return true;
  }

  @Override protected ItemFocusAdapter createAdapter() {
    return new RankDetailAdapter();
  }

  @Override protected int getSpanCount() {
    return 3;
  }

  @Override protected int getItemSpacing() {
    return getResources().getDimensionPixelSize(R.dimen._20dp);
  }

  @Override protected int getPaddingTop() {
    return getResources().getDimensionPixelSize(R.dimen._5dp);
  }

  @Override protected int getPaddingBottom() {
    return getResources().getDimensionPixelSize(R.dimen._30dp);
  }

  @Override public void onItemClick(RecyclerView parent, View child, int position) {
    setChildrenFocusable(false);
    selectedRow = position;
    // The current adapter is kept so that a later setData can put it back, along with its selected
    // position, instead of refilling it.
    chartAdapter = (RankDetailAdapter) adapter;
    // position indexes the presenter's details list, the same list given to the adapter in
    // setData.
    Rank.RankDetail rankDetail = (Rank.RankDetail) getPresenter().getDetails().get(position);
    // The parsed zone is null when the key has an unknown shape, and the presenter receives it as
    // is.
    getPresenter().onDetailClicked(rankDetail, parseZoneKey(rankDetail.key));
    trackChartTap(rankDetail.name);
  }

  // Keys look like "<prefix>_<kind>_<zone>": kind 1 = songs, 3 = videos; zone 1 = VN, 2 = US-UK, 3 = K-Pop
  private RankTypes.RankSelection parseZoneKey(String key) {
    // Worked cases: "x_1_3" gives BXH_SONG_KPOP and "x_3_1" gives BXH_MV_VPOP. "x_2_1", "x_1_4"
    // and the four-part "a_b_1_1" all return null.
    String[] split = key.split("_");
    if (split.length == 3) {
      switch (split[1]) {
        case "1":
          switch (split[2]) {
            case "1":
              return RankTypes.RankSelection.BXH_SONG_VPOP;
            case "2":
              return RankTypes.RankSelection.BXH_SONG_USUK;
            case "3":
              return RankTypes.RankSelection.BXH_SONG_KPOP;
          }
          break;
        case "3":
          switch (split[2]) {
            case "1":
              return RankTypes.RankSelection.BXH_MV_VPOP;
            case "2":
              return RankTypes.RankSelection.BXH_MV_USUK;
            case "3":
              return RankTypes.RankSelection.BXH_MV_KPOP;
          }
          break;
      }
    }
    return null;
  }

  @Override public RankPresenter createPresenter() {
    presenter = new RankPresenter();
    presenter.attachView(this);
    return (RankPresenter) presenter;
  }

  @Override public LceViewState<List<Rank>, RankView> createViewState() {
    // TypeToken keeps the generic List type that a Class object would lose to erasure.
    final Type typeOf = new TypeToken<List<RankSection>>() {
    }.getType();

    return new ClassBackedAdapter<>(typeOf);
  }

  public View getFocusedRankView() {
    int position = adapter.getSelectedPosition();
    RecyclerView.ViewHolder holder = getGridView().findViewHolderForAdapterPosition(position);
    if (holder != null && holder.itemView != null) {
      setFocusedView(holder.itemView);
    }
    return super.requestFocusOnGrid();
  }

  @Override public void setData(List<Rank> data) {
    super.setData(data);
    Log.d("LIFE_CYCLE", "setData()");
    boolean restore = false;
    // chartAdapter is set only in onItemClick, so it is non-null only after a chart has been
    // opened. Before that, the details are copied into the adapter instead.
    if (chartAdapter != null) {
      adapter = chartAdapter;
      getGridView().setAdapter(adapter);
      restore = true;
    } else {
      ((RankDetailAdapter) adapter).setDetails(getPresenter().getDetails());
      adapter.notifyDataSetChanged();
    }

    // restore decides whether loadRanks focuses the adapter's selected position or position 0.
    scheduleLoad(restore);
  }

  private void loadRanks(boolean restore) throws Throwable {
    // With no items nothing is focused, but child focus is still turned on afterwards.
    if (adapter.getItemCount() != 0) {
      int position = restore ? adapter.getSelectedPosition() : 0;
      // findViewHolderForAdapterPosition returns null for a position with no laid-out view holder.
      // In that case no focused view is set.
      final RecyclerView.ViewHolder holder = getGridView().findViewHolderForAdapterPosition(position);
      if (holder != null && holder.itemView != null) {
        setFocusedView(holder.itemView);
        requestFocusOnGrid();
      }
    }
    setChildrenFocusable(true);
  }

  @SuppressLint("CheckResult") private void scheduleLoad(boolean restore) {
    ((NavigationActivity) getActivity()).addDisposable(Completable.timer(200L, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(() -> loadRanks(restore), Throwable::printStackTrace));
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Log.d("LIFE_CYCLE", RankFragment.class.getSimpleName() + " onViewCreated()");
    PrefUtil.setPageMode(3);
    adapter.setOnItemClickListener(this);
    setChildVisibility(false);
    TVApp.trackActivity(getActivity(), "Chart");
  }

  private void trackChartTap(String name) {
    if (name == null || name.length() == 0) return;
    Context context = null;
    String action = null;
    // The three arrays are checked in order VN, US-UK, K-Pop with no early return. If a name were
    // in more than one array, the last match would decide the action.
    for (int i = 0, vietnamNamesLength = vietnamNames.length; i < vietnamNamesLength; i++) {
      if (name.equalsIgnoreCase(vietnamNames[i])) {
        context = getContext();
        action = "ChartVN";
        break;
      }
    }
    for (int i = 0, usUkNamesLength = usUkNames.length; i < usUkNamesLength; i++) {
      if (name.equalsIgnoreCase(usUkNames[i])) {
        context = getContext();
        action = "ChartUsUk";
        break;
      }
    }
    for (int i = 0, kpopNamesLength = kpopNames.length; i < kpopNamesLength; i++) {
      if (name.equalsIgnoreCase(kpopNames[i])) {
        context = getContext();
        action = "ChartKpop";
        break;
      }
    }
    // context is fetched only on a match, so a name that matches nothing makes no tracking call.
    if (action != null) TVApp.trackEvent(context, "Chart", "Tap", action);
  }
}

/*
 * Fits topic data into the shared grid base. createAdapter, getSpanCount and getItemSpacing shape
 * a grid of three columns. setData fills the TopicAdapter. A click hands the position to the
 * presenter's onTopicSelected, and updateTopic, the view callback, posts the topic on the
 * EventBus.
 */
package search;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.hannesdorfmann.mosby3.mvp.viewstate.lce.LceViewState;

import app.browse.GridFragment;
import app.home.TopicListPresenter;
import app.mvp.view.ClassBackedAdapter;
import app.rows.ItemFocusAdapter;
import app.rows.OnItemClickListener;

import adapters.TopicAdapter;

import event.ShowTopicDetailEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import ui.contract.TopicView;

import vn.dordevia.tv.R;
import vn.dordevia.tvbox.base.TVApp;
import vn.dordevia.tvbox.model.Topic;

/**
 * The topics tab: a three-column grid of topic tiles. A chosen topic is posted for the activity,
 * which opens its playlists.
 */
public class TopicFragment extends GridFragment<List<Topic>, TopicView, TopicListPresenter>
    implements TopicView, OnItemClickListener {

  @Override protected ItemFocusAdapter createAdapter() {
    return new TopicAdapter();
  }

  @Override protected int getSpanCount() {
    return 3;
  }

  @Override protected int getItemSpacing() {
    return getResources().getDimensionPixelSize(R.dimen._20dp);
  }

  @Override public TopicListPresenter createPresenter() {
    // The presenter is stored in the field and attached to this view at once, so it holds the view
    // from creation.
    presenter = new TopicListPresenter();
    presenter.attachView(this);
    return presenter;
  }

  @Override public LceViewState<List<Topic>, TopicView> createViewState() {
    // The anonymous TypeToken subclass captures the full List<Topic> type, which erasure would
    // otherwise lose.
    return new ClassBackedAdapter<>(new TypeToken<List<Topic>>() {
    }.getType());
  }

  public View getFocusedTopicView() {
    // The tile at the adapter's selected position becomes the focus target only if it is laid out.
    // A null holder, for example when the tile is off screen, leaves the earlier target, and the
    // grid is asked for focus in either case.
    RecyclerView.ViewHolder holder =
        getGridView().findViewHolderForAdapterPosition(adapter.getSelectedPosition());
    if (holder != null) setFocusedView(holder.itemView);
    return super.requestFocusOnGrid();
  }

  @Override public void setData(List<Topic> data) {
    super.setData(data);
    ((TopicAdapter) adapter).setTopics(data);
    adapter.notifyDataSetChanged();
    loadGridDelayed();
  }

  @Override public void onItemClick(RecyclerView parent, View child, int position) {
    // Tiles stop taking focus, and the clicked position is kept in selectedRow, before the
    // presenter handles the choice.
    setChildrenFocusable(false);
    selectedRow = position;
    getPresenter().onTopicSelected(position);
  }

  @Override public void updateTopic(int position, Topic topic) {
    EventBus.getDefault().post(new ShowTopicDetailEvent(topic));
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    adapter.setOnItemClickListener(this);
    TVApp.trackActivity(getActivity(), "Topic");
  }
}

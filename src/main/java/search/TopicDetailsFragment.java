/*
 * Shows the playlists of one topic in a six-column grid, with a thumbnail and a Play Random button
 * above it. The topic is read from the activity-scoped ViewModelTopic in onCreate and passed to
 * the presenter in createPresenter. Clicking an item opens its playlist through the presenter,
 * hides Play Random and makes the items unfocusable. Every setData schedules restoreFocus after
 * 500 ms, which shows the button again and makes the items focusable. interceptFocusSearch keeps
 * D-pad focus inside the screen: it moves up presses from the top row to the button and sends
 * moves into the grid to the selected item.
 */
package search;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.browse.GridFragment;
import app.browse.NavigationActivity;
import animation.FocusAnimators;
import animation.FocusOutAnimators;
import app.home.TopicDetailsPresenter;
import app.rows.ItemFocusAdapter;
import app.rows.OnItemClickListener;
import app.util.FontProvider;
import adapters.PlaylistGridAdapter;
import ui.contract.PlaylistListView;
import app.mvp.view.ClassBackedAdapter;

import background.app.android.base.BaseIconFontView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.noleanback.ui.GridRecyclerView;
import vn.dordevia.noleanback.ui.NavigationTrackingRelativeLayout;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.base.TVApp;
import vn.dordevia.tvbox.model.Topic;
import vn.dordevia.tvbox.model.viewmodel.ViewModelTopic;

import com.hannesdorfmann.mosby3.mvp.viewstate.lce.LceViewState;

public class TopicDetailsFragment extends GridFragment<List<Playlist>, PlaylistListView, TopicDetailsPresenter> implements PlaylistListView, View.OnFocusChangeListener,
        View.OnClickListener, NavigationTrackingRelativeLayout.FocusSearchInterceptor, OnItemClickListener {

    /**
     * Read from the shared view model in onCreate. It stays null when getActivity() is null at that point. onViewCreated
     * reads its thumbnail when it is set.
     */
    private Topic topic;
    /**
     * These views are looked up in onViewCreated. The focus, click and visibility handlers use
     * them, so those handlers depend on the view having been created.
     */
    private BaseIconFontView iconView;
    private LinearLayout playRandomLayout;
    private TextView playRandomText;

    protected boolean isTopAlign() {
        // setData applies this to the grid on every data update.
        return true;
    }

    private void restoreFocus() throws Throwable {
        // show the play random button again and re-enable focus
        setPlayRandomVisible(true);
        setChildrenFocusable(true);
    }

    @Override
    public boolean handleBackPress() {
        // Always reports the back press as handled, even when there is no fragment manager and
        // nothing is popped.
        setChildrenFocusable(false);
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
        setChildVisibility(true);
        return true;
    }

    @Override
    protected ItemFocusAdapter createAdapter() {
        return new PlaylistGridAdapter();
    }

    @Override
    protected int getSpanCount() {
        // Also defines the top row in interceptFocusSearch: positions 0 to 5.
        return 6;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getActivity() != null) {
            // topic is assigned before super.onCreate runs.
            ViewModelProvider viewModelProvider = new ViewModelProvider(getActivity(), new ViewModelProvider.NewInstanceFactory());
            ViewModelTopic viewModelTopic = viewModelProvider.get(ViewModelTopic.class);
            // The cast is unchecked, and the value is null when nothing has been selected in the
            // view model.
            topic = (Topic) viewModelTopic.getSelected().getValue();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public TopicDetailsPresenter createPresenter() {
        // topic may still be null here if no activity was available in onCreate.
        presenter = new TopicDetailsPresenter(topic);
        presenter.attachView(this);
        return presenter;
    }

    @Override
    public LceViewState<List<Playlist>, PlaylistListView> createViewState() {
        return new ClassBackedAdapter<>(new TypeToken<List<Playlist>>() {
        }.getType());
    }

    public View getSelectedTopicView() {
        return super.requestFocusOnGrid();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void setData(List<Playlist> data) {
        super.setData(data);
        ((PlaylistGridAdapter) adapter).setPlaylists(data);
        adapter.notifyDataSetChanged();
        // The item click listener is registered again on each data update, in addition to the
        // registration in onViewCreated.
        adapter.setOnItemClickListener(this);
        getGridView().setTopAlign(isTopAlign());
        loadGridDelayed();
        // delay 500ms to restore focus
        if (getActivity() != null) {
            NavigationActivity activity = (NavigationActivity) getActivity();
            // Unlike the settings screen, no pending flag gates this, so every data update,
            // including the first load, schedules the restore.
            activity.addDisposable(Completable.timer(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            this::restoreFocus,
                            Throwable::printStackTrace
                    ));
        }
    }

    @Override
    public View interceptFocusSearch(View focused, View candidate, ViewGroup container, int direction) {
        // The branches below test the id of the currently focused view, not of the candidate.
        int id = focused.getId();

        if (id == R.id.item_playlist_rootView) {
            if (direction == View.FOCUS_LEFT) {
                // explicit set focus to item when user presses left
                RecyclerView.ViewHolder viewHolder = getGridView().findViewHolderForAdapterPosition(adapter.getSelectedPosition());
                if (viewHolder != null) {
                    setFocusedView(viewHolder.itemView);
                }
            } else if (direction == View.FOCUS_DOWN) {
                // prevent user go down outside container
                return focused;
            }
        }
        if (id == R.id.ll_play_random) {
            if (direction == View.FOCUS_RIGHT) {
                // prevent user go right outside container
                return focused;
            }
        }

        // The test uses the adapter's selected position, not the focused view. For example,
        // selection 4 with span 6 is in the top row, so an up press records playRandomLayout and
        // lets the grid's focus request decide the view.
        if (adapter.getSelectedPosition() >= 0 && adapter.getSelectedPosition() < getSpanCount()) {
            if (direction == View.FOCUS_UP) {
                // allow focus move from top grid row to play random button
                setFocusedView(playRandomLayout);
                return super.requestFocusOnGrid();
            }
        }

        // Any move into the grid is redirected to the selected item and scrolls it into view. If
        // that item is not laid out, the candidate is returned unchanged.
        if (candidate.getParent() instanceof GridRecyclerView) {
            RecyclerView.ViewHolder viewHolder = getGridView().findViewHolderForAdapterPosition(adapter.getSelectedPosition());
            if (viewHolder != null) {
                // ensure visibility for selected item
                getGridView().smoothScrollToPosition(adapter.getSelectedPosition());
                setFocusedView(viewHolder.itemView);
                return requestFocusOnGrid();
            }
        }
        return candidate;
    }

    // handle click from Play Random Button
    @Override
    public void onClick(View v) {
        List<Playlist> playlists = ((PlaylistGridAdapter) adapter).getPlaylists();
        // With no playlists loaded, the button does nothing and no event is logged.
        if (playlists != null && playlists.size() != 0) {
			TVApp.trackEvent(getContext(), "TopicDetails", "TapListen", "ShuffleTopic");
            ((TopicDetailsPresenter) getPresenter()).playShuffled(playlists);
        }
    }

    // handle focus change event from Play Random Button
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On focus gain, FocusAnimators is started on the layout; on focus loss, FocusOutAnimators
        // is started. The focused view is only recorded on gain.
        if (hasFocus) {
            FocusAnimators exitAnimations = FocusAnimators.getInstance();
            // Both animator singletons are retargeted to the button each time, so the button is
            // the one animated whichever view fired the event.
            exitAnimations.animator.setTarget(playRandomLayout);
            exitAnimations.animator.start();
            setFocusedView(v);
        } else {
            FocusOutAnimators enterAnimations = FocusOutAnimators.getInstance();
            enterAnimations.animator.setTarget(playRandomLayout);
            enterAnimations.animator.start();
        }

        // Black text when focused, gray otherwise. Color changes are skipped when getContext() is null,
        // but the animations still run.
        if (getContext() != null) {
            int color = ContextCompat.getColor(getContext(), hasFocus ? android.R.color.black : R.color.gray_text);
            iconView.setTextColor(color);
            playRandomText.setTextColor(color);
        }
    }

    // handle item click
    @Override
    public void onItemClick(RecyclerView parent, View view, int position) {
        TVApp.trackEvent(getContext(), "TopicDetails", "TapListen", "PlayTopicItem");
		this.selectedRow = position;
        List<Playlist> list = ((PlaylistGridAdapter) adapter).getPlaylists();
        TopicDetailsPresenter topicDetailsPresenter = (TopicDetailsPresenter) getPresenter();
        // The position indexes the adapter's current list and must be in range.
        topicDetailsPresenter.openPlaylist(list.get(position));
        // Items stay unfocusable and Play Random stays hidden until restoreFocus runs from a later
        // setData.
        setChildrenFocusable(false);
        setPlayRandomVisible(false);
    }

    private void setPlayRandomVisible(boolean visible) {
        // INVISIBLE keeps the button's layout space, so hiding it does not move the grid.
        playRandomLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected int getInnerSpacing() {
        // The float dimension is cut to an int pixel value.
        return (int) getResources().getDimension(R.dimen._150dp);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NavigationTrackingRelativeLayout navigationTrackingRelativeLayout = view.findViewById(R.id.rl_navigation_topic_detail);
        ImageView imageView = view.findViewById(R.id.iv_thumb_in_topic_detail);
        iconView = view.findViewById(R.id.custom_icon);
        playRandomLayout = view.findViewById(R.id.ll_play_random);
        playRandomText = view.findViewById(R.id.tv_play_random);
        if (getContext() != null) {
            Typeface typeface = FontProvider.getTypeface(getContext());
            iconView.setTypeface(typeface);
        }
        // A missing topic or thumbnail gives a null model, and Glide then shows the default_topic
        // drawable.
        Glide.with(getContext()).load(topic != null ? topic.thumb : null)
                .placeholder(R.mipmap.default_topic).error(R.mipmap.default_topic).into(imageView);
        navigationTrackingRelativeLayout.setFocusSearchInterceptor(this);
        // The button takes both clicks and focus changes, handled by onClick and onFocusChange.
        playRandomLayout.setOnClickListener(this);
        playRandomLayout.setOnFocusChangeListener(this);
        adapter.setOnItemClickListener(this);
        setChildVisibility(false);
        TVApp.trackActivity(getActivity(), "TopicDetails");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_topic_details;
    }
}

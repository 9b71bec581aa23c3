/*
 * Shows the user's favorite videos and playlists as rows, or a login prompt when no user info is
 * stored. onViewCreated looks up the views, wires the listeners and picks which of the two layouts
 * is visible. The presenter then adds rows through showVideos and showPlaylists, and each
 * onLoadMore asks it for a page, which comes back through showPage and is appended to the matching
 * row. Focus changes on the login item drive its animation, background and text colors, while
 * interceptFocusSearch keeps up and down presses on it. getFocusedChild picks the selected item of
 * the selected row, or the login item when there are no rows.
 */
package search;

import android.animation.AnimatorSet;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import background.app.android.base.BaseIconFontView;

import app.home.FavoritePresenter;

import app.browse.RowsFragment;

import app.rows.ChildLoadMoreListener;
import app.rows.FocusableItemAdapter;
import app.rows.OnItemClickListener;
import app.rows.RowsAdapter;

import app.mvp.view.ClassBackedAdapter;

import animation.FocusAnimators;
import animation.FocusOutAnimators;

import ui.contract.FavoriteView;

import adapters.PlaylistRowAdapter;
import adapters.VideoAdapter;

import util.PrefUtil;

import app.util.FontProvider;

import com.hannesdorfmann.mosby3.mvp.viewstate.lce.LceViewState;

import java.util.List;

import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.noleanback.ui.NavigationTrackingRelativeLayout;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.base.TVApp;
import vn.dordevia.tvbox.model.FavoriteEnt;

public class FavoriteFragment
  extends RowsFragment<FavoriteEnt, FavoriteView, FavoritePresenter>
  implements FavoriteView, OnItemClickListener, ChildLoadMoreListener, View.OnClickListener, View.OnFocusChangeListener, NavigationTrackingRelativeLayout.FocusSearchInterceptor
{
  private BaseIconFontView iconView;
  private TextView favoriteDesc;
  /**
   * Background of the login item, looked up inside loginView; it is dimmed to 0.3 alpha when
   * unfocused and made fully opaque when focused.
   */
  private View backgroundView;
  private TextView titleView;
  /**
   * Holds the favorite rows and is shown only when user info is stored (see setLoggedInState).
   */
  private View favoriteLayout;
  /**
   * Login entry: clicking it opens login through the presenter, and getFocusedChild falls back to
   * it when there are no rows.
   */
  private View loginView;

  private void animateFocusOut(View view)
  {
    AnimatorSet animatorSet = createFocusOutAnimator();
    animatorSet.setTarget(view);
    animatorSet.start();
  }

  private void animateFocusIn(View view)
  {
    AnimatorSet animatorSet = createFocusInAnimator();
    animatorSet.setTarget(view);
    animatorSet.start();
  }

  /**
   * Must run after initViews, because loginView and backgroundView are null until then. Both the
   * login item and its background report focus changes to onFocusChange, and this fragment also
   * receives load-more calls for the child rows.
   */
  private void initListeners(View view)
  {
    NavigationTrackingRelativeLayout relativeLayout = (NavigationTrackingRelativeLayout) view.findViewById(R.id.rl_favorite);
    relativeLayout.setFocusSearchInterceptor(this);
    loginView.setOnClickListener(this);
    backgroundView.setOnFocusChangeListener(this);
    loginView.setOnFocusChangeListener(this);
    setChildRowLoadMoreListener(this);
  }

  /**
   * The title, description and background are looked up inside the login item, while the icon,
   * favorites layout and favorite description come from the fragment root.
   */
  private void initViews(View view)
  {
    iconView = (BaseIconFontView) view.findViewById(R.id.custom_icon);
    favoriteLayout = view.findViewById(R.id.include_favorite);
    loginView = view.findViewById(R.id.include_favorite_login);
    backgroundView = loginView.findViewById(R.id.v_bg_item_setting);
    TextView descriptionLoginView = (TextView) loginView.findViewById(R.id.tv_des_in_setting_item);
    favoriteDesc = (TextView) view.findViewById(R.id.tv_favorite_des);
    titleView = (TextView) loginView.findViewById(R.id.tv_title_in_setting_item);
    // The typeface is left unchanged when getContext() returns null.
    if (getContext() != null) {
      iconView.setTypeface(FontProvider.getTypeface(getContext()));
    }
    iconView.setText(getString(R.string.ic_login_normal));
    descriptionLoginView.setText(getString(R.string.title_settings_login_account));
    titleView.setText(getString(R.string.title_settings_login));
  }

  public static Fragment newInstance()
  {
    return new FavoriteFragment();
  }

  /**
   * Marks the view selected and plays the focus-in animation, then makes the background fully
   * opaque with the white rounded shape and turns the texts black.
   */
  private void onItemFocused(View view)
  {
    view.setSelected(true);
    animateFocusIn(view);
    backgroundView.setAlpha(1.0F);
    backgroundView.setBackgroundResource(R.drawable.shape_rect_corner_white);
    updateTextColor(true);
  }

  /**
   * Uses black when selected and gray otherwise, and only the icon and the title are recolored.
   */
  private void updateTextColor(boolean selected)
  {
    if (getContext() != null) {
      // The colors are not updated when getContext() returns null.
      int color = ContextCompat.getColor(getContext(), selected ? android.R.color.black : R.color.gray_text);
      iconView.setTextColor(color);
      titleView.setTextColor(color);
    }
  }

  /**
   * True shows the favorites layout and hides both the description and the login item; false does
   * the reverse, so only one of the two states is visible at a time.
   */
  private void setLoggedInState(boolean loginBool)
  {
    favoriteLayout.setVisibility(loginBool ? View.VISIBLE : View.GONE);
    favoriteDesc.setVisibility(loginBool ? View.GONE : View.VISIBLE);
    loginView.setVisibility(loginBool ? View.GONE : View.VISIBLE);
  }

  /**
   * Reverses onItemFocused: clears the selection, plays the focus-out animation, dims the
   * background to 0.3 alpha with the dialog shape and grays the texts.
   */
  private void onItemUnfocused(View view)
  {
    view.setSelected(false);
    animateFocusOut(view);
    backgroundView.setAlpha(0.3F);
    backgroundView.setBackgroundResource(R.drawable.shape_dialog);
    updateTextColor(false);
  }

  @Override
  public void showVideos(List<Video> videos)
  {
    // Builds the row and also hands the same list to the presenter as the play queue, which
    // onDestroyView later clears.
    VideoAdapter videoAdapter = new VideoAdapter();
    videoAdapter.setOnItemClickListener(this);
    videoAdapter.setVideos(videos);
    getPresenter().setPlayQueue(getString(R.string.title_related_video), videos);
    RowsAdapter.Row row = new RowsAdapter.Row(getStringSafe(R.string.title_favorite_videos), videoAdapter);
    addRow(row);
  }

  @Override
  protected int getPaddingTop()
  {
    return getResources().getDimensionPixelSize(R.dimen._0dp);
  }

  @Override
  public void onItemClick(RecyclerView rowList, View itemView, int position)
  {
    // A null adapter does nothing. A video row passes the clicked video and the whole row list to
    // the presenter. Any other adapter is cast to PlaylistRowAdapter, so rows must use only these
    // two adapter types.
    RecyclerView.Adapter adapter = rowList.getAdapter();
    if (adapter != null) {
      if (adapter instanceof VideoAdapter) {
        VideoAdapter videoAdapter = (VideoAdapter) adapter;
        getPresenter().addVideoToFavorites((Video) videoAdapter.getVideos().get(position), getString(R.string.title_favorite_videos), videoAdapter.getVideos());
      } else {
        getPresenter().addPlaylistToFavorites((Playlist) ((PlaylistRowAdapter) adapter).getPlaylists().get(position));
      }
    }
  }

  @Override
  public void showPage(int pageNumber, List items)
  {
    // Appends a loaded page to the row from getPageAdapter and notifies only the new range. For
    // example, with 20 items in the row and 10 loaded, positions 20 to 29 are reported as
    // inserted. A page with no row or no adapter is ignored.
    RowsAdapter.Row row = getPageAdapter(pageNumber);
    if (row != null) {
      RecyclerView.Adapter adapter = row.adapter;
      if (adapter != null) {
        // Read before addAll, so that the inserted range starts at the old end of the list.
        int oldCount = adapter.getItemCount();
        RecyclerView.Adapter rowAdapter = row.adapter;
        List<Video> videos;
        if (rowAdapter instanceof VideoAdapter) {
          videos = ((VideoAdapter) rowAdapter).getVideos();
          videos.addAll(items);
        } else if (rowAdapter instanceof PlaylistRowAdapter) {
          List<Playlist> playlists = ((PlaylistRowAdapter) rowAdapter).getPlaylists();
          playlists.addAll(items);
        }
        row.adapter.notifyItemRangeInserted(oldCount, items.size());
      }
    }
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Clears the play queue that showVideos set.
    getPresenter().clearPlayQueue();
  }

  @Override
  public void showPlaylists(List<Playlist> playlists)
  {
    PlaylistRowAdapter rowAdapter = new PlaylistRowAdapter();
    rowAdapter.setOnItemClickListener(this);
    rowAdapter.setPlaylists(playlists);
    // Playlist row without labels; its clicks come back to onItemClick.
    rowAdapter.setShowLabels(false);
    RowsAdapter.Row row1 = new RowsAdapter.Row(getStringSafe(R.string.title_favorite_playlists), rowAdapter);
    addRow(row1);
  }

  // Keeps focus on the login item when moving up or down
  @Override
  public View interceptFocusSearch(View focused, View previousFocusSearchResult, ViewGroup navigationLayout, int direction)
  {
    int id = focused.getId();
    boolean flag = id == R.id.include_favorite_login;
    // Other directions and other views keep the default result.
    if (flag && (direction == View.FOCUS_UP || direction == View.FOCUS_DOWN)) {
      return focused;
    }
    return previousFocusSearchResult;
  }

  @Override
  public FavoritePresenter createPresenter()
  {
    // Stores the presenter in the inherited field and attaches this view before returning it.
    presenter = new FavoritePresenter();
    presenter.attachView(this);
    return presenter;
  }

  @Override
  public LceViewState<FavoriteEnt, FavoriteView> createViewState()
  {
    return new ClassBackedAdapter<>(FavoriteEnt.class);
  }

  @Override
  public void onClick(View v)
  {
    int viewId = v.getId();
    if (viewId == R.id.include_favorite_login) {
      getPresenter().openLogin();
    }
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus)
  {
    if (hasFocus) {
      onItemFocused(view);
    } else {
      onItemUnfocused(view);
    }
  }

  /**
   * A subclass can override this to change the animation; animateFocusOut retargets whatever set
   * is returned here.
   */
  protected AnimatorSet createFocusOutAnimator()
  {
    return FocusOutAnimators.getInstance().animator;
  }

  protected AnimatorSet createFocusInAnimator()
  {
    return FocusAnimators.getInstance().animator;
  }

  /**
   * Returns null when the selected row or its selected item has no laid-out view holder. Every row
   * adapter must implement FocusableItemAdapter for the cast to hold. The chosen view, either an
   * item or the login item, is stored with setCurrentRowView before focusCurrentRow runs.
   */
  public View getFocusedChild()
  {
    View view;
    if (getAdapter2().getItemCount() > 0) {
      int curRow = getAdapter2().getSelectedPosition();
      RowsAdapter.RowHolder holder = (RowsAdapter.RowHolder) getRowsView().findViewHolderForAdapterPosition(curRow);
      if (holder == null) {
        return null;
      }
      RecyclerView rowView = holder.rowList;
      if (rowView == null) {
        return null;
      }
      RecyclerView.Adapter rowAdapter = rowView.getAdapter();
      RecyclerView.ViewHolder holder2 = rowView.findViewHolderForAdapterPosition(((FocusableItemAdapter) rowAdapter).getSelectedPosition());
      if (holder2 == null) {
        return null;
      }
      holder2.itemView.requestFocus();
      view = holder2.itemView;
    } else {
      view = loginView;
    }
    setCurrentRowView(view);
    return super.focusCurrentRow();
  }

  @Override
  public void onLoadMore(RecyclerView rowList, int page, int rowPosition)
  {
    // Forwards the page and row position to the presenter; the loaded items arrive later in
    // showPage.
    getPresenter().loadMoreFor(page, rowPosition);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    // The order matters: views are looked up before listeners are wired and before
    // setLoggedInState uses them. The visible layout depends on whether PrefUtil holds user info.
    super.onViewCreated(view, savedInstanceState);
    PrefUtil.setPageMode(1);
    setChildVisibility(true);
    initViews(view);
    initListeners(view);
    setLoggedInState(PrefUtil.hasUserInfo());
    TVApp.trackActivity(getActivity(),"Cloud");
  }

  @Override
  protected int getLayoutId()
  {
    return R.layout.fragment_favorite;
  }
}

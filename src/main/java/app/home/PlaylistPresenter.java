/*
 * Presents the single playlist given at construction and turns player control-button actions into
 * PlaylistView calls. setBuffering shows the playlist when it is non-null. The inherited
 * onPlaybackAction hook dispatches on the button's ordinal. The other methods scroll the list, add
 * the playlist, or post a PlayPlaylistEvent.
 */
package app.home;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.browse.BasePlayerFragment;
import app.player.PlaybackActionPresenter;
import app.util.AppUtils;
import event.NoInternetEvent;
import event.PlayPlaylistEvent;
import org.greenrobot.eventbus.EventBus;
import ui.contract.PlaylistView;
import util.PrefUtil;
import vn.dordevia.noleanback.media.model.Playlist;

public class PlaylistPresenter extends PlaybackActionPresenter<Playlist, PlaylistView> {

    /**
     * May be null; showPlaylist and showPlaylistInfo then do nothing.
     */
    private final Playlist playlist;

    public PlaylistPresenter(Playlist playlist) {
        this.playlist = playlist;
    }

    private void showPlaylist(PlaylistView view) {
        if (playlist != null) {
            view.onPlaylistSelected(playlist);
        }
    }

    // Cases are the ordinal values of the control button
    private static void dispatchAction(BasePlayerFragment.ControlButton button, PlaylistView view) {
        // The mapping follows the declaration order of ControlButton, so reordering that enum
        // changes which view method each button calls. Case 3 does nothing. Case 8 falls through
        // into default, which only breaks.
        switch (button.ordinal()) {
            case 5: view.onLoadStart(); break;
            case 2: view.onLikeClick(); break;
            case 4: view.refreshList(); break;
            case 3: break;
            case 6: view.showFooter(); break;
            case 0: view.showError(); break;
            // A playing or paused player is toggled. Without an active player, playback restarts
            // only when there is a network connection.
            case 7: boolean isPlaying = view.isPlaying();
                if (view.isPlayerReady()) {
                    if (isPlaying) view.pausePlayback();
                    else view.startPlayback();
                } else {
                    // The view must be a Fragment here for the cast to succeed. A null context is
                    // treated like having no connection and posts NoInternetEvent.
                    Context c = ((Fragment)view).getContext();
                    if (c != null && AppUtils.isNetworkConnected(c)) view.restartPlayback();
                    else EventBus.getDefault().post(new NoInternetEvent());
                }
                break;
            case 1: view.onForwardClick(); break;
            case 8: view.showEmpty();
            default: break;
        }
    }

    private static void setPlaybackMode( int index, PlaylistView view) { view.scrollTo(index); }

    private void showPlaylistInfo(PlaylistView view) { if(playlist != null)view.addPlaylist(playlist); }

    private static void postPlaylistEvent(Playlist playlist, PlaylistView view) {
        EventBus.getDefault().post(new PlayPlaylistEvent(playlist));
    }

    public void onIndexSelected(int index) { ifViewAttached(view -> setPlaybackMode(index, view)); }

    public void openPlaylistInfo() { ifViewAttached(this::showPlaylistInfo); }

    /**
     * Does nothing.
     */
    public void onPause() {}

    /**
     * Posts the playlist passed in, not the one held by this presenter.
     */
    public void postPlaylistSelected(Playlist playlist) { ifViewAttached(view -> postPlaylistEvent(playlist, view)); }

    @Override
    public void setBuffering(boolean loading) { ifViewAttached(this::showPlaylist); }

    @Override
    public void refreshView() {}

    @Override
    protected void onPlaybackAction(BasePlayerFragment.ControlButton button) { ifViewAttached((view) -> dispatchAction(button, view)); }

    /**
     * True only when the stored page mode is 3. FavoritePresenter.clearPlayQueue resets it to 0.
     */
    public boolean isAutoMode() { return PrefUtil.getPageMode() == 3; }
}

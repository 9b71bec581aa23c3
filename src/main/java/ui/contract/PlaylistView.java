/*
 * Player view contract over Playlist, adding list changes, click and refresh callbacks, scrolling
 * to an index, and empty, error and footer states.
 */
package ui.contract;

import app.views.PlayerView;
import vn.dordevia.noleanback.media.model.Playlist;

public interface PlaylistView extends PlayerView<Playlist> {
    void addPlaylist(Playlist album);

    void onForwardClick();

    void onLikeClick();

    void onLoadStart();

    void onPlaylistSelected(Playlist album);

    void onRefresh();

    void refreshList();

    void scrollTo(int index);

    void showEmpty();

    void showError();

    void showFooter();
}

/*
 * View contract over FavoriteEnt. getPageAdapter returns the row for a position, showPage fills a
 * position from an untyped list, and playlists and videos are shown through separate calls.
 */
package ui.contract;

import java.util.List;

import app.rows.RowsAdapter;
import app.mvp.view.BaseView;
import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.tvbox.model.FavoriteEnt;

public interface FavoriteView extends BaseView<FavoriteEnt> {
    RowsAdapter.Row getPageAdapter(int position);

    void showPage(int position, List items);

    void showPlaylists(List<Playlist> playlists);

    void showVideos(List<Video> videos);
}

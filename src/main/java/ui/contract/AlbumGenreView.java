/*
 * View contract over AlbumGenre lists, adding album pages by page index, an empty state and a
 * genre list.
 */
package ui.contract;

import java.util.List;

import app.mvp.view.BaseView;
import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.tvbox.model.AlbumGenre;

public interface AlbumGenreView extends BaseView<List<AlbumGenre>> {
    void showAlbumsPage(int pageIndex, List<Playlist> albums);

    void showEmpty();

    void showGenres(List<AlbumGenre> genres);
}

/*
 * View contract over VideoGenre lists, adding an empty state, a genre list and video pages by
 * index.
 */
package ui.contract;

import java.util.List;

import app.mvp.view.BaseView;
import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.tvbox.model.VideoGenre;

public interface VideoGenreView extends BaseView<List<VideoGenre>> {
    void showEmpty();

    void showGenres(List<VideoGenre> genres);

    void showPage(int pageIndex, List<Video> genres);
}

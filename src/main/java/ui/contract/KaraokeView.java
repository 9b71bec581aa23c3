/*
 * View contract over video lists, adding separate calls that show karaoke genres and videos.
 */
package ui.contract;

import java.util.List;

import app.mvp.view.BaseView;
import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.tvbox.model.KaraokeGenre;

public interface KaraokeView extends BaseView<List<Video>> {

    void showGenres(List<KaraokeGenre> genres);

    void showVideos(List<Video> albumsPage);
}

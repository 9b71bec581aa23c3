/*
 * Player controls contract over Video. It covers stream quality (selecting it, listing names,
 * showing options and setting text), looking up the current video and checking for a pending
 * action. It also covers playback end, seeking by milliseconds, showing an ad from a Vast, and
 * showing videos, playlist pages, related lists, titles and the loading and empty states.
 */
package ui.contract;

import java.util.List;

import app.views.ControlsView;
import vn.dordevia.noleanback.ad.model.Vast;
import vn.dordevia.noleanback.media.model.StreamQuality;
import vn.dordevia.noleanback.media.model.Video;

public interface VideoPlayerView2 extends ControlsView<Video> {
    void selectQuality(StreamQuality quality);

    Video getCurrentVideo();

    boolean hasPendingAction();

    void setQualityText(String quality);

    void showQualityOptions(List<String> qualities, String selected);

    void showTitle(String title);

    void showVideos(List<Video> videos);

    void hideLoading();

    List<String> getQualityNames();

    void onPlayEnd();

    void seekTo2(int timeMs);

    void showEmpty();

    void showAd(Vast vast);

    void showPlaylistPage(int position, List<Video> playlistVideo);

    void showVideo(Video video);

    void showQualities(StreamQuality qualities);

    void showRelated(List<Video> relatedVideos);
}

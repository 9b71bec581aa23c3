package app.views;

import app.mvp.view.BaseView;

/**
 * The music player's view as its presenters drive it.
 */
public interface PlayerView<M> extends BaseView<M> {

    int getCurrentTime();

    int getDuration();

    void toggleShuffle();

    void toggleRepeat();

    void setIndex(int index);

    boolean isPlaying();

    boolean isPlayerReady();

    void pausePlayback();

    void startPlayback();

    void restartPlayback();
}

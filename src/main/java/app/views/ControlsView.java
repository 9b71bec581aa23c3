package app.views;

import android.graphics.Bitmap;

import app.browse.FrameRetriever;
import app.mvp.view.BaseView;

/**
 * The video player's view: playback, the controls and rows that show and hide, the seek
 * preview frame and picture-in-picture.
 */
public interface ControlsView<M> extends BaseView<M> {

    boolean isInPipMode();

    void enterPip();

    /** Hands the frame retriever for the stream to the view, which may reuse the previous one. */
    FrameRetriever createInfo(FrameRetriever previousInfo, String videoUrl);

    /** Shows a preview frame behind the seek bar. */
    void setBackground(Bitmap background);

    void onSeekUpdate();

    boolean isPrepared();

    boolean isPlaying();

    int getCurrentTime();

    int getDuration();

    void seekTo(int positionMs);

    void startPlayback();

    void pausePlayback();

    void onReplay();

    void showControls();

    void setControlsVisible(boolean visible);

    boolean isControlsGroupVisible();

    void scheduleHide(int timeout);

    void cancelHide();

    void showMainControls();

    /** The end cards (replay, play next) are shown. */
    boolean isControlsLayoutShown();

    boolean isActionRowVisible();

    void showActionRow();

    void showRows();

    void setPreviewVisible(boolean visible);

    void onToggleRequested();

    void onTopPanelVisibility(int visibility);

    void onBottomPanelVisibility(int visibility);

    void refreshControls();

}

/*
 * Drives a video player screen made of a playback view, a control bar with a seek bar and icon
 * buttons, an info block, and rows of related items below. Player callbacks, clicks, focus changes
 * and audio focus events land here, and most of them are handed to the presenter or turned into
 * fades and slides. A shared Handler runs one delayed task that hides the controls, and every
 * scheduleHide call restarts that countdown. The playback position is saved in savedPosition when
 * the player is released on pause or error, and onResume reloads from that position. onViewCreated
 * must bind the views before any listener or animation touches them.
 */
package app.browse;

import org.joda.time.Period;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.PictureInPictureParams;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import anim.ViewAnimationBuilder;

import app.views.ControlsView;
import platform.PlatformCheck;
import app.holder.VideoItemBinder;
import app.mvp.fragment.BaseMvpFragment;
import app.player.PlayerControlPresenter;
import app.rows.ChildLoadMoreListener;
import app.rows.OnItemClickListener;
import app.rows.RowsAdapter;
import app.util.AppUtils;
import app.util.FontProvider;

import background.app.android.base.BaseIconFontView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

import com.google.android.exoplayer2.ExoPlayer;

import vn.dordevia.noleanback.ui.NavigationTrackingRelativeLayout;
import vn.dordevia.noleanback.ui.RowRecyclerView;
import vn.dordevia.noleanback.ui.RowsRecyclerView;
import vn.dordevia.noleanback.ui.VideoPlayerView;

public abstract class VideoPlayerFragment<M, V extends ControlsView<M>, P extends PlayerControlPresenter<M, V>>
        extends BaseMvpFragment<VideoPlayerView, M, V, P>
        implements ControlsView<M>, View.OnFocusChangeListener, View.OnClickListener,
        NavigationTrackingRelativeLayout.FocusSearchInterceptor,
        VideoPlayerView.VideoPlayerStateListener, OnItemClickListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Links each control button to the id of its view, so findButton can look the button up in the
     * current view tree instead of using the cached field.
     */
    public enum ControlButton {
        FAVORITE(Ids.button_favorite),
        SKIP_TO_PREVIOUS(Ids.button_skip_previous),
        PLAY_PAUSE(Ids.button_play_pause),
        SKIP_TO_NEXT(Ids.button_skip_next);

        private int buttonId;

        ControlButton(int buttonId) {
            this.buttonId = buttonId;
        }

        public int getButtonId() {
            return buttonId;
        }
    }

    /**
     * Set only by handleMediaError. The next onResume that finds no prepared player reads it in
     * restorePlayback and then resets it to NO_ERROR.
     */
    private ErrorState errorState = ErrorState.NO_ERROR;

    /**
     * The constants only label which branch of handleMediaError ran. They are not exception types,
     * and nothing here catches them.
     */
    private enum ErrorState {
        NO_ERROR,
        IllegalStateException,
        CodecException,
    }

    /**
     * True while the user is dragging the seek bar. Progress updates from the player are ignored
     * while it is set, and when the seek bar loses focus playback resumes only if it is set.
     */
    private boolean seeking;
    /**
     * Set when focus is lost only briefly, so that AUDIOFOCUS_GAIN restarts playback. It is
     * cleared on a permanent loss, so that a later gain does not resume.
     */
    private boolean resumeAfterFocusLoss;
    protected VideoItemBinder focusManager;
    private ImageView logoView;
    private ImageView backgroundView;
    protected LinearLayout actionRow;
    protected BaseIconFontView playPauseButton;

    protected BaseIconFontView pauseButton;
    private BaseIconFontView skipPreviousButton;
    private BaseIconFontView skipNextButton;
    private BaseIconFontView favoriteButton;
    private BaseIconFontView fastForwardButton;
    private ConstraintLayout progressLayout;
    protected ConstraintLayout controlsLayout;
    protected VideoItemBinder.VideoViewHolder leftFocusItem;
    protected VideoItemBinder.VideoViewHolder rightFocusItem;
    private ProgressBar loadingIndicator;
    private TextView titleText;
    private TextView subtitleText;
    private TextView descriptionText;
    private TextView currentTimeText;
    private TextView durationText;
    private TextView positionText;
    private RelativeLayout seekHandle;
    private SeekBar seekBar;
    private Handler handler;
    private Runnable hideControlsTask;
    private RowsRecyclerView rowsRecyclerView;
    private RelativeLayout infoLayout;
    protected ViewGroup topPanel;
    protected ViewGroup bottomPanel;
    private ViewGroup controlsGroup;
    /**
     * Distance in pixels that the info block slides up when rows or controls slide out. bindViews
     * sets it to the info offset minus the title inset.
     */
    private int titleOffset;
    /**
     * True after slideOutRows finishes and false after expandRows finishes. It is exposed through
     * isRowsCollapsed.
     */
    private boolean rowsCollapsed;
    private RowsAdapter rowsAdapter;
    /**
     * The view that focusLastOrDefault gives focus back to. It is set before each focus restore
     * and whenever any view with this listener gains focus.
     */
    private View lastFocusedView;
    private AudioManager audioManager;
    /**
     * Playback position in milliseconds, taken from the content view. restorePosition reloads the
     * player at this position.
     */
    protected int savedPosition = 0;
    /**
     * Read by onPause: while true the player is kept alive so that picture-in-picture keeps
     * playing. It is set in enterPip and onPictureInPictureModeChanged.
     */
    private boolean pipMode = false;

    /**
     * Click handler for the content view, so a click on the video toggles the controls.
     */
    private void onRetryClicked(View view) {
        toggleControls();
    }

    /**
     * Any pending auto-hide is cancelled first. A hide is scheduled again only when the controls
     * are being shown, so hidden controls stay hidden until the next toggle.
     */
    private void toggleControls() {
        cancelHide();
        if (isControlsGroupVisible()) {
            hideControls();
        } else {
            showControls();
            scheduleHide(5000);
        }
    }

    @Override
    public boolean isInPipMode() {
        // All three checks must pass before isInPictureInPictureMode is called. The SDK check
        // keeps that call off devices below API 24, where it does not exist.
        return getActivity() != null &&  DeviceUtils2.supportsPip(getActivity()) &&  Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                getActivity().isInPictureInPictureMode();
    }

    /**
     * Unlike isInPipMode, this asks whether the device could enter picture-in-picture, not whether
     * it is in it now.
     */
    protected boolean isPipSupported() {
        return getActivity() != null && DeviceUtils2.supportsPip(getActivity()) && DeviceUtils2.isPipApiAvailable() &&
                DeviceUtils2.hasFeature(getActivity(), "android.software.picture_in_picture");
    }

    @Override
    public void enterPip() {
        // pipMode is set before the activity call, so that the onPause caused by the switch keeps
        // the player alive. If the system refuses with IllegalStateException, the flag is cleared
        // again so that a normal pause still releases the player.
        try {
            if (getContext() != null) {
                PackageManager packageManager = getContext().getPackageManager();
                if (DeviceUtils2.supportsPip(getActivity()) && DeviceUtils2.isPipApiAvailable() &&
                        packageManager.hasSystemFeature("android.software.picture_in_picture")) {
                    pipMode = true;
                    PictureInPictureParams pictureInPictureParams = new PictureInPictureParams
                            .Builder().build();
                    if (getActivity() != null) {
                        getActivity().enterPictureInPictureMode(pictureInPictureParams);
                    }
                }
            }
        } catch (IllegalStateException e) {
            pipMode = false;
            e.printStackTrace();
        }
    }

    /**
     * Each added row triggers a full rebind of the rows list, not an item-level notification.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void addRowItem(RowsAdapter.Row item) {
        rowsAdapter.addRow(item);
        rowsAdapter.notifyDataSetChanged();
    }

    /**
     * Only a duration and a listener are configured. When the animation starts, the layouts of the
     * two focus items are swapped. When it ends, their visibility is animated towards the left
     * item, which then takes focus. The null checks in the end callback cover the view being torn
     * down during the 300 ms run.
     */
    protected void animateFocusToLeft() {
        ViewAnimationBuilder animatorSet = new ViewAnimationBuilder();
        animatorSet.duration(300L);
        animatorSet.listener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                focusManager.switchLayouts(leftFocusItem, rightFocusItem);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (focusManager != null) {
                    focusManager.animateVisibility(leftFocusItem, rightFocusItem, true);
                }
                if (leftFocusItem != null && leftFocusItem.itemView != null) {
                    leftFocusItem.itemView.requestFocus();
                }
            }
        });
        animatorSet.start();
    }

    /**
     * Attaches this fragment as the focus listener of each control button and of the seek bar, or
     * detaches it when on is false. expandRows turns the listeners back on after its animation.
     */
    protected void setFocusListeners(boolean on) {
        if (on) {
            favoriteButton.setOnFocusChangeListener(this);
            skipNextButton.setOnFocusChangeListener(this);
            playPauseButton.setOnFocusChangeListener(this);
            skipPreviousButton.setOnFocusChangeListener(this);
            fastForwardButton.setOnFocusChangeListener(this);
            pauseButton.setOnFocusChangeListener(this);
            seekBar.setOnFocusChangeListener(this);
        } else {
            favoriteButton.setOnFocusChangeListener(null);
            skipNextButton.setOnFocusChangeListener(null);
            playPauseButton.setOnFocusChangeListener(null);
            skipPreviousButton.setOnFocusChangeListener(null);
            fastForwardButton.setOnFocusChangeListener(null);
            pauseButton.setOnFocusChangeListener(null);
            seekBar.setOnFocusChangeListener(null);
        }
    }

    /**
     * Mirror of animateFocusToLeft: the end callback passes false to animateVisibility and moves
     * focus to the right item.
     */
    protected void animateFocusToRight() {
        ViewAnimationBuilder animatorSet = new ViewAnimationBuilder();
        animatorSet.duration(300L);
        animatorSet.listener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                focusManager.switchLayouts(leftFocusItem, rightFocusItem);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (focusManager != null) {
                    focusManager.animateVisibility(leftFocusItem, rightFocusItem, false);
                }
                if (rightFocusItem != null && rightFocusItem.itemView != null) {
                    rightFocusItem.itemView.requestFocus();
                }
            }
        });
        animatorSet.start();
    }

    /**
     * Hook for subclasses. Returning true stops onPlayerReady from asking the presenter to reset
     * the player.
     */
    protected boolean shouldInterceptInternal(ExoPlayer eventTime) {
        return false;
    }

    /**
     * Hook for subclasses. Returning true stops onPlaybackEnded from asking the presenter to start
     * playback.
     */
    protected boolean shouldInterceptError(ExoPlayer eventTime) {
        return false;
    }

    /**
     * Returns true when the back press was consumed. Checks run in order: an open action row goes
     * back to the rows and restarts the five-second hide; an ended player leaves the press to the
     * caller; controls shown while the main controls layout is hidden are faded out.
     */
    @Override
    public boolean handleBackPress() {
        if (isActionRowVisible()) {
            showRows();
            scheduleHide(5000);
            return true;
        }
        if (isPlayerBusy()) {
            return false;
        }
        if (!isControlsLayoutShown() && isControlsGroupVisible()) {
            hideControls();
            return true;
        }
        return false;
    }

    protected void resetSeekBar() {
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
    }

    @Override
    public void onPlayerFailed(ExoPlayer eventTime, Throwable error, String errorMessage) {
        // The loading indicator is shown first, so the screen shows progress while
        // handleMediaError reloads or releases the player.
        onBufferingChanged(true);
        handleMediaError(eventTime, error);
    }

    /**
     * In both branches the current position is saved before anything else. An error whose text
     * contains the hex code is marked CodecException and the player is released. Any other error
     * is marked IllegalStateException; it is reloaded at once at the saved position unless
     * PlatformCheck flags the device, and on flagged devices it is released instead. A released
     * player is rebuilt later by restorePlayback in onResume.
     */
    protected void handleMediaError(ExoPlayer eventTime, Throwable error) {
        Log.d("MEDIA_PLAYER", "onInterceptInternalMediaError = " + error.toString());
        if (error.toString().contains("0xffffffe0")) {
            errorState = ErrorState.CodecException;
            if (contentView != null) {
                savedPosition = contentView.getCurrentTime();
            }
        } else {
            Log.d("LIFE_CYCLE", "Try to reclaim Media Player. Might be will be start again!");
            errorState = ErrorState.IllegalStateException;
            if (contentView != null) {
                savedPosition = contentView.getCurrentTime();
            }
            if (!PlatformCheck.isKnownFaultyDevice() && !PlatformCheck.isRestrictedDevice()) {
                restorePosition();
                return;
            }
        }
        releasePlayer();
    }

    @Override
    public FrameRetriever createInfo(FrameRetriever previousInfo, String videoUrl) {
        // A new retriever is created only when none exists yet and a URL is given. In every other
        // case, including an existing previousInfo, this returns null rather than the previous
        // one.
        if (previousInfo == null && videoUrl != null) {
            FrameRetriever frameRetriever = new FrameRetriever();
            frameRetriever.load(getContext(), videoUrl);
            return frameRetriever;
        }
        return null;
    }

    /**
     * Stores the position again through the setter, then asks the content view to reload and seek
     * to it. This requires a non-null contentView.
     */
    protected void restorePosition() {
        setSavedPosition(savedPosition);
        contentView.reloadAndSeek(savedPosition);
    }

    @Override
    public void onBufferingChanged(boolean isLoading) {
        showLoading(isLoading);
    }

    @Override
    public void onFrameReady() {
        onBufferingChanged(false);
    }

    @Override
    public void setBackground(Bitmap background) {
        if (getContext() != null && backgroundView != null) {
            // The same placeholder drawable serves for the load in progress and for a failed load,
            // so a null or bad bitmap still leaves a background in place.
            RequestBuilder<Drawable> request =
                    Glide.with(getContext()).load(background)
                            .placeholder(DrawableIds.background_placeholder);
            request.error(DrawableIds.background_placeholder).into(backgroundView);
        }
    }

    @Override
    public void onProgressUpdate() {
        // Called on each progress tick. The time labels always refresh, while the seek bar itself
        // is left alone while the user drags it, because updateProgress checks seeking.
        updateTimeLabels();
        updateProgress(getCurrentTime(), getBufferedPosition(), getDuration());
    }

    @Override
    public void onSeekUpdate() {
        // The background image is cleared so the preview at the handle is not covered by a stale
        // frame.
        backgroundView.setImageBitmap(null);
        positionText.setText(formatCurrentProgress());

        P p = getPresenter();
        // The presenter turns progress out of max into a pixel offset across the seek bar's width.
        // For example, progress 30 000 of 120 000 on a 400 px bar would give 100 px if the mapping
        // is linear.
        int playheadTranslation = p.computeRelatedPosition(seekBar.getProgress(), seekBar.getMax(), seekBar.getWidth());
        seekHandle.setTranslationX(playheadTranslation);
        setPreviewVisible(true);
    }

    @Override
    public void onPlaybackEnded(ExoPlayer eventTime) {
        // A loading view still on screen when playback ends is swapped for the content before the
        // hook and the presenter run.
        if (loadingView.getVisibility() == View.VISIBLE) {
            showContent();
        }
        if (shouldInterceptError(eventTime)) {
            return;
        }
        getPresenter().startPlayback();
    }

    @Override
    public void onPlayerReady(ExoPlayer eventTime) {
        if (shouldInterceptInternal(eventTime)) {
            return;
        }
        getPresenter().resetPlayer();
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    private void setSeekThumb(boolean enabled) {
        if (getContext() != null) {
            // The focused thumb is used while the seek bar has focus. onFocusChange and
            // onViewCreated are the callers.
            int thumb = enabled ? DrawableIds.seek_thumb_focused : DrawableIds.seek_thumb;
            Drawable thumbDrawable = ContextCompat.getDrawable(getContext(), thumb);
            seekBar.setThumb(thumbDrawable);
        }
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        // The button is looked up by id each time, so this does nothing when the view is gone. A
        // playing state shows the pause icon and a stopped state shows the play icon.
        TextView playPauseButton = findButton(ControlButton.PLAY_PAUSE);
        if (playPauseButton != null) {
            int labelId = isPlaying ? StringIds.icon_pause : StringIds.icon_play;
            playPauseButton.setText(labelId);
        }
    }

    @Override
    public void refreshControls() {
        onPlayingChanged(isPlaying());
    }

    @Override
    public boolean isActionRowVisible() {
        return actionRow.getVisibility() == View.VISIBLE;
    }

    protected RowsAdapter.Row getRowItem(int position) {
        // Returns null only when the adapter has no sections. Otherwise position must be a valid
        // index into the row list, or the list lookup throws.
        return rowsAdapter.getSectionCount() > 0 ? rowsAdapter.getRows().get(position) : null;
    }

    public void setSubtitle(String subTitle) {
        if (subTitle != null && subtitleText != null) {
            subtitleText.setText(subTitle);
        }
    }

    /**
     * Called when any focus state changes on the attached view.
     *
     * @param view the changed view
     * @param focused the view's new focus state
     */
    @Override
    public void onFocusChange(View view, boolean focused) {
        // Any view using this listener that gains focus becomes the target of the next
        // focusLastOrDefault.
        if (focused) {
            setLastFocused(view);
        }
        int id = view.getId();
        // When the seek bar loses focus, a drag in progress is committed by resuming playback, the
        // bar snaps back to the real playhead, the preview handle hides and auto-hide restarts.
        // The seek bar returns early, so the presenter's setControlVisibility sees only the other
        // views.
        if (id == Ids.seek_bar) {
            if (!focused) {
                if (seeking) {
                    startPlayback();
                }
                seeking = false;
                seekBar.setProgress(getCurrentTime());
                setPreviewVisible(false);
                scheduleHide(5000);
            }
            setSeekThumb(focused);
            return;
        } else if (id == Ids.focus_left) {
            focusManager.animateVisibility(leftFocusItem, rightFocusItem, true);
        } else if (id == Ids.focus_right) {
            focusManager.animateVisibility(leftFocusItem, rightFocusItem, false);
        }
        getPresenter().setControlVisibility(view, focused);
    }

    /**
     * Called when a view has been clicked.
     *
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {
        // Action items return before performKeyAction, so the presenter sees only showControls
        // for them. Every other id, including the pause button, still reaches performKeyAction.
        int id = view.getId();
        // Pausing makes the seek bar unfocusable. showRows is what makes it focusable again.
        if (id == Ids.button_pause) {
            setSeekFocusable(false);
        } else if (id == Ids.action_item) {
            // The presenter gets an index counted from the end of the action row and offset by
            // two. With five children, the child at index 1 gives 5 − 1 − 2 = 2.
            savedPosition = getCurrentTime();
            if (actionRow.getChildCount() > 0) {
                getPresenter().showControls(actionRow.getChildCount() - actionRow.indexOfChild(view) - 2);
            }
            return;
        } else if (id == Ids.seek_handle || id == Ids.seek_bar) {
            if (isPrepared()) {
                seekTo(seekBar.getProgress());
                startPlayback();
                setLastFocused(playPauseButton);
                focusLastOrDefault();
            }
        }
        getPresenter().performKeyAction(view.getId());
    }

    /**
     * Both the D-pad focus flag and the touch-mode focus flag are changed together.
     */
    protected void setSeekFocusable(boolean focusable) {
        seekBar.setFocusable(focusable);
        seekBar.setFocusableInTouchMode(focusable);
    }

    protected void setSavedPosition(int position) {
        savedPosition = position;
    }

    @Override
    public boolean isPrepared() {
        return contentView != null && contentView.hasPlayer();
    }

    @Override
    public int getCurrentTime() {
        return contentView != null ? contentView.getCurrentTime() : 0;
    }

    @Override
    public int getDuration() {
        return contentView != null ? contentView.getDuration() : 0;
    }

    public long getBufferedPosition() {
        return contentView != null ? contentView.getBufferProgress() : 0L;
    }

    /**
     * Nothing changes while the user is dragging. The max is reset on each tick, so a duration
     * that becomes known late still scales the bar correctly. The buffered value is cast to int
     * for the secondary progress. The key increment of 15 000 moves one D-pad step 15 s when
     * progress is in milliseconds.
     */
    public void updateProgress(int positionMs, long bufferedPositionUs, int durationMs) {
        if (!seeking) {
            seekBar.setSecondaryProgress((int) bufferedPositionUs);
            seekBar.setMax(durationMs);
            seekBar.setProgress(positionMs);
            seekBar.setKeyProgressIncrement(15_000);
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position) {

    }

    /**
     * The presenter decides whether the item at this position starts automatically.
     */
    public boolean canPlayItem(int position) {
        return getPresenter().tryAutoPlay(position);
    }

    @Override
    public void setControlsVisible(boolean visible) {
        // Auto-hide restarts whichever way visibility goes. The progress layout and the rows use
        // GONE, so they give up their layout space when hidden.
        scheduleHide(5000);
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        setInfoVisible(visible);
        rowsRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showMainControls() {
        // Swaps the progress area for the main controls layout, moves focus to the right focus
        // item, then animates focus and collapses the rows. rightFocusItem must already exist,
        // which initFocusItems ensures.
        progressLayout.setVisibility(View.GONE);
        controlsLayout.setVisibility(View.VISIBLE);
        rightFocusItem.itemView.requestFocus();
        animateFocusToRight();
        collapseRows();
    }

    @Override
    public void showActionRow() {
        // The last child of the action row takes focus. The rows are made INVISIBLE rather than
        // GONE, so they keep their layout space until showRows brings them back.
        actionRow.setVisibility(View.VISIBLE);
        if (actionRow.getChildCount() > 0) {
            actionRow.getChildAt(actionRow.getChildCount() - 1).requestFocus();
        }
        setInfoVisible(false);
        rowsRecyclerView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setPreviewVisible(boolean visible) {
        if (seekHandle != null) {
            seekHandle.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showRows() {
        // Focus ends on the pause button, and the seek bar is focusable again when this returns.
        setSeekFocusable(false);
        actionRow.setVisibility(View.GONE);
        setInfoVisible(true);
        rowsRecyclerView.setVisibility(View.VISIBLE);
        setSeekFocusable(true);
        setLastFocused(pauseButton);
        focusLastOrDefault();
    }

    @Override
    public boolean isControlsGroupVisible() {
        return controlsGroup.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isPlaying() {
        return contentView != null && contentView.isPlaying();
    }

    /**
     * Reports the content view's ended state. Back handling, resume, picture-in-picture and panel
     * toggling all treat an ended player through this check.
     */
    public boolean isPlayerBusy() {
        return contentView != null && contentView.isEnded();
    }

    public void releasePlayer() {
        // Mosby drops contentView in onDestroyView, before onDestroy calls this.
        if (contentView != null) contentView.release();
    }

    protected boolean abandonAudioFocus() {
        // Returns false when no audio manager was ever obtained, that is, when requestAudioFocus
        // never ran with a context.
        return audioManager != null && AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    private boolean requestAudioFocus() {
        // The assignment inside the condition caches the AudioManager as a side effect.
        // abandonAudioFocus depends on that cached instance.
        return getContext() != null && ((audioManager = (AudioManager) getContext()
                .getSystemService(Context.AUDIO_SERVICE)) != null &&
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    /**
     * Pauses, gives up audio focus and shows the play icon. Unlike the transient-loss path, the
     * resume flag is not touched.
     */
    @Override
    public void pausePlayback() {
        if (contentView != null) {
            contentView.pause();
            abandonAudioFocus();
            updatePlayPauseLabel(true);
        }
    }

    @Override
    public void cancelHide() {
        // Also a no-op before onViewCreated and after onDestroy, when the handler is null.
        if (handler != null) {
            handler.removeCallbacks(hideControlsTask);
        }
    }

    public void hideControls() {
        // Skipped while the main controls layout is showing. The group fades to transparent and
        // becomes GONE only when the fade ends, together with the info block and the logo. The
        // rows are expanded right away, without waiting for the fade.
        if (!isControlsLayoutShown()) {
            ViewAnimationBuilder.animate(controlsGroup)
                    .alpha(0f)
                    .duration(300L)
                    .listener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (controlsGroup != null) {
                                controlsGroup.setVisibility(View.GONE);
                            }
                            setInfoVisible(false);
                            if (infoLayout != null) {
                                infoLayout.setVisibility(View.GONE);
                            }
                            if (logoView != null) {
                                logoView.setVisibility(View.GONE);
                            }
                        }
                    })
                    .start();
            expandRows();
        }
    }

    @Override
    public void showControls() {
        // Skipped while the main controls layout is showing. Focus is placed when the fade starts:
        // on the rows list if the progress layout is GONE, otherwise on play/pause. The group and
        // its neighbours are marked VISIBLE only when the fade ends.
        if (!isControlsLayoutShown()) {
            ViewAnimationBuilder.animate(controlsGroup)
                    .alpha(1f)
                    .duration(300L)
                    .listener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (isRowsHidden()) {
                                rowsRecyclerView.requestFocus();
                            } else {
                                setLastFocused(playPauseButton);
                                focusLastOrDefault();
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (controlsGroup != null) {
                                controlsGroup.setVisibility(View.VISIBLE);
                            }
                            setInfoVisible(true);
                            if (rowsRecyclerView != null) {
                                rowsRecyclerView.setVisibility(View.VISIBLE);
                            }
                            if (logoView != null) {
                                logoView.setVisibility(View.VISIBLE);
                            }
                        }
                    })
                    .start();
        }
    }

    /**
     * The progress layout is GONE after slideOutRows or showMainControls, and those are the states
     * this check reports.
     */
    private boolean isRowsHidden() {
        return progressLayout.getVisibility() == View.GONE;
    }

    @Override
    public void scheduleHide(int timeout) {
        if (handler != null) {
            handler.removeCallbacks(hideControlsTask);
            handler.postDelayed(hideControlsTask, timeout);
        }
    }

    @Override
    public void onReplay() {
        // Clears the presenter's selection, restores the rows layout, puts focus on play/pause and
        // restarts from position 0 with a fresh auto-hide.
        getPresenter().clearSelection();
        controlsLayout.setVisibility(View.GONE);
        expandRows();
        playPauseButton.requestFocus();
        scheduleHide(5000);
        seekTo(0);
        startPlayback();
    }

    @Override
    public void seekTo(int positionMs) {
        // Requires a non-null contentView, so callers are expected to check isPrepared first, as
        // onClick does.
        contentView.seek(positionMs);
    }

    @Override
    public void onDestroy() {
        // The handler and its task are dropped so that a hide posted late cannot run against a
        // destroyed fragment. The noisy-audio receiver registered in onViewCreated is unregistered
        // here.
        P p = getPresenter();
        p.releaseResources();
        if (handler != null) {
            handler.removeCallbacks(hideControlsTask);
            hideControlsTask = null;
            handler = null;
        }
        unregisterNoisyReceiver();
        releasePlayer();
        System.gc();
        super.onDestroy();
    }

    @Override
    public void startPlayback() {

        Log.d("LIFE_CYCLE", "startPlayback() ");

        if (contentView != null) {
            // Playback starts before audio focus is requested, so the result of the request does
            // not stop playback. The play/pause label changes only when the device reports a
            // network connection.
            contentView.play();
            contentView.onPlaybackStateChanged(3);
            requestAudioFocus();
            if (getContext() != null && AppUtils.isNetworkConnected(getContext())) {
                updatePlayPauseLabel(false);
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus-change codes other than the three handled here, such as ducking, are ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (resumeAfterFocusLoss) {
                    resumeAfterFocusLoss = false;
                    if (isPrepared()) {
                        startPlayback();
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // A brief loss pauses without giving up focus and remembers to resume on the next
                // gain.
                if (isPlaying()) {
                    resumeAfterFocusLoss = true;
                    contentView.pause();
                    updatePlayPauseLabel(true);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // A permanent loss goes through pausePlayback, which also gives up audio focus.
                if (isPlaying()) {
                    resumeAfterFocusLoss = false;
                    pausePlayback();
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return Layouts.fragment_video_player;
    }

    @Override
    protected boolean shouldAnimateError() {
        return false;
    }

    private void bindViews(View view) {
        // The root layout sends focus searches to this fragment as its FocusSearchInterceptor.
        NavigationTrackingRelativeLayout navigationTrackingLayout = view.findViewById(Ids.navigation_root);
        navigationTrackingLayout.setFocusSearchInterceptor(this);

        logoView = view.findViewById(Ids.logo);
        backgroundView = view.findViewById(Ids.background_image);
        controlsGroup = view.findViewById(Ids.controls_group);
        progressLayout = view.findViewById(Ids.progress_layout);
        actionRow = view.findViewById(Ids.action_row);
        titleText = view.findViewById(Ids.title);
        subtitleText = view.findViewById(Ids.subtitle);
        descriptionText = view.findViewById(Ids.description);
        seekBar = view.findViewById(Ids.seek_bar);
        currentTimeText = view.findViewById(Ids.current_time);
        durationText = view.findViewById(Ids.duration);
        positionText = view.findViewById(Ids.seek_position);
        favoriteButton = view.findViewById(Ids.button_favorite);
        skipPreviousButton = view.findViewById(Ids.button_skip_previous);
        playPauseButton = view.findViewById(Ids.button_play_pause);
        skipNextButton = view.findViewById(Ids.button_skip_next);
        fastForwardButton = view.findViewById(Ids.button_fast_forward);
        pauseButton = view.findViewById(Ids.button_pause);
        topPanel = view.findViewById(Ids.top_panel);
        bottomPanel = view.findViewById(Ids.bottom_panel);
        loadingIndicator = view.findViewById(Ids.loading_indicator);
        // Both calls use the control buttons and layouts bound just above, so they must stay after
        // those lookups.
        applyIconTypeface();
        initFocusItems(view);
        infoLayout = view.findViewById(Ids.info_layout);
        rowsRecyclerView = view.findViewById(Ids.rows);

        // The info block gets a negative bottom margin equal to the info offset, which pushes it
        // down by that many pixels. Slides then move it up by titleOffset, which is smaller by the
        // title inset. For example, an offset of 120 px and an inset of 20 px give titleOffset =
        // 100.
        final int infoOffset = getResources().getDimensionPixelSize(Dimens.info_offset);
        titleOffset = (int) (infoOffset - getResources().getDimension(Dimens.title_inset));

        RelativeLayout.LayoutParams descriptionLayoutParams = (RelativeLayout.LayoutParams) infoLayout.getLayoutParams();
        descriptionLayoutParams.bottomMargin = -infoOffset;

        // Horizontal padding comes from a dimension resource, read each time the adapter asks for
        // it.
        rowsAdapter  = new RowsAdapter() {
            @Override
            public int getHorizontalPadding() {
                return (int) getResources().getDimension(Dimens.row_horizontal_padding);
            }
        };

        rowsRecyclerView.setAdapter(rowsAdapter);
        rowsRecyclerView.setPadding(0, 0, 0, (int) getResources().getDimensionPixelSize(Dimens.rows_bottom_padding));
        // Bound last. setClickListeners, which runs after bindViews, attaches a click listener to
        // it.
        seekHandle = view.findViewById(Ids.seek_handle);
    }

    protected void setFavoriteVisible(boolean visible) {
        favoriteButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    protected void setPlayPauseVisible(boolean visible) {
        // The pause button shows and hides together with play/pause, as do skip-next and the time
        // row. INVISIBLE keeps their layout space, so the other buttons do not move.
        playPauseButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        pauseButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        setSkipNextVisible(visible);
        setTimeVisible(visible);
    }

    protected void setSkipPreviousVisible(boolean visible) {
        skipPreviousButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    protected void setSkipNextVisible(boolean visible) {
        skipNextButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    protected void setTimeVisible(boolean visible) {
        currentTimeText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        durationText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        seekBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Fast-forward appears only in the video flow. The D-pad chain is rewired so that skip-next →
     * fast-forward → pause when it is shown, and skip-next → pause directly when it is gone.
     */
    protected void setSkipNavigation(boolean isVideoFlow) {
        fastForwardButton.setVisibility(isVideoFlow ? View.VISIBLE : View.GONE);

        if (isVideoFlow) {
            skipNextButton.setNextFocusRightId(Ids.button_fast_forward);
        } else {
            skipNextButton.setNextFocusRightId(Ids.button_pause);
        }
        pauseButton.setNextFocusLeftId(isVideoFlow ? Ids.button_fast_forward : Ids.button_skip_next);
    }

    public void setDescription(String description) {
        descriptionText.setText(description);
    }

    private void setInfoVisible(boolean visible) {
        infoLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setLastFocused(View view) {
        lastFocusedView = view;
    }

    protected RowRecyclerView getCurrentRow() {
        // The current row is the row holder at adapter position 1, not position 0.
        return getRowRecyclerView(1);
    }

    protected RowsRecyclerView getRowsRecyclerView() {
        return rowsRecyclerView;
    }

    /**
     * Formats the seek bar's progress rather than the player position, so it follows the drag
     * preview.
     */
    private String formatCurrentProgress() {
        PeriodFormatter formatter = createTimeFormatter();
        return formatter.print(new Period(seekBar.getProgress()));
    }

    protected String formatDuration() {
        PeriodFormatter formatter = createTimeFormatter();
        return formatter.print(new Period(getDuration()));
    }

    protected String formatCurrentPosition() {
        PeriodFormatter formatter = createTimeFormatter();
        return formatter.print(new Period(getCurrentTime()));
    }

    private PeriodFormatter createTimeFormatter() {
        // Hours are printed only when non-zero, and minutes and seconds are padded to two digits.
        // 125 000 ms gives 02:05, and 3 725 000 ms gives 1:02:05. The separator after hours prints
        // only when hours print, so there is no leading colon.
        return new PeriodFormatterBuilder()
                .appendHours()
                .printZeroNever()
                .appendSeparator(":")
                .minimumPrintedDigits(2)
                .printZeroAlways()
                .appendMinutes()
                .appendSeparatorIfFieldsAfter(":")
                .printZeroAlways()
                .minimumPrintedDigits(2)
                .appendSeconds()
                .toFormatter();
    }

    private void updateTimeLabels() {
        currentTimeText.setText(formatCurrentPosition());
        durationText.setText(formatDuration());
    }

    /**
     * Slides the info block up by titleOffset and fades the progress area out, scrolling the rows
     * to the top when the animation starts. When it ends, the collapsed flag is set, the progress
     * area becomes GONE and the current row takes focus. The rows list is returned at once, before
     * the animation finishes.
     */
    public RowsRecyclerView slideOutRows() {
        ViewAnimationBuilder animator = new ViewAnimationBuilder();
        animator.target(infoLayout).translationY(-titleOffset);
        animator.target(progressLayout).alpha(0f);
        animator.duration(300L);
        animator.listener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                rowsRecyclerView.scrollToPosition(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rowsCollapsed = true;
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.GONE);
                }
                requestRowFocus();
            }
        });
        animator.start();
        return rowsRecyclerView;
    }

    /**
     * Same slide as slideOutRows, but it fades the main controls layout instead and leaves
     * rowsCollapsed unchanged.
     */
    protected void slideOutControls() {
        ViewAnimationBuilder animator = new ViewAnimationBuilder();
        animator.target(infoLayout).translationY(-titleOffset);
        animator.target(controlsLayout).alpha(0f);
        animator.duration(300L);
        animator.listener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                rowsRecyclerView.scrollToPosition(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (controlsLayout != null) {
                    controlsLayout.setVisibility(View.GONE);
                }
                requestRowFocus();
            }
        });
        animator.start();
    }

    /**
     * No focus moves when the row at position 1 is not laid out yet.
     */
    private void requestRowFocus() {
        if (getCurrentRow() != null) {
            getCurrentRow().requestFocus();
        }
    }

    public void expandRows() {
        // Does nothing without an activity, because it reads resources. When the animation starts,
        // the rows scroll to the top and the column count is reset. When it ends, the collapsed
        // flag is cleared, the progress area is shown, focus listeners are re-attached and
        // play/pause gets focus.
        if (getActivity() != null) {
            ViewAnimationBuilder animator = new ViewAnimationBuilder();
            animator.target(infoLayout).translationY(getResources().getDimension(Dimens.info_expanded_translation));
            animator.target(progressLayout).alpha(1f);
            animator.duration(300L);
            animator.listener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    rowsRecyclerView.scrollToPosition(0);
                    RowsAdapter adapter = (RowsAdapter) rowsRecyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setColumnCount(Integers.row_column_count);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    rowsCollapsed = false;
                    if (progressLayout != null) {
                        progressLayout.setVisibility(View.VISIBLE);
                    }
                    setFocusListeners(true);
                    if (playPauseButton != null) {
                        setLastFocused(playPauseButton);
                        focusLastOrDefault();
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * Focus is requested only for a remembered view. When none is set, play/pause is returned but
     * not focused, so callers set the last view first.
     */
    public View focusLastOrDefault() {
        boolean hasLast = lastFocusedView != null;
        if (hasLast) {
            lastFocusedView.requestFocus();
        }
        return hasLast ? lastFocusedView : playPauseButton;
    }

    protected void collapseRows() {
        // The info block moves up by a dimension resource, and the rows lose focus when the
        // animation starts. The fade-in of the controls layout is configured after a 150 ms start
        // delay, and the layout is marked VISIBLE in the end callback.
        ViewAnimationBuilder transition = new ViewAnimationBuilder();
        transition.target(infoLayout).translationY(-getResources().getDimension(Dimens.info_collapsed_translation));
        transition.listener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                rowsRecyclerView.scrollToPosition(0);
                rowsRecyclerView.clearFocus();
            }
        });
        transition.startDelay(150L).target(controlsLayout).alpha(1f);
        transition.duration(300L);
        transition.listener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (controlsLayout != null) {
                    controlsLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        transition.start();
    }

    public void setupSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic changes report fromUser as false and so clear the flag. Only a
                // change made with the D-pad or by touch enters the drag preview path.
                seeking = fromUser;
                onSeekProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // A click on the seek bar goes through onClick, which commits the previewed position.
        seekBar.setOnClickListener(this);
    }

    public boolean isRowsCollapsed() {
        return rowsCollapsed;
    }

    private void registerNoisyReceiver() {
        // ACTION_AUDIO_BECOMING_NOISY is broadcast when audio output is about to switch back to
        // the speaker, and the receiver below pauses playback when it arrives.
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        if (getContext() != null)
        getContext().registerReceiver(noisyReceiver, filter);
    }

    /**
     * Paired with the registration in onViewCreated. It runs from onDestroy while the context is
     * still attached.
     */
    private void unregisterNoisyReceiver() {
        if (getContext() != null)
        getContext().unregisterReceiver(noisyReceiver);
    }

    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pausePlayback();
        }
    };

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        // Entering picture-in-picture resumes a prepared, unfinished, paused player and hides the
        // controls group. Leaving it only clears the flag.
        pipMode = isInPictureInPictureMode;
        if (isInPictureInPictureMode) {
            if (isPrepared() && !isPlayerBusy() && !isPlaying()) {
                startPlayback();
            }
            controlsGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: views must be bound before listeners are set, and the handler and hide
        // task are created only after that, so scheduleHide calls made earlier are no-ops.
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setClickListeners();
        setupSeekBar();
        setFocusListeners(true);
        contentView.setVideoPlayerStateListener(this);
        // Tapping the video area toggles the controls through onRetryClicked.
        contentView.setOnClickListener(this::onRetryClicked);

        handler = new Handler();
        hideControlsTask = this::hideControls;
        registerNoisyReceiver();
        setSeekThumb(false);
        setLastFocused(playPauseButton);
        focusLastOrDefault();
        resetSeekBar();
    }

    private void setClickListeners() {
        playPauseButton.setOnClickListener(this);
        skipPreviousButton.setOnClickListener(this);
        skipNextButton.setOnClickListener(this);
        fastForwardButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        seekHandle.setOnClickListener(this);
    }

    protected boolean isPlayButtonShown() {
        return playPauseButton.isShown();
    }

    protected RowRecyclerView getRowRecyclerView(int row) {
        RowsRecyclerView recyclerView = getRowsRecyclerView();
        // Returns null when the view holder at that position is not laid out or has no inner list.
        // A holder of another type at that position would fail the cast.
        RowsAdapter.RowHolder rowHolder = (RowsAdapter.RowHolder)recyclerView.findViewHolderForAdapterPosition(row);
        if (rowHolder != null && rowHolder.rowList != null) {
            return rowHolder.rowList;
        }
        return null;
    }

    private void updatePlayPauseLabel(boolean isPlay) {
        // The icon changes only with a network connection. isPlay true shows the play icon,
        // meaning playback is now paused.
        if (getContext() != null && AppUtils.isNetworkConnected(getContext())) {
            playPauseButton.setText(getString(isPlay ?
                    StringIds.icon_play : StringIds.icon_pause));
        }
    }

    public void setRowLoadMoreListener(ChildLoadMoreListener rowLoadMoreListener) {
        getRowsRecyclerView().setOnChildRowLoadMoreListener(rowLoadMoreListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        restorePlayback();
    }

    private void restorePlayback() {
        // A paused, prepared, unfinished player just resumes. With no player, which is the case
        // after onPause or onStop released it, the player is reloaded at savedPosition. After an
        // IllegalStateException-marked error it is released first, and the error mark is cleared
        // afterwards.
        if (isPrepared() && !isPlayerBusy() && !isPlaying()) {
            scheduleHide(5000);
            startPlayback();
        } else if (!isPrepared()) {
            switch (errorState) {
                case CodecException:
                    Log.d("LIFE_CYCLE", "CodecException ");
                    break;
                case IllegalStateException:
                    Log.d("LIFE_CYCLE", "IllegalStateException : Try to resume video after dispose");
                    releasePlayer();
                    break;
                case NO_ERROR:
                    break;
                default:
                    break;

            }
            restorePosition();
            errorState = ErrorState.NO_ERROR;
        }
    }

    @Override
    public void onPause() {
        // Outside picture-in-picture, the position is saved and the player released, so onResume
        // rebuilds it at that position.
        if (!pipMode && contentView != null && contentView.hasPlayer()) {
            savedPosition = getCurrentTime();
            releasePlayer();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        // Releases the player even in picture-in-picture, because the screen is no longer visible
        // once stopped.
        releasePlayer();
        System.gc();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The logo and background references are cleared so that later callbacks find null.
        // setBackground and the fade listeners check for that.
        logoView = null;
        backgroundView = null;
        super.onDestroyView();
    }

    private void togglePanel() {
        // An ended player collapses the rows to bring up the controls layout. Otherwise the rows
        // expand.
        if (isPlayerBusy()) {
            collapseRows();
        } else {
            expandRows();
        }
    }

    @Override
    public void onToggleRequested() {
        togglePanel();
    }

    @Override
    public void onTopPanelVisibility(int visibility) {
        // Any value other than VISIBLE, such as INVISIBLE or GONE, hides the panel.
        if (visibility == View.VISIBLE) {
            showTopPanel();
        } else {
            hideTopPanel();
        }
    }

    @Override
    public void onBottomPanelVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            showBottomPanel();
        } else {
            hideBottomPanel();
        }
    }

    private BaseIconFontView findButton(ControlButton playPause) {
        return getView() != null ? getView().findViewById(playPause.getButtonId()) : null;
    }

    private void showBottomPanel() {
        // The panel starts transparent and 20 px lower, then slides up while fading in. Resetting
        // both first means a panel that is already visible replays the entrance.
        bottomPanel.setAlpha(0f);
        bottomPanel.setTranslationY(20f);
        ViewAnimationBuilder.animate(bottomPanel).alpha(1f).translationY(0f).duration(300L).
                listener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        bottomPanel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (bottomPanel != null) {
                            bottomPanel.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .start();
    }

    private void hideBottomPanel() {
        // The panel stays VISIBLE while it fades and drops by 20 px, and becomes GONE only at the
        // end so that it stops taking focus and layout space.
        ViewAnimationBuilder.animate(bottomPanel)
                .alpha(0f).translationY(20f).duration(300L)
                .listener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                bottomPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (bottomPanel != null) {
                    bottomPanel.setVisibility(View.GONE);
                }
            }
        })
                .start();
    }

    private void showTopPanel() {
        // Same entrance as showBottomPanel, applied to the top panel.
        topPanel.setAlpha(0f);
        topPanel.setTranslationY(20f);

        ViewAnimationBuilder.animate(topPanel)
                .alpha(1f)
                .translationY(0f)
                .duration(300L)
                .listener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        topPanel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (topPanel != null) {
                            topPanel.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .start();
    }

    private void hideTopPanel() {
        // Same exit as hideBottomPanel, applied to the top panel.
        ViewAnimationBuilder.animate(topPanel).alpha(0f).translationY(20f).duration(300L).listener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        topPanel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (topPanel != null) {
                            topPanel.setVisibility(View.GONE);
                        }
                    }
                }
        ).start();
    }

    @Override
    public void showLoading(boolean visible) {
        // After the base implementation runs, the loading view and indicator are set directly from
        // the flag, and the content view is kept visible underneath so the last frame stays on
        // screen while loading.
        super.showLoading(visible);
        animateLoadingViewIn();

        Log.d("LIFE_CYCLE", "showLoading() : " + visible);
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        loadingIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
        contentView.setVisibility(View.VISIBLE);
        showContent();
    }

    private void initFocusItems(View view) {
        controlsLayout = view.findViewById(Ids.controls_layout);
        // The focus manager and the two focus holders are created once per view, and their views
        // report focus to onFocusChange for the visibility animation.
        focusManager = new VideoItemBinder(getContext());
        leftFocusItem = new VideoItemBinder.VideoViewHolder(view.findViewById(Ids.focus_left));
        rightFocusItem = new VideoItemBinder.VideoViewHolder(view.findViewById(Ids.focus_right));
        view.findViewById(Ids.focus_left).setOnFocusChangeListener(this);
        view.findViewById(Ids.focus_right).setOnFocusChangeListener(this);
    }

    private void applyIconTypeface() {
        if (getContext() != null) {
            // The same icon typeface goes to each icon button so that their text renders as
            // glyphs. It is skipped without a context.
            favoriteButton.setTypeface(FontProvider.getTypeface(getContext()));
            skipPreviousButton.setTypeface(FontProvider.getTypeface(getContext()));
            playPauseButton.setTypeface(FontProvider.getTypeface(getContext()));
            skipNextButton.setTypeface(FontProvider.getTypeface(getContext()));
            fastForwardButton.setTypeface(FontProvider.getTypeface(getContext()));
            pauseButton.setTypeface(FontProvider.getTypeface(getContext()));
        }
    }

    private void onSeekProgress(int progress) {
        // Runs only for user drags: playback pauses, the seek bar keeps focus, auto-hide stops,
        // and the presenter loads a thumbnail for the previewed position.
        if (seeking) {
            if (isPlaying()) {
                pausePlayback();
            }
            seekBar.requestFocus();
            cancelHide();
            getPresenter().loadThumbnailAt(progress);
        }
    }

    /**
     * Most fade and back-press decisions use this check: while the main controls layout is
     * visible, showControls and hideControls do nothing.
     */
    public boolean isControlsLayoutShown() {
        return controlsLayout.getVisibility() == View.VISIBLE;
    }
}

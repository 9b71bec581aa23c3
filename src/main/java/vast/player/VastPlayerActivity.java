/*
 * Plays one VAST video ad full screen and reports its progress through URLs. onCreate binds the
 * views and reads a Vast ad from the "extra_ad" Gson extra. The ad's link is fetched through the
 * subclass's createVastRequest, and playVideo hands the chosen media URL to the VideoPlayerView.
 * Player callbacks then drive the flow: ready starts playback and fires impression and start, and
 * progress updates move the seek bar, quartile tracking and the skip countdown. End, failure, skip
 * or pause finish the activity, and subclasses decide how tracking and log URLs are sent, each
 * event guarded by its own sent flag.
 */
package vast.player;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.browse.BaseActivity;
import app.browse.DeviceUtils2;
import app.browse.DrawableIds;
import app.browse.Ids;
import app.browse.Layouts;
import app.browse.StringIds;
import app.util.FontProvider;

import background.app.android.base.BaseIconFontView;

import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Flowable;

import io.reactivex.rxjava3.disposables.Disposable;

import com.google.android.exoplayer2.ExoPlayer;

import java.util.HashSet;
import java.util.Set;

import vn.dordevia.noleanback.ad.model.Vast;
import vn.dordevia.noleanback.ad.model.VastData;
import vn.dordevia.noleanback.ui.VideoPlayerView;

import io.reactivex.rxjava3.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public abstract class VastPlayerActivity extends BaseActivity implements View.OnClickListener,
            View.OnFocusChangeListener, VideoPlayerView.VideoPlayerStateListener {

    /**
     * Events reported through trackEvent; quartiles go through trackProgress and impressions
     * through sendImpression.
     */
    private enum Event {
        COMPLETE,
        ERROR,
        SKIP,
        START
    }

    private LinearLayout skipButton;
    private TextView currentTimeView;
    private TextView durationView;
    private TextView skipCountdownView;
    private View loadingView;
    private SeekBar seekBar;

    private VideoPlayerView playerView;
    /**
     * Ad descriptor from the intent, holding the VAST link and the start, midpoint, skip and error
     * log URLs passed to fireLog.
     */
    private Vast vastAd;
    /**
     * Parsed VAST result whose URL lists are passed to fireTracking; set only once a playable
     * media URL exists.
     */
    private VastData vastData;

    /**
     * Set only when onPause finishes the activity, telling onDestroy not to post AdDismissEvent.
     */
    private boolean paused;
    private boolean startSent, firstQuartileSent, midpointSent, thirdQuartileSent, completeSent,
            skipSent, impressionSent, errorSent;

    // Distinct playback seconds seen so far, used for the skip countdown
    private final Set<Integer> tickedSeconds = new HashSet<>();

    /**
     * Disabling also removes focusability, so a remote cannot reach the skip button until
     * showSkipButton enables it again.
     */
    private void setSkipEnabled(boolean isEnabled) {
        if (skipButton != null) {
            skipButton.setEnabled(isEnabled);
            skipButton.setFocusable(isEnabled);
            skipButton.setFocusableInTouchMode(isEnabled);
        }
    }

    /**
     * The subscription is handed to addSubscription, and onDestroy's clearSubscriptions call ends
     * it if the activity closes first.
     */
    private void fetchLinkedAd() {
        if (vastAd != null && vastAd.link != null) {
            Disposable t = fetchVast(vastAd.link);
            addSubscription(t);
        } else {
            finish();
        }
    }

    /**
     * Controls stay hidden until onFrameReady shows them; without an ad carrying a non-empty link
     * the activity finishes at once.
     */
    private void loadAdFromIntent() {
        // setSeekThumb and setControlsVisible read the views, so this must run after bindViews.
        setSeekThumb();
        setControlsVisible(false);
        final Intent intent = getIntent();
        if (intent != null && intent.getStringExtra("extra_ad") != null) {
            vastAd = new Gson().fromJson(intent.getStringExtra("extra_ad"), Vast.class);
        }
        if (vastAd != null && vastAd.link != null && !vastAd.link.equals("")) {
            fetchLinkedAd();
        } else {
            finish();
        }
    }

    private void bindListeners() {
        if (playerView != null) {
            playerView.setVideoPlayerStateListener(this);
        }
        if (skipButton != null) {
            skipButton.setOnClickListener(this);
            skipButton.setOnFocusChangeListener(this);
        }
    }

    private void bindViews() {
        loadingView = findViewById(Ids.loading_view);
        skipButton = (LinearLayout) findViewById(Ids.skip_btn);
        // skipIconView is used without a null check below, so the layout must contain
        // skip_icon_view.
        final TextView skipIconView = (BaseIconFontView) findViewById(Ids.skip_icon_view);
        currentTimeView = (TextView) findViewById(Ids.current_time_view);
        durationView = (TextView) findViewById(Ids.duration_view);
        skipCountdownView = (TextView) findViewById(Ids.skip_countdown_view);
        seekBar = (SeekBar) findViewById(Ids.seek_bar);

        playerView = (VideoPlayerView) findViewById(Ids.video_player_view);

        skipIconView.setTypeface(FontProvider.getTypeface(this));
    }

    /**
     * The request runs on the background scheduler and the result is delivered on the main
     * scheduler, so playVideo can touch views. A failed request goes to playVideo without data,
     * which tracks the error and finishes.
     */
    private Disposable fetchVast(String vastLink) {
        // The third argument is the completion action, which has nothing to do.
        return createVastRequest(vastLink)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vastData -> playVideo(vastLink, vastData), throwable -> playVideo(vastLink, null),
                        VastPlayerActivity::doNothing);
    }

    /**
     * Must return a Flowable that emits the parsed VAST for the link; fetchVast sets its threads.
     */
    protected abstract Flowable<VastData> createVastRequest(String vastLink);

    /**
     * Receives each VAST tracking URL, and also the ad's error and skip log URLs.
     */
    protected abstract void fireTracking(String trackingUrl);

    /**
     * Receives the ad descriptor's own log URLs: start, midpoint, skip and error.
     */
    protected abstract void fireLog(String logUrl);

    private static void doNothing() throws Throwable {

    }

    /**
     * Only a non-empty media URL is played; a failed request (null here) or a document with no
     * media file counts as an error and closes the activity, and the player reports readiness
     * through onPlayerReady.
     */
    private void playVideo(String vastLink, VastData vastData) throws Throwable {
        if (vastData != null && vastData.mediaFile != null && !vastData.mediaFile.equals("")) {
            this.vastData = vastData;
            playerView.prepareUrl(vastData.mediaFile);
        } else {
            trackEvent(Event.ERROR);
            finish();
        }
    }

    @Override
    public void onProgressUpdate() {
        if (playerView != null) {
            final int currentTime = playerView.getCurrentTime();
            final int bufferTime = (int) playerView.getBufferProgress();
            final int duration = playerView.getDuration();
            if (seekBar != null) {
                seekBar.setMax(duration);
                seekBar.setProgress(currentTime);
                seekBar.setSecondaryProgress(bufferTime);
            }
            // The seek bar uses the raw player values, while tracking and the labels use them
            // divided by 1000 and truncated, e.g. 12999 gives 12.
            final int progress = currentTime / 1000;
            final int total = duration / 1000;
            trackProgress(progress, total);
            if (currentTimeView != null && durationView != null) {
                currentTimeView.setText(DeviceUtils2.formatTime(progress));
                durationView.setText(DeviceUtils2.formatTime(total));
            }
            int tickedNumSize = tickedSeconds.size();

            // If skip offset is larger than ad length, make it equal to ad duration, avoiding the ad never skip-able
            final int tempSkipOffset = vastData.skipOffset;
            // tempSkipOffset keeps the value from before clamping, so the check below uses the old
            // offset only on the call that clamps. With offset 30 and a 20-second ad, skipOffset
            // becomes 20, and the countdown runs until 20 distinct seconds have been counted, when
            // the button is enabled. Once more seconds have been counted than the offset, the
            // countdown stops updating.
            if (tempSkipOffset > total) vastData.skipOffset = total;
            if (tickedNumSize > tempSkipOffset) return;

            updateSkipCountdown(progress);

        }
    }

    /**
     * Each quartile fires only in an update whose whole second equals its target; for a total of
     * 90 the targets are 22, 45 and 67.
     */
    private void trackProgress(int progress, int total) {
        // Track progress
        if (progress == total / 4) {
            if (!firstQuartileSent && vastData != null && vastData.firstQuartile != null) {
                firstQuartileSent = true;
                for (String trackingUrl : vastData.firstQuartile) {
                    fireTracking(trackingUrl);
                }
            }
        } else if (progress == total / 2) {
            // Midpoint also needs the ad's midPointLog; without it the VAST midpoint URLs are not
            // fired either.
            if (!midpointSent && vastAd != null && vastAd.midPointLog != null
                && vastData != null && vastData.midpoint != null) {
                midpointSent = true;
                fireLog(vastAd.midPointLog);
                for (String url : vastData.midpoint) {
                    fireTracking(url);
                }
            }
        } else if (progress == total * 3 / 4) {
            if (!thirdQuartileSent && vastData != null && vastData.thirdQuartile != null) {
                thirdQuartileSent = true;
                for (String url : vastData.thirdQuartile) {
                    fireTracking(url);
                }
            }
        }
    }

    /**
     * The START case needs the ad's startLog before the VAST start URLs go out as well; each case
     * sets its flag first, so repeated calls do nothing.
     */
    public void trackEvent(Event event) {
        switch (event) {
            case COMPLETE:
                if (!completeSent && vastData != null && vastData.complete != null) {
                    completeSent = true;
                    for (String url : vastData.complete) {
                        fireTracking(url);
                    }
                }
                break;
            // Error and skip send the same ad URL through both fireLog and fireTracking.
            case ERROR:
                if (!errorSent && vastAd != null && vastAd.errorLog != null) {
                    errorSent = true;
                    fireLog(vastAd.errorLog);
                    fireTracking(vastAd.errorLog);
                }
                break;
            case SKIP:
                if (!skipSent && vastAd != null && vastAd.skipLog != null) {
                    skipSent = true;
                    fireLog(vastAd.skipLog);
                    fireTracking(vastAd.skipLog);
                }
                break;
            case START:
                if (!startSent && vastAd != null && vastAd.startLog != null) {
                    startSent = true;
                    fireLog(vastAd.startLog);
                    if (vastData != null && vastData.start != null) {
                        for (String url : vastData.start) {
                            fireTracking(url);
                        }
                    }
                }
                break;
        }
    }

    private void sendImpression() {
        if (!impressionSent && vastData != null && vastData.impression != null) {
            impressionSent = true;
            for (String url : vastData.impression) {
                fireTracking(url);
            }
        }
    }


    /**
     * requestFocus moves remote focus onto the button so a select press skips, and the label
     * switches from the countdown to skip_ad.
     */
    private void showSkipButton() {
        setSkipEnabled(true);
        if (skipButton != null && skipCountdownView != null) {
            skipButton.setVisibility(View.VISIBLE);
            skipCountdownView.setText(StringIds.skip_ad);
            skipButton.requestFocus();
        }
    }


    /**
     * Calls reset on the VastData before dropping it, and nulls playerView so later progress and
     * click handlers that check it do nothing.
     */
    private void releasePlayer() {
        if (vastData != null) {
            vastData.reset();
            vastData = null;
            vastAd = null;
        }
        if (playerView != null) {
            playerView.release();
            playerView = null;
        }
    }

    private void resetFlags() {
        skipSent = false;
        errorSent = false;
        startSent = false;
        completeSent = false;
        firstQuartileSent = false;
        midpointSent = false;
        thirdQuartileSent = false;
    }

    /**
     * Counts distinct seconds instead of using the position, so repeated updates within one second
     * don't shorten the wait, and second 0 is never counted. With skipOffset 5 and seconds 1, 2
     * and 3 seen, remaining is 2; at the fifth distinct second the button is enabled.
     */
    private void updateSkipCountdown(int progress) {
        if (progress > 0 && tickedSeconds.add(progress) && vastData != null) {
            final int seconds = tickedSeconds.size();
            final int remaining = vastData.skipOffset - seconds;
            if (skipButton != null) {
                // The button is shown from the first counted second but stays disabled, showing
                // the countdown, until the offset is reached.
                skipButton.setVisibility(View.VISIBLE);
            }
            if (remaining > 0 && skipCountdownView != null) {
                skipCountdownView.setText(getString(StringIds.skip_ad_countdown, remaining));
            }
            if (seconds >= vastData.skipOffset) {
                showSkipButton();
            }
        }
    }


    private void setSeekThumb() {
        // Set seekbar thumb
        final Drawable thumb = ContextCompat.getDrawable(this, DrawableIds.seek_thumb);
        if (seekBar != null && thumb != null) {
            seekBar.setThumb(thumb);
        }
    }

    private void setControlsVisible(boolean arg) {
        if (currentTimeView != null) {
            currentTimeView.setVisibility(arg ? View.VISIBLE : View.GONE);
        }
        if (durationView != null) {
            durationView.setVisibility(arg ? View.VISIBLE : View.GONE);
        }
        if (seekBar != null) {
            seekBar.setVisibility(arg ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Playback starts as soon as the player is ready; skip is disabled so the countdown must run
     * first, and the impression goes out before start.
     */
    @Override
    public void onPlayerReady(ExoPlayer time) {
        Log.d("LIFE_CYCLE", VastPlayerActivity.class.getSimpleName() + " onReadyToPlay() : ");
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (playerView != null) {
            playerView.play();
        }
        setSkipEnabled(false);
        sendImpression();
        trackEvent(Event.START);
    }

    /**
     * Failure during playback reports the ad's error log once and closes.
     */
    @Override
    public void onPlayerFailed(ExoPlayer time, Throwable e, String errorReason) {
        trackEvent(Event.ERROR);
        finish();
    }

    /**
     * Completion fires the VAST complete URLs once; finish then leads to onDestroy's cleanup.
     */
    @Override
    public void onPlaybackEnded(ExoPlayer time) {
        trackEvent(Event.COMPLETE);
        finish();
    }

    @Override
    public void onFrameReady() {
        setControlsVisible(true);
    }

    @Override
    public void onBufferingChanged(boolean isBuffering) {
        if (loadingView != null) {
            loadingView.setVisibility(isBuffering ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {

    }

    /**
     * Back acts as the skip button: performClick reaches onClick, which ignores it while the
     * button is disabled, so back does nothing before the offset.
     */
    @Override
    public void onBackPressed() {
        try {
            if (skipButton != null) {
                skipButton.performClick();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Tracking comes first, then the ads loader is released, SkipEvent posted and the activity
     * finished; releasePlayer runs here, so the call in onDestroy finds nothing left to release.
     */
    @Override
    public void onClick(View v) {
        if (v == null || v.getId() != Ids.skip_btn) return;
        if (skipButton != null && skipButton.isEnabled()) {
            trackEvent(Event.SKIP);
            if (playerView != null && playerView.getAdsLoader() != null) playerView.getAdsLoader().release();
            EventBus.getDefault().post(new SkipEvent());
            finish();
            releasePlayer();
        }
    }

    /**
     * bindViews must come before bindListeners and loadAdFromIntent, which use the views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_vast_player);
        bindViews();
        bindListeners();
        loadAdFromIntent();
    }

    @Override
    protected void onDestroy() {
        Log.d("LIFE_CYCLE", VastPlayerActivity.class.getSimpleName() + " onDestroy() : ");
        releasePlayer();
        resetFlags();
        clearSubscriptions();
        // AdDismissEvent is posted unless onPause ended the activity, which posts AdPauseEvent
        // instead; System.gc below only requests a collection.
        if (!paused) {
            EventBus.getDefault().post(new AdDismissEvent());
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * Mirrors focus into the skip button's selected state.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (skipButton != null) {
            skipButton.setSelected(hasFocus);
        }
    }

    /**
     * Leaving the screen while not already finishing ends the ad: the player pauses, AdPauseEvent
     * is posted and the activity finishes. After a skip, completion or error, isFinishing is
     * already true, so those paths post no pause event.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("LIFE_CYCLE", VastPlayerActivity.class.getSimpleName() + " onPause() : ");
        if (!isFinishing()) {
            paused = true;
            if (playerView != null && playerView.hasPlayer()) {
                playerView.pause();
            }
            EventBus.getDefault().post(new AdPauseEvent());
            finish();
        }
    }
}

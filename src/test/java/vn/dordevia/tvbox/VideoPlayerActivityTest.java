/*
 * Plays videos through the real activities against the local test server that TestServer.get hands
 * out. Each playback test goes through playAfterTheAd, which opens the player with a JSON-encoded
 * video, lets it start the pre-roll ad, runs the ad screen to its end and resumes the player. The
 * test then checks tracking hits, views and the current video. This object registers on the
 * default EventBus for the test's duration, so RequireVipEvent and FavoriteVideoEvent posts land
 * in posted. Two tests drive the ad screen or the VAST parser on their own, without a player.
 */
package vn.dordevia.tvbox;

import static host.TestServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.api.MediaApi;
import event.FavoriteVideoEvent;
import event.RequireVipEvent;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.TestObserver;
import io.reactivex.rxjava3.subscribers.TestSubscriber;
import vn.dordevia.tvbox.model.ActiveCode;
import host.TestServer;
import search.VideoPlayerFragment;
import stubs.server.StandInServer;
import vast.player.VastParser;
import vn.dordevia.noleanback.ad.model.Vast;
import vn.dordevia.noleanback.ad.model.VastData;
import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.base.TVApp;

/** The video player against the stand-in: the pre-roll ad for an unpaid user, the qualities, related, previous. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class VideoPlayerActivityTest {

    private Application app;
    private StandInServer server;
    /**
     * Events from both subscribers, in arrival order; JUnit builds a new test object for each
     * test, so the list starts empty every time.
     */
    private final List<Object> posted = new ArrayList<>();

    /**
     * Runs only while setUp's registration holds; the event is kept for the test to inspect.
     */
    @Subscribe
    public void onRequireVip(RequireVipEvent event) {
        posted.add(event);
    }

    @Subscribe
    public void onFavouriteVideo(FavoriteVideoEvent event) {
        posted.add(event);
    }

    /**
     * Subscribes with test() and polls up to 100 times, settling 100 ms each, so about 10 s; it
     * returns the first value, and if none came, get(0) throws IndexOutOfBoundsException and the
     * test fails.
     */
    private static <T> T await(Observable<T> call) throws InterruptedException {
        TestObserver<T> observer = call.test();
        for (int i = 0; i < 100 && observer.values().isEmpty(); i++) TestServer.settle(100);
        return observer.values().get(0);
    }

    @Before
    public void setUp() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        app = RuntimeEnvironment.getApplication();
        server = TestServer.get();
        // The default EventBus outlives the test, so tearDown must unregister or finished test
        // objects would go on collecting events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * The player reads its video as JSON from "extra_video", written with the app's own
     * TVApp.gson; only the key and artist id are set.
     */
    private static Intent playIntent(Application app, String key, long artistId) {
        Video video = new Video();
        video.videoKey = key;
        video.artistId = artistId;
        return new Intent(app, VideoPlayerActivity.class).putExtra("extra_video", TVApp.gson.toJson(video));
    }

    private static VideoPlayerFragment player(VideoPlayerActivity activity) {
        // The cast holds only while the activity keeps a VideoPlayerFragment in content_frame.
        return (VideoPlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Plays the ad the player opened to its end, as the system would, and comes back to the player. */
    private void watchAd(ActivityController<VideoPlayerActivity> player) throws Exception {
        // The player starts the ad through the application context, so the application's shadow
        // records the intent; an intent the player started another way would not show up here.
        Intent ad = shadowOf(app).getNextStartedActivity();
        assertNotNull("an unpaid user gets the pre-roll ad", ad);
        assertEquals(TVAdActivity.class.getName(), ad.getComponent().getClassName());
        // The player is paused while the ad screen is in front and resumed only after that screen
        // is destroyed, as the system orders them.
        player.pause();
        ActivityController<TVAdActivity> adScreen = Robolectric.buildActivity(TVAdActivity.class, ad).setup();
        // Waits up to 40 polls of 500 ms, 20 s in all, for the ad screen to finish by itself.
        for (int i = 0; i < 40 && !adScreen.get().isFinishing(); i++) TestServer.settle(500);
        assertTrue("the ad played to its end", adScreen.get().isFinishing());
        adScreen.pause().stop().destroy();
        player.resume();
        // Gives the resumed player 2 s to prepare its stream before the caller checks it.
        TestServer.settle(2000);
    }

    /** Opens the player on a video as Navigator does and watches its pre-roll ad. */
    private ActivityController<VideoPlayerActivity> playAfterTheAd(String key) throws Exception {
        ActivityController<VideoPlayerActivity> controller =
                Robolectric.buildActivity(VideoPlayerActivity.class, playIntent(app, key, 11)).setup();
        // 1.5 s lets the player ask for its ad, so watchAd finds the ad's intent already started.
        TestServer.settle(1500);
        watchAd(controller);
        return controller;
    }

    @Test
    public void anUnpaidUserSeesTheAdThenTheVideoPlaysWithItsQualities() throws Exception {
        ActivityController<VideoPlayerActivity> controller = playAfterTheAd("v01");

        // Both hits mean the ad was reported from its start to its end.
        String hits = server.trackingHits().toString();
        assertTrue(hits, hits.contains("ad=impression"));
        assertTrue(hits, hits.contains("ad=complete"));

        VideoPlayerFragment fragment = player(controller.get());
        assertTrue("the stream is prepared", fragment.isPrepared());
        ViewGroup qualities = controller.get().findViewById(R.id.ll_quality);
        // 360, 720, 1080 and the "more" button.
        assertEquals(4, qualities.getChildCount());


        // The 1080 stream is VIP-only: choosing it asks for VIP and keeps the quality as it was.
        String before = ((TextView) controller.get().findViewById(R.id.button_pause)).getText().toString();
        qualities.getChildAt(0).performClick();
        TestServer.settle(300);
        // Nothing else was posted in this test, so the single event is the VIP request.
        assertEquals(1, posted.size());
        assertEquals(before, ((TextView) controller.get().findViewById(R.id.button_pause)).getText().toString());
    }

    @Test
    public void anAdWhoseVastIsGoneReportsTheErrorAndCloses() throws Exception {
        Vast ad = new Vast();
        // Replacing the API path segment "v1/" puts the VAST address, and the error log below it,
        // at the server's root beside the API rather than under it.
        ad.link = server.appBaseUrl().replace("v1/", "ads/gone.xml");
        ad.errorLog = server.appBaseUrl().replace("v1/", "track?ad=gone-error");
        Intent intent = new Intent(app, TVAdActivity.class).putExtra("extra_ad", TVApp.gson.toJson(ad));
        ActivityController<TVAdActivity> adScreen = Robolectric.buildActivity(TVAdActivity.class, intent).setup();
        // until polls the condition up to its timeout: the screen must close within 10 s and its
        // error address must be fetched within 5 s more.
        until(() -> adScreen.get().isFinishing(), 10000);
        until(() -> server.trackingHits().contains("ad=gone-error"), 5000);
    }

    @Test
    public void aSkipOffsetWithMillisecondsIsRead() throws Exception {
        // A skipoffset of "00:00:05.000", hours:minutes:seconds.milliseconds, must come out as 5
        // seconds with the millisecond part ignored.
        TestSubscriber<VastData> parsed = VastParser.parseAsync("<VAST><Ad><InLine><Creatives><Creative>"
                + "<Linear skipoffset=\"00:00:05.000\"/></Creative></Creatives></InLine></Ad></VAST>").test();
        // parseAsync gives a Flowable, so its single value arrives later and is waited for.
        until(() -> parsed.values().size() == 1, 5000);
        assertEquals(5, parsed.values().get(0).skipOffset);
    }

    @Test
    public void aRelatedVideoPlaysNextAndPreviousComesBack() throws Exception {
        ActivityController<VideoPlayerActivity> controller = playAfterTheAd("v01");

        RecyclerView rows = controller.get().findViewById(R.id.rrv_related);
        assertTrue("the related row fills", rows.getAdapter().getItemCount() > 0);
        // Position 0 is the row's title, 1 the row itself.
        RecyclerView related = ((app.rows.RowsAdapter.RowHolder) rows.findViewHolderForAdapterPosition(1)).rowList;
        Video next = ((adapters.VideoAdapter) related.getAdapter()).getVideos().get(0);
        // The view at position 0 of the inner list is the first video, the same one read above as
        // next.
        related.getLayoutManager().findViewByPosition(0).performClick();
        TestServer.settle(500);

        // Without the home screen running, the player opens the video itself (singleTask: a new intent).
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(next.videoKey, TVApp.gson.fromJson(again.getStringExtra("extra_video"), Video.class).videoKey);
        // Delivers the intent to the running player, as singleTask would, instead of building a
        // second activity.
        controller.newIntent(again);
        TestServer.settle(1500);
        assertEquals(next.videoKey, controller.get().getCurrentVideo().videoKey);

        // Previous must go back to the video played before, v01.
        controller.get().findViewById(R.id.tv_previous_video).performClick();
        TestServer.settle(1500);
        assertEquals("v01", controller.get().getCurrentVideo().videoKey);
    }

    @Test
    public void theEndOfAVideoShowsReplayAndNextWithACountdown() throws Exception {
        ActivityController<VideoPlayerActivity> controller = playAfterTheAd("v01");

        View endCards = controller.get().findViewById(R.id.controls_layout);
        // The cards appear only when the video ends, so this waits up to 20 s for playback to
        // finish.
        until(() -> endCards.getVisibility() == View.VISIBLE, 20000);
        // The play-next card counts down to the next video.
        TextView countdown = endCards.findViewById(R.id.include_play_next).findViewById(R.id.label);
        // The label must hold a digit from 1 to 5 somewhere in its text.
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches(".*[1-5].*"));

        // Replay takes the cards away and plays the same video again.
        endCards.findViewById(R.id.include_replay).performClick();
        assertEquals(View.GONE, endCards.getVisibility());
        assertEquals("v01", controller.get().getCurrentVideo().videoKey);
    }

    @Test
    public void theFavouriteButtonAddsTheVideoOnTheServer() throws Exception {
        // Pairs the app with the user "demo" on the server: fetch a code, have the server activate
        // it for that user, then fetch user info with that code before playing.
        ActiveCode code = await(MediaApi.getActiveCode());
        server.activate(code.code, "demo");
        await(MediaApi.getUserInfo(code.code));
        ActivityController<VideoPlayerActivity> controller = playAfterTheAd("v03");

        controller.get().findViewById(R.id.tv_favorite_in_media_player).performClick();
        // The favourite event is the last one posted, after any posted while the video opened.
        FavoriteVideoEvent event = (FavoriteVideoEvent) posted.get(posted.size() - 1);
        assertEquals("v03", event.videoKey);
        // What MainActivity's subscriber does with the event.
        await(MediaApi.favoriteVideo(event.videoKey));
        // The server's favourites for "demo" must now hold v03.
        assertTrue(server.favouriteVideos("demo").contains("v03"));
    }
}

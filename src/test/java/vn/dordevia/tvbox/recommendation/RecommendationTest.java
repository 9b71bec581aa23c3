/*
 * Exercises the home-screen recommendation path against the local test server. The boot receiver
 * must schedule a single hourly alarm that starts RecommendationService in the foreground. The
 * service then publishes the first 10 catalog videos either as preview programs in a recorded TV
 * provider or as recommendation notifications when the SDK level is forced to 25. setUp reads the
 * expected titles straight from the server's catalog file, and runService polls until the
 * published count reaches their number. Each program's or card's intent must lead
 * RecommendationReceiverActivity to start VideoPlayerActivity with that video as JSON.
 */
package vn.dordevia.tvbox.recommendation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import host.TestServer;
import host.TvProvider;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import vn.dordevia.noleanback.media.model.Video;

/** Home-screen recommendations against the stand-in server: boot alarm, preview programs or cards, their link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class RecommendationTest {

    private Context context;
    /**
     * The first 10 catalog titles in catalog order, the expected output of every publishing test.
     */
    private List<String> recommendedTitles;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Brings up the test server the service's requests go to; the returned server is not
        // needed here.
        TestServer.get();
        // videos/recommend answers the catalog's videos in order, the service asks for the first 10.
        JsonArray videos = new Gson().fromJson(new FileReader("stubs/server/catalog.json"), JsonObject.class).getAsJsonArray("videos");
        recommendedTitles = new ArrayList<>();
        // The catalog must hold at least 10 videos, or get throws and every test fails in setUp.
        for (int i = 0; i < 10; i++) recommendedTitles.add(videos.get(i).getAsJsonObject().get("title").getAsString());
    }

    /** Starts the service and waits until it has published the suggested videos (thumbnails load one by one). */
    private Service runService(java.util.function.IntSupplier published) throws Exception {
        // create, then startCommand with flags 0 and start id 1; that id is why the stop-self id
        // checked later is 1.
        ServiceController<RecommendationService> controller = Robolectric.buildService(RecommendationService.class).create();
        controller.startCommand(0, 1);
        // Polls every 100 ms for up to 20 s until published reaches 10; on timeout it returns
        // anyway, and the counts asserted by the caller fail.
        long end = System.currentTimeMillis() + 20000;
        while (published.getAsInt() < recommendedTitles.size() && System.currentTimeMillis() < end) TestServer.settle(100);
        return controller.get();
    }

    /**
     * Keeps only notifications in the recommendation category, so any other notification the
     * service posts is not counted.
     */
    private static List<Notification> cards(NotificationManager manager) {
        List<Notification> cards = new ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (Notification.CATEGORY_RECOMMENDATION.equals(n.category)) cards.add(n);
        }
        return cards;
    }

    @Test
    public void bootSchedulesTheHourlyAlarmOnce() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName());
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(boot, 0);
        // The boot broadcast, limited to this package, must reach RecommendationReceiver first.
        assertEquals(RecommendationReceiver.class.getName(), receivers.get(0).activityInfo.name);

        // Two boots in a row must still leave a single scheduled alarm.
        new RecommendationReceiver().onReceive(context, boot);
        new RecommendationReceiver().onReceive(context, boot);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        // The alarm's PendingIntent must start the service in the foreground.
        assertTrue(shadowOf(alarm.operation).isForegroundService());
        assertEquals(RecommendationService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void suggestedVideosBecomePreviewProgramsThatPlayTheirVideo() throws Exception {
        // The installed provider records what the service writes, channels and programs, as
        // ContentValues.
        TvProvider tv = TvProvider.install();
        Service service = runService(() -> tv.programs.size());

        assertEquals(1, tv.channels.size());
        assertEquals(context.getString(vn.dordevia.tv.R.string.title_mv_hot), tv.channels.get(0).getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME));
        assertEquals(TvContract.Channels.TYPE_PREVIEW, tv.channels.get(0).getAsString(TvContract.Channels.COLUMN_TYPE));
        List<String> titles = new ArrayList<>();
        for (ContentValues program : tv.programs) titles.add(program.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE));
        // Programs must follow the catalog's order, not only match its set.
        assertEquals(recommendedTitles, titles);
        // The load is done: the foreground service has stopped.
        assertEquals(1, shadowOf(service).getStopSelfId());

        // The launcher opens a program by its intent URI: the receiver activity plays that video.
        ContentValues third = tv.programs.get(2);
        // The program's intent URI is parsed back into an intent; with the browsable category it
        // must resolve to the receiver activity.
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(third.getAsString(TvContract.PreviewPrograms.COLUMN_INTENT_URI)))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = context.getPackageManager().resolveActivity(open, 0);
        assertEquals(RecommendationReceiverActivity.class.getName(), target.activityInfo.name);
        RecommendationReceiverActivity activity = Robolectric.buildActivity(RecommendationReceiverActivity.class, open).create().get();
        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals("vn.dordevia.tvbox.VideoPlayerActivity", played.getComponent().getClassName());
        Video video = new Gson().fromJson(played.getStringExtra("extra_video"), Video.class);
        // Each program's internal provider id is its video key.
        assertEquals(third.getAsString(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID), video.videoKey);
        assertEquals(recommendedTitles.get(2), video.videoTitle);
        assertTrue(activity.isFinishing());

        // A link whose video cannot be read opens the home screen instead.
        String link = third.getAsString(TvContract.PreviewPrograms.COLUMN_INTENT_URI);
        // Keeps the URI up to and including its first '{' and puts "oops" after it, so the video
        // part can no longer be read; a URI without '{' would give indexOf -1 and leave just
        // "oops".
        Intent broken = new Intent(Intent.ACTION_VIEW, Uri.parse(link.substring(0, link.indexOf('{') + 1) + "oops"));
        activity = Robolectric.buildActivity(RecommendationReceiverActivity.class, broken).create().get();
        assertEquals("vn.dordevia.tvbox.MainActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutPreviewChannelsTheyBecomeCardsThatPlayTheirVideo() throws Exception {
        // Forces API 25, below API 26 where preview channels arrived, so the service takes the
        // notification path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            runService(() -> cards(manager).size());
            List<String> titles = new ArrayList<>();
            Notification fifth = null;
            for (Notification card : cards(manager)) {
                titles.add(card.extras.getString(Notification.EXTRA_TITLE));
                // Order is not asserted, so the fifth card is simply the fifth in the manager's
                // list; the titles are only checked as a set.
                if (titles.size() == 5) fifth = card;
            }
            assertEquals(recommendedTitles.size(), titles.size());
            assertTrue(titles.containsAll(recommendedTitles));

            // Choosing a card sends its intent to the receiver activity, which plays that video.
            Intent open = shadowOf(fifth.contentIntent).getSavedIntent();
            RecommendationReceiverActivity activity = Robolectric.buildActivity(RecommendationReceiverActivity.class, open).create().get();
            Intent played = shadowOf(activity).getNextStartedActivity();
            assertNotNull(played);
            assertEquals("vn.dordevia.tvbox.VideoPlayerActivity", played.getComponent().getClassName());
            Video video = new Gson().fromJson(played.getStringExtra("extra_video"), Video.class);
            assertEquals(fifth.extras.getString(Notification.EXTRA_TITLE), video.videoTitle);
        } finally {
            // Restores the SDK level in finally, so a failed assertion does not leave API 25
            // behind.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }
}

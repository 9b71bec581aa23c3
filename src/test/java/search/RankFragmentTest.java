package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import app.rank.RankPosition;
import com.google.gson.reflect.TypeToken;
import host.HomeScreen;
import host.TestServer;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubs.server.StandInServer;
import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.MusicPlayerActivity;
import vn.dordevia.tvbox.VideoPlayerActivity;
import vn.dordevia.tvbox.base.TVApp;
import vn.dordevia.tvbox.model.Rank;

/**
 * Charts, from the home screen's charts card: the six charts from the stand-in's commons/top20, a chart opening
 * its detail through MainActivity's ShowRankDetailEvent subscriber, and a chart's items played as a generated
 * playlist (music player) or a video list (video player).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class RankFragmentTest {

    private StandInServer server;
    private HomeScreen screen;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        screen = HomeScreen.start();
        // Right into the home screen's popular cards, left along them to the first, the charts card.
        screen.press(KeyEvent.KEYCODE_DPAD_RIGHT, 300);
        for (int i = 0; i < 3 && card() > 0; i++) screen.press(KeyEvent.KEYCODE_DPAD_LEFT, 300);
        assertEquals(0, card());
        screen.press(KeyEvent.KEYCODE_DPAD_CENTER, 0);
        screen.settleUntil(() -> screen.activity.getCurrentFragment() instanceof RankFragment && screen.gridItems() == 6);
    }

    @After
    public void tearDown() {
        screen.close();
    }

    /** The focused popular card's place in its row. */
    private int card() {
        View focused = screen.activity.getWindow().getDecorView().findFocus();
        assertEquals(R.id.cl_item_home_popular, focused.getId());
        return ((RecyclerView) focused.getParent()).getChildAdapterPosition(focused);
    }

    private String detailTitle() {
        View title = screen.activity.getCurrentFragment().getView().findViewById(R.id.tv_title);
        return ((TextView) title).getText().toString();
    }

    @Test
    public void sixChartsAndASongChartPlaysAsAGeneratedPlaylist() throws Exception {
        String[] keys = new String[6];
        for (Rank.RankDetail d : ((RankFragment) screen.activity.getCurrentFragment()).getPresenter().getDetails()) {
            keys[d.pos.ordinal()] = d.key;
        }
        assertEquals("bxh_1_1", keys[RankPosition.VN_SONG.ordinal()]);
        assertEquals("bxh_1_3", keys[RankPosition.KPOP_SONG.ordinal()]);
        assertEquals("bxh_1_2", keys[RankPosition.USUK_SONG.ordinal()]);
        assertEquals("bxh_3_1", keys[RankPosition.VN_VIDEO.ordinal()]);
        assertEquals("bxh_3_3", keys[RankPosition.KPOP_VIDEO.ordinal()]);
        assertEquals("bxh_3_2", keys[RankPosition.USUK_VIDEO.ordinal()]);

        // The first chart has the focus: the Vietnamese song chart opens through MainActivity.
        screen.press(KeyEvent.KEYCODE_DPAD_CENTER, 0);
        screen.settleUntil(() -> screen.activity.getCurrentFragment() instanceof RankDetailFragment && screen.gridItems() == 10);
        assertEquals("BXH bài hát Việt Nam", detailTitle());

        // The entries run down five rows, then on in the next column: the second plays in the music player.
        screen.press(KeyEvent.KEYCODE_DPAD_DOWN, 300);
        screen.press(KeyEvent.KEYCODE_DPAD_CENTER, 500);
        Intent play = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("EXTRA_POS", -2));
        Playlist playlist = TVApp.gson.fromJson(play.getStringExtra("EXTRA_PLAYLIST"), Playlist.class);
        assertEquals("generated - no_related - bxh_1_1", playlist.playlistKey);
        assertEquals(10, playlist.listSong.size());
        assertEquals("s01", playlist.listSong.get(0).songKey);
        assertEquals("s02", playlist.listSong.get(1).songKey);
        // The click is tracked with the chart's zone.
        boolean tracked = false;
        for (String hit : server.trackingHits()) tracked |= hit.contains("key=s02") && hit.contains("zone=BXH_SONG_VPOP");
        assertTrue(tracked);
    }

    @Test
    public void aVideoChartPlaysItsVideosAsAList() throws Exception {
        // The video charts are the second row.
        screen.press(KeyEvent.KEYCODE_DPAD_DOWN, 300);
        screen.press(KeyEvent.KEYCODE_DPAD_CENTER, 0);
        screen.settleUntil(() -> screen.activity.getCurrentFragment() instanceof RankDetailFragment && screen.gridItems() == 10);
        assertEquals("BXH video Việt Nam", detailTitle());

        screen.press(KeyEvent.KEYCODE_DPAD_CENTER, 500);
        Intent play = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("v01", TVApp.gson.fromJson(play.getStringExtra("extra_video"), Video.class).videoKey);
        List<Video> queue = TVApp.gson.fromJson(play.getStringExtra("extra_related_videos"),
                new TypeToken<List<Video>>() { }.getType());
        assertEquals(10, queue.size());
        assertEquals("v10", queue.get(9).videoKey);
    }
}

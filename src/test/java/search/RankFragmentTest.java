package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import app.api.RankTypes;
import app.browse.NavigationActivity;
import app.rank.RankPosition;
import event.PlayListVideoEvent;
import event.PlayPlaylistEvent;
import event.ShowRankDetailEvent;
import host.HostRunner;
import host.TestServer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubs.server.StandInServer;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.model.Rank;
import vn.dordevia.tvbox.model.viewmodel.ViewModelRank;

/**
 * Charts (J10): the six charts from the stand-in's commons/top20, a chart opening its detail through
 * ShowRankDetailEvent and ViewModelRank, and a chart's items played as a generated playlist or a video list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class RankFragmentTest {

    /** The navigation shell the charts live in (MainActivity's parent). */
    public static class Host extends NavigationActivity {
        @Override
        public void onClick(View view) {
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
        }
    }

    private StandInServer server;
    private Host activity;
    private final List<Object> posted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Application app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Host.class).setup().get();
        EventBus.getDefault().register(this);
        activity.showFragment(new RankFragment(), false);
        settleUntil(() -> items() == 6);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** What MainActivity's subscriber does with the event: the chart goes through ViewModelRank to the detail. */
    @Subscribe
    public void onShowRankDetailEvent(ShowRankDetailEvent event) {
        posted.add(event);
        ViewModelRank model = new ViewModelProvider(activity, new ViewModelProvider.NewInstanceFactory())
                .get(ViewModelRank.class);
        model.select(event.rank);
        model.selectZone(event.zone);
        activity.showFragment(new RankDetailFragment(), true);
    }

    @Subscribe
    public void onPlayPlaylistEvent(PlayPlaylistEvent event) {
        posted.add(event);
    }

    @Subscribe
    public void onPlayListVideoEvent(PlayListVideoEvent event) {
        posted.add(event);
    }

    private <T> T current(Class<T> type) {
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.contents));
    }

    private void press(int keyCode, long settleMillis) throws Exception {
        HostRunner.pressKey(activity.getWindow().getDecorView(), keyCode);
        TestServer.settle(settleMillis);
    }

    /** Runs the main looper until the condition holds (the first request also fetches a token), then lets focus settle. */
    private static void settleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) TestServer.settle(100);
        TestServer.settle(800);
    }

    private RecyclerView grid() {
        return activity.findViewById(R.id.grid_recycler_view);
    }

    private int items() {
        return grid() == null ? 0 : grid().getAdapter().getItemCount();
    }

    @Test
    public void sixChartsAndASongChartPlaysAsAGeneratedPlaylist() throws Exception {
        List<Rank.RankDetail> details = current(RankFragment.class).getPresenter().getDetails();
        assertEquals(6, grid().getAdapter().getItemCount());
        String[] keys = new String[6];
        for (Rank.RankDetail d : details) keys[d.pos.ordinal()] = d.key;
        assertEquals("bxh_1_1", keys[RankPosition.VN_SONG.ordinal()]);
        assertEquals("bxh_1_3", keys[RankPosition.KPOP_SONG.ordinal()]);
        assertEquals("bxh_1_2", keys[RankPosition.USUK_SONG.ordinal()]);
        assertEquals("bxh_3_1", keys[RankPosition.VN_VIDEO.ordinal()]);
        assertEquals("bxh_3_3", keys[RankPosition.KPOP_VIDEO.ordinal()]);
        assertEquals("bxh_3_2", keys[RankPosition.USUK_VIDEO.ordinal()]);

        // The first chart has the focus: the Vietnamese song chart opens.
        press(KeyEvent.KEYCODE_DPAD_CENTER, 0);
        settleUntil(() -> items() == 10);
        ShowRankDetailEvent open = (ShowRankDetailEvent) posted.get(0);
        assertEquals("bxh_1_1", open.rank.key);
        assertEquals(RankTypes.RankSelection.BXH_SONG_VPOP, open.zone);
        RankDetailFragment detail = current(RankDetailFragment.class);
        assertEquals("BXH bài hát Việt Nam", ((TextView) detail.getView().findViewById(R.id.tv_title)).getText().toString());
        assertEquals(10, grid().getAdapter().getItemCount());

        // The entries run down five rows, then on in the next column.
        press(KeyEvent.KEYCODE_DPAD_DOWN, 300);
        press(KeyEvent.KEYCODE_DPAD_CENTER, 500);
        PlayPlaylistEvent play = (PlayPlaylistEvent) posted.get(1);
        assertEquals(1, play.getPosition());
        assertEquals("generated - no_related - bxh_1_1", play.getPlaylist().playlistKey);
        assertEquals(10, play.getPlaylist().listSong.size());
        assertEquals("s01", play.getPlaylist().listSong.get(0).songKey);
        assertEquals("s02", play.getPlaylist().listSong.get(1).songKey);
        // The click is tracked with the chart's zone.
        boolean tracked = false;
        for (String hit : server.trackingHits()) tracked |= hit.contains("key=s02") && hit.contains("zone=BXH_SONG_VPOP");
        assertTrue(tracked);
    }

    @Test
    public void aVideoChartPlaysItsVideosAsAList() throws Exception {
        // The video charts are the second row.
        press(KeyEvent.KEYCODE_DPAD_DOWN, 300);
        press(KeyEvent.KEYCODE_DPAD_CENTER, 0);
        settleUntil(() -> items() == 10);
        assertEquals(RankTypes.RankSelection.BXH_MV_VPOP, ((ShowRankDetailEvent) posted.get(0)).zone);
        View title = current(RankDetailFragment.class).getView().findViewById(R.id.tv_title);
        assertEquals("BXH video Việt Nam", ((TextView) title).getText().toString());

        press(KeyEvent.KEYCODE_DPAD_CENTER, 500);
        PlayListVideoEvent play = (PlayListVideoEvent) posted.get(1);
        assertEquals(10, play.queue.size());
        assertEquals("v01", play.video.videoKey);
        assertEquals("v10", play.queue.get(9).videoKey);
    }
}

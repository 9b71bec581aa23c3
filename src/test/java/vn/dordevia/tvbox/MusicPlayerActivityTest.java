package vn.dordevia.tvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static host.TestServer.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import app.api.MediaApi;
import app.browse.ColorIds;
import app.browse.DeviceUtils;
import app.browse.Ids;
import app.music.service.MusicService;
import app.rows.SelectableTextAdapter;
import event.FavoriteSongEvent;
import event.RequestUpgradeVipEvent;
import host.ClockedAudioTrack;
import host.HostRunner;
import host.TestServer;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.TestObserver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import lyrics.Lyrics;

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

import search.NowPlayingFragment;
import stubs.server.StandInServer;
import util.PrefUtil;
import vn.dordevia.noleanback.media.model.Playlist;
import vn.dordevia.noleanback.media.model.Song;
import vn.dordevia.noleanback.media.model.StreamQuality;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.base.TVApp;
import vn.dordevia.tvbox.model.ActiveCode;

/**
 * The music player as MainActivity's play events open it (Navigator's extras), with the
 * background service it binds, against the stand-in's playlists, songs, lyrics and WAV media.
 * The host's audio output is Robolectric's AudioTrack with a play head that follows the clock
 * (host.ClockedAudioTrack); WAV (PCM) needs no decoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television", shadows = ClockedAudioTrack.class)
public class MusicPlayerActivityTest {

    private StandInServer server;
    private BackgroundMusicService service;
    private ActivityController<MusicPlayerActivity> controller;
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Application app = RuntimeEnvironment.getApplication();
        PrefUtil.setStoredInt(0);
        DeviceUtils.setShuffleEnabled(false);
        service = Robolectric.buildService(BackgroundMusicService.class).create().get();
        // What the system does when the fragment binds the declared service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackgroundMusicService.class), service.onBind(null));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        service.onDestroy();
    }

    @Subscribe
    public void onEvent(FavoriteSongEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(RequestUpgradeVipEvent event) {
        events.add(event);
    }

    private static Playlist playlist(String playlistKey) {
        Playlist playlist = new Playlist();
        playlist.playlistKey = playlistKey;
        return playlist;
    }

    /** The intent Navigator.playPlaylist sends. */
    private static Intent playIntent(Playlist playlist, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicPlayerActivity.class);
        intent.putExtra("EXTRA_PLAYLIST", TVApp.gson.toJson(playlist));
        intent.putExtra("EXTRA_POS", position);
        return intent;
    }

    private NowPlayingFragment open(String playlistKey) throws Exception {
        return open(playlist(playlistKey), 0);
    }

    private NowPlayingFragment open(Playlist playlist, int position) {
        controller = Robolectric.buildActivity(MusicPlayerActivity.class, playIntent(playlist, position)).setup();
        return controller.get().getPlayerFragment();
    }

    private boolean playing(String songKey) {
        Song song = service.getCurrentSong();
        return song != null && songKey.equals(song.songKey) && service.isPlaying();
    }

    /** The index of the line drawn in the highlight colour, or -1. */
    private static int highlighted(RecyclerView list) {
        if (list.getAdapter() == null) {
            return -1;
        }
        list.measure(960, 540);
        list.layout(0, 0, 960, 540);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && ((TextView) holder.itemView).getCurrentTextColor()
                    == ContextCompat.getColor(list.getContext(), ColorIds.selectedText)) {
                return i;
            }
        }
        return -1;
    }

    private static <T> T await(Observable<T> call) throws InterruptedException {
        TestObserver<T> observer = call.test();
        for (int i = 0; i < 100 && observer.values().isEmpty(); i++) {
            TestServer.settle(100);
        }
        return observer.values().get(0);
    }

    @Test
    public void aPlaylistPlaysItsFirstSongAndTheButtonsMoveThroughIt() throws Exception {
        NowPlayingFragment fragment = open("p01");
        until(() -> playing("s01"), 15000);
        Song song = service.getCurrentSong();
        assertEquals(3, song.streamURL.size());
        assertEquals(0, service.streamIndex);
        int position = service.getCurrentPosition();
        TestServer.settle(1000);
        assertTrue(service.getCurrentPosition() > position);
        assertEquals(song.songTitle, ((TextView) fragment.getView().findViewById(Ids.titleLabel)).getText().toString());

        // Audible at the TV's volume: past 3 s the song is logged as listened.
        until(() -> server.viewedLog(null).contains("SONG:s01"), 10000);
        // The remote's rewind key seeks back 15 s (to the start of this short song).
        HostRunner.pressKey(controller.get().getWindow().getDecorView(), KeyEvent.KEYCODE_MEDIA_REWIND);
        until(() -> playing("s01") && service.getCurrentPosition() < 2000, 5000);

        fragment.getView().findViewById(Ids.skipNextButton).performClick();
        until(() -> playing("s02"), 15000);
        fragment.getView().findViewById(Ids.skipPreviousButton).performClick();
        until(() -> playing("s01"), 15000);
        // The song's artwork reaches the media session.
        until(() -> sessionArtwork() != null, 10000);

        // A song picked in the grid plays and the title, seek bar and buttons stay; back then leaves the player.
        RecyclerView grid = fragment.getView().findViewById(R.id.grid_recycler_view);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        until(() -> playing("s03"), 15000);
        for (int id : new int[] {Ids.titleLabel, Ids.seekBar, Ids.playPauseButton}) {
            assertTrue(fragment.getView().findViewById(id).isShown());
        }
        HostRunner.pressKey(controller.get().getWindow().getDecorView(), KeyEvent.KEYCODE_BACK);
        assertTrue(controller.get().isFinishing());
    }

    /** The artwork the service put into its media session's metadata. */
    private Bitmap sessionArtwork() {
        try {
            Field artwork = MusicService.class.getDeclaredField("artwork");
            artwork.setAccessible(true);
            return (Bitmap) artwork.get(service);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void timedLyricsHighlightTheLineOfThePosition() throws Exception {
        NowPlayingFragment fragment = open("p01");
        RecyclerView lyricsList = fragment.getView().findViewById(R.id.lyricsList);
        // The line starting at 4.5 s lights up once the position passes it, while s01 plays.
        until(() -> highlighted(lyricsList) == 1, 20000);
        assertTrue(playing("s01") && service.getCurrentPosition() > 4500);
        List<Lyrics> lines = ((SelectableTextAdapter) lyricsList.getAdapter()).getItems();
        assertEquals(4, lines.size());
        assertEquals(4500, lines.get(1).time);

        // Plain lyrics (s03 has no timed file) become untimed lines.
        List<Lyrics> plain = await(service.fetchLyrics("s03"));
        assertEquals(2, plain.size());
        assertEquals(-1, plain.get(0).time);
    }

    @Test
    public void aVipOnlyQualityStaysLockedForAnUnpaidUser() throws Exception {
        PrefUtil.setSettingEnabled(true, vn.dordevia.tvbox.model.Settings.HIGH_QUALITY);
        NowPlayingFragment fragment = open("p01");
        until(() -> playing("s01"), 15000);
        List<StreamQuality> streams = service.getCurrentSong().streamURL;
        assertFalse(streams.get(0).onlyVIP);
        assertTrue(streams.get(1).onlyVIP && streams.get(2).onlyVIP);
        // High quality on, yet the service keeps the free stream.
        assertEquals(0, service.streamIndex);

        // Choosing the 320 chip asks to upgrade to VIP and keeps the free stream playing.
        fragment.setIndex(1);
        TestServer.settle(500);
        assertTrue(events.get(events.size() - 1) instanceof RequestUpgradeVipEvent);
        assertEquals(0, service.streamIndex);
        assertTrue(playing("s01"));
    }

    @Test
    public void theFavouriteButtonAddsTheSongOnTheServer() throws Exception {
        ActiveCode code = await(MediaApi.getActiveCode());
        server.activate(code.code, "demo");
        await(MediaApi.getUserInfo(code.code));
        NowPlayingFragment fragment = open("p01");
        until(() -> playing("s01"), 15000);

        fragment.getView().findViewById(Ids.favoriteButton).performClick();
        FavoriteSongEvent event = (FavoriteSongEvent) events.get(events.size() - 1);
        assertEquals("s01", event.songKey);
        // What MainActivity's subscriber does with the event.
        await(MediaApi.favoriteSong(event.songKey));
        assertTrue(server.favouriteSongs("demo").contains("s01"));
    }

    @Test
    public void shuffleAndRepeatChangeTheOrderByTheirRules() throws Exception {
        open("p01");
        until(() -> playing("s01"), 15000);
        int size = service.getPlaylist().listSong.size();

        // Repeat one: the end of a song replays it, the user's next still moves on.
        service.toggleRepeatMode();
        assertEquals(1, service.getRepeatMode());
        service.playNextSong(false);
        until(() -> playing("s01"), 15000);
        service.playNextSong(true);
        until(() -> playing("s02"), 15000);

        // Repeat all (2), then shuffle: each next draws a song not played yet in this pass.
        service.toggleRepeatMode();
        service.toggleShuffle();
        assertTrue(service.isShuffle());
        service.resetHistory();
        HashSet<String> seen = new HashSet<>();
        seen.add(service.getCurrentSong().songKey);
        List<String> order = new ArrayList<>(seen);
        for (int i = 1; i < size - 1; i++) {
            service.playNextSong(true);
            String key = service.getCurrentSong().songKey;
            assertTrue("drawn twice: " + key, seen.add(key));
            order.add(key);
        }
        // Previous walks the shuffle history back.
        service.playPreviousSong(true);
        assertEquals(order.get(order.size() - 2), service.getCurrentSong().songKey);
        service.playPreviousSong(true);
        assertEquals(order.get(order.size() - 3), service.getCurrentSong().songKey);

        // Without shuffle and with repeat off, next follows the list and wraps at its end.
        service.toggleShuffle();
        service.toggleRepeatMode();
        assertEquals(0, service.getRepeatMode());
        service.playSongAt(size - 1, false);
        service.playNextSong(true);
        assertNotEquals(-1, service.getCurrentSongListIndex());
        assertEquals(0, service.getCurrentSongListIndex());
    }

    @Test
    public void previousWithShuffleOnReplaysASongPlayedAlone() throws Exception {
        // A song played on its own, wrapped as MainActivity does: a one-song playlist at position -1.
        Song song = new Song();
        song.songKey = "s01";
        Playlist single = playlist("generated - s01");
        single.listSong = new ArrayList<>(List.of(song));
        NowPlayingFragment fragment = open(single, -1);
        until(() -> playing("s01"), 15000);

        fragment.getView().findViewById(Ids.shuffleButton).performClick();
        assertTrue(service.isShuffle());
        fragment.getView().findViewById(Ids.skipPreviousButton).performClick();
        until(() -> playing("s01"), 15000);
    }

    @Test
    public void aListSentToTheRunningPlayerStartsAtItsPosition() throws Exception {
        // The charts page sets page mode 3 (RankFragment), where the player starts at the position sent.
        PrefUtil.setPageMode(3);
        open("p01");
        until(() -> playing("s01"), 15000);

        // Another list picked at its fourth song reaches the running (singleTask) player as a new intent.
        controller.newIntent(playIntent(playlist("p02"), 3));
        until(() -> "p02".equals(service.getPlaylist().playlistKey) && service.isPlaying(), 15000);
        assertEquals("s06", service.getCurrentSong().songKey);
    }
}

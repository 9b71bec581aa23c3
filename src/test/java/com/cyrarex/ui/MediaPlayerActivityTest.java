/*
 * Drives the older music, chart and search screens from the home screen that
 * MainHomeActivityTest.start builds, reusing its press and count helpers. Time in the player moves
 * only with the main looper's clock, through play. The lyric highlight comes from a timer thread,
 * so highlightedNow also sleeps in real time. Every MediaPlayer source is given a 10 s length,
 * which is why 11 s of play ends any song. Intents the screens start are picked up with started
 * and built by hand into the next activity, whose loaders HeldTasks then drains.
 */
package com.cyrarex.ui;

import static com.cyrarex.ui.MainHomeActivityTest.count;
import static com.cyrarex.ui.MainHomeActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrarex.fragments.FragmentBXH;
import com.cyrarex.fragments.FragmentBXHPlaylist;
import com.cyrarex.fragments.FragmentBXHSong;
import com.cyrarex.fragments.FragmentBXHVideo;
import com.cyrarex.model.PlayListVideoItem;
import com.cyrarex.model.VideoItem;
import com.cyrarex.utils.PrefsUltis;

import host.HeldTasks;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import vn.dordevia.tv.R;

/** The older screens against the stand-in server: playlists in the music player, lyrics, charts, search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class MediaPlayerActivityTest {

    /** The songs of the first playlist of the first playlist genre, in order (catalog p01). */
    private static final List<String> PLAYLIST = Arrays.asList("Mây Trắng Xa Xôi", "Phố Cũ Bên Em", "Biển Đêm Dịu Dàng",
            "Mùa Thu Của Anh", "Con Đường Mong Manh", "Ngày Mưa Lặng Im", "Ánh Trăng Nhỏ Bé");

    private final MainHomeActivityTest start = new MainHomeActivityTest();
    private MainHomeActivity home;

    @Before
    public void open() throws Exception {
        // Every media source lasts 10000 ms for the shadow player; this is set before start so
        // that every player built later sees it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        start.start();
        home = start.home();
    }

    /** Plays on for the given time of the host's clock (the player's position moves with it alone). */
    private static void play(long millis) throws Exception {
        // Moves the looper clock, which runs every callback falling due (progress, completion),
        // then drains the AsyncTasks those callbacks queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        HeldTasks.drain();
    }

    /** The lyric line highlighted once the player's lyric timer (a thread of its own, every 100 ms) has looked. */
    private static String highlightedNow(MediaPlayerActivity player, String expected) throws Exception {
        // Polls up to 100 times, 20 ms of real time each (about 2 s), idling the looper between
        // reads because the timer thread posts its update. It returns the last line seen, matched
        // or not, so the caller's assertEquals shows any mismatch.
        String line = highlighted(player);
        for (int i = 0; i < 100 && !expected.equals(line); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            line = highlighted(player);
        }
        return line;
    }

    private static String title(MediaPlayerActivity player) {
        return ((TextView) player.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** The lyric line shown highlighted. */
    private static String highlighted(MediaPlayerActivity player) {
        // Only the list's current child views are walked, so only lines laid out on screen can be
        // found; the first TextView in the highlight colour wins, trimmed.
        ViewGroup lines = player.findViewById(R.id.lvLyricMedia);
        for (int i = 0; i < lines.getChildCount(); i++) {
            for (TextView text : texts(lines.getChildAt(i))) {
                if (text.getCurrentTextColor() == Color.parseColor("#d5af07")) return text.getText().toString().trim();
            }
        }
        return null;
    }

    /**
     * Depth-first collection of every TextView in a view's subtree, the view itself first.
     */
    private static List<TextView> texts(View view) {
        List<TextView> found = new java.util.ArrayList<>();
        if (view instanceof TextView) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    /**
     * Each click's queued loading is drained before the next click, so each click moves exactly
     * one step.
     */
    private static void next(MediaPlayerActivity player, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            player.findViewById(R.id.btnNext1).performClick();
            HeldTasks.drain();
        }
    }

    /**
     * Drains first so that a start posted by a held task is recorded, then fails if no activity
     * start is pending.
     */
    private Intent started(android.app.Activity activity) throws Exception {
        HeldTasks.drain();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void aPlaylistPlaysWithNextRepeatRandomAndTimedLyrics() throws Exception {
        // Two downs from the first menu row reach the playlist row. Right then enters its genre
        // list, a second right enters that genre's playlists, and center opens the first one in
        // the music player.
        press(home, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent open = started(home);
        assertEquals(MediaPlayerActivity.class.getName(), open.getComponent().getClassName());
        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, open).setup().get();
        HeldTasks.drain();
        // The player starts on the playlist's first song and lists all seven songs.
        assertEquals(PLAYLIST.get(0), title(player));
        assertEquals(PLAYLIST.size(), count(player, R.id.lvSongsMedia));

        // The timed lyric (decrypted, parsed) highlights the line for the position ([00:04.50] to
        // [00:08.00] is line 2, [00:08.00] to [00:12.25] line 3).
        player.findViewById(R.id.btnMenu).performClick();
        HeldTasks.drain();
        play(5000);
        assertEquals("Gió đưa em về", highlightedNow(player, "Gió đưa em về"));
        play(4000);
        assertEquals("Phố vắng bên hiên", highlightedNow(player, "Phố vắng bên hiên"));

        // Next song; repeat one replays it at its end.
        next(player, 1);
        assertEquals(PLAYLIST.get(1), title(player));
        // One button cycles the repeat modes, one mode per click: repeat one, repeat all, random,
        // then none.
        View repeat = player.findViewById(R.id.btnRepeat);
        repeat.performClick();
        // 11000 ms outlasts the 10 s song, so its completion fires and repeat one keeps the same
        // title.
        play(11000);
        assertEquals(PLAYLIST.get(1), title(player));
        // Repeat all wraps from the last song to the first.
        repeat.performClick();
        // Song index 1 plus five nexts gives index 6, the last; its end under repeat all wraps to
        // index 0.
        next(player, 5);
        assertEquals(PLAYLIST.get(6), title(player));
        play(11000);
        assertEquals(PLAYLIST.get(0), title(player));
        // Random picks a song of the list.
        repeat.performClick();
        next(player, 1);
        // Random may pick any song, the current one included, so only membership in the playlist
        // is checked.
        assertTrue(PLAYLIST.contains(title(player)));
        // No repeat: the last song's end stops there.
        repeat.performClick();
        // Seven clicks, the list's length, start from wherever random left off. After 11000 ms the
        // title must be the last song, index 6, with no move past it.
        next(player, 7);
        play(11000);
        assertEquals(PLAYLIST.get(6), title(player));
    }

    /**
     * The fragment in the home screen's R.id.frame container, which the chart steps swap.
     */
    private Fragment shown() {
        return home.getFragmentManager().findFragmentById(R.id.frame);
    }

    @Test
    public void theChartGridOpensSongPlaylistAndVideoCharts() throws Exception {
        // Three downs from the first row reach the fourth row, the charts, whose grid fragment
        // shows at once.
        press(home, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(shown() instanceof FragmentBXH);
        // Right enters the chart grid on its first cell, and center there opens the song chart
        // with its 10 entries.
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(shown() instanceof FragmentBXHSong);
        assertEquals(10, count(home, R.id.lvTopSong));

        // Left returns from a chart to the grid. Focus then goes back to the menu, so each later
        // chart is counted from the grid's first cell again: two rights for the playlist chart,
        // three for the video chart.
        press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(shown() instanceof FragmentBXH);
        home.findViewById(R.id.lvMenu).requestFocus();
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(shown() instanceof FragmentBXHPlaylist);
        assertTrue(count(home, R.id.gvPlaylist) > 0);

        press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(shown() instanceof FragmentBXH);
        home.findViewById(R.id.lvMenu).requestFocus();
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(shown() instanceof FragmentBXHVideo);
        // The video chart's grid holds 10 items.
        assertEquals(10, count(home, R.id.gvTop20Video));
    }

    @Test
    public void aSearchByTypedKeysListsVideosPlaylistsAndSongsAndKeepsItsHistory() throws Exception {
        // Four downs reach the fifth menu row; right and center there start SearchActivity.
        press(home, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_DOWN);
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent open = started(home);
        assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        HeldTasks.drain();

        // The keyboard starts on A; right walks on from a row's end to the next row: L is eleven keys on.
        for (int i = 0; i < 11; i++) press(search, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Center types the focused key into the search box, and one letter is enough to list video
        // results once the press is drained.
        press(search, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("L", ((TextView) search.findViewById(R.id.textbox_search)).getText().toString());
        AdapterView<?> found = search.findViewById(R.id.lvSearchVideo);
        assertTrue(found.getCount() > 0 && found.getItemAtPosition(0) instanceof VideoItem);
        // Focusing a type's radio button switches the results. The playlist results reuse the
        // lvSearchVideo list, so it is read again and now holds PlayListVideoItem.
        search.findViewById(R.id.rbSearchPlaylist).requestFocus();
        HeldTasks.drain();
        found = search.findViewById(R.id.lvSearchVideo);
        assertTrue(found.getCount() > 0 && found.getItemAtPosition(0) instanceof PlayListVideoItem);
        // Song results are shown in their own ListView, lvSearchSong.
        search.findViewById(R.id.rbSearchSong).requestFocus();
        HeldTasks.drain();
        ListView songs = search.findViewById(R.id.lvSearchSong);
        assertTrue(songs.getAdapter().getCount() > 0);

        // Choosing a song plays it and keeps the search in the history.
        songs.requestFocus();
        // Center on the focused song list plays its selected song in MediaPlayerActivity.
        press(search, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent play = started(search);
        assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The history is a JSON array in prefs under PREFRS_KEY_SAVE_CACHE_SEARCH, read as [] when
        // absent; after this one search it must hold exactly one entry, whose mName is L.
        JSONArray history = new JSONArray(PrefsUltis.loadFromPrefs(search, "PREFRS_KEY_SAVE_CACHE_SEARCH", "[]"));
        assertEquals(1, history.length());
        assertEquals("L", history.getJSONObject(0).getString("mName"));
    }
}

/*
 * Plays a playlist received through intent extras in a MediaPlayer, with an eight-row paged song
 * list, a lyric panel and D-pad focus routing for key-driven navigation. Playing a song goes
 * through callPlaySong: it updates the title and singer, asks the lyric service for this song's
 * lyrics, and either plays the item's URL directly or asks the song-details service, whose
 * callback then calls playSong. Once a song is prepared, a self-posting Handler refreshes the seek
 * bar and time every 100 ms, and a Timer task highlights the current timed lyric row on the UI
 * thread. The completion listener picks the next song from the repeat mode. Paging state is shared
 * by three fields: mMediaIndex indexes the full list, noteIndex is the first song of the visible
 * page, and indexNumber is that page's exclusive end.
 */
package com.cyrarex.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.cyrarex.adapters.LyricAdapter;
import com.cyrarex.adapters.SongsListAdapter;
import com.cyrarex.common.ParentActivity;
import com.cyrarex.customview.TextViewCustomFont;
import com.cyrarex.lyric.DataLoaderLyric;
import com.cyrarex.lyric.DefaultLrcBuilder;
import com.cyrarex.lyric.ILrcBuilder;
import com.cyrarex.lyric.LrcRow;
import com.cyrarex.model.LyricItem;
import com.cyrarex.model.SongItem;
import com.cyrarex.network.DataLoader;
import com.cyrarex.services.WSGetFileLyric;
import com.cyrarex.services.WSGetLyric;
import com.cyrarex.services.WSPlaySongUrl;
import com.cyrarex.utils.CommonUtil;
import com.cyrarex.utils.Helper;
import com.cyrarex.utils.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import vn.dordevia.tv.R;

public class MediaPlayerActivity extends ParentActivity implements
        View.OnClickListener, DataLoader.DataLoaderInterface,
        DataLoaderLyric.DataLoaderInterface,
        View.OnFocusChangeListener {
    /**
     * Self-rescheduling refresh loop: each message posts the next one 100 ms later, so after
     * onPrepared sends the first message it keeps running until onDestroy removes all messages
     * from this handler.
     */
    @SuppressLint("HandlerLeak")
    final Handler handlerUpdate = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                // The player position is in milliseconds; dividing by 1000 gives the seconds that
                // getDurationString expects, while the seek bar works in milliseconds to match the
                // max set in onPrepared.
                tvCurrentPos.setText(CommonUtil
                        .getDurationString(mediaPlayer.getCurrentPosition() / 1000));
                seek.setProgress(mediaPlayer.getCurrentPosition());

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Posted outside the try block, so a failure to read the position still keeps the loop
            // alive.
            handlerUpdate.sendEmptyMessageDelayed(0, 100);
        }
    };

    /**
     * Page size of the visible song list; mListSongs never holds more songs than this when the
     * page is rebuilt by the paging methods.
     */
    private final int NUMBER_SHOW_LIST = 8;
    private MediaPlayer mediaPlayer;
    private ImageButton btnMediaPlay, btnShowMenu, btnNext, btnNext1, btnPrev,
            btnPrev1, btnRowsUp, btnRowsDown, btnRowsUp1, btnRowsDown1,
            btnRepeat;
    /**
     * noteIndex is the full-list index of the first row on the visible page and is passed to the
     * adapter through setIndex; indexNumber is the exclusive end of that page. With 20 songs the
     * pages are 0..7 (indexNumber 8), 8..15 (16) and 16..19 (20).
     */
    private int noteIndex = 0, indexNumber = 0;
    private SeekBar seek;
    /**
     * Number of lyric rows moved by one press of the lyric paging buttons.
     */
    private final int NUMBER_SHOW_LYRIC = 9;
    private ListView lvSongsMedia, lvLyricMedia;
    /**
     * Only the songs of the visible page; this is the list the song adapter displays.
     */
    private ArrayList<SongItem> mListSongs = new ArrayList<SongItem>();
    /**
     * The full playlist from the intent; mMediaIndex always refers to a position in this list, not
     * in mListSongs.
     */
    private ArrayList<SongItem> mListSongsMedia = new ArrayList<SongItem>();
    private TextViewCustomFont tvCurrentPos, tvTotalTime, tvTitle, tvSingerName,
            tvLyricInfo;
    /**
     * timeElapsed holds the seek target in milliseconds computed by the skip-back and skip-forward
     * buttons.
     */
    private int mMediaIndex = 0, timeElapsed = 0;
    private WSPlaySongUrl mWSgetSongDetails;
    private WSGetFileLyric mWSGetFileLyric;
    private WSGetLyric mWSGetLyric;
    private SongsListAdapter songsMediaAdapter;
    private LyricAdapter lyricMediaAdapter;
    /**
     * True when the activity was opened with a single song; the paging methods then leave the song
     * list unchanged.
     */
    private boolean isSong;
    private String avatarUrl;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private SongItem itemSong;
    private ImageView ImgBackground, ImgNowPlaying;
    private LinearLayout mLLListSongs;
    private RelativeLayout mLLLyricContent;
    private LinearLayout mLLLyric;
    /**
     * Cycled by btnRepeat and read by the completion listener and by the previous and next track
     * buttons.
     */
    private STATE_REPEAT_MEDIA stateRepeat = STATE_REPEAT_MEDIA.NotRepeat;
    /**
     * Period in milliseconds of the lyric highlighting task.
     */
    private int mPlayTimerDuration = 100;
    /**
     * True when the loaded lyrics are plain text without timing; LrcTask then skips highlighting.
     */
    private boolean isStatic = false;
    /**
     * Taken from the lyric response; the downloaded lyric file is parsed only when this key is
     * non-empty.
     */
    private String mLyricKey;
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * Rows shown by the lyric adapter; set to null for each new song so the old lyrics are no
     * longer highlighted.
     */
    private List<LrcRow> mlistLyricrows;
    /**
     * Last transport button that gained focus; used to send focus back to the control row when
     * leaving a list or hiding a panel.
     */
    private View mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);
        mWSgetSongDetails = new WSPlaySongUrl(this);
        mWSGetLyric = new WSGetLyric(this);
        mWSGetFileLyric = new WSGetFileLyric(this);
        // Reads the launch extras: a single-song flag, a start position and either a whole list or
        // one song item.
        if (getIntent() != null) {
            isSong = getIntent()
                    .getBooleanExtra("BUNDLE_KEY_IS_SONG_OBJECT", false);
            avatarUrl = getIntent().getStringExtra(
                    "BUNDLE_KEY_AVATAR_URL");
            // -1 means no start position was given; it becomes 0 once the list is known to be
            // non-empty.
            mMediaIndex = getIntent().getIntExtra(
                    "BUNDLE_KEY_POSITION_SONG_PLAYER", -1);
            // In list mode the extra may be absent and leave mListSongsMedia null, which the size
            // check below handles.
            if (!isSong)
                mListSongsMedia = getIntent()
                        .getParcelableArrayListExtra(
                                "BUNDLE_KEY_LIST_SONGS");
            else {
                itemSong = getIntent().getParcelableExtra(
                        "BUNDLE_KEY_OBJECT_SONG_PLAYER");
                // A missing single song leaves the list empty, which leads to the error dialog at
                // the end of onCreate.
                if (itemSong != null)
                    mListSongsMedia.add(itemSong);
            }
        }
        // Same placeholder while loading, for an empty URI and on failure; RGB_565 halves bitmap
        // memory compared with ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.default_400x400)
                .showImageForEmptyUri(R.drawable.default_400x400)
                .showImageOnFail(R.drawable.default_400x400).cacheInMemory(true)
                .considerExifParams(true).build();
        imageLoader = ImageLoader.getInstance();
        mediaPlayer = new MediaPlayer();
        // Must run after the intent is read, because it decides from the playlist size whether the
        // song paging buttons are shown.
        innitControls();
        btnMediaPlay.requestFocus();
        btnMediaPlay.setFocusable(true);
        btnMediaPlay.setFocusableInTouchMode(true);
        // Seeds the remembered focus target so D-pad routing has a control to return to before any
        // focus change is reported.
        mView = btnMediaPlay;
        if (mListSongsMedia != null && mListSongsMedia.size() > 0) {
            // Builds the first page. With 5 songs all 5 are copied and indexNumber is 5; with 20
            // songs only 0..7 are copied and indexNumber is 8.
            if (mListSongsMedia.size() <= NUMBER_SHOW_LIST) {
                indexNumber = mListSongsMedia.size();
                mListSongs.addAll(mListSongsMedia);
            } else {
                indexNumber = NUMBER_SHOW_LIST;
                for (int i = 0; i < NUMBER_SHOW_LIST; i++) {
                    mListSongs.add(mListSongsMedia.get(i));
                }
            }
            if (mMediaIndex == -1) {
                mMediaIndex = 0;
            }

            songsMediaAdapter = new SongsListAdapter(this,
                    (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE),
                    mListSongs);
            // Marks the starting song as the one playing before the adapter is attached.
            songsMediaAdapter.itemPlayID(mListSongsMedia.get(mMediaIndex).mID);
            lvSongsMedia.setAdapter(songsMediaAdapter);
            // A start position past the first song needs the page that contains it, so the page is
            // rebuilt before playback starts.
            if (mMediaIndex > 0) {
                setPageByPosition();
                callPlaySong(mListSongsMedia.get(mMediaIndex));
            } else {
                callPlaySong(mListSongsMedia.get(mMediaIndex));
            }
            lvSongsMedia.setSelection(mMediaIndex);
            lvSongsMedia
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
                            // Turns a row position on the visible page back into a full-list
                            // index. The page start is indexNumber minus the remainder when the
                            // last page is partial, else minus a full page. With 20 songs on the
                            // last page, temp is 4, the start is 16 and row 2 gives 18; on the
                            // middle page indexNumber is 16, temp is 0, the start is 8 and row 3
                            // gives 11.
                            int temp = indexNumber % NUMBER_SHOW_LIST;
                            if (temp > 0) {
                                mMediaIndex = (indexNumber - temp) + position;
                            } else {
                                mMediaIndex = (indexNumber - NUMBER_SHOW_LIST)
                                        + position;
                            }
                            songsMediaAdapter
                                    .itemPlayID(mListSongsMedia.get(mMediaIndex).mID);
                            songsMediaAdapter.notifyDataSetChanged();
                            callPlaySong(mListSongsMedia.get(mMediaIndex));
                        }
                    });

        } else {
            // With no songs, nothing is played and no list click handler is installed.
            showDialog("Lỗi Play bài hát, vui lòng kiểm tra lại đường truyền!");
        }
    }

    /**
     * Binds all views and installs the click and focus listeners; every other method assumes these
     * fields are set.
     */
    private void innitControls() {
        mLLListSongs = (LinearLayout) findViewById(R.id.frameListSongsMedia);
        mLLListSongs
                .setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        mLLLyricContent = (RelativeLayout) findViewById(R.id.frameLyricContent);
        mLLLyric = (LinearLayout) findViewById(R.id.frameLyricMedia);
        btnRowsUp = (ImageButton) findViewById(R.id.btnRowUp);
        btnRowsUp.setOnClickListener(this);
        btnRowsDown = (ImageButton) findViewById(R.id.btnRowDown);
        btnRowsDown.setOnClickListener(this);
        btnRowsUp1 = (ImageButton) findViewById(R.id.btnRowUp1);
        btnRowsUp1.setOnClickListener(this);
        btnRowsDown1 = (ImageButton) findViewById(R.id.btnRowDown1);
        btnRowsDown1.setOnClickListener(this);
        // When the whole playlist fits on one page, the song paging buttons are hidden and made
        // unfocusable so D-pad movement skips them.
        if (mListSongsMedia == null || mListSongsMedia.size() <= NUMBER_SHOW_LIST) {
            btnRowsUp.setVisibility(View.INVISIBLE);
            btnRowsUp.setFocusable(false);
            btnRowsDown.setVisibility(View.INVISIBLE);
            btnRowsDown.setFocusable(false);
        }
        ImgBackground = (ImageView) findViewById(R.id.img_background_media);
        ImgNowPlaying = (ImageView) findViewById(R.id.imgNowPlaying);
        tvTitle = ((TextViewCustomFont) findViewById(R.id.tvTitle));
        tvSingerName = ((TextViewCustomFont) findViewById(R.id.tvSingerName));
        tvLyricInfo = ((TextViewCustomFont) findViewById(R.id.tvLyricInfo));
        lvSongsMedia = ((ListView) findViewById(R.id.lvSongsMedia));
        lvLyricMedia = ((ListView) findViewById(R.id.lvLyricMedia));
        seek = ((SeekBar) findViewById(R.id.seekBar));
        tvCurrentPos = ((TextViewCustomFont) findViewById(R.id.tvCurrentPos));
        tvTotalTime = ((TextViewCustomFont) findViewById(R.id.tvTotalTime));
        btnMediaPlay = (ImageButton) findViewById(R.id.btnMediaPlay);
        btnMediaPlay.setOnClickListener(this);
        btnMediaPlay.setOnFocusChangeListener(this);
        btnNext = (ImageButton) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        btnNext.setOnFocusChangeListener(this);
        btnNext1 = (ImageButton) findViewById(R.id.btnNext1);
        btnNext1.setOnClickListener(this);
        btnNext1.setOnFocusChangeListener(this);
        btnPrev = (ImageButton) findViewById(R.id.btnPrevious);
        btnPrev.setOnClickListener(this);
        btnPrev.setOnFocusChangeListener(this);
        btnPrev1 = (ImageButton) findViewById(R.id.btnPrevious1);
        btnPrev1.setOnClickListener(this);
        btnPrev1.setOnFocusChangeListener(this);
        btnShowMenu = (ImageButton) findViewById(R.id.btnMenu);
        btnShowMenu.setOnClickListener(this);
        btnShowMenu.setOnFocusChangeListener(this);
        btnRepeat = (ImageButton) findViewById(R.id.btnRepeat);
        btnRepeat.setOnClickListener(this);
        btnRepeat.setOnFocusChangeListener(this);
    }

    /**
     * Stops playback and cancels any pending song, lyric and lyric-file requests. The lyric timer
     * and the refresh loop are stopped before release because both read the player's position.
     */
    @Override
    protected void onDestroy() {
        mediaPlayer.stop();
        if (mWSgetSongDetails != null)
            mWSgetSongDetails.cancelTransaction();
        mWSgetSongDetails = null;
        if (mWSGetLyric != null)
            mWSGetLyric.cancelTransaction();
        mWSGetLyric = null;
        if (mWSGetFileLyric != null)
            mWSGetFileLyric.cancelTransaction();
        mWSGetFileLyric = null;
        stopLrcPlay();
        handlerUpdate.removeCallbacksAndMessages(null);
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Registered only on the transport buttons, so mView always holds one of them.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            mView = v;
        }
    }

    /**
     * Routes D-pad keys between the transport row, the visible panel and its paging buttons. Left
     * and right are consumed inside the panels so focus cannot leave them sideways. Up moves from
     * the transport row into the panel, Down moves back, and keys not handled here fall through to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isListSongFocus = lvSongsMedia.isFocused();
        boolean isBtnRowsUpFocus = btnRowsUp.isFocused();
        boolean isBtnRowsDownFocus = btnRowsDown.isFocused();
        // Whether the last remembered transport button still holds focus, meaning focus is in the
        // control row.
        boolean isFocus = mView.isFocused();
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Left/right stays inside the song list and lyric panels
            if (isBtnRowsUpFocus || btnRowsUp1.isFocused()) {
                return true;
            } else if (isListSongFocus || lvLyricMedia.isFocused()) {
                return true;
            } else if (isBtnRowsDownFocus || btnRowsDown1.isFocused()) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (isBtnRowsUpFocus || btnRowsUp1.isFocused()) {
                return true;
            } else if (isListSongFocus || lvLyricMedia.isFocused()) {
                return true;
            } else if (isBtnRowsDownFocus || btnRowsDown1.isFocused()) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (isBtnRowsUpFocus || btnRowsUp1.isFocused()) {
                return true;
            } else if (isBtnRowsDownFocus) {
                // From the song page-down button, Up goes back into the song list.
                lvSongsMedia.requestFocus();
                lvSongsMedia.setFocusableInTouchMode(true);
                return true;
            } else if (btnRowsDown1.isFocused()) {
                // In the lyric panel Up moves between its two paging buttons.
                btnRowsUp1.requestFocus();
                btnRowsUp1.setFocusableInTouchMode(true);
                return true;
            } else if (isListSongFocus) {
                // Up from the song list goes to the page-up button only when it is visible; the
                // key is consumed either way so focus stays in the list.
                if (btnRowsUp.getVisibility() == View.VISIBLE) {
                    btnRowsUp.requestFocus();
                    btnRowsUp.setFocusableInTouchMode(true);
                }
                return true;
            } else if (isFocus) {
                // Up from the control row enters whichever panel is showing: the song list through
                // its page-down button when paging is possible, or the lyric panel through its
                // page-down button only when that button is visible.
                if (mLLListSongs.getVisibility() == View.VISIBLE) {
                    if (btnRowsDown.getVisibility() == View.VISIBLE) {
                        btnRowsDown.requestFocus();
                        btnRowsDown.setFocusableInTouchMode(true);
                    } else {
                        lvSongsMedia.requestFocus();
                        lvSongsMedia.setFocusableInTouchMode(true);
                    }
                } else if (mLLLyric.getVisibility() == View.VISIBLE) {
                    if (btnRowsDown1.getVisibility() == View.VISIBLE) {
                        btnRowsDown1.requestFocus();
                        btnRowsDown1.setFocusableInTouchMode(true);
                    }
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Down reverses the Up routing: page-up to list, list to page-down or back to the
            // control row, page-down buttons to the control row.
            if (isBtnRowsUpFocus) {
                lvSongsMedia.requestFocus();
                lvSongsMedia.setFocusableInTouchMode(true);
                return true;
            } else if (btnRowsUp1.isFocused()) {
                btnRowsDown1.requestFocus();
                btnRowsDown1.setFocusableInTouchMode(true);
                return true;
            } else if (isListSongFocus) {
                if (btnRowsDown.getVisibility() == View.VISIBLE) {
                    btnRowsDown.requestFocus();
                    btnRowsDown.setFocusableInTouchMode(true);
                } else {
                    // Without a page-down button, Down from the list returns focus to the
                    // remembered transport button.
                    setFocusControls(mView);
                }
                return true;
            } else if (isBtnRowsDownFocus || btnRowsDown1.isFocused()) {
                setFocusControls(mView);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            // The hardware play/pause key toggles playback and keeps the play button icon in step
            // with the state.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    btnMediaPlay.setImageResource(R.drawable.button_play_style);
                } else {
                    mediaPlayer.start();
                    btnMediaPlay
                            .setImageResource(R.drawable.button_pause_style);
                }
                LogUtils.d("KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE");
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the artwork, then resets the player and prepares the new URL asynchronously, with its
     * listeners set first. A missing URL changes only the artwork.
     */
    private void playSong(final SongItem itemPlay) {
        loadImage(itemPlay.mImg);
        if (itemPlay.mURL != null) {
            try {
                // The player may still hold the previous song, so it is reset to the idle state
                // before a new data source can be set.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(itemPlay.mURL);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnPreparedListener(mediaPrepared);
                mediaPlayer.setOnBufferingUpdateListener(mediaBuffering);
                mediaPlayer.setOnErrorListener(mediaError);
                mediaPlayer.setOnCompletionListener(mediaCompleted);
                // Returns at once; playback starts in mediaPrepared, and errors are reported
                // through mediaError.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                showDialog("Lỗi Play bài hát, vui lòng thử lại sau!");
            }
        }
    }

    /**
     * Entry point for playing a playlist item: updates the labels, clears old lyrics, requests the
     * lyric for the song ID, then plays the URL directly or asks the song-details service for it.
     */
    private void callPlaySong(SongItem itemPlay) {
        if (itemPlay.mTitle != null)
            tvTitle.setText(itemPlay.mTitle);
        if (itemPlay.mSinger != null)
            tvSingerName.setText(itemPlay.mSinger);
        String mId = itemPlay.mID;
        // Clearing both lets the next lyric result build a new adapter and stops the timer task
        // from highlighting the previous song's rows.
        mlistLyricrows = null;
        lyricMediaAdapter = null;
        if (mId != null) {
            tvLyricInfo.setVisibility(View.VISIBLE);
            tvLyricInfo.setText(getResources().getString(R.string.lyric_loading));
            // While the lyric panel is on screen, the old lyric list is hidden and made
            // unfocusable, and focus goes back to the control row until the new lyrics arrive.
            if (mLLLyricContent.getVisibility() == View.VISIBLE) {
                mLLLyric.setVisibility(View.GONE);
                mLLLyric.setFocusable(false);
                mLLLyric.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                setFocusControls(mView);
            }
            // Cancels any lyric request still pending for the previous song before asking for this
            // one.
            if (mWSGetLyric != null)
                mWSGetLyric.cancelTransaction();
            mWSGetLyric.getLyric(mId);
        }
        // An empty URL is treated like a missing one and resolved through the song-details
        // request, whose result reaches loadDataDone.
        if (itemPlay.mURL != null && !itemPlay.mURL.equals("")) {
            playSong(itemPlay);
        } else {
            if (mId != null) {
                if (mWSgetSongDetails != null)
                    mWSgetSongDetails.cancelTransaction();
                mWSgetSongDetails.getSongDetails(mId);
            }
        }

    }

    /**
     * Picks any index uniformly, including the current song. A one-song list always gets index 0.
     * setPageByPosition also notifies the adapter so the new highlight shows.
     */
    private void playRandom() {
        int size = mListSongsMedia.size();
        if (size > 1)
            mMediaIndex = new Random().nextInt(size);
        else
            mMediaIndex = 0;
        songsMediaAdapter.itemPlayID(mListSongsMedia.get(mMediaIndex).mID);
        setPageByPosition();
        callPlaySong(mListSongsMedia.get(mMediaIndex));
    }

    @Override
    public void onClick(View v) {
        int i;
        switch (v.getId()) {
            case R.id.btnRepeat:
                // Repeat modes cycle NotRepeat, RepeatOne, RepeatAll, RanDom and back, with the
                // button icon changed to match.
                switch (stateRepeat) {
                    case NotRepeat:
                        stateRepeat = STATE_REPEAT_MEDIA.RepeatOne;
                        btnRepeat
                                .setImageResource(R.drawable.btn_nowplaying_repeatone);
                        break;
                    case RepeatOne:
                        stateRepeat = STATE_REPEAT_MEDIA.RepeatAll;
                        btnRepeat
                                .setImageResource(R.drawable.btn_nowplaying_repeatall);
                        break;
                    case RepeatAll:
                        stateRepeat = STATE_REPEAT_MEDIA.RanDom;
                        btnRepeat
                                .setImageResource(R.drawable.btn_nowplaying_random);
                        break;
                    case RanDom:
                        stateRepeat = STATE_REPEAT_MEDIA.NotRepeat;
                        btnRepeat
                                .setImageResource(R.drawable.btn_nowplaying_no_repeat);
                        break;
                }
                break;
            case R.id.btnPrevious1:
                // Track changes need more than one song; the current song is stopped and the icon
                // reset before the new one is prepared.
                if (mListSongsMedia != null && mListSongsMedia.size() > 1) {
                    mediaPlayer.stop();
                    btnMediaPlay.setImageResource(R.drawable.button_play_style);
                    if (stateRepeat == STATE_REPEAT_MEDIA.RanDom) {
                        playRandom();
                    } else {
                        mMediaIndex = mMediaIndex - 1;
                        // Clamped at the start, so pressing previous on the first song replays it.
                        if (mMediaIndex < 0)
                            mMediaIndex = 0;

                        songsMediaAdapter.itemPlayID(mListSongsMedia
                                .get(mMediaIndex).mID);
                        songsMediaAdapter.notifyDataSetChanged();
                        setPageByPosition();
                        callPlaySong(mListSongsMedia.get(mMediaIndex));
                    }
                }
                break;
            case R.id.btnPrevious:
                // Skips back by one twentieth of the song. For a 200,000 ms song the step is
                // 10,000 ms; from 4,000 ms the target is -6,000 and is clamped to 0.
                i = mediaPlayer.getDuration() / 20;
                timeElapsed = mediaPlayer.getCurrentPosition() - i;
                if (timeElapsed < 0)
                    timeElapsed = 0;
                mediaPlayer.seekTo(timeElapsed);
                seek.setProgress(timeElapsed);
                break;
            case R.id.btnMediaPlay:
                // Toggles playback and swaps the play and pause icons.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    btnMediaPlay.setImageResource(R.drawable.button_play_style);
                } else {
                    mediaPlayer.start();
                    btnMediaPlay
                            .setImageResource(R.drawable.button_pause_style);
                }
                break;
            case R.id.btnNext:
                // Skips forward by the same step; a target past the end seeks to the duration, and
                // the seek bar clamps the unclamped progress value to its max.
                i = mediaPlayer.getDuration() / 20;
                timeElapsed = mediaPlayer.getCurrentPosition() + i;
                if (timeElapsed > mediaPlayer.getDuration()) {
                    mediaPlayer.seekTo(mediaPlayer.getDuration());
                } else {
                    mediaPlayer.seekTo(timeElapsed);
                }
                seek.setProgress(timeElapsed);
                break;
            case R.id.btnNext1:
                if (mListSongsMedia != null && mListSongsMedia.size() > 1) {
                    mediaPlayer.stop();
                    btnMediaPlay.setImageResource(R.drawable.button_play_style);
                    if (stateRepeat == STATE_REPEAT_MEDIA.RanDom) {
                        playRandom();
                    } else {
                        mMediaIndex = mMediaIndex + 1;
                        // Clamped at the end, so pressing next on the last song replays it.
                        if (mMediaIndex >= mListSongsMedia.size())
                            mMediaIndex = mListSongsMedia.size() - 1;
                        songsMediaAdapter.itemPlayID(mListSongsMedia
                                .get(mMediaIndex).mID);
                        songsMediaAdapter.notifyDataSetChanged();
                        setPageByPosition();
                        callPlaySong(mListSongsMedia.get(mMediaIndex));
                    }
                }
                break;
            case R.id.btnMenu:
                // Swaps the song list panel and the lyric panel. The hidden panel blocks its
                // descendants from focus so D-pad moves cannot land inside it, and the lyric list
                // regains focusability only if lyrics are loaded and the list is visible.
                if (mLLListSongs.getVisibility() == View.VISIBLE) {
                    mLLListSongs.setVisibility(View.GONE);
                    mLLListSongs.setFocusable(false);
                    mLLListSongs.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    mLLLyricContent.setVisibility(View.VISIBLE);
                    if (mLLLyric.getVisibility() == View.VISIBLE) {
                        mLLLyric.setFocusable(true);
                        mLLLyric.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    }
                } else {
                    mLLLyricContent.setVisibility(View.GONE);
                    if (mLLLyric.getVisibility() == View.VISIBLE) {
                        mLLLyric.setFocusable(true);
                        mLLLyric.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    }
                    mLLListSongs.setVisibility(View.VISIBLE);
                    mLLListSongs.setFocusable(true);
                    mLLListSongs.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
                break;
            // The four paging buttons page the song list and scroll the lyric list.
            case R.id.btnRowUp:
                prevousePage();
                break;
            case R.id.btnRowDown:
                nextPage();
                break;
            case R.id.btnRowUp1:
                previousLyric();
                break;
            case R.id.btnRowDown1:
                nextLyric();
                break;
        }
    }

    /**
     * Rebuilds the page containing mMediaIndex when the playlist is longer than a page and in list
     * mode. Both branches set the page start to mMediaIndex rounded down to a multiple of 8; for
     * index 13 the start is 8, and addPage fills 8..15 and leaves indexNumber at 16.
     */
    private void setPageByPosition() {
        if (mListSongsMedia.size() > NUMBER_SHOW_LIST && !isSong) {
            mListSongs.clear();
            if (mMediaIndex % NUMBER_SHOW_LIST == 0) {
                indexNumber = mMediaIndex;
                noteIndex = mMediaIndex;
                addPage();

            } else {
                int temp = mMediaIndex / NUMBER_SHOW_LIST;
                indexNumber = (temp) * NUMBER_SHOW_LIST;
                noteIndex = indexNumber;
                addPage();
            }
            songsMediaAdapter.setIndex(noteIndex);
        }
        // Notifies even for short lists so a changed play highlight is redrawn.
        songsMediaAdapter.notifyDataSetChanged();
    }

    /**
     * Appends up to one page of songs starting at indexNumber and moves indexNumber to the
     * exclusive end of what was added. With 20 songs and indexNumber 16, 20 > 24 fails, rows
     * 16..19 are copied and indexNumber becomes 20; with 16 songs and indexNumber 8 the else
     * branch copies 8..15 and ends at 16.
     */
    private void addPage() {
        if (mListSongsMedia.size() > indexNumber + NUMBER_SHOW_LIST) {
            for (int i = indexNumber; i < (indexNumber + NUMBER_SHOW_LIST); i++) {
                mListSongs.add(mListSongsMedia.get(i));
            }
            indexNumber = indexNumber + NUMBER_SHOW_LIST;
        } else {
            for (int i = indexNumber; i < mListSongsMedia.size(); i++) {
                mListSongs.add(mListSongsMedia.get(i));
            }
            int countTemp = mListSongsMedia.size() - indexNumber;
            indexNumber = indexNumber + countTemp;
        }
    }

    // next page when play song complete
    private void checkNextPage() {
        // Turns the page only once the new index reaches the current page's exclusive end; with
        // indexNumber 8 and mMediaIndex 8 the page moves to 8..15.
        if (mListSongsMedia.size() > NUMBER_SHOW_LIST) {
            if (mMediaIndex >= indexNumber) {
                nextPage();
            }
        }
    }

    /**
     * Shows the previous page when the current one is not the first. The current page start is
     * found by rounding indexNumber down to a multiple of 8, then the eight songs before it are
     * copied. With 20 songs on the last page, 20 becomes 16, rows 8..15 are shown and noteIndex
     * drops from 16 to 8.
     */
    private void prevousePage() {
        if (indexNumber > 8 && !isSong) {
            noteIndex = noteIndex - NUMBER_SHOW_LIST;
            mListSongs.clear();
            if (indexNumber % NUMBER_SHOW_LIST == 0) {
                indexNumber = indexNumber - NUMBER_SHOW_LIST;
            } else {
                int countTemp = indexNumber % NUMBER_SHOW_LIST;
                indexNumber = indexNumber - countTemp;
            }
            for (int i = indexNumber - NUMBER_SHOW_LIST; i < indexNumber; i++) {
                mListSongs.add(mListSongsMedia.get(i));
            }
            songsMediaAdapter.setIndex(noteIndex);
            songsMediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the next page when songs remain past indexNumber; addPage continues from the current
     * exclusive end and advances it.
     */
    private void nextPage() {
        if (mListSongsMedia.size() > indexNumber && !isSong) {
            noteIndex = noteIndex + NUMBER_SHOW_LIST;
            mListSongs.clear();
            addPage();
            songsMediaAdapter.setIndex(noteIndex);
            songsMediaAdapter.notifyDataSetChanged();
        }
    }

    // WebService callback
    @Override
    public void loadDataDone(int requestIndex, int resultCode, Object result) {
        switch (requestIndex) {
            // Request 119 is handled as the song-details response: the "data" object becomes a
            // SongItem and is played. A missing, non-JSON or unparsable result leaves item null
            // and shows the error dialog.
            case 119: {
                SongItem item = null;
                if (result != null && result instanceof JSONObject) {
                    try {
                        item = new SongItem(((JSONObject) result)
                                .getJSONObject("data"));
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
                if (item != null) {
                    playSong(item);
                } else {
                    showDialog("Lỗi Play bài hát, vui lòng thử lại sau!");
                }
                break;
            }
            case 120: {
                LyricItem itemLyric = null;
                if (result != null && result instanceof JSONObject) {
                    try {
                        itemLyric = new LyricItem(((JSONObject) result)
                                .getJSONObject("data"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Lyrics with a file link are fetched as a timed lyric file, whose result arrives
                // in the String overload of loadDataDone; the lyric paging buttons are hidden
                // because the timed list scrolls itself.
                if (itemLyric != null && itemLyric.mLyricLink != null
                        && !itemLyric.mLyricLink.equals("")) {
                    btnRowsUp1.setVisibility(View.GONE);
                    btnRowsDown1.setVisibility(View.GONE);
                    mLyricKey = itemLyric.mLyricKey;
                    if (mWSGetFileLyric != null)
                        mWSGetFileLyric.cancelTransaction();
                    mWSGetFileLyric.getFileLyric(itemLyric.mLyricLink,
                            mLyricKey);
                } else if (itemLyric != null && itemLyric.mLyricString != null
                        && !itemLyric.mLyricString.equals("")) {
                    // Plain lyric text is shown as static rows and the paging buttons are shown so
                    // the user can scroll it.
                    btnRowsUp1.setVisibility(View.VISIBLE);
                    btnRowsDown1.setVisibility(View.VISIBLE);
                    showLyricStatic(itemLyric);
                } else {
                    loadLyricFailed();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void loadDataFail(int requestIndex, int resultCode, Object result) {
        // For a failed song request, an offline device gets the network warning dialog and any
        // other failure gets the playback error dialog.
        switch (requestIndex) {
            case 119: {
                if (!Helper.isNetworkOnline()) {
                    showDialogWarning(
                            getResources().getString(R.string.dialog_title),
                            getResources().getString(R.string.dialog_message));
                } else
                    showDialog("Lỗi Play bài hát, vui lòng thử lại sau!");
                break;
            }
            case 120: {
                // A failed lyric request just shows the lyric info text instead of lyrics.
                loadLyricFailed();
                break;
            }
            default:
                break;
        }
    }

    // ================ Lyric Event
    private void showLyricStatic(LyricItem itemLyric) {
        // Builds untimed rows from the lyric text; a parse failure leaves mlistLyricrows null,
        // which falls through to the failure display.
        String lyric = itemLyric.mLyricString;
        if (lyric != null && !lyric.equals("")) {
            try {

                ILrcBuilder builder = new DefaultLrcBuilder();
                mlistLyricrows = builder.getStaticLrcRows(lyric);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mlistLyricrows != null && mlistLyricrows.size() > 0) {
            // Static mode stops LrcTask from highlighting rows. Because callPlaySong sets the
            // adapter to null, a new adapter is normally built for each song.
            isStatic = true;
            loadLyricDone();
            if (lyricMediaAdapter == null) {
                lyricMediaAdapter = new LyricAdapter(MediaPlayerActivity.this,
                        (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE),
                        mlistLyricrows, isStatic);
                lvLyricMedia.setAdapter(lyricMediaAdapter);
            } else {
                lyricMediaAdapter.notifyDataSetChanged();
            }
        } else {
            loadLyricFailed();
        }
    }

    @Override
    public void loadDataDone(int requestIndex, int resultCode, String result) {
        // Starts from an empty list so any failure below ends in loadLyricFailed; without a lyric
        // key the downloaded text is not parsed at all.
        if (mlistLyricrows == null)
            mlistLyricrows = new ArrayList<LrcRow>();
        else
            mlistLyricrows.clear();
        if (result != null && !result.equals("")) {
            try {
                if (mLyricKey != null && !mLyricKey.equals("")) {
                    ILrcBuilder builder = new DefaultLrcBuilder();
                    mlistLyricrows = builder.parseLyric(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mlistLyricrows != null && mlistLyricrows.size() > 0) {
            // Sorted by time ascending because focusLyric scans rows in order and compares each
            // row with the next.
            Collections.sort(mlistLyricrows, new Comparator<LrcRow>() {

                @Override
                public int compare(LrcRow lhs, LrcRow rhs) {
                    return lhs.time > rhs.time ? 1 : (lhs.time < rhs.time ? -1 : 0);
                }
            });
            // Timed mode lets LrcTask highlight the current row.
            isStatic = false;
            loadLyricDone();
            if (lyricMediaAdapter == null) {
                lyricMediaAdapter = new LyricAdapter(MediaPlayerActivity.this,
                        (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE),
                        mlistLyricrows, isStatic);
                lvLyricMedia.setAdapter(lyricMediaAdapter);
            } else {
                lyricMediaAdapter.notifyDataSetChanged();
            }
        } else {
            loadLyricFailed();
        }
    }

    @Override
    public void loadDataFail(int requestIndex, int resultCode, String result) {
        loadLyricFailed();
    }

    /**
     * Replaces the lyric list with the info text and blocks focus inside it. If the lyric panel is
     * showing, focus goes back to the control row because it may have been inside the hidden list.
     */
    private void loadLyricFailed() {
        tvLyricInfo.setVisibility(View.VISIBLE);
        tvLyricInfo.setText(getResources().getString(R.string.lyric_info));
        mLLLyric.setVisibility(View.GONE);
        mLLLyric.setFocusable(false);
        mLLLyric.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (mLLLyricContent.getVisibility() == View.VISIBLE) {
            setFocusControls(mView);
        }
    }

    /**
     * Shows the lyric list but lets it take focus only while the lyric panel is on screen;
     * otherwise the menu button enables focus when it opens the panel.
     */
    private void loadLyricDone() {
        tvLyricInfo.setVisibility(View.GONE);
        mLLLyric.setVisibility(View.VISIBLE);
        if (mLLLyricContent.getVisibility() == View.VISIBLE) {
            mLLLyric.setFocusable(true);
            mLLLyric.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
    }

    @SuppressLint("NewApi")
    private void newSmoothScrollToPositionFromTop(final AbsListView view,
                                                  final int position, int duration) {
        // Returns early when the target row is already at the top, or is below the top while the
        // list cannot scroll further down.
        View child = getChildAtPosition(view, position);
        // There's no need to scroll if child is already at top or view is
        // already scrolled to its end
        if ((child != null) && ((child.getTop() == 0) ||
                ((child.getTop() > 0) && !view.canScrollVertically(1)))) {
            return;
        }
        // After the smooth scroll settles, the listener removes itself and pins the target row to
        // the top with setSelection.
        view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    view.setOnScrollListener(null);
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            view.setSelection(position);
                        }
                    });
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        // Posting the smooth scroll lets it start after the idle listener is in place.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                view.smoothScrollToPositionFromTop(position, 0);
            }
        });
    }

    /**
     * Maps an adapter position to a child view index; rows outside the visible range give null.
     * With the first visible position 10, position 12 is child 2.
     */
    private View getChildAtPosition(final AdapterView view, final int position) {
        final int index = position - view.getFirstVisiblePosition();
        if ((index >= 0) && (index < view.getChildCount())) {
            return view.getChildAt(index);
        } else {
            return null;
        }
    }

    /**
     * Scrolls the lyrics up to a block boundary of 9 rows. First visible 18 gives 9, first visible
     * 14 gives 9 as well, and first visible 0 gives -9, so nothing scrolls.
     */
    private void previousLyric() {
        int prevouseIndex;
        int checkIndex = lvLyricMedia.getFirstVisiblePosition();
        if (checkIndex % NUMBER_SHOW_LYRIC == 0) {
            prevouseIndex = checkIndex - NUMBER_SHOW_LYRIC;
        } else {
            prevouseIndex = checkIndex - (checkIndex % NUMBER_SHOW_LYRIC);
        }
        if (prevouseIndex >= 0) {
            newSmoothScrollToPositionFromTop(lvLyricMedia, prevouseIndex, 0);
        }
    }

    /**
     * Highlights the row whose time is strictly below the playback position while the next row's
     * time, if there is a next row, is strictly above it. The scan relies on mlistLyricrows being sorted by time. When no
     * pair matches, index stays 0, and index 0 leaves the highlight and scroll unchanged.
     */
    private void focusLyric(long timeCurrent) {
        if (mlistLyricrows != null && mlistLyricrows.size() > 0) {
            int index = 0;
            try {
                // Stops at the first row whose time is below the position and whose successor, if
                // any, is above it.
                for (int i = 0; i < mlistLyricrows.size(); i++) {
                    if (timeCurrent > mlistLyricrows.get(i).time
                            && (i == mlistLyricrows.size() - 1 || timeCurrent < mlistLyricrows.get(i + 1).time)) {
                        index = i;
                        break;
                    }
                }

                if (index != 0) {
                    // The adapter records the highlighted row; LrcTask calls notifyDataSetChanged
                    // right after this returns.
                    lyricMediaAdapter.setIndex(index);
                    calculatePositionItem(index);
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * Keeps the highlighted row in view. totalItem is the visible span minus one. Past the middle,
     * a row within two rows of the bottom is jumped to with setSelection, otherwise the list
     * scrolls smoothly; a row above the view is selected half a screen higher. With rows 0..8
     * visible, index 5 scrolls smoothly and index 7 is selected; with first row 20 and index 10,
     * row 6 is selected.
     */
    private void calculatePositionItem(int index) {
        int current = lvLyricMedia.getFirstVisiblePosition();
        int totalItem = lvLyricMedia.getLastVisiblePosition() - current;
        if (index > current + totalItem / 2) {
            if (index > current + totalItem - 2) {
                lvLyricMedia.setSelection(index);
            } else {
                // smoothScrollToPositionFromTop is only available from API 11, so older versions
                // use smoothScrollToPosition instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    lvLyricMedia.smoothScrollToPositionFromTop(current + 2, 10,
                            0);
                else
                    lvLyricMedia.smoothScrollToPosition(index + 2);
            }
        } else if (index < current) {
            int temp = index - totalItem / 2;
            if (temp < 0)
                temp = 0;
            lvLyricMedia.setSelection(temp);
        }
    }

    private void nextLyric() {
        int nestIndex;
        if (mlistLyricrows != null && mlistLyricrows.size() > 0) {
            // first + (last - first) is the last visible position, so this is the number of rows
            // past it. With 30 rows and last visible 8 it is 22 and the list moves a full 9 rows;
            // with 12 rows it is 4 and the list moves 4 rows; zero or less does nothing.
            nestIndex = mlistLyricrows.size()
                    - (lvLyricMedia.getFirstVisiblePosition() + (lvLyricMedia
                    .getLastVisiblePosition() - lvLyricMedia
                    .getFirstVisiblePosition()));
            if (nestIndex >= NUMBER_SHOW_LYRIC) {
                newSmoothScrollToPositionFromTop(lvLyricMedia,
                        lvLyricMedia.getFirstVisiblePosition()
                                + NUMBER_SHOW_LYRIC, 0);
            } else if (nestIndex > 0 && nestIndex < NUMBER_SHOW_LYRIC) {
                newSmoothScrollToPositionFromTop(lvLyricMedia,
                        lvLyricMedia.getFirstVisiblePosition() + nestIndex, 0);
            }
        }
    }

    /**
     * Gives focus back to the transport button with the same ID as v; an ID that matches none of
     * the cases leaves focus unchanged.
     */
    private void setFocusControls(View v) {
        switch (v.getId()) {
            case R.id.btnRepeat:
                btnRepeat.requestFocus();
                btnRepeat.setFocusableInTouchMode(true);
                break;
            case R.id.btnPrevious1:
                btnPrev1.requestFocus();
                btnPrev1.setFocusableInTouchMode(true);
                break;
            case R.id.btnPrevious:
                btnPrev.requestFocus();
                btnPrev.setFocusableInTouchMode(true);
                break;
            case R.id.btnMediaPlay:
                btnMediaPlay.requestFocus();
                btnMediaPlay.setFocusableInTouchMode(true);
                break;
            case R.id.btnNext:
                btnNext.requestFocus();
                btnNext.setFocusableInTouchMode(true);
                break;
            case R.id.btnNext1:
                btnNext1.requestFocus();
                btnNext1.setFocusableInTouchMode(true);
                break;
            case R.id.btnMenu:
                btnShowMenu.requestFocus();
                btnShowMenu.setFocusableInTouchMode(true);
                break;
        }
    }

    /**
     * Loads the same artwork into the background and now-playing views; a null URL is replaced
     * with an empty string before the call, and the listeners do nothing.
     */
    private void loadImage(String avarta) {
        if (avarta == null) {
            avarta = "";
        }
        imageLoader.displayImage(avarta, ImgBackground, options,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
        imageLoader.displayImage(avarta, ImgNowPlaying, options,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });

    }

    /**
     * Shows a non-cancelable message whose only button dismisses it.
     */
    private void showDialog(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.dong_y,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    private MediaPlayer.OnPreparedListener mediaPrepared = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Duration and seek max are in milliseconds; the label shows whole seconds.
            int mediaDuration = mediaPlayer.getDuration();
            seek.setMax(mediaDuration);
            tvTotalTime
                    .setText(CommonUtil.getDurationString(mediaDuration / 1000));
            mediaPlayer.start();
            // Starts the position refresh loop once playback has begun.
            handlerUpdate.sendEmptyMessage(0);
            btnMediaPlay.setImageResource(R.drawable.button_pause_style);
            // The lyric timer is created only when none is running; stopLrcPlay sets it to null on
            // completion and error so the next prepared song starts a new one.
            if (mTimer == null) {
                mTimer = new Timer();
                mTask = new LrcTask();
                mTimer.scheduleAtFixedRate(mTask, 0l, mPlayTimerDuration);
            }

        }
    };

    /**
     * Returning true marks the error as handled, which keeps MediaPlayer from calling the
     * completion listener and so from advancing to another song.
     */
    private MediaPlayer.OnErrorListener mediaError = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            btnMediaPlay.setImageResource(R.drawable.button_play_style);
            stopLrcPlay();
            showDialog("Lỗi Play bài hát, vui lòng thử lại sau!");
            return true;
        }
    };

    private MediaPlayer.OnBufferingUpdateListener mediaBuffering = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {

        }
    };

    /**
     * Stops the lyric timer and chooses the next song by repeat mode. NotRepeat advances until the
     * last song and turns the page when needed; RepeatOne replays the same item, lyrics included;
     * RepeatAll wraps to the start; RanDom picks a random song when there is more than one.
     */
    private MediaPlayer.OnCompletionListener mediaCompleted = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            btnMediaPlay.setImageResource(R.drawable.button_play_style);
            stopLrcPlay();
            switch (stateRepeat) {
                case NotRepeat:
                    if (mMediaIndex < mListSongsMedia.size() - 1) {
                        mMediaIndex = mMediaIndex + 1;
                        checkNextPage();
                        songsMediaAdapter
                                .itemPlayID(mListSongsMedia.get(mMediaIndex).mID);
                        songsMediaAdapter.notifyDataSetChanged();
                        callPlaySong(mListSongsMedia.get(mMediaIndex));
                    }
                    break;
                case RepeatOne:
                    callPlaySong(mListSongsMedia.get(mMediaIndex));
                    break;
                case RepeatAll:
                    // At the end of the list RepeatAll wraps to 0 and rebuilds the first page by
                    // hand; with 20 songs, index 19 becomes 0, rows 0..7 are shown, noteIndex is 0
                    // and indexNumber is 8.
                    mMediaIndex = mMediaIndex + 1;
                    if (mMediaIndex >= mListSongsMedia.size()) {
                        mMediaIndex = 0;
                        if (mListSongsMedia.size() > NUMBER_SHOW_LIST) {
                            noteIndex = 0;
                            indexNumber = NUMBER_SHOW_LIST;
                            mListSongs.clear();
                            for (int i = 0; i < NUMBER_SHOW_LIST; i++) {
                                mListSongs.add(mListSongsMedia.get(i));
                            }
                            songsMediaAdapter.setIndex(noteIndex);
                        }
                    } else {
                        checkNextPage();
                    }
                    songsMediaAdapter
                            .itemPlayID(mListSongsMedia.get(mMediaIndex).mID);
                    songsMediaAdapter.notifyDataSetChanged();
                    callPlaySong(mListSongsMedia.get(mMediaIndex));
                    break;
                case RanDom:
                    if (mListSongsMedia.size() > 1) {
                        playRandom();
                    } else
                        callPlaySong(mListSongsMedia.get(mMediaIndex));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A cancelled java.util.Timer cannot schedule again, so the field is also set to null for
     * onPrepared to create a new one.
     */
    public void stopLrcPlay() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Runs on the Timer's background thread: it reads the player position there, then highlights
     * the matching lyric row on the UI thread because views may only be changed from it. Nothing
     * is highlighted for static lyrics or before an adapter exists.
     */
    class LrcTask extends TimerTask {

        @Override
        public void run() {
            final long timePassed = mediaPlayer.getCurrentPosition();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (lyricMediaAdapter != null && !isStatic) {
                        focusLyric(timePassed);
                        lyricMediaAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Repeat modes in the order the repeat button cycles through them.
     */
    private enum STATE_REPEAT_MEDIA {
        NotRepeat, RepeatOne, RepeatAll, RanDom
    }
}

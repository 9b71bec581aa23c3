/*
 * Plays one video, or one entry of a video list passed in by the starting intent, in a full-screen
 * VideoView driven by a TV remote's d-pad and media keys, with a side panel fragment listing other
 * videos and a button that cycles stream qualities. onCreate reads the intent extras and
 * innitControls wires the views, then callPlayVideo records the id, asks for related videos when
 * there is no list, and hands the item to playVideo, which picks a stream URL and quality list and
 * sets it on the VideoView. The prepared listener starts playback and the position-update loop,
 * and the completion listener advances index to the next item. stateVideo, stateQuality,
 * timeChangeQuality, index and mListVideo are shared by the key handler, the click handler and the
 * media listeners. The controller bars hide themselves through countDownTimer and CheckTimeTask,
 * which count one-second ticks on a Timer thread and post MSG_HIDE_CONTENT to mHandler, while
 * MSG_SHOW_CONTENT shows the bars again and restarts that count.
 */
package com.cyrarex.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.cyrarex.common.ParentActivity;
import com.cyrarex.customview.TextViewCustomFont;
import com.cyrarex.fragments.FragmentVideoList;
import com.cyrarex.model.QualityItem;
import com.cyrarex.model.VideoItem;
import com.cyrarex.network.DataLoader;
import com.cyrarex.services.WSPlayVideoUrl;
import com.cyrarex.services.WSVideoRelated;
import com.cyrarex.utils.CommonUtil;
import com.cyrarex.utils.GlobalVar;
import com.cyrarex.utils.Helper;
import com.cyrarex.utils.LogUtils;
import com.cyrarex.utils.PrefsUltis;
import com.cyrarex.utils.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.dordevia.tv.R;

public class VideoPlayerActivity extends ParentActivity implements DataLoader.DataLoaderInterface,
        View.OnFocusChangeListener, View.OnClickListener {
    /**
     * Message codes handled by mHandler; the timer thread and the key handler post them so that
     * view changes happen on the handler's thread.
     */
    private static final int MSG_HIDE_CONTENT = 111;
    private static final int MSG_SHOW_CONTENT = 112;

    private VideoView video;
    private TextViewCustomFont tvTitle, tvSingername, tvViewer, tvCurrentPos, tvTotalTime;
    private LinearLayout llController, llTitle;
    private SeekBar seek;
    private ImageButton btnPre1, btnMediaPlay, btnNext1, btnPre2, btnNext2;
    private Button btnQuality;
    /**
     * Last controller button that gained focus, kept up to date by getFocusView and given focus
     * again by setFocusView whenever the controller comes back.
     */
    private View mView;

    private ProgressBar pbLoading;
    private WSPlayVideoUrl mWSGetVideoDetails;
    private WSVideoRelated mWSGetVideoRelated;
	/**
	 * Position in mListVideo of the video now playing; in single-video mode it is reset to 0 each
	 * time, so next, previous and completion always pick the first related video.
	 */
	public int index = 0;
    private FrameLayout frameListVideo;
    private FragmentVideoList videoListFragment;
    private String videoID;
    private VideoItem itemVideoPlay;
	/**
	 * Qualities available for the current video, rebuilt by playVideo; mPositionQuality indexes
	 * into it and the quality button cycles through it.
	 */
	private ArrayList<QualityItem> mListStrame = new ArrayList<QualityItem>();
	private ArrayList<VideoItem> mListVideo = new ArrayList<VideoItem>();
	private boolean isVideoList = false;
	private boolean isBXHList = false;
    private String _title = "";
	
	private MediaSession mSession;
    /**
     * Playback position in milliseconds taken at the first quality press, then used by onPrepared
     * to seek the new stream; 0 means no position is saved.
     */
    private int timeChangeQuality = 0;
    /**
     * Screen width in pixels, filled in once by onCreate.
     */
    public int mMeasuredWidth = 0;

	/**
	 * Number of one-second ticks to wait before hiding; because CheckTimeTask hides only when the
	 * count exceeds it, a value of 5 hides the bars after the sixth tick, about 6 seconds.
	 */
	private static final int TIME_HIDE_CONTENT = 5;
	private int mPositionQuality = 0;
	/**
	 * Stop means a new source is on its way; only in that state does onPrepared start playback and
	 * reset the seekbar.
	 */
	private STATUS_VIDEO stateVideo = STATUS_VIDEO.Stop;
    /**
     * Change marks a quality switch in progress, which pauses seekbar updates and makes onPrepared
     * seek back to timeChangeQuality.
     */
    private STATE_CHANGE_QUALITY stateQuality = STATE_CHANGE_QUALITY.None;
	private enum STATUS_VIDEO {Playing, Pause, Stop};

    private LeanbackPlaybackState mPlaybackState = LeanbackPlaybackState.IDLE;
    private enum STATE_CHANGE_QUALITY {None, Change};
    public enum LeanbackPlaybackState {
	    PLAYING, PAUSED, IDLE
    }
    
	// Handler process event change view
    private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE_CONTENT:
				llController.setVisibility(View.INVISIBLE);
				llTitle.setVisibility(View.INVISIBLE);
				break;
			case MSG_SHOW_CONTENT:
				if (llController.getVisibility() == View.INVISIBLE)
					llController.setVisibility(View.VISIBLE);
				if (llTitle.getVisibility() == View.INVISIBLE)
					llTitle.setVisibility(View.VISIBLE);
                // Returns focus to the last used button so the remote keeps navigating from the
                // same place.
                setFocusView(mView);
				// Each show restarts the hide countdown, so the bars stay up as long as keys keep
				// arriving.
				countDownTimer(TIME_HIDE_CONTENT);
				break;
			default:
				break;
			}
			return true;
		}
	});

    @SuppressLint("NewApi")
    @TargetApi(9)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_view_player);
        Utils.notifyGA(this, GlobalVar.Device_ID, GlobalVar.appID, "AndroidTV.VideoPlayer");
        mWSGetVideoDetails = new WSPlayVideoUrl(this);
        mWSGetVideoRelated = new WSVideoRelated(this);
        // The two flags pick the mode: a list with a starting position and a page title, or a
        // single parcelable item.
        if (getIntent() != null
                && getIntent().getExtras() != null) {
            isVideoList = getIntent().getBooleanExtra("BUNDLE_KEY_IS_VIDEO_LIST", false);
            isBXHList = getIntent().getBooleanExtra("BUNDLE_KEY_IS_BXH_LIST", false);
            if (isVideoList) {
				_title = getIntent().getExtras().getString("BUNDLE_KEY_PUT_TITLE");
                mListVideo = getIntent().getExtras().getParcelableArrayList("BUNDLE_KEY_LIST_VIDEO_PLAYER");
				// Read as the starting position in mListVideo, whatever the key's name suggests;
				// innitControls uses it directly as a list index.
				index = getIntent().getExtras().getInt("BUNDLE_KEY_VIDEO_ID", 0);
            } else {
				itemVideoPlay = (VideoItem) getIntent().getExtras().getParcelable("BUNDLE_KEY_OBJECT_VIDEO_PLAYER");
				index = 0;
			}
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mMeasuredWidth =  metrics.widthPixels ;

        // Must run after the extras are read, because it branches on isVideoList, mListVideo and
        // itemVideoPlay.
        innitControls();
	}

	/**
	 * Find and handle controls and view methods
	 */
	private void innitControls() {
		tvCurrentPos = (TextViewCustomFont) findViewById(R.id.tvCurrentPos);
		tvTotalTime = (TextViewCustomFont) findViewById(R.id.tvTotalTime);
		seek = (SeekBar) findViewById(R.id.seekBar);
		
		btnMediaPlay = (ImageButton) findViewById(R.id.btnMediaPlay);
		// Every controller button shares the same two listeners, so focus changes update mView and
		// clicks go to onClick.
		btnMediaPlay.setOnFocusChangeListener(this);
		btnMediaPlay.setOnClickListener(this);

		btnPre1 = (ImageButton) findViewById(R.id.btnPrevious1);
		btnPre1.setOnFocusChangeListener(this);
		btnPre1.setOnClickListener(this);

		btnPre2 = (ImageButton) findViewById(R.id.btnPrevious2);
		btnPre2.setOnFocusChangeListener(this);
		btnPre2.setOnClickListener(this);
		
		btnNext1 = (ImageButton) findViewById(R.id.btnNext1);
		btnNext1.setOnFocusChangeListener(this);
		btnNext1.setOnClickListener(this);
		
		btnNext2 = (ImageButton) findViewById(R.id.btnNext2);
		btnNext2.setOnFocusChangeListener(this);
		btnNext2.setOnClickListener(this);

		btnQuality = (Button) findViewById(R.id.btnQuality);
		btnQuality.setOnFocusChangeListener(this);
		btnQuality.setOnClickListener(this);
		
		frameListVideo = (FrameLayout) findViewById(R.id.frameVideoList);
		
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		
		video = (VideoView) findViewById(R.id.VideoView);
		tvTitle = (TextViewCustomFont) findViewById(R.id.tvPlayerTitle);
		tvSingername = (TextViewCustomFont) findViewById(R.id.tvPlayerSinger);
		tvViewer = (TextViewCustomFont) findViewById(R.id.tvPlayerViewer);
		llController = (LinearLayout) findViewById(R.id.llController);
		llTitle = (LinearLayout) findViewById(R.id.llTitle);

		// The play button takes the first focus and also becomes mView, the default focus target.
		btnMediaPlay.requestFocus();
		btnMediaPlay.setFocusableInTouchMode(true);
        mView = btnMediaPlay;
		
		if (isVideoList) {
            if (mListVideo != null && mListVideo.size() > 0) {
                // In list mode the panel is built from the intent's list before the chosen entry
                // starts to play.
                showListVideo();
                callPlayVideo(mListVideo.get(index));
            } else {
                pbLoading.setVisibility(View.GONE);
                // Without a usable list or item nothing plays, so the spinner is hidden and a
                // blocking message dialog appears instead.
                showDialog("L\u1ed7i Play Video, vui l\u00f2ng ki\u1ec3m tra l\u1ea1i \u0111\u01b0\u1eddng truy\u1ec1n internet!");
            }
        } else {
        	if (itemVideoPlay != null) {
        		callPlayVideo(itemVideoPlay);
                // In single mode the panel is built from mListVideo as it is now; once the related
                // videos arrive, loadDataDone swaps in a fragment holding them.
                showListVideo();
            } else {
                pbLoading.setVisibility(View.GONE);
                showDialog("L\u1ed7i Play Video, vui l\u00f2ng ki\u1ec3m tra l\u1ea1i \u0111\u01b0\u1eddng truy\u1ec1n internet!");
            }
        }
	}
	
	// Handler process event view is focus
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Only focus gains are recorded, so mView holds the last button that had focus.
		if (hasFocus)
            getFocusView(view);
	}
	
	/**
	 * Show list video
	 */
    private void showListVideo() {
        // A new fragment is built on every call, and its isShowing field and the
        // KEY_CHECK_IS_SHOWING argument copy the frame's present visibility.
        videoListFragment = new FragmentVideoList();

		boolean isShow = false;
		if (frameListVideo.getVisibility() == View.VISIBLE){
			videoListFragment.isShowing = true;
			isShow = true;
		}
		else {
			videoListFragment.isShowing = false;
		}

        String title;
        if (isVideoList)
            title = _title;
		else 
			title = getResources().getString(R.string.player_video_title);
		
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("BUNDLE_KEY_LIST_VIDEO_PLAYER", mListVideo);
		bundle.putString("BUNDLE_KEY_PUT_TITLE", title);
		bundle.putBoolean("KEY_CHECK_IS_SHOWING", isShow);
        bundle.putBoolean("BUNDLE_KEY_IS_VIDEO_LIST", isVideoList);
		bundle.putBoolean("BUNDLE_KEY_IS_BXH_LIST", isBXHList);
		videoListFragment.setArguments(bundle);

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.frameVideoList, videoListFragment);

		// The replace transaction is kept on the back stack; the BACK key is handled in onKeyDown.
		ft.addToBackStack(null);
		ft.commit();
	}

    @Override
    protected void onDestroy() {
    	// Cancels the pending requests, stops playback and position updates and cancels the hide
    	// countdown before the activity goes away.
    	if (mWSGetVideoDetails != null) {
    		mWSGetVideoDetails.cancelTransaction();
    		mWSGetVideoDetails = null;
    	}
    	if (mWSGetVideoRelated != null) {
    		mWSGetVideoRelated.cancelTransaction();
    	}
    	video.stopPlayback();
    	// Clears every pending tick of the 100 ms position loop, which would otherwise keep
    	// rescheduling itself.
    	handlerUpdate.removeCallbacksAndMessages(null);
    	cancelCountTime();
    	
    	super.onDestroy();
    }
    

	/**
	 * Handle key down
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Whatever fragment now occupies the panel frame; the DOWN, LEFT and RIGHT checks compare
		// it against FragmentVideoList.
		Fragment fragment = getFragmentManager().findFragmentById(R.id.frameVideoList);

		// CENTER only shows the bars if both the panel and the controller are hidden, and
		// otherwise only restarts the hide countdown; the key is always consumed.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (frameListVideo.getVisibility() == View.INVISIBLE && llController.getVisibility() == View.INVISIBLE) {
                mHandler.sendEmptyMessage(MSG_SHOW_CONTENT);
            } else {
                countDownTimer(TIME_HIDE_CONTENT);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// While the panel is visible and has focus, DOWN is swallowed and only refreshes the
			// panel's own hide timer.
			if (videoListFragment != null
                    && fragment instanceof FragmentVideoList
                    && frameListVideo.getVisibility() == View.VISIBLE
                    && videoListFragment.getIsForcus()) {
                videoListFragment.countDownTimer(TIME_HIDE_CONTENT);
			    return true;
			}
			// Show list video
			if (frameListVideo.getVisibility() == View.INVISIBLE && videoListFragment != null) {
				frameListVideo.setVisibility(View.VISIBLE);
                videoListFragment.countDownTimer(TIME_HIDE_CONTENT);
                // A new click listener is set each time the panel opens, replacing the last one,
                // so clicks on the grid always see the current mode.
                videoListFragment.gvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (videoListFragment.items != null && videoListFragment.items.size() > 0) {
                            // Only list mode moves index to the clicked position; in single mode
                            // the clicked item is a related video and index stays 0.
                            if (isVideoList)
                                index = position;
                            else
                                index = 0;
                            // Setting Stop before playing makes onPrepared start the new stream
                            // from the beginning.
                            stateVideo = STATUS_VIDEO.Stop;
                            btnMediaPlay.setImageResource(R.drawable.button_play_style);
                            callPlayVideo(videoListFragment.items.get(position));
                            if (videoListFragment != null) {
                                videoListFragment.cancelCheckTime();
                            }
                            frameListVideo.setVisibility(View.INVISIBLE);

        					if (llController.getVisibility() == View.VISIBLE) {
                                setFocusView(mView);
                            } else {
                                mHandler.sendEmptyMessage(MSG_SHOW_CONTENT);
                            }
                        }
                    }
                });
                // Moves the panel's focus to the entry now playing.
                videoListFragment.setForCus(index);
				
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// BACK closes the panel first, then the player on a second press, and is consumed in
			// both branches.
			if (frameListVideo.getVisibility() == View.VISIBLE) {
				if (videoListFragment != null) {
					videoListFragment.cancelCheckTime();
				}
				frameListVideo.setVisibility(View.INVISIBLE);

				if (llController.getVisibility() == View.VISIBLE) 
                    setFocusView(mView);
			} else
			    finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			// Stops the focus from moving off the end of the panel: for a list of 4, position 3
			// equals size minus 1, so RIGHT only refreshes the panel timer.
			if (videoListFragment != null
                    && fragment instanceof FragmentVideoList
                    && frameListVideo.getVisibility() == View.VISIBLE
                    && videoListFragment.getIsForcus()
                    && videoListFragment.getVideoPosition() == (mListVideo.size() - 1)) {
                videoListFragment.countDownTimer(TIME_HIDE_CONTENT);
				return true;
            }

            // When everything is hidden, the first RIGHT only shows the bars; after that, the
            // default handling moves focus between buttons.
            if (frameListVideo.getVisibility() == View.INVISIBLE && llController.getVisibility() == View.INVISIBLE) {
				mHandler.sendEmptyMessage(MSG_SHOW_CONTENT);
				return true;
			}
			countDownTimer(TIME_HIDE_CONTENT);

            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			// Mirror of the RIGHT case at position 0, the left edge of the panel.
			if (videoListFragment != null
                    && fragment instanceof FragmentVideoList
                    && frameListVideo.getVisibility() == View.VISIBLE
                    && videoListFragment.getIsForcus()
                    && videoListFragment.getVideoPosition() == 0) {
                videoListFragment.countDownTimer(TIME_HIDE_CONTENT);
				return true;
			}

            if (frameListVideo.getVisibility() == View.INVISIBLE && llController.getVisibility() == View.INVISIBLE) {
				mHandler.sendEmptyMessage(MSG_SHOW_CONTENT);
				return true;
			}
			countDownTimer(TIME_HIDE_CONTENT);

            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			// Both branches show the controller; when it is already visible, UP also hides the
			// panel.
			if (llController.getVisibility() == View.VISIBLE) {
			    frameListVideo.setVisibility(View.INVISIBLE);
				mHandler.sendEmptyMessage(MSG_SHOW_CONTENT);
            } else {
                mHandler.sendEmptyMessage(MSG_SHOW_CONTENT);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            // Same three-way toggle as the play button in onClick: pause, resume, or, in Stop,
            // play the current item again.
            if (stateVideo == STATUS_VIDEO.Playing) {
				video.pause();
				stateVideo = STATUS_VIDEO.Pause;
							
				btnMediaPlay.setImageResource(R.drawable.button_play_style);
				// Pausing cancels the hide countdown, so the controller stays on screen while
				// playback is paused.
				cancelCountTime();
			} else if (stateVideo == STATUS_VIDEO.Pause) {
				video.start();
				stateVideo = STATUS_VIDEO.Playing;
				
				btnMediaPlay.setImageResource(R.drawable.button_pause_style);
				countDownTimer(TIME_HIDE_CONTENT);
			} else if (isVideoList || itemVideoPlay != null) {
				callPlayVideo(isVideoList ? mListVideo.get(index) : itemVideoPlay);
			}
			LogUtils.d("KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE");
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hides the panel like BACK does, but leaves the panel's own timer running, and gives focus
	 * back to the controller only if it is visible.
	 */
	public void hideListVideo() {
	    frameListVideo.setVisibility(View.INVISIBLE);

		if (llController.getVisibility() == View.VISIBLE) {
            setFocusView(mView);
        }

	}

	/**
	 * Play video item
	 */
	private void playVideo(VideoItem item) {
		// Each new video starts at the first quality unless a list entry below matches the chosen
		// quality name.
		mPositionQuality = 0;
		String mQualityName = "";
		tvTitle.setText(item.mTitle);
		tvSingername.setText(item.mSingername);
		if (item.mListened + "" != null) {
			tvViewer.setText(Helper.AddPointNumber(item.mListened) + getResources().getString(R.string.luot_xem));
		}
		

		// The quality list belongs to one video, so entries from the previous video are dropped
		// here.
		mListStrame.clear();
		String streamURl = "";
		// If the quality setting is on, pick the highest stream present, in the order 720, 480,
		// 360, 180. Otherwise only the quality name comes from mQuality14, and the URL falls back
		// to mStreamURL below.
		if (!item.mObjectStreamURL.equals("") && CommonUtil.isValidJsonObject(item.mObjectStreamURL)) {
			try {
				if (PrefsUltis.loadFromPrefs(this, "PREFRS_KEY_SETTING_QUALITY", false)) {
					
					JSONObject jsObject = new JSONObject(item.mObjectStreamURL);
					if (jsObject.optString("720") != null
                            && !jsObject.optString("720").equals("")) {
						streamURl = jsObject.optString("720");
						mQualityName = "720";
					} else if (jsObject.optString("480") != null
                            && !jsObject.optString("480").equals("")) {
						streamURl = jsObject.optString("480");
						mQualityName = "480";
					} else if (jsObject.optString("360") != null
                            && !jsObject.optString("360").equals("")) {
						streamURl = jsObject.optString("360");
						mQualityName = "360";
					} else if (jsObject.optString("180") != null
                            && !jsObject.optString("180").equals("")) {
						streamURl = jsObject.optString("180");
						mQualityName = "180";
					}
				} else {
					mQualityName = item.mQuality14;
				}
				// mListStreamURL is parsed as an array of quality objects with m3u8 entries
				// skipped; for entries 360, 480, 720 and a chosen name of 720, mPositionQuality
				// ends at 2.
				JSONArray jsonArray = new JSONArray(item.mListStreamURL);
				for (int i = 0; i < jsonArray.length(); i++) {
					QualityItem itemStream = new QualityItem(jsonArray.getJSONObject(i));
					if (!itemStream.mId.equals("m3u8")) {
						mListStrame.add(itemStream);
						if (mQualityName.equals(itemStream.mId)) {
							mPositionQuality = mListStrame.size() - 1;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mQualityName = item.mQuality14;
		}
		    
		// Without a chosen stream, the item's single mStreamURL is used.
		if (streamURl.equals("")) {
			streamURl = item.mStreamURL;
		}
        if (mQualityName.equals("")) {
            // With no quality name, the button is hidden and made unfocusable so that d-pad
            // navigation skips it.
            btnQuality.setFocusable(false);
            btnQuality.setVisibility(View.INVISIBLE);
        } else {
            btnQuality.setVisibility(View.VISIBLE);
            btnQuality.setFocusable(true);
            btnQuality.setText(mQualityName + "p");
        }

        //Add current stream list
		if (mListStrame.size() <= 0) {
			mListStrame.add(new QualityItem(mQualityName, streamURl));
		}
		
		if (streamURl != null && !streamURl.equals("")) {
			LogUtils.e("Link stream is playing: " + streamURl);

            Uri url = Uri.parse(streamURl);
            // setVideoURI starts asynchronous preparation, and video_Prepared starts playback once
            // the stream is ready.
            video.setVideoURI(url);
            video.setOnTouchListener(video_Touched);
            video.setOnErrorListener(video_Error);
            video.setOnCompletionListener(video_Completed);
            video.setOnPreparedListener(video_Prepared);
		} else if (videoID != null) {
            if (mWSGetVideoDetails != null) {
                mWSGetVideoDetails.cancelTransaction();
            }
            mWSGetVideoDetails.getVideoUrlGenresModule(videoID);
        } else {
			pbLoading.setVisibility(View.GONE);
			showDialog("L\u1ed7i Play video, vui l\u00f2ng th\u1eed l\u1ea1i sau!");
		}
	}
	
	/**
	 * Call request play video
	 */
	private void callPlayVideo(VideoItem item) {
		// videoID is what playVideo falls back on when the item carries no stream URL.
		videoID = item.mId;
		// Related videos are fetched only in single mode, where they fill the panel and act as the
		// next and previous list; the result arrives through loadDataDone.
		if (!isVideoList) {
            if (mWSGetVideoRelated != null) {
				mWSGetVideoRelated.cancelTransaction();
			}
			mWSGetVideoRelated.getVideoRelated(videoID);
		}
		playVideo(item);
    }

	/**
	 * Handle controller button clicks: seek, play/pause, next, previous and quality
	 */
	@Override
	public void onClick(View view) {
		int timeTemp = 0, timeElapsed = 0;
		switch (view.getId()) {
		case R.id.btnPrevious1:
		    // Steps back a twentieth of the length: for a 200000 ms video the step is 10000 ms,
		    // and from 4000 ms the target clamps to 0.
		    timeTemp = video.getDuration() / 20;
			timeElapsed = video.getCurrentPosition() - timeTemp;
			if (timeElapsed < 0)
                timeElapsed = 0;
            video.seekTo(timeElapsed);
			seek.setProgress(timeElapsed);
			countDownTimer(TIME_HIDE_CONTENT);
			break;

		case R.id.btnMediaPlay:
			if (stateVideo == STATUS_VIDEO.Playing) {
				video.pause();
				stateVideo = STATUS_VIDEO.Pause;
				
				btnMediaPlay.setImageResource(R.drawable.button_play_style);
				cancelCountTime();
			} else if (stateVideo == STATUS_VIDEO.Pause) {
				video.start();
				stateVideo = STATUS_VIDEO.Playing;
				
				btnMediaPlay.setImageResource(R.drawable.button_pause_style);
				countDownTimer(TIME_HIDE_CONTENT);
			} else if (isVideoList || itemVideoPlay != null) {
				callPlayVideo(isVideoList ? mListVideo.get(index) : itemVideoPlay);
			}
			break;
			
		case R.id.btnNext1:
            // Forward step of the same size, clamped to the duration, so it never seeks past the
            // end.
            timeTemp = video.getDuration() / 20;
			timeElapsed = timeTemp + video.getCurrentPosition();
			if (timeElapsed > video.getDuration())	 
			    timeElapsed = (int) video.getDuration();
			video.seekTo(timeElapsed);
			seek.setProgress(timeElapsed);
			countDownTimer(TIME_HIDE_CONTENT);
			break;

		case R.id.btnNext2:
			// Wraps around: from the last of 4 entries, index becomes 0; single mode always plays
			// related entry 0, and the spinner stays up until onPrepared.
			if (mListVideo.size() > 0) {
				btnMediaPlay.setImageResource(R.drawable.button_play_style);
				stateVideo = STATUS_VIDEO.Stop;
				pbLoading.setVisibility(View.VISIBLE);
                if (isVideoList) {
                    index++;
                    if (index >= mListVideo.size())
                        index = 0;
                } else
                    index = 0;
                callPlayVideo(mListVideo.get(index));
			}
			countDownTimer(TIME_HIDE_CONTENT);
			break;

		case R.id.btnPrevious2:
            if (isVideoList) {
                if (mListVideo.size() > 0) {
                    btnMediaPlay.setImageResource(R.drawable.button_play_style);
                    stateVideo = STATUS_VIDEO.Stop;
                    pbLoading.setVisibility(View.VISIBLE);
                    // Wraps the other way, so from index 0 of 4 it goes to 3; single mode instead
                    // replays the original item.
                    index--;
                    if (index < 0)
                        index = mListVideo.size() - 1;
                    callPlayVideo(mListVideo.get(index));
                }
            } else {
                btnMediaPlay.setImageResource(R.drawable.button_play_style);
                stateVideo = STATUS_VIDEO.Stop;
                index = 0;
                callPlayVideo(itemVideoPlay);
            }
			countDownTimer(TIME_HIDE_CONTENT);
			break;

		case R.id.btnQuality:
			countDownTimer(TIME_HIDE_CONTENT);
			// Only the first press saves the position, so several quick presses before the stream
			// is ready all go back to the same moment.
			if (timeChangeQuality == 0) {
                timeChangeQuality = video.getCurrentPosition();
            }
            if (mListStrame.size() > 1) {
				// Cycles through the qualities: with 3 entries and the position at 2, the next
				// press goes to 0.
				if (mPositionQuality < mListStrame.size() - 1) {
					mPositionQuality++;
				} else {
					mPositionQuality = 0;
				}
				btnQuality.setText(mListStrame.get(mPositionQuality).mId
                        + "p");
				callPlayVideoQuality(mListStrame.get(mPositionQuality));
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Call request play video follow quality
	 */
	private void callPlayVideoQuality(QualityItem item) {
		String mStreamUrl = item.mLinkStreamURL;
		if (mStreamUrl != null && !mStreamUrl.equals("")) {
            // Change makes the position loop stop writing the seekbar and lets onPrepared seek to
            // timeChangeQuality; stateVideo is left as it is, so onPrepared does not call start
            // for a stream that was playing.
            stateQuality = STATE_CHANGE_QUALITY.Change;
			pbLoading.setVisibility(View.VISIBLE);
			btnMediaPlay.setImageResource(R.drawable.button_play_style);
            Uri url = Uri.parse(mStreamUrl);
            video.setVideoURI(url);

        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.video_player, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.expanded_menu)
			return true;

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void loadDataDone(int requestIndex, int resultCode, Object result) {
		// Every result hides the spinner, whichever request it answers.
		pbLoading.setVisibility(View.GONE);
		switch (requestIndex) {
		case 106:
			VideoItem item = null;
			if (result != null && result instanceof JSONObject) {
				try {
                    // The video object sits under the "data" key; any parse failure leaves item
                    // null and leads to the error dialog.
                    item = new VideoItem(((JSONObject) result).getJSONObject("data"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

            if (item != null) {
                // Clearing videoID first stops playVideo from asking for the URL again if this
                // item also has none.
                videoID = null;
                playVideo(item);
            } else {
                showDialog("L\u1ed7i Play video, vui l\u00f2ng th\u1eed l\u1ea1i sau!");
            }
            break;
        case 116:
                if (result != null && result instanceof JSONObject) {
                    try {
                        // The list is rebuilt in place, so index and next/previous now refer to
                        // the related videos just received.
                        if (mListVideo == null)
                            mListVideo = new ArrayList<VideoItem>();
                        else
                            mListVideo.clear();
                        JSONArray jsonArray = ((JSONObject) result).getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mListVideo.add(new VideoItem(jsonArray.getJSONObject(i)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Replaces the panel fragment with one holding the new list, copying the frame's
                // visibility the same way showListVideo does.
                videoListFragment = new FragmentVideoList();

                boolean isShow;
                if (frameListVideo.getVisibility() == View.VISIBLE)
                    isShow = true;
                else
                    isShow = false;

                String title;
                if (mListVideo.size() > 0)
                    title = getResources().getString(R.string.player_video_title);
                else
                    title = "Không có Video liên quan";

                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("BUNDLE_KEY_LIST_VIDEO_PLAYER", mListVideo);
                bundle.putString("BUNDLE_KEY_PUT_TITLE", title);
                bundle.putBoolean("KEY_CHECK_IS_SHOWING", isShow);
                bundle.putBoolean("BUNDLE_KEY_IS_BXH_LIST", isBXHList);
                videoListFragment.setArguments(bundle);

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.frameVideoList, videoListFragment);

                ft.addToBackStack(null);
                ft.commit();
                break;
		default:
			break;
		}
	}

	@Override
	public void loadDataFail(int requestIndex, int resultCode, Object result) {
		pbLoading.setVisibility(View.GONE);
		// Offline failures show a warning with resource text; online, only request 106 shows a
		// dialog, and any other failure is silent.
		if (!Helper.isNetworkOnline()) {
			showDialogWarning(
					getResources().getString(R.string.dialog_title),
					getResources().getString(R.string.dialog_message));
		} else {
			if (requestIndex == 106)
				showDialog("L\u1ed7i Play video, vui l\u00f2ng th\u1eed l\u1ea1i sau!");
        }
	}
	// Remember which controller button has focus
	private void getFocusView(View view) {
		// Maps the view's id to its button field; views that are not controller buttons leave
		// mView unchanged.
		switch (view.getId()) {
		case R.id.btnPrevious1:
			mView = btnPre1;
			break;

		case R.id.btnMediaPlay:
			mView = btnMediaPlay;
			break;

		case R.id.btnNext1:
			mView = btnNext1;
			break;

		case R.id.btnPrevious2:
			mView = btnPre2;
			break;

		case R.id.btnQuality:
			mView = btnQuality;
			break;
		case R.id.btnNext2:
			mView = btnNext2;
			break;
		default:
			break;
		}
	}
	
	// Request focus on the controller button matching the given view
	private void setFocusView(View view) {
		// Makes the controller container focusable before focusing the button that matches the
		// given view's id.
		llController.setFocusable(true);
		
		switch (view.getId()) {
		case R.id.btnPrevious1:
			btnPre1.requestFocus();
			btnPre1.setFocusableInTouchMode(true);
			break;

		case R.id.btnMediaPlay:
			btnMediaPlay.requestFocus();
			btnMediaPlay.setFocusableInTouchMode(true);
			break;

		case R.id.btnNext1:
			btnNext1.requestFocus();
			btnNext1.setFocusableInTouchMode(true);
			break;

		case R.id.btnPrevious2:
			btnPre2.requestFocus();
			btnPre2.setFocusableInTouchMode(true);
			break;

		case R.id.btnQuality:
			btnQuality.requestFocus();
			btnQuality.setFocusableInTouchMode(true);
			break;
		case R.id.btnNext2:
			btnNext2.requestFocus();
			btnNext2.setFocusableInTouchMode(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Show dialog
	 */
    private void showDialog(String message) {
        // A dialog that cannot be cancelled and only dismisses itself; the player stays open
        // behind it.
        new AlertDialog.Builder(this).setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.dong_y, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).show();
    }
	
	/*******************************************************************************************************************
	 * 	Handle event on video play																					   *
	 *******************************************************************************************************************/
	/**
	 * Error event <br>
	 * Prepare event video player <br>
	 * Completed play video event <br>
	 * Touched screen event
	 */
	private MediaPlayer.OnErrorListener video_Error = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			LogUtils.e("Play video Error: what = " + what + " " + extra);
			// On error the controller is shown and left visible, since the countdown is cancelled
			// just after.
			mHandler.sendEmptyMessage(MSG_SHOW_CONTENT);
			
			cancelCountTime();
			
			btnMediaPlay.setImageResource(R.drawable.button_play_style);

			// Resets to Stop and clears any quality switch, so the next play starts fresh and
			// seekbar updates resume.
			stateVideo = STATUS_VIDEO.Stop;
            stateQuality = STATE_CHANGE_QUALITY.None;
            timeChangeQuality = 0;
            pbLoading.setVisibility(View.VISIBLE);

			video.stopPlayback();

			// Returning true marks the error as handled by this listener.
			return true;
		}
	};

    public MediaPlayer.OnCompletionListener video_Completed = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Moves on to the next video when the current one is completed.
			btnMediaPlay.setImageResource(R.drawable.button_play_style);
			stateVideo = STATUS_VIDEO.Stop;
			cancelCountTime();
			
			// In single mode this always plays the first related video; with an empty list,
			// playback just stops.
			if (mListVideo.size() > 0) {
                pbLoading.setVisibility(View.VISIBLE);
                if (isVideoList) {
                    index++;
                    if (index >= mListVideo.size())
                        index = 0;
                } else
                    index = 0;

                if (frameListVideo.getVisibility() == View.VISIBLE) {
                    // The panel is closed so that the controller can take focus for the next
                    // video.
                    frameListVideo.setVisibility(View.INVISIBLE);
                }
                if (llController.getVisibility() == View.VISIBLE) {
                    setFocusView(mView);
                } else {
                    mHandler.sendEmptyMessage(MSG_SHOW_CONTENT);
                }
                callPlayVideo(mListVideo.get(index));
            }
        }
    };

    public MediaPlayer.OnPreparedListener video_Prepared = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            try {
                // Stop means a newly loaded video, so the seekbar range is set in milliseconds and
                // the total time is shown in seconds before starting.
                if (stateVideo == STATUS_VIDEO.Stop) {
                    stateQuality = STATE_CHANGE_QUALITY.None;
                    timeChangeQuality = 0;
                    int durationTotal = (int) video.getDuration();
                    seek.setMax(durationTotal);
                    tvTotalTime.setText(CommonUtil.getDurationString(durationTotal / 1000));
                    video.start();
                    stateVideo = STATUS_VIDEO.Playing;
                    btnMediaPlay.setImageResource(R.drawable.button_pause_style);
                    // Starts the 100 ms position loop in handlerUpdate.
                    handlerUpdate.sendEmptyMessage(0);
                } else if (stateVideo == STATUS_VIDEO.Playing) {
                    btnMediaPlay.setImageResource(R.drawable.button_pause_style);
                }
                countDownTimer(TIME_HIDE_CONTENT);
                pbLoading.setVisibility(View.GONE);

                // After a quality switch, jumps back to the saved position and clears the switch
                // state so that updates resume.
                if (stateQuality == STATE_CHANGE_QUALITY.Change) {
                    video.seekTo(timeChangeQuality);
                    seek.setProgress(timeChangeQuality);

                    stateQuality = STATE_CHANGE_QUALITY.None;
                    timeChangeQuality = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	};
	
	@SuppressLint("ClickableViewAccessibility")
    public View.OnTouchListener video_Touched = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets touches reach the VideoView's own handling.
			return false;
		}
	};

	/*******************************************************************************************************************
	 *  Handle update seekbar of VideoPlayer
     *                                                                                                                 *
     *******************************************************************************************************************/
    // Timer
    private Timer mTimer;
    /**
     * Tick length in milliseconds; timerCheck counts ticks and timeNormal is the limit set by
     * countDownTimer.
     */
    private int timerSchedule = 1000;
    private int timerCheck = 0;
    private int timeNormal = 0;

    @SuppressLint("HandlerLeak")
    final Handler handlerUpdate = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (stateQuality == STATE_CHANGE_QUALITY.None) {
                tvCurrentPos.setText(CommonUtil.getDurationString((int) video.getCurrentPosition() / 1000));
                seek.setProgress((int) video.getCurrentPosition());
            }

            handlerUpdate.sendEmptyMessageDelayed(0, 100);
        }
    };

    /**
     * Cancel count down time
     */
    public synchronized void cancelCountTime() {
        // Runs under the same lock as CheckTimeTask; nulling mTimer makes a tick that is already
        // running return without hiding anything.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    /**
     * Count down time
     */
    public synchronized void countDownTimer(long time) {
        // Resets the tick count so each call gives a full new wait, and replaces any running timer
        // with a new single-shot tick.
        timeNormal = (int) time;
        timerCheck = 0;
        if (mTimer != null) {
            mTimer.cancel();
        }

        mTimer = new Timer();
        mTimer.schedule(new CheckTimeTask(), timerSchedule);
    }

    /**
     * Runs on the Timer's own thread, so it posts to mHandler rather than touching views; each
     * tick cancels its timer and schedules a new one, and with a limit of 5 the sixth tick hides
     * the bars.
     */
    class CheckTimeTask extends TimerTask {
        @Override
        public void run() {
            synchronized (VideoPlayerActivity.this) {
                if (mTimer == null)
                    return;
                timerCheck = timerCheck + 1;
                mTimer.cancel();
                if (timerCheck > timeNormal) {
                    mHandler.sendEmptyMessage(MSG_HIDE_CONTENT);
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                } else {
                    mTimer = new Timer();
                    mTimer.schedule(new CheckTimeTask(), timerSchedule);
                }
            }
        }
    }

    /**
     * Check is show list video
     */
    public boolean checkIsShowList() {
        // True while the video panel frame is visible.
        return frameListVideo.getVisibility() == View.VISIBLE;
    }
}

/*
 * Shows a horizontal gallery of videos, passed in through the fragment arguments, inside
 * VideoPlayerActivity and hides it after a stretch with no selection change. Each selection
 * restarts a chain of one-second Timer ticks through countDownTimer. CheckTimeTask counts those
 * ticks under the fragment's monitor and, past the limit, posts MSG_HIDE_VIDEO_LIST to mHandler,
 * which calls the activity's hideListVideo. Clearing mTask makes any queued task return, and a
 * separate handlerFocus loop keeps pulling focus back to the gallery.
 */
package com.cyrarex.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.cyrarex.adapters.ListVideoViewAdapter;
import com.cyrarex.customview.TextViewCustomFont;
import com.cyrarex.model.VideoItem;
import com.cyrarex.ui.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import vn.dordevia.tv.R;

public class FragmentVideoList extends Fragment {
	public static final String KEY_CHECK_IS_SHOWING = "KEY_CHECK_IS_SHOWING";
	/**
	 * Idle ticks allowed before hiding; with 5 and a 1000 ms tick the hide message goes out on the
	 * sixth tick, about six seconds after the last selection.
	 */
	public final int TIME_HIDE_VIDEO_LIST = 5;
	public TextViewCustomFont tvTitle;
	public Gallery gvVideo;
	public ArrayList<VideoItem> items = new ArrayList<VideoItem>();
	public ListVideoViewAdapter lvVieoMVAdapter = null;
	public String title = "";
	public boolean isShowing = false;
	private int mMargin = 0;
	private boolean isVideoList = false;
	private boolean isBXHList = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing keys leave items or title null, so the checks below restore an empty list and
		// title before onCreateView uses them.
		if (getArguments() != null) {
			title = getArguments().getString("BUNDLE_KEY_PUT_TITLE");
			items = getArguments().getParcelableArrayList(
					"BUNDLE_KEY_LIST_VIDEO_PLAYER");
			isShowing = getArguments().getBoolean(KEY_CHECK_IS_SHOWING, false);
			isVideoList = getArguments().getBoolean(
					"BUNDLE_KEY_IS_VIDEO_LIST", false);
			isBXHList = getArguments().getBoolean("BUNDLE_KEY_IS_BXH_LIST", false);
		}
		if (items == null) {
			items = new ArrayList<VideoItem>();
		}
		if (title == null) {
			title = "";
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_video_layout, container,
				false);
		// Half the activity's measured width becomes a negative left margin; a width of 1920
		// shifts the gallery left by 960.
		mMargin = ((VideoPlayerActivity) getActivity()).mMeasuredWidth / 2;
		tvTitle = (TextViewCustomFont) view.findViewById(R.id.tvTitle);
		tvTitle.setFontName("Roboto-Bold.ttf");
		tvTitle.setText(title);

		gvVideo = (Gallery) view.findViewById(R.id.gvListVideo);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gvVideo
				.getLayoutParams();
		mlp.setMargins(-mMargin, mlp.topMargin, mlp.rightMargin,
				mlp.bottomMargin);
		lvVieoMVAdapter = new ListVideoViewAdapter(getActivity(),
				(LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE), items, isBXHList);
		gvVideo.setAdapter(lvVieoMVAdapter);
		if (items.size() > 0) {
			gvVideo.setVisibility(View.VISIBLE);
			// Focus is taken only when the caller asked for the list to show; a video-list launch
			// selects the activity's current index, others start at item 0.
			if (isShowing) {
				if (isVideoList) {
					gvVideo.setSelection(((VideoPlayerActivity) getActivity()).index);
				} else {
					gvVideo.setSelection(0);
				}
				gvVideo.requestFocus();
				gvVideo.setFocusableInTouchMode(true);
			}
		} else {
			gvVideo.setVisibility(View.INVISIBLE);
		}
		gvVideo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Restart the auto-hide countdown on every selection change
				countDownTimer(TIME_HIDE_VIDEO_LIST);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		return view;
	}

	private Timer mTimer;
	private CheckTimeTask mTask;

	@Override
	public void onDestroyView() {
		// Clearing mTask under the monitor CheckTimeTask uses makes a running task return without
		// rescheduling, and removing queued hide messages keeps hideListVideo from running after
		// the view is gone.
		synchronized (this) {
			mTask = null;
			if (mTimer != null) {
				mTimer.cancel();
			}
		}
		mHandler.removeMessages(MSG_HIDE_VIDEO_LIST);
		super.onDestroyView();
	}

	private int timerSchedule = 1000;
	private int timerCheck = 0;
	private int timeNormal = 0;

	private static final int MSG_HIDE_VIDEO_LIST = 113;

	/**
	 * Created with the fragment, so it runs on that thread's looper, not on the Timer thread that
	 * sends to it.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE_VIDEO_LIST:
				((VideoPlayerActivity) getActivity()).hideListVideo();

				break;
			}
			return true;
		}
	});

	/**
	 * Resets the count and replaces the Timer, since a cancelled Timer cannot schedule new tasks.
	 */
	public void countDownTimer(long time) {
		synchronized (this) {
			timeNormal = (int) time;
			timerCheck = 0;
			if (mTimer != null) {
				mTimer.cancel();
			}
			mTimer = new Timer();
			mTask = new CheckTimeTask();
			mTimer.schedule(mTask, timerSchedule);
		}
	}

	// Ticks once per timerSchedule ms and hides the list after timeNormal ticks
	class CheckTimeTask extends TimerTask {
		@Override
		public void run() {
			synchronized (FragmentVideoList.this) {
				// A superseded or cancelled task does nothing.
				if (mTask != this) {
					return;
				}
				timerCheck++;
				// Each Timer carries one tick, so it is cancelled here and, below the limit,
				// replaced.
				mTimer.cancel();

				if (timerCheck > timeNormal) {
					mHandler.sendEmptyMessage(MSG_HIDE_VIDEO_LIST);
					if (mTimer != null) {
						mTimer.cancel();
					}
				} else {
					mTimer = new Timer();
					mTask = new CheckTimeTask();
					mTimer.schedule(mTask, timerSchedule);
				}
			}
		}
	}

	public synchronized void cancelCheckTime() {
		mTask = null;
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * Reports focusability, not current focus; false before the view exists.
	 */
	public boolean getIsForcus() {
		if (gvVideo != null) {
			return gvVideo.isFocusable();
		}
		return false;
	}
	
	public int getVideoPosition(){
		if (gvVideo != null) {
			// May be AdapterView.INVALID_POSITION when nothing is selected.
			return gvVideo.getSelectedItemPosition();
		}
		return 0;
		
	}

	/**
	 * Selects only while the gallery is visible, but always starts the handlerFocus loop.
	 */
	public void setForCus(int position) {
		if (gvVideo != null && gvVideo.getVisibility() == View.VISIBLE) {
			gvVideo.setSelection(position);
			gvVideo.requestFocus();
			gvVideo.setFocusableInTouchMode(true);
		}
		handlerFocus.sendEmptyMessage(0);
	}

	// Keeps focus on the gallery every 100 ms while the list is shown
	@SuppressLint("HandlerLeak")
	final Handler handlerFocus = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Reposts itself every 100 ms and stops only once checkIsShowList returns false.
			if (((VideoPlayerActivity) getActivity()).checkIsShowList()) {
				if (gvVideo != null && gvVideo.getVisibility() == View.VISIBLE) {
					gvVideo.requestFocus();
					gvVideo.setFocusableInTouchMode(true);
				}
				handlerFocus.sendEmptyMessageDelayed(0, 100);
			}
		}
	};

}

/*
 * Home screen fragment that shows two horizontal galleries of video items, filled from one
 * home-data request. onCreate builds adapters over the two list fields. onCreateView inflates the
 * layout and works out the galleries' left offset from the screen size. It then binds the adapters
 * and click handlers and starts the request, whose result reaches loadDataDone; that method
 * refills both lists and shows or hides each row. The hosting MainHomeActivity owns the loading
 * indicator, and the public focus methods use each gallery's focusable flag to mark which row is
 * active.
 */
package com.cyrarex.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.cyrarex.adapters.EntertaimentViewAdapter;
import com.cyrarex.customview.TextViewCustomFont;
import com.cyrarex.model.VideoItem;
import com.cyrarex.network.DataLoader;
import com.cyrarex.services.WSGetHomeCommonUrl;
import com.cyrarex.ui.MainHomeActivity;
import com.cyrarex.ui.VideoPlayerActivity;
import com.cyrarex.utils.GlobalVar;
import com.cyrarex.utils.Helper;
import com.cyrarex.utils.LogUtils;
import com.cyrarex.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.dordevia.tv.R;

@SuppressLint("NewApi")
public class HomeFragment extends Fragment implements DataLoader.DataLoaderInterface {

	private Gallery gvVideoMV;
	private TextViewCustomFont tvTitleVideo;
	/**
	 * Backing list for the first gallery; loadDataDone refills it and the click handler reads it
	 * by position.
	 */
	public ArrayList<VideoItem> mListVideos = new ArrayList<VideoItem>();
	private EntertaimentViewAdapter lvVieoMVAdapter = null;

	private Gallery gvPhimHaiKich;
	private TextViewCustomFont tvTitleEntertaiment;
	public ArrayList<VideoItem> mListEntertaiment = new ArrayList<VideoItem>();
	private EntertaimentViewAdapter lvEntertaimentAdapter = null;

	private WSGetHomeCommonUrl mWSHomeCommonUrl;

	/**
	 * Left offset applied as a negative margin to both galleries; it is computed in onCreateView
	 * before the two gallery setup methods read it.
	 */
	private int mMargin = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Adapters are created once per fragment instance over the two list fields; if they
		// already exist they are only asked to redraw.
		if (lvVieoMVAdapter == null) {
			lvVieoMVAdapter = new EntertaimentViewAdapter(
					getActivity(),
					mListVideos,
					(LayoutInflater) getActivity().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE));
		} else {
			lvVieoMVAdapter.notifyDataSetChanged();
		}

		if (lvEntertaimentAdapter == null) {
			lvEntertaimentAdapter = new EntertaimentViewAdapter(
					getActivity(),
					mListEntertaiment,
					(LayoutInflater) getActivity().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE));
		} else {
			lvEntertaimentAdapter.notifyDataSetChanged();
		}
		LogUtils.e("Go to onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_layout, container, false);
		Utils.notifyGA(getActivity(), GlobalVar.Device_ID, GlobalVar.appID,
				"AndroidTV.Home");
		// Show the activity's loading indicator unless it is already up; both loadDataDone and
		// loadDataFail hide it.
		if (!((MainHomeActivity) getActivity()).isLoading()) {
			((MainHomeActivity) getActivity()).showLoading();
		}
		
		// Get display screen size in pixel
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Item height is 80% of half the screen height and width follows a 15:9 ratio; for 1080
		// pixels this gives Height 540, mHeight 432, mWidth 720.
		int Height = metrics.heightPixels / 2;
		int mHeight = Height - Height / 5;
		int mWidth = mHeight * 15 / 9;
		
		// Half the activity's measured width less a sixth of the item width; with a measured width
		// of 1920 and mWidth 720 this is 960 - 120 = 840, later set as a left margin of -840.
		mMargin = ((MainHomeActivity) getActivity()).mMeasuredWidth / 2 - mWidth / 6; 
		LogUtils.e("Go to onCreateView");
		// Galleries are bound before the request starts, since loadDataDone touches their views
		// and adapters.
		VieoMVListView(view);
		PhimHaiKichListView(view);

		mWSHomeCommonUrl = new WSGetHomeCommonUrl(getActivity(), this);
		mWSHomeCommonUrl.getHomeCommonUrl();

		return view;
	}

	@Override
	public void onDestroy() {
		// Cancelling the pending request keeps its callback away from a destroyed fragment; the
		// isAdded checks in the callbacks cover results that still arrive.
		if (mWSHomeCommonUrl != null) {
			mWSHomeCommonUrl.cancelTransaction();
			mWSHomeCommonUrl = null;
		}
		super.onDestroy();
	}

	private void VieoMVListView(View V) {
		tvTitleVideo = (TextViewCustomFont) V.findViewById(R.id.tvVideoMV);
		tvTitleVideo.setFontName("Roboto-Bold.ttf");

		gvVideoMV = (Gallery) V.findViewById(R.id.gvVideoMV);
		// Rows are made visible here only when items are already present, as when the view is
		// recreated after a load.
		if (mListVideos.size() > 0) {
			gvVideoMV.setVisibility(View.VISIBLE);
			tvTitleVideo.setVisibility(View.VISIBLE);
		}
		
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gvVideoMV
				.getLayoutParams();
		// Only the left margin changes; the other three are kept as the layout set them.
		mlp.setMargins(-mMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
		
		gvVideoMV.setAdapter(lvVieoMVAdapter);
		gvVideoMV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The guard keeps a click on an empty list from reaching get(position).
				if (mListVideos.size() > 0) {
					Intent iVideoPlayer = new Intent(getActivity(),
							VideoPlayerActivity.class);
					Bundle bVideoPlayer = new Bundle();
					// The chosen VideoItem goes to the player activity as a Parcelable under this
					// key.
					bVideoPlayer.putParcelable(
							"BUNDLE_KEY_OBJECT_VIDEO_PLAYER",
							mListVideos.get(position));
					iVideoPlayer.putExtras(bVideoPlayer);
					startActivity(iVideoPlayer);
				}
			}
		});
	}

	private void PhimHaiKichListView(View V) {
		tvTitleEntertaiment = (TextViewCustomFont) V
				.findViewById(R.id.tvEntertaiment);
		tvTitleEntertaiment.setFontName("Roboto-Bold.ttf");

		gvPhimHaiKich = (Gallery) V.findViewById(R.id.gvEntertaiment);
		if (mListEntertaiment.size() > 0) {
			gvPhimHaiKich.setVisibility(View.VISIBLE);
			tvTitleEntertaiment.setVisibility(View.VISIBLE);
		}
		
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gvPhimHaiKich
				.getLayoutParams();
		mlp.setMargins(-mMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
		
		gvPhimHaiKich.setAdapter(lvEntertaimentAdapter);
		gvPhimHaiKich.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mListEntertaiment.size() > 0) {
					Intent iVideoPlayer = new Intent(getActivity(),
							VideoPlayerActivity.class);
					Bundle bVideoPlayer = new Bundle();
					bVideoPlayer.putParcelable(
							"BUNDLE_KEY_OBJECT_VIDEO_PLAYER",
							mListEntertaiment.get(position));
					iVideoPlayer.putExtras(bVideoPlayer);
					startActivity(iVideoPlayer);
				}
			}
		});
	}

	/**
	 * Gives focus to the video row when it is visible, otherwise to the entertainment row; if
	 * neither is visible nothing changes.
	 */
	public void setForCus() {
		if (gvVideoMV.getVisibility() == View.VISIBLE) {
			gvVideoMV.setFocusable(true);
			gvVideoMV.requestFocus();
			gvVideoMV.setFocusableInTouchMode(true);
		} else if (gvPhimHaiKich.getVisibility() == View.VISIBLE) {
			gvPhimHaiKich.requestFocus();
			gvPhimHaiKich.setFocusableInTouchMode(true);
		}
	}

	public void setForcusDown() {
		// Moves down only from the video row and only when the entertainment row is visible;
		// clearing the video row's focusable flag is what makes getIsVideoForcus and
		// getVideoPosition switch to the lower row.
		if (gvVideoMV.isFocusable()) {
			if (gvPhimHaiKich.getVisibility() == View.VISIBLE) {
				LogUtils.e("Forcus Down");
				gvVideoMV.setFocusable(false);
				gvVideoMV.setFocusableInTouchMode(false);
				gvPhimHaiKich.setFocusable(true);
				gvPhimHaiKich.requestFocus();
				gvPhimHaiKich.setFocusableInTouchMode(true);
			}
		}
	}

	public void setForcusUp() {
		// Mirror of setForcusDown: leaves the entertainment row only when the video row is visible
		// to take focus.
		if (gvPhimHaiKich.isFocusable()) {
			if (gvVideoMV.getVisibility() == View.VISIBLE) {
				LogUtils.e("Forcus Up");
				gvPhimHaiKich.setFocusable(false);
				gvPhimHaiKich.setFocusableInTouchMode(false);
				gvVideoMV.setFocusable(true);
				gvVideoMV.requestFocus();
				gvVideoMV.setFocusableInTouchMode(true);
			}
		}
	}

	public boolean getIsForcus() {
		// True when either gallery is focusable, checking the video row first.
		return gvVideoMV.isFocusable() ? gvVideoMV.isFocusable()
				: gvPhimHaiKich.isFocusable();
	}

	public boolean getIsVideoForcus() {
		return gvVideoMV.isFocusable();
	}

	public boolean getIsEntertaimentForcus() {
		return gvPhimHaiKich.isFocusable();
	}
	
	public int getVideoPosition(){
		// Selected index in whichever row holds the focusable flag, video row first, so it indexes
		// that row's list.
		return gvVideoMV.isFocusable() ? gvVideoMV
				.getSelectedItemPosition() : gvPhimHaiKich
				.getSelectedItemPosition();
	}

	@Override
	public void loadDataDone(int requestIndex, int resultCode, Object result) {
		// Results arriving after the fragment is detached are dropped, since getActivity would
		// then be null.
		if (isAdded()){
			switch (requestIndex) {
			// Only request index 105 is parsed; any other index just hides the loading indicator.
			case 105:
				if (result != null && result instanceof JSONObject) {
					try {
						// Expected shape: an object under "data" holding the arrays "VideoHot" and
						// "GiaiTri", one per gallery.
						JSONObject mJsonObject = ((JSONObject) result).optJSONObject("data");
		
						// ---- Video MV
						if (mListVideos == null) {
							mListVideos = new ArrayList<VideoItem>();
						} else {
							// Cleared and refilled in place, so the list object handed to the
							// adapter in onCreate is the one updated.
							mListVideos.clear();
						}
						JSONArray jsVideoArray = mJsonObject.optJSONArray("VideoHot");
						for (int i = 0; i < jsVideoArray.length(); i++) {
							mListVideos.add(new VideoItem(jsVideoArray
									.getJSONObject(i)));
						}
						// An empty array hides both the gallery and its title.
						if (mListVideos.size() > 0) {
							gvVideoMV.setVisibility(View.VISIBLE);
							tvTitleVideo.setVisibility(View.VISIBLE);
						} else {
							gvVideoMV.setVisibility(View.GONE);
							tvTitleVideo.setVisibility(View.GONE);
						}
						lvVieoMVAdapter.notifyDataSetChanged();
						// -----Phim Hai Kich
						if (mListEntertaiment == null) {
							mListEntertaiment = new ArrayList<VideoItem>();
						} else {
							mListEntertaiment.clear();
						}
						JSONArray jsEntertaimant = mJsonObject.optJSONArray("GiaiTri");
						for (int i = 0; i < jsEntertaimant.length(); i++) {
							mListEntertaiment.add(new VideoItem(jsEntertaimant.getJSONObject(i)));
						}
						if (mListEntertaiment.size() > 0) {
							gvPhimHaiKich.setVisibility(View.VISIBLE);
							tvTitleEntertaiment.setVisibility(View.VISIBLE);
						} else {
							gvPhimHaiKich.setVisibility(View.GONE);
							tvTitleEntertaiment.setVisibility(View.GONE);
						}
						lvEntertaimentAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						// Any exception, such as a missing "data" object or array, ends parsing;
						// both adapters are still refreshed so items added before the failure are
						// drawn.
						e.printStackTrace();
						lvVieoMVAdapter.notifyDataSetChanged();
						lvEntertaimentAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
	
			((MainHomeActivity) getActivity()).hideLoading();
		}
	}

	@Override
	public void loadDataFail(int requestIndex, int resultCode, Object result) {
		if (isAdded()){
			// The warning dialog appears only when the device is offline; other failures just hide
			// the loading indicator.
			if (!Helper.isNetworkOnline(getActivity())){
				((MainHomeActivity) getActivity()).showDialogWarning(getResources().getString(R.string.dialog_title),
						getResources().getString(R.string.dialog_message));
			}
	
			((MainHomeActivity) getActivity()).hideLoading();
		}
	}
	
	public boolean getLoadDone(){
		// Done means the activity's loading indicator is off and at least one of the two lists has
		// an item.
		int size = mListVideos.size() + mListEntertaiment.size();
		return !((MainHomeActivity) getActivity()).isLoading() && size > 0 ? true : false;
	}
}

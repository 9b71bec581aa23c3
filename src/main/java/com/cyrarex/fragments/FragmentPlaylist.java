/*
 * Shows a horizontal Gallery of playlists fetched page by page, 21 per page, from a web service.
 * When an item is clicked, it fetches that playlist's songs and starts MediaPlayerActivity with
 * them. callPlayListByID starts or restarts loading from page 1, and selecting the last item
 * requests the next page. Both service objects report back through loadDataDone and loadDataFail,
 * where request id 108 is a playlist page and 112 is a playlist's details. The host activity is
 * cast to MainHomeActivity throughout, for the loading indicator, warning dialogs and menu focus.
 */
package com.cyrarex.fragments;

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

import com.cyrarex.adapters.PlaylistBXHAdapter;
import com.cyrarex.customview.TextViewCustomFont;
import com.cyrarex.model.PlayListVideoItem;
import com.cyrarex.model.SongItem;
import com.cyrarex.network.DataLoader;
import com.cyrarex.services.WSGetPlayListDetails;
import com.cyrarex.services.WSGetStringPlayList;
import com.cyrarex.ui.MainHomeActivity;
import com.cyrarex.ui.MediaPlayerActivity;
import com.cyrarex.utils.GlobalVar;
import com.cyrarex.utils.Helper;
import com.cyrarex.utils.LogUtils;
import com.cyrarex.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.dordevia.tv.R;

public class FragmentPlaylist extends Fragment implements DataLoader.DataLoaderInterface {
	public Gallery gv;
	private PlaylistBXHAdapter adapter;
	private ArrayList<PlayListVideoItem> mPlayListSongs = new ArrayList<PlayListVideoItem>();
	/**
	 * One-based page number sent to the service; a reply for page 1 replaces the list, and replies
	 * for later pages append to it.
	 */
	private int index = 1;
	private int mPageSize = 21;
	private int mMargin = 0;
	private TextViewCustomFont tvTitle;
	/**
	 * The clicked item's id, image, title and singer are kept here so the asynchronous 112 reply
	 * can pass them to the player.
	 */
	private String selectID = "", mTitle = "", avatarUrl = "",
			mTitleList = "", mSinger = "";
	private String mPlayListID;
	/**
	 * isLoading blocks a second page request while one is pending. hasLoadmore turns false after
	 * an empty page or a failed page request, and only callPlayListByID sets it back to true.
	 */
	private boolean isLoading = false, hasLoadmore = true, isFirstCall;
	private WSGetStringPlayList mWSGetStringPlayList;
	private WSGetPlayListDetails mWSLoadDetails;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.notifyGA(this.getActivity(), GlobalVar.Device_ID,
				GlobalVar.appID, "AndroidTV.Playlist");
		mWSGetStringPlayList = new WSGetStringPlayList(getActivity(),this);
		mWSLoadDetails = new WSGetPlayListDetails(getActivity(), this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.playlist_layout, container, false);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		// Worked example: with heightPixels 1080, height is 720 and mHeight is 720 - 144 = 576.
		// With mMeasuredWidth 1920, mMargin is 960 - 144 = 816.
		int height = (displaymetrics.heightPixels * 2) / 3;
		int mHeight = height - (height / 5);
		int mWidth = mHeight;
		mMargin = (((MainHomeActivity) getActivity()).mMeasuredWidth / 2)
				- (mWidth / 4);

		// A recreated view starts again from page 1 only when mPlayListSongs holds no items;
		// otherwise the page counter keeps matching the pages already held.
		if (mPlayListSongs.isEmpty()) {
			index = 1;
		}
		innitControl(view);

		return view;
	}

	private void innitControl(View v) {

		tvTitle = (TextViewCustomFont) v.findViewById(R.id.tvTitle);
		tvTitle.setFontName("Roboto-Bold.ttf");
		tvTitle.setText(mTitle);
		gv = (Gallery) v.findViewById(R.id.gvPlaylist);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gv
				.getLayoutParams();
		// Replaces only the left margin with -mMargin, which moves the Gallery's left edge that
		// many pixels past its container; the other margins keep their layout values.
		mlp.setMargins(-mMargin, mlp.topMargin, mlp.rightMargin,
				mlp.bottomMargin);

		// The adapter is built on mPlayListSongs itself, so the reply handlers change that list
		// and then call notifyDataSetChanged rather than passing new data.
		adapter = new PlaylistBXHAdapter(getActivity(),
				(LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE), mPlayListSongs);
		gv.setAdapter(adapter);

		gv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Load the next page once the last item is selected
				if (position == (mPlayListSongs.size() - 1) && hasLoadmore
						&& !isLoading) {
					// The page number is incremented before the request, so the reply sees index
					// above 1 and appends. For example, with 21 items, selecting position 20 asks
					// for page 2.
					index++;
					loadPlayList();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				selectID = mPlayListSongs.get(position).mId;
				avatarUrl = mPlayListSongs.get(position).mImage;
				mTitleList = mPlayListSongs.get(position).mTitle;
				mSinger = mPlayListSongs.get(position).mSingername;
				if(!((MainHomeActivity) getActivity()).isLoading()) {
					((MainHomeActivity) getActivity()).showLoading();
				}
				// Any pending details request is cancelled, so only the latest click opens the
				// player. The object is recreated only after onDestroyView has cleared it.
				if(mWSLoadDetails != null){
					mWSLoadDetails.cancelTransaction();
				} else {
					mWSLoadDetails = new WSGetPlayListDetails(getActivity(),
							FragmentPlaylist.this);
				}
				mWSLoadDetails.getPlayListDetails(selectID);
			}
		});

	}

	@Override
	public void onDestroyView() {
		// Both requests are cancelled and nulled so that no late reply starts work for a dead
		// view; loadPlayList and the click handler recreate them when needed.
		if (((MainHomeActivity) getActivity()).isLoading()) {
			((MainHomeActivity) getActivity()).hideLoading();
		}
		if (mWSGetStringPlayList != null) {
			mWSGetStringPlayList.cancelTransaction();
			mWSGetStringPlayList = null;
		}
		if (mWSLoadDetails != null) {
			mWSLoadDetails.cancelTransaction();
			mWSLoadDetails = null;
		}
		
		super.onDestroyView();
	}

	/**
	 * Cancels any pending page request, marks loading, and sends the playlist id, page number and
	 * page size as strings.
	 */
	private void loadPlayList() {
		if (mWSGetStringPlayList == null) {
			mWSGetStringPlayList = new WSGetStringPlayList(getActivity(),
					this);
		} else {
			mWSGetStringPlayList.cancelTransaction();
		}
		isLoading = true;
		LogUtils.e("Play list ID: " + mPlayListID);
		mWSGetStringPlayList.getStringPlayList(mPlayListID,
				"" + index, "" + mPageSize);
	}

	/**
	 * tvTitle must already exist, so this must be called after onCreateView.
	 */
	public void callPlayListByID(String id, String title, boolean isFirstCall) {
		mPlayListID = id;
		mTitle = title;
		this.isFirstCall = isFirstCall;
		tvTitle.setText(title);
		index = 1;
		hasLoadmore = true;
		loadPlayList();
	}

	@Override
	public void loadDataDone(int requestId, int totalItem, Object data) {
		// Replies that arrive after the fragment is detached are ignored, because the code below
		// needs getActivity and the views.
		if (isAdded()) {
			switch (requestId) {
			case 108:
				ArrayList<PlayListVideoItem> mPlayListVideoTemp = new ArrayList<PlayListVideoItem>();
				if (data != null && data instanceof JSONObject) {
					try {
						JSONArray mJsonArray = ((JSONObject) data)
								.optJSONArray("data");
						// If "data" is absent, optJSONArray returns null and length() throws. The
						// exception is caught, the temporary list stays empty, and paging stops.
						for (int i = 0; i < mJsonArray.length(); i++) {
							mPlayListVideoTemp.add(new PlayListVideoItem(
									mJsonArray.getJSONObject(i)));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (mPlayListVideoTemp.size() <= 0) {
					hasLoadmore = false;
				}
				if (index == 1) {
					mPlayListSongs.clear();
				}
				mPlayListSongs.addAll(mPlayListVideoTemp);
				isLoading = false;
				((MainHomeActivity) getActivity()).setFocusMenuPlaylist();
				// When nothing is held at all, the title and Gallery are hidden and the menu
				// playlist entry has already taken focus.
				if (mPlayListSongs.size() <= 0) {
					tvTitle.setVisibility(View.INVISIBLE);
					gv.setVisibility(View.INVISIBLE);
					adapter.notifyDataSetChanged();
				} else {
					tvTitle.setVisibility(View.VISIBLE);
					gv.setVisibility(View.VISIBLE);
					// Page 1 moves the selection to the first item. Later pages keep the current
					// selection, with focusability switched off during the refresh and restored
					// after it.
					if (index == 1) {
						adapter.notifyDataSetChanged();
						gv.setSelection(0);
					} else {
						gv.setFocusable(false);
						gv.setFocusableInTouchMode(false);
						adapter.notifyDataSetChanged();
						gv.setFocusable(true);
						gv.setFocusableInTouchMode(true);
					}
				}
				break;
			case 112:
				ArrayList<SongItem> mListSongs = new ArrayList<SongItem>();
				if (data != null && data instanceof JSONObject) {
					try {
						JSONObject jsonObject = ((JSONObject) data)
								.getJSONObject("data");
					
					PlayListVideoItem itemPlayList = new PlayListVideoItem(
							jsonObject);
					if(itemPlayList != null) {
						// mListSong is parsed as a JSON array string. Any parse error leaves
						// mListSongs empty, which leads to the no-songs warning below.
						JSONArray jsArray = new JSONArray(itemPlayList.mListSong);
						for (int i = 0; i < jsArray.length(); i++) {
							mListSongs.add(new SongItem(jsArray.getJSONObject(i)));
						}
					}
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}
				if (mListSongs.size() > 0) {
					Intent mIntent = new Intent(getActivity(),
							MediaPlayerActivity.class);
					mIntent.putParcelableArrayListExtra(
							"BUNDLE_KEY_LIST_SONGS", mListSongs);
					mIntent.putExtra("BUNDLE_KEY_AVATAR_URL",
							avatarUrl);
					mIntent.putExtra("BUNDLE_KEY_PUT_TITLE",
							mTitleList);
					mIntent.putExtra("BUNDLE_KEY_PUT_SINGER",
							mSinger);
					startActivity(mIntent);
				} else {
					((MainHomeActivity) getActivity())
							.showDialogWarning(
									"Playlist chưa có bài hát.",
									"Playlist này đang được cập nhật bài hát...");
				}
				break;

			}
			// Hides the loading indicator shown by the click handler, or any other still showing,
			// for every handled reply.
			if (((MainHomeActivity) getActivity()).isLoading()) {
				((MainHomeActivity) getActivity()).hideLoading();
			}
		}
	}

	@Override
	public void loadDataFail(int requestId, int errorId, Object data) {
		if (isAdded()) {
			switch (requestId) {
			case 108:
				{
					// A failed page stops further paging, and a failure on page 1 also empties the
					// list.
					isLoading = false;
					hasLoadmore = false;
					if (index == 1) {
						mPlayListSongs.clear();
					}
					if (mPlayListSongs.size() <= 0) {
						tvTitle.setVisibility(View.INVISIBLE);
						gv.setVisibility(View.INVISIBLE);
						((MainHomeActivity) getActivity()).setFocusMenuPlaylist();
						adapter.notifyDataSetChanged();
					} else {
						tvTitle.setVisibility(View.VISIBLE);
						gv.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
			if (((MainHomeActivity) getActivity()).isLoading()) {
				((MainHomeActivity) getActivity()).hideLoading();
			}
			// The connection warning appears only when the device reports no network; other
			// failures show no dialog.
			if (!Helper.isNetworkOnline()) {
				((MainHomeActivity) getActivity())
						.showDialogWarning(
								getResources().getString(
										R.string.dialog_title),
								getResources().getString(
										R.string.dialog_message));
			}
			
		}
	}
	public boolean getLoadDone(){
		// True only when no loading indicator is showing and at least one playlist is held.
		if (!((MainHomeActivity) getActivity()).isLoading() && mPlayListSongs.size() > 0){
			return true;
		}
		else {
			return false;
		}
	}
	public boolean getIsForcus(){
		
		// Reports the Gallery's focusable flag, which the page refresh toggles; false before the
		// view is created.
		return gv != null? gv.isFocusable(): false;
	}
	public void setForCus(){
		if (gv != null){
			gv.requestFocus();
	        gv.setFocusableInTouchMode(true);
		}
	}
	public int getPlaylistPosition(){
		// Returns 0 when there is no Gallery; the Gallery itself returns
		// AdapterView.INVALID_POSITION when nothing is selected.
		return gv != null? gv.getSelectedItemPosition(): 0;
	}
}

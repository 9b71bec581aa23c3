/*
 * Shows a Gallery of playlists from the fragment arguments and, on a click, fetches that
 * playlist's songs before opening MediaPlayerActivity. onCreateView sizes the Gallery's negative
 * left margin from the screen height and the host's width. The click listener records the chosen
 * item's id, image, title and singer, shows the host's loading indicator and requests the playlist
 * details. The DataLoader callbacks parse the reply, then either launch the player with the
 * recorded fields or show a warning, and hide the indicator; onDestroyView cancels any pending
 * request.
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
import com.cyrarex.ui.MainHomeActivity;
import com.cyrarex.ui.MediaPlayerActivity;
import com.cyrarex.utils.GlobalVar;
import com.cyrarex.utils.Helper;
import com.cyrarex.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.dordevia.tv.R;

public class FragmentBXHPlaylist extends Fragment implements
		DataLoader.DataLoaderInterface {
	private PlaylistBXHAdapter adapter;
	public Gallery gv;
	private ArrayList<PlayListVideoItem> mPlayListSongs;

	private WSGetPlayListDetails mWSLoadDetails;

	private TextViewCustomFont tvTitle;

	private String mPlayListID;

	private int mMargin;

	/**
	 * Details of the most recently clicked playlist, stored at click time because the player is
	 * launched later from loadDataDone, once the asynchronous details response arrives.
	 */
	private String selectID;
	
	private String mTitle;
	private String avatarUrl;
	private String mTitleList;
	private String mSinger;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPlayListSongs = new ArrayList<PlayListVideoItem>();
		
		mMargin = 0;
		selectID = "";
		mTitle = "";
		avatarUrl = "";
		mTitleList = "";
		mSinger = "";

		Utils.notifyGA(getActivity(), GlobalVar.Device_ID, GlobalVar.appID,
				"AndroidTV.Playlist");

		mWSLoadDetails = new WSGetPlayListDetails(getActivity(), this);
		// Arguments are optional, and a missing list key leaves mPlayListSongs null, which the
		// check below replaces with an empty list.
		if (getArguments() != null) {
			mPlayListSongs = getArguments().getParcelableArrayList(
					"BUNDLE_KEY_LIST_PLAYLIST");
			mTitle = getArguments().getString(
					"BUNDLE_KEY_PUT_TITLE");
		}
		if (mPlayListSongs == null)
			mPlayListSongs = new ArrayList<PlayListVideoItem>();

		
		if(mTitle == null)
			mTitle = "";
	}

	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container,
			android.os.Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.playlist_layout, container,
				false);

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		// Item size comes from screen height: with heightPixels 1080, height is 720, mHeight is
		// 720 - 144 = 576 and mWidth is 576; with a host mMeasuredWidth of 1920 the margin is 960
		// - 144 = 816.
		int height = metrics.heightPixels * 2 / 3;
		int mHeight = height - height / 5;
		int mWidth = mHeight;
		mMargin = ((MainHomeActivity) getActivity()).mMeasuredWidth / 2
				- mWidth / 4;
		if (mWSLoadDetails == null)
			mWSLoadDetails = new WSGetPlayListDetails(getActivity(), this);
		// Must run after mMargin is computed above, because innitControl applies it as the
		// Gallery's left margin.
		innitControl(view);
		return view;
	};

	private void innitControl(View view) {
		tvTitle = (TextViewCustomFont) view.findViewById(R.id.tvTitle);
		tvTitle.setFontName("Roboto-Bold.ttf");
		tvTitle.setText(mTitle);

		gv = (Gallery) view.findViewById(R.id.gvPlaylist);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gv
				.getLayoutParams();
		// A negative left margin shifts the Gallery left by mMargin pixels, past the container's
		// left edge.
		mlp.setMargins(-mMargin, mlp.topMargin, mlp.rightMargin,
				mlp.bottomMargin);

		adapter = new PlaylistBXHAdapter(
				getActivity(),
				(LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE), mPlayListSongs);
		gv.setAdapter(adapter);

		if (mPlayListSongs.size() > 0) {
			tvTitle.setVisibility(View.VISIBLE);
			gv.setVisibility(View.VISIBLE);
		} else {
			tvTitle.setVisibility(View.INVISIBLE);
			gv.setVisibility(View.INVISIBLE);
		}

		gv.requestFocus();
		gv.setFocusableInTouchMode(true);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectID = (mPlayListSongs.get(position).mId);
				avatarUrl = (mPlayListSongs.get(position).mImage);
				mTitleList = (mPlayListSongs.get(position).mTitle);
				mSinger = (mPlayListSongs.get(position).mSingername);
				if (!((MainHomeActivity) getActivity()).isLoading())
					((MainHomeActivity) getActivity()).showLoading();
				if (mWSLoadDetails != null) {
					// Any request still running for an earlier click is cancelled before the new
					// one is issued.
					mWSLoadDetails.cancelTransaction();
				}
				mWSLoadDetails.getPlayListDetails(selectID);
			}
		});
	}

	@Override
	public void onDestroyView() {
		if (((MainHomeActivity) getActivity()).isLoading())
			((MainHomeActivity) getActivity()).hideLoading();
		if (mWSLoadDetails != null) {
			mWSLoadDetails.cancelTransaction();
			mWSLoadDetails = null;
		}
		super.onDestroyView();
	}

	public boolean getIsForcus() {
		return gv.isFocusable();
	}

	public int getBXHPosition() {
		return gv.getSelectedItemPosition();
	}

	@Override
	public void loadDataDone(int requestID, int errorCode, Object result) {
		// Responses that arrive after the fragment is detached are ignored, since getActivity
		// would then return null.
		if (isAdded()) {
			switch (requestID) {
			// Only request ID 112 is handled; for any other ID nothing is parsed, but the loading
			// indicator is still hidden below.
			case 112:
				ArrayList<SongItem> mListSongs = new ArrayList<SongItem>();
				if (null != result && result instanceof JSONObject) {
					try {
						// The response's data object becomes a PlayListVideoItem, whose mListSong
						// is turned into a JSONArray that yields one SongItem per element.
						JSONObject jsonObject = ((JSONObject) result)
								.getJSONObject("data");
						PlayListVideoItem itemPlayList = new PlayListVideoItem(
								jsonObject);
						if (null != itemPlayList) {
							// convert JSON Array
							JSONArray jsArray = new JSONArray(
									itemPlayList.mListSong);
							for (int i = 0; i < jsArray.length(); i++) {
								mListSongs.add(new SongItem(jsArray
										.getJSONObject(i)));
							}
						}
					} catch (Exception error) {
						// A parse failure is only logged; songs added before it are kept, so a
						// partly parsed list still opens the player and an empty one leads to the
						// warning.
						error.printStackTrace();
					}

				}
				// The player receives the song list plus the image, title and singer recorded at
				// click time, not values taken from this response.
				if (mListSongs.size() > 0) {
					Intent intent = new Intent(getActivity(),
							MediaPlayerActivity.class);
					intent.putParcelableArrayListExtra(
							"BUNDLE_KEY_LIST_SONGS", mListSongs);
					intent.putExtra("BUNDLE_KEY_AVATAR_URL",avatarUrl);
					intent.putExtra("BUNDLE_KEY_PUT_TITLE", mTitleList);
					intent.putExtra("BUNDLE_KEY_PUT_SINGER", mSinger);
					startActivity(intent);
				} else {
					((MainHomeActivity) getActivity())
							.showDialogWarning(
									"Playlist chưa có bài hát.",
									"Playlist này đang được cập nhật bài hát...");
				}
				break;
			}

			if (((MainHomeActivity) getActivity()).isLoading())
				((MainHomeActivity) getActivity()).hideLoading();
		}
	}

	@Override
	public void loadDataFail(int requestID, int errorCode, Object result) {
		if (isAdded()) {
			if (((MainHomeActivity) getActivity()).isLoading())
				((MainHomeActivity) getActivity()).hideLoading();
			// A warning dialog appears only when the device is offline; other failures just hide
			// the loading indicator.
			if (!Helper.isNetworkOnline()) {
				((MainHomeActivity) getActivity())
						.showDialogWarning(
								getResources().getString(R.string.dialog_title),
								getResources()
										.getString(R.string.dialog_message));
			}
		}
	}

}

/*
 * Runs a paged video search inside SearchActivity and shows the results in a Gallery, loading
 * further pages as the user reaches the end. loadSearch asks WSSearchVideo for page index of
 * mPageSize items, and the answer returns through loadDataDone or loadDataFail, which replace or
 * extend videos and refresh the adapter. index, hasLoadmore, isLoading and postionSelect form
 * shared paging state: onCreateView and callResearch reset it, the selection listener advances it,
 * and the callbacks close it. Clicking a result opens VideoPlayerActivity with the whole loaded
 * list.
 */
package com.cyrarex.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyrarex.adapters.VideoSearchAdapter;
import com.cyrarex.customview.TextViewCustomFont;
import com.cyrarex.model.VideoItem;
import com.cyrarex.network.DataLoader;
import com.cyrarex.services.WSSearchVideo;
import com.cyrarex.ui.SearchActivity;
import com.cyrarex.ui.VideoPlayerActivity;
import com.cyrarex.utils.GlobalVar;
import com.cyrarex.utils.Helper;
import com.cyrarex.utils.LogUtils;
import com.cyrarex.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.dordevia.tv.R;

@SuppressLint("NewApi")
public class FragmentVideoSearch extends Fragment implements
		DataLoader.DataLoaderInterface {
	private ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
	private VideoSearchAdapter lvVieoMVAdapter = null;
	private Gallery lvVideoMV = null;
	private String title = "";
	private String endCodeKey;
	private int itemHeight = 0;
	private boolean hasLoadmore = true;
	private int index = 1;
	private final int mPageSize = 20;
	private int mTotalVideos = 0;
	private LinearLayout mLyError;
	private TextViewCustomFont tvMessageError;
	private boolean isLoading = false;
	private ImageView imgIconError;
	private RelativeLayout lyContent;
	private WSSearchVideo mWSSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.notifyGA(getActivity(), GlobalVar.Device_ID, GlobalVar.appID,
				"AndroidTV.Top");
		mWSSearch = new WSSearchVideo(getActivity(), this);

		if (getArguments() != null) {
			title = getArguments().getString("BUNDLE_KEY_PUT_TITLE");
			endCodeKey = getArguments().getString("BUNDLE_KEY_PUT_SEARCH_TEXT");
		}
		// An empty or absent title gets the built-in label; a null key becomes empty so the length
		// checks in onCreateView and callResearch hold.
		if (title == null || title.equals("")) {
			title = "Video tìm kiếm";
		}
		if (endCodeKey == null) {
			endCodeKey = "";
		}
	}

	private int postionSelect = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.video_search_layout, container,
				false);
		vieoMVListView(view);

		index = 1;
		postionSelect = 0;
		// An empty key shows the error panel without sending a request.
		if (endCodeKey.length() > 0) {
			loadSearch();
		} else {
			showError();
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		// Cancels any request in flight so no callback reaches a destroyed view; loadSearch builds
		// a new WSSearchVideo if this one was cleared.
		if (mWSSearch != null) {
			mWSSearch.cancelTransaction();
			mWSSearch = null;
		}
		((SearchActivity) getActivity()).hideLoading();
		super.onDestroyView();
	}

	private void loadSearch() {
		// Cancelling first leaves only the newest request able to answer, as when callResearch
		// starts a new key while a page is loading.
		if (mWSSearch != null) {
			mWSSearch.cancelTransaction();
		} else {
			mWSSearch = new WSSearchVideo(getActivity(), this);
		}
		// The full loading indicator shows for the first page only; later pages load while the
		// list stays usable.
		if (index == 1) {
			((SearchActivity) getActivity()).showDataLoading();
		}
		// Stays true until a callback clears it, which stops the selection listener from
		// requesting the same page twice.
		isLoading = true;
		String searchKey = URLEncoder.encode(endCodeKey);
		mWSSearch.getSearchVideo("video", searchKey, index, mPageSize);
	}

	/**
	 * Restarts from page one with paging re-enabled; empty text clears the list and shows the
	 * error panel instead of sending a request.
	 */
	public void callResearch(String text) {
		endCodeKey = text;
		index = 1;
		postionSelect = 0;
		hasLoadmore = true;
		if (endCodeKey.length() > 0) {
			loadSearch();
		} else {
			videos.clear();
			lvVieoMVAdapter.notifyDataSetChanged();
			showError();
		}
	}

	private void vieoMVListView(View view) {
		lyContent = (RelativeLayout) view.findViewById(R.id.LinearLayout1);
		mLyError = (LinearLayout) view.findViewById(R.id.Layout_error);
		tvMessageError = (TextViewCustomFont) view
				.findViewById(R.id.tvSearchError);
		imgIconError = (ImageView) view.findViewById(R.id.iconError);

		lvVideoMV = (Gallery) view.findViewById(R.id.lvSearchVideo);

		// Items take four fifths of the fragment height at 16:9, and the gallery is pulled left:
		// for a 500 by 1600 fragment, itemHeight is 400, width 711 and the left margin -(800 -
		// 237) = -563.
		itemHeight = ((SearchActivity) getActivity()).mFragmentHeight
				- (((SearchActivity) getActivity()).mFragmentHeight / 5);
		int mWidth = (itemHeight * 16) / 9;
		int mMarginLeft = ((SearchActivity) getActivity()).mFragmentWidth / 2
				- mWidth / 3;

		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lvVideoMV
				.getLayoutParams();
		mlp.setMargins(-mMarginLeft, mlp.topMargin, mlp.rightMargin,
				mlp.bottomMargin);

		lvVieoMVAdapter = new VideoSearchAdapter(getActivity(), videos,
				(LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE), itemHeight);
		lvVideoMV.setAdapter(lvVieoMVAdapter);


		lvVideoMV.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Kept so the selection can be restored after a later page refreshes the adapter.
				postionSelect = position;

				// Load the next page when the last item gets selected
				if (position == videos.size() - 1 && hasLoadmore && !isLoading) {
					// With 20 loaded videos, selecting position 19 requests page 2.
					index++;
					loadSearch();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		lvVideoMV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The activity stores the first thumbnail, the total-result text and the loaded
				// count; the player gets the clicked position under BUNDLE_KEY_VIDEO_ID and the
				// list under the key FragmentVideoList reads.
				if (videos != null && videos.size() > 0) {
					((SearchActivity) getActivity()).saveSearchCache(
							videos.get(0).mImage, mTotalVideos + " kết quả",
							videos.size());

					Intent intent = new Intent(getActivity(),
							VideoPlayerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList(
							"BUNDLE_KEY_LIST_VIDEO_PLAYER", videos);
					bundle.putInt("BUNDLE_KEY_VIDEO_ID", position);
					bundle.putBoolean("BUNDLE_KEY_IS_VIDEO_LIST", true);
					bundle.putString("BUNDLE_KEY_PUT_TITLE", title);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	public int getCountData() {
		return videos.size();
	}

	/**
	 * Lets the container pass focus down to the gallery; lyContent is set together with lvVideoMV,
	 * so it is non-null here.
	 */
	public void setForCus() {
		if (lvVideoMV != null) {
			lyContent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			lvVideoMV.requestFocus();
			lvVideoMV.setFocusable(true);
			lvVideoMV.setFocusableInTouchMode(true);
		}
	}

	/**
	 * Reports focusability, not current focus; false before the view exists.
	 */
	public boolean getIsForcus() {
		if (lvVideoMV != null) {
			return lvVideoMV.isFocusable();
		}
		return false;
	}

	private void showError() {
		mLyError.setVisibility(View.VISIBLE);
		imgIconError.setImageResource(R.drawable.icon_video_default);
	}

	private void hideError() {
		mLyError.setVisibility(View.GONE);
	}

	@Override
	public void loadDataDone(int requestType, int resultcode, Object result) {
		LogUtils.d("SearchActivity process result done");
		isLoading = false;
		switch (requestType) {
		// Only type 117 is handled; any other type just clears isLoading.
		case 117:
			ArrayList<VideoItem> mListVideos = new ArrayList<VideoItem>();
			if (result != null) {
				if (result instanceof JSONObject) {
					try {
						// A missing data array makes length() throw into the catch, leaving an
						// empty page and mTotalVideos unchanged; a failure partway keeps the items
						// parsed before it.
						JSONArray jsVideoArray = ((JSONObject) result)
								.optJSONArray("data");
						for (int i = 0; i < jsVideoArray.length(); i++) {
							mListVideos.add(new VideoItem(jsVideoArray
									.getJSONObject(i)));
						}
						mTotalVideos = ((JSONObject) result).optInt("total");
						LogUtils.e("Search video total: " + mTotalVideos);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			// Process List Videos
			if (mListVideos.size() < mPageSize) {
				// A page shorter than mPageSize counts as the last, so 20 results followed by a
				// page of 7 ends paging at 27.
				hasLoadmore = false;
			}
			// Page one replaces the list; later pages append.
			if (index == 1) {
				videos.clear();
			}
			videos.addAll(mListVideos);
			// End Process List Videos

			if (videos.size() > 0) {
				hideError();
				lvVideoMV.setVisibility(View.VISIBLE);
				if (index == 1) {
					lvVieoMVAdapter.notifyDataSetChanged();
					lvVideoMV.setSelection(0);
				} else {
					// On later pages the activity view is blocked while the adapter refreshes,
					// then after 200 ms unblocked and the saved selection restored; the
					// getActivity check, made after unblocking, skips the restore if the fragment
					// was detached.
					final SearchActivity searchActivity = (SearchActivity) getActivity();
					searchActivity.blockView();
					lvVieoMVAdapter.notifyDataSetChanged();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							searchActivity.unBlockView();
							if (getActivity() == null) {
								return;
							}
							lvVideoMV.setFocusable(true);
							lvVideoMV.setFocusableInTouchMode(true);
							lvVideoMV.setSelection(postionSelect);
						}
					}, 200);

				}
			} else {
				// No results hides the gallery, shows the error panel and calls setFocusTypeSearch
				// on the activity.
				showError();
				lvVideoMV.setVisibility(View.INVISIBLE);
				lvVieoMVAdapter.notifyDataSetChanged();
				((SearchActivity) getActivity()).setFocusTypeSearch();
			}
			((SearchActivity) getActivity()).hideDataLoading();
			break;
		default:
			break;
		}
	}

	@Override
	public void loadDataFail(int requestType, int resultcode, Object result) {
		LogUtils.d("SearchActivity process result failed");
		((SearchActivity) getActivity()).hideDataLoading();
		// Any failure stops paging; offline shows a warning dialog and keeps the list, an online
		// failure on page one clears it and shows the error panel, and a later-page failure leaves
		// loaded results in place.
		hasLoadmore = false;
		isLoading = false;
		if (!Helper.isNetworkOnline(getActivity())) {
			((SearchActivity) getActivity()).showDialogWarning(
					getResources().getString(R.string.dialog_title),
					getResources().getString(R.string.dialog_message));
		} else if (index == 1) {
			videos.clear();
			lvVieoMVAdapter.notifyDataSetChanged();
			showError();
			lvVideoMV.setVisibility(View.INVISIBLE);
		}

	}

}

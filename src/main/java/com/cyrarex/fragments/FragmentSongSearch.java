/*
 * Shows paged song search results for the text passed in the arguments and opens the player for a
 * tapped song. onCreateView or callResearch starts page 1 through loadSearch. Scrolling to the end
 * of the list asks WSSearchVideo for the next page of 20. loadDataDone and loadDataFail clear
 * isLoading, merge or clear results, and switch between the list and the error layout. The host
 * activity must be a SearchActivity, because every callback casts getActivity() to it.
 */
package com.cyrarex.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cyrarex.adapters.SongSearchAdapter;
import com.cyrarex.customview.TextViewCustomFont;
import com.cyrarex.model.SongItem;
import com.cyrarex.network.DataLoader;
import com.cyrarex.services.WSSearchVideo;
import com.cyrarex.ui.MediaPlayerActivity;
import com.cyrarex.ui.SearchActivity;
import com.cyrarex.utils.Helper;
import com.cyrarex.utils.LogUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.dordevia.tv.R;

@SuppressLint("NewApi")
public class FragmentSongSearch extends Fragment implements DataLoader.DataLoaderInterface {

    private LinearLayout mLyError;
    private TextViewCustomFont tvMessageError;
    private ImageView imgIconError;

    /**
     * The adapter is built on this same list object, so results are changed in place and followed
     * by notifyDataSetChanged rather than replaced.
     */
    public ArrayList<SongItem> songs = new ArrayList<SongItem>();
    public SongSearchAdapter lvSongAdapter = null;
    ListView lvSong = null;

    private String title = "";
    /**
     * Becomes false once a page returns fewer than mPageSize items, which stops scroll-triggered
     * loads until callResearch resets it.
     */
    private boolean hasLoadmore = true;
    private boolean isLoading = false;
    /**
     * One-based page number sent with each request.
     */
    private int index = 1;
    private final int mPageSize = 20;
    /**
     * Holds the "total" field of the last parsed response, used only in the text saved to the
     * search cache.
     */
    private int mTotalSones = 0;

    private WSSearchVideo mWSSearch;
    /**
     * Raw search text; it is URL-encoded only when a request is sent.
     */
    private String endCodeKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWSSearch = new WSSearchVideo(getActivity(), this);
        if (getArguments() != null) {
            title = getArguments().getString("BUNDLE_KEY_PUT_TITLE");
            endCodeKey = getArguments().getString("BUNDLE_KEY_PUT_SEARCH_TEXT");
        }

        // Falls back to a fixed title when the argument is missing or empty.
        if (title == null || title.equals("")) {
            title = "Video tìm kiếm";
        }
        // Normalised to an empty string so the length checks in onCreateView and callResearch
        // cannot hit null.
        if (endCodeKey == null) {
            endCodeKey = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.song_search_layout, container, false);
        songMVListView(view);
        index = 1;
        // onDestroyView nulls the client, so a recreated view needs a new one before loadSearch
        // uses it.
        if (mWSSearch == null)
            mWSSearch = new WSSearchVideo(getActivity(), this);
        // Empty search text shows the error layout without sending a request.
        if (endCodeKey.length() > 0)
            loadSearch();
        else
            showError();
        return view;
    }

    private void songMVListView(View view) {
        mLyError = (LinearLayout) view.findViewById(R.id.Layout_error);
        tvMessageError = (TextViewCustomFont) view.findViewById(R.id.tvSearchError);
        imgIconError = (ImageView) view.findViewById(R.id.iconError);

        lvSong = (ListView) view.findViewById(R.id.lvSearchSong);
        lvSongAdapter = new SongSearchAdapter(getActivity(), (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE), songs);
        lvSong.setAdapter(lvSongAdapter);
        lvSong.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                ((SearchActivity) getActivity()).saveSearchCache("", ""
                        + mTotalSones + " kết quả", songs.size());
                Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
                intent.putExtra("BUNDLE_KEY_OBJECT_SONG_PLAYER", songs.get(position));
                intent.putExtra("BUNDLE_KEY_IS_SONG_OBJECT", true);
                intent.putExtra("BUNDLE_KEY_AVATAR_URL", songs.get(position).mImg);
                intent.putExtra("BUNDLE_KEY_PUT_TITLE", songs.get(position).mTitle);
                intent.putExtra("BUNDLE_KEY_PUT_SINGER", songs.get(position).mSinger);
                startActivity(intent);
            }
        });

        lvSong.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Load the next page once the end of the list is visible
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && hasLoadmore && !isLoading) {
                    // The page number is bumped before the request; if that page fails while
                    // online, loadDataFail steps it back so the next scroll retries the same page.
                    index = index + 1;
                    loadSearch();
                }

            }
        });
    }

    @Override
    public void onDestroyView() {
        if (mWSSearch != null) {
            // Cancels the pending request so its callback is not delivered for views that are
            // being destroyed.
            mWSSearch.cancelTransaction();
            mWSSearch = null;
        }
        ((SearchActivity) getActivity()).hideLoading();

        super.onDestroyView();
    }

    private void loadSearch() {
        // A new request supersedes any page still in flight, so only the latest request is
        // expected to come back.
        if (mWSSearch != null)
            mWSSearch.cancelTransaction();

        // Only a fresh search shows the host's loading indicator; later pages are appended without
        // it.
        if (index == 1)
            ((SearchActivity) getActivity()).showDataLoading();
        isLoading = true;
        // The one-argument encode uses the platform default charset, and spaces become "+".
        String searchKey = URLEncoder.encode(endCodeKey);
        mWSSearch.getSearchVideo("song", searchKey, index, mPageSize);
    }

    /**
     * Restarts the search from page 1; empty text clears the shown results and shows the error
     * layout instead.
     */
    public void callResearch(String text) {
        endCodeKey = text;
        index = 1;
        hasLoadmore = true;
        if (endCodeKey.length() > 0)
            loadSearch();
        else {
            songs.clear();
            lvSongAdapter.notifyDataSetChanged();
            showError();
        }
    }

    /**
     * Reports whether the list can take focus, not whether it currently has focus.
     */
    public boolean getIsForcus() {
        if (lvSong != null)
            return lvSong.isFocusable();
        return false;
    }

    public void setForCus() {
        if (lvSong != null) {
            lvSong.requestFocus();
            lvSong.setFocusableInTouchMode(true);
        }
    }

    public int getCountData() {
        return songs.size();
    }

    private void showError() {
        mLyError.setVisibility(View.VISIBLE);
        imgIconError.setImageResource(R.drawable.icon_video_default);
    }

    private void hideError() {
        mLyError.setVisibility(View.GONE);
    }

    @Override
    public void loadDataDone(int requestId, int status, Object result) {
        LogUtils.d("SearchActivity process result done");
        // Cleared before parsing, so a failed parse still lets the next scroll start a load.
        isLoading = false;
        switch (requestId) {

            // search request
            case 123:
                ArrayList<SongItem> mListSongs = new ArrayList<SongItem>();

                if (mListSongs == null) {
                    mListSongs = new ArrayList<SongItem>();
                } else {
                    mListSongs.clear();
                }

                // If the result is not a JSONObject, or "data" is missing or malformed, the caught
                // exception leaves mListSongs holding only the items parsed before the failure,
                // possibly none.
                if (result != null && result instanceof JSONObject) {
                    try {
                        JSONArray mJsArray = ((JSONObject) result).optJSONArray("data");
                        for (int i = 0; i < mJsArray.length(); i++) {
                            mListSongs.add(new SongItem(mJsArray.getJSONObject(i)));
                        }
                        mTotalSones = ((JSONObject) result).optInt("total");
                        LogUtils.e("Search Songs total: " + mTotalSones);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A short page marks the end: with 45 matches the pages hold 20, 20 and 5, and the
                // third one stops further loading.
                if (mListSongs.size() < mPageSize)
                    hasLoadmore = false;

                // Page 1 replaces the previous results; later pages are appended.
                if (index == 1)
                    songs.clear();

                songs.addAll(mListSongs);
                lvSongAdapter.notifyDataSetChanged();

                if (songs.size() > 0) {
                    hideError();
                    lvSong.setVisibility(View.VISIBLE);
                    // Jumps back to the top only for a new search, so appending a page keeps the
                    // scroll position.
                    if (index == 1)
                        lvSong.setSelection(0);
                } else {
                    lvSong.setVisibility(View.INVISIBLE);
                    showError();
                }
                ((SearchActivity) getActivity()).hideDataLoading();
                break;
        }
    }

    @Override
    public void loadDataFail(int requestId, int status, Object result) {
        LogUtils.d("SearchActivity process result failed");
        isLoading = false;
        ((SearchActivity) getActivity()).hideDataLoading();
        // When offline, only a warning dialog is shown and the current list and page number stay
        // as they are.
        if (!Helper.isNetworkOnline(getActivity()))
            ((SearchActivity) getActivity()).showDialogWarning(getResources().getString(
                    R.string.dialog_title), getResources().getString(R.string.dialog_message));
        else {
            // An online failure on page 1 empties the list and shows the error layout; on a later
            // page hasLoadmore stays true, so scrolling can retry.
            if (index == 1) {
                songs.clear();
                lvSongAdapter.notifyDataSetChanged();
                lvSong.setVisibility(View.INVISIBLE);
                showError();
            } else
                index = index - 1;
        }
    }

}

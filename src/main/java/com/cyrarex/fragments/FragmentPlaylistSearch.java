/*
 * Shows playlist search results in a horizontal Gallery inside SearchActivity and opens a chosen
 * playlist in the media player. onCreateView sizes the gallery and starts the first page of the
 * search. Moving the selection onto the last item requests the next page, and loadDataDone
 * replaces or appends results in the shared playlists list that the adapter displays. A click
 * stores the item's id, image, title and singer in fields and requests that playlist's details.
 * The details response reads those fields to build the player intent, and both kinds of response
 * arrive through the DataLoaderInterface callbacks, told apart by request id.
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

import com.cyrarex.adapters.PlaylistSearchAdapter;
import com.cyrarex.customview.TextViewCustomFont;
import com.cyrarex.model.PlayListVideoItem;
import com.cyrarex.model.SongItem;
import com.cyrarex.network.DataLoader;
import com.cyrarex.services.WSGetPlayListDetails;
import com.cyrarex.services.WSSearchVideo;
import com.cyrarex.ui.MediaPlayerActivity;
import com.cyrarex.ui.SearchActivity;
import com.cyrarex.utils.Helper;
import com.cyrarex.utils.LogUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.dordevia.tv.R;

@SuppressLint("NewApi")
public class FragmentPlaylistSearch extends Fragment implements
        DataLoader.DataLoaderInterface {
    /**
     * Backs the adapter directly, so each change must be followed by notifyDataSetChanged; page 1
     * replaces its contents and later pages append to it.
     */
    public List<PlayListVideoItem> playlists = new ArrayList<PlayListVideoItem>();

    public PlaylistSearchAdapter lvPlaylistMVAdapter = null;
    private RelativeLayout lyContent;
    Gallery lvPlaylist = null;
    private String title = "";
    /**
     * Search text from the arguments, never null after onCreate; an empty value makes onCreateView
     * show the error layout instead of searching.
     */
    private String endCodeKey ;
    private int itemHeight = 0;
    private String avatarUrl = "";
    private String mTitleList = "";
    private String mSinger = "";
    private String selectID = "";
    private WSGetPlayListDetails mWSLoadDetails;
    private boolean hasLoadmore = true;
    /**
     * One-based page number of the current search request; it is incremented before a load-more
     * request and decremented again when that request fails, so a later scroll retries the same
     * page.
     */
    private int index = 1;
    private final int mPageSize = 20;
    /**
     * Total result count reported by the response, used in the count text passed to
     * saveSearchCache.
     */
    private int mTotalPlaylists = 0;
    /**
     * Last selected gallery position, restored after a later page is appended.
     */
    private int postionSelect = 0;
    /**
     * Prevents a second next-page request while one is in flight; set when a load-more starts and
     * cleared on every search response.
     */
    private boolean isLoading = false;

    private WSSearchVideo mWSSearch;
    private ImageView imgIconError ;
    private TextViewCustomFont tvMessageError;
    private LinearLayout mLyError ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both services report back to this fragment through loadDataDone and loadDataFail.
        mWSSearch = new WSSearchVideo(getActivity(), this);
        mWSLoadDetails = new WSGetPlayListDetails(getActivity(), this);
        if (getArguments() != null)
        {
            title = getArguments().getString("BUNDLE_KEY_PUT_TITLE");
            endCodeKey = getArguments().getString("BUNDLE_KEY_PUT_SEARCH_TEXT");
        }
        if (playlists == null)
            playlists = new ArrayList<PlayListVideoItem>();
        // A missing or empty title falls back to the fixed default text.
        if (title == null || title.equals("")) {
            title = "Playlist tìm kiếm";
        }
        if(endCodeKey == null)
        {
            endCodeKey = "";
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_search_layout, container,
                false);
        playlistMVListView(view);
        // Each new view restarts from the first page, so the first response replaces the list
        // rather than appending to it.
        index = 1;
        postionSelect = 0;

        if(endCodeKey.length() > 0)
        {
            loadSearch();
        }
        else
        {
            showError();
        }

        return view;
    }

    /**
     * Casts the activity to SearchActivity, so this fragment works only when hosted there.
     */
    private void playlistMVListView(View view) {
        lyContent = (RelativeLayout) view.findViewById(R.id.LinearLayout1);
        mLyError = (LinearLayout) view.findViewById(R.id.Layout_error);
        tvMessageError = (TextViewCustomFont) view.findViewById(R.id.tvSearchError);
        imgIconError = (ImageView) view
                .findViewById(R.id.iconError);
        lvPlaylist = (Gallery) view.findViewById(R.id.lvSearchVideo);

        int mFragmentHeight = ((SearchActivity)getActivity()).mFragmentHeight;
        // Integer arithmetic gives four fifths of the height: a fragment height of 500 gives 500 -
        // 100 = 400 pixels per item.
        itemHeight = mFragmentHeight - mFragmentHeight/5;

        int mMarginLeft = ((SearchActivity)getActivity()).mFragmentWidth / 2;
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lvPlaylist.getLayoutParams();
        // A negative left margin of half the fragment width shifts the gallery left; for a width
        // of 800 the margin is -400.
        mlp.setMargins(-mMarginLeft, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);

        lvPlaylistMVAdapter = new PlaylistSearchAdapter(getActivity(),
                playlists, (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE), itemHeight);
        lvPlaylist.setAdapter(lvPlaylistMVAdapter);

        lvPlaylist.requestFocus();
        lvPlaylist.setFocusable(true);
        lvPlaylist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {

                postionSelect = position;

                // load the next page when the last item is reached
                if (position == playlists.size() - 1 && hasLoadmore && !isLoading) {
                    // Set before the request so repeated selection events on the last item do not
                    // start a second request for the same page.
                    isLoading = true;
                    index++;
                    loadSearch();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        lvPlaylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Kept in fields because the details response arrives later in loadDataDone, which
                // reads them to fill the player intent.
                selectID = playlists.get(position).mId;
                avatarUrl = playlists.get(position).mImage;
                mTitleList = playlists.get(position).mTitle;
                mSinger = playlists.get(position).mSingername;
                // open loading
                if (!((SearchActivity) getActivity()).isLoading()) {
                    ((SearchActivity) getActivity()).showLoading();
                }

                ((SearchActivity)getActivity()).saveSearchCache(playlists.get(0).mImage,mTotalPlaylists + " kết quả",playlists.size());
                // Any pending details request is cancelled so only the latest click opens the
                // player; the service is recreated here because onDestroyView sets it to null.
                if (mWSLoadDetails != null) {
                    mWSLoadDetails.cancelTransaction();
                } else {
                    mWSLoadDetails = new WSGetPlayListDetails(getActivity(), FragmentPlaylistSearch.this);
                }
                mWSLoadDetails.getPlayListDetails(
                        selectID);

            }
        });
    }

    /**
     * Cancels the previous search before starting a new one, so an older query or page does not
     * answer on top of the new one; the data loading indicator is shown only for the first page.
     */
    private void loadSearch() {

        if (mWSSearch != null)
            mWSSearch.cancelTransaction();
        if (index == 1) {
            ((SearchActivity) getActivity()).showDataLoading();
        }
        // The search text is URL-encoded for the request; the type argument limits the search to
        // playlists and each page asks for mPageSize items.
        String searchKey = URLEncoder.encode(endCodeKey);
        mWSSearch.getSearchVideo("playlist",searchKey,index,mPageSize);
    }

    /**
     * Restarts the search for new text from page 1 and re-enables paging; with empty text it
     * empties the list and shows the error layout without sending a request.
     */
    public void callResearch(String endCode) {
        endCodeKey = endCode;
        index = 1;
        postionSelect = 0;
        hasLoadmore = true;

        if(endCode.length() > 0)
        {
            loadSearch();
        }
        else
        {
            playlists.clear();
            lvPlaylistMVAdapter.notifyDataSetChanged();
            showError();
        }
    }

    /**
     * Cancels and drops the details request so its response cannot launch the player after the
     * view is gone, and hides the loading indicator shown on item click.
     */
    @Override
    public void onDestroyView() {
        if (mWSLoadDetails != null) {
            mWSLoadDetails.cancelTransaction();
            mWSLoadDetails = null;
        }
        ((SearchActivity) getActivity()).hideLoading();

        super.onDestroyView();
    }

    @Override
    public void loadDataDone(int requestId, int error_code, Object data) {
        // Callbacks can arrive after the fragment is detached, when getActivity returns null, so
        // they are ignored then.
        if (!isAdded()) {
            return;
        }
        switch (requestId) {

            // search result page
            case 122:
                // Cleared for every search response, including one that fails to parse, so paging
                // can continue.
                isLoading = false;
                List<PlayListVideoItem> mPlayListVideo = new ArrayList<PlayListVideoItem>();
                if (data != null && data instanceof JSONObject) {
                    if (mPlayListVideo == null) {
                        mPlayListVideo = new ArrayList<PlayListVideoItem>();
                    } else {
                        mPlayListVideo.clear();
                    }
                    try {
                        JSONArray mJsonArray = ((JSONObject) data).optJSONArray("data");
                        for (int i = 0; i < mJsonArray.length(); i++) {
                            mPlayListVideo.add(new PlayListVideoItem(
                                    mJsonArray.getJSONObject(i)));
                        }
                        mTotalPlaylists = ((JSONObject) data).optInt("total");
                        LogUtils.e("Search Playlist total: " + mTotalPlaylists);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A page shorter than 20 items ends paging: with 45 results the pages hold 20, 20
                // and 5, and the third stops further load-more requests. A null or non-JSON
                // response counts as an empty page.
                if (mPlayListVideo.size() < 20) {
                    hasLoadmore = false;
                }

                // Page 1 replaces the previous results, so a new query keeps no old items.
                if(index == 1)
                {
                    playlists.clear();
                }

                playlists.addAll(mPlayListVideo);

                if(playlists.size() > 0)
                {
                    hideError();
                    lvPlaylist.setVisibility(View.VISIBLE);

                    if(index == 1)
                    {
                        lvPlaylistMVAdapter.notifyDataSetChanged();
                        lvPlaylist.setSelection(0);
                    }
                    else
                    {
                        // For appended pages the activity's view is blocked while the adapter
                        // refreshes, and after 200 ms focusability and the stored selection are
                        // restored.
                        final SearchActivity searchActivity = (SearchActivity) getActivity();
                        searchActivity.blockView();
                        lvPlaylistMVAdapter.notifyDataSetChanged();
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // Unblocked before the isAdded check, so the activity is not left
                                // blocked if the fragment was detached during the delay.
                                searchActivity.unBlockView();
                                if (!isAdded()) {
                                    return;
                                }
                                lvPlaylist.setFocusable(true);
                                lvPlaylist.setFocusableInTouchMode(true);

                                lvPlaylist.setSelection(postionSelect);
                            }
                        }, 200);
                    }
                }
                else
                {
                    // Reached only when there are no results at all; the gallery is hidden and
                    // focus moves back to the search control.
                    showError();

                    lvPlaylist.setVisibility(View.INVISIBLE);
                    lvPlaylistMVAdapter.notifyDataSetChanged();
                    // neu ko co search thi chuyen ve nut tim kiem nho
                    ((SearchActivity) getActivity()).setFocusTypeSearch();
                }

                // Close Loading Data First Time
                ((SearchActivity) getActivity()).hideDataLoading();
                break;
            // playlist details
            case 112:

                Intent intent;
                ArrayList<SongItem> mListSongs = new ArrayList<SongItem>();
                // The "data" object is parsed as a playlist whose mListSong field holds a JSON
                // array string of songs; a parse error keeps the songs collected so far.
                if (data != null && data instanceof JSONObject) {
                    try {

                        JSONObject jsonObject = ((JSONObject) data)
                                .getJSONObject("data");
                        PlayListVideoItem itemPlayList = new PlayListVideoItem(
                                jsonObject);
                        if (itemPlayList != null) {
                            JSONArray jsArray = new JSONArray(
                                    itemPlayList.mListSong);
                            for (int j = 0; j < jsArray.length(); j++) {
                                SongItem item = new SongItem(
                                        jsArray.getJSONObject(j));
                                mListSongs.add(item);
                            }
                        }

                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
                // The player opens only when at least one song was parsed; otherwise a warning
                // dialog is shown.
                if (mListSongs.size() > 0) {
                    intent = new Intent(getActivity(), MediaPlayerActivity.class);
                    intent.putParcelableArrayListExtra(
                            "BUNDLE_KEY_LIST_SONGS", mListSongs);
                    intent.putExtra("BUNDLE_KEY_AVATAR_URL",
                            avatarUrl);
                    intent.putExtra("BUNDLE_KEY_PUT_TITLE", mTitleList);
                    intent.putExtra("BUNDLE_KEY_PUT_SINGER", mSinger);
                    startActivity(intent);
                } else {
                    ((SearchActivity) getActivity())
                            .showDialogWarning(
                                    "Playlist chưa có bài hát.",
                                    "Playlist này đang được cập nhật bài hát...");
                }
                break;

            default:
                break;
        }
        ((SearchActivity) getActivity()).hideLoading();
    }

    @Override
    public void loadDataFail(int requestId, int error_code, Object data) {
        if (!isAdded()) {
            return;
        }
        ((SearchActivity) getActivity()).hideDataLoading();
        // When offline, a failed search page is rolled back so the next scroll to the end retries
        // it, and a network warning dialog is shown for any request.
        if (!Helper.isNetworkOnline()) {
            if (requestId == 122) {
                isLoading = false;
                if (index > 1) {
                    index--;
                }
            }
            ((SearchActivity) getActivity())
                    .showDialogWarning(
                            getResources().getString(
                                    R.string.dialog_title),
                            getResources().getString(
                                    R.string.dialog_message));
        } else {
            switch (requestId) {
                case 122:
                    isLoading = false;
                    // An online failure of page 1 clears the results and shows the error layout; a
                    // failed later page only rolls back the page number and keeps the items
                    // already shown.
                    if(index == 1)
                    {
                        playlists.clear();
                        lvPlaylistMVAdapter.notifyDataSetChanged();
                        showError();
                        lvPlaylist.setVisibility(View.INVISIBLE);
                    } else {
                        index--;
                    }
                    break;
                case 112:
                    break;
                default:
                    break;
            }
        }
    }

    public int getCountData() {
        return playlists.size();
    }

    public void setForCus() {
        if (lvPlaylist != null) {
            // Lets the content layout pass focus on to its children before the gallery requests
            // focus.
            lyContent
                    .setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            lvPlaylist.requestFocus();
            lvPlaylist.setFocusableInTouchMode(true);
        }
    }

    public void disForCus() {
        if (lvPlaylist != null)
        {
            lvPlaylist.setFocusable(false);
            lvPlaylist.setFocusableInTouchMode(false);
        }
    }

    public boolean getIsForcus() {
        return lvPlaylist != null ? lvPlaylist.isFocusable() : false;
    }

    public int getVideoPosition() {
        // Returns 0 when no view exists, the same value as the first item.
        return lvPlaylist != null ? lvPlaylist.getSelectedItemPosition() : 0;
    }

    private void showError()
    {
        mLyError.setVisibility(View.VISIBLE);
        imgIconError.setImageResource(R.drawable.icon_video_default);
    }

    private void hideError()
    {
        mLyError.setVisibility(View.GONE);
    }
}

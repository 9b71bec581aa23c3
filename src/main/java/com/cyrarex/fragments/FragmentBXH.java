/*
 * Shows a fixed grid of nine chart tiles and, on a click, asks one of three web-service clients
 * for the chosen chart, then opens a result fragment with the parsed list. The clicked position is
 * stored in typeVideo before the request, and loadDataDone later reads it to pick the title. The
 * requestIndex passed back (113, 114 or 115) picks how the JSON is parsed and which fragment
 * receives it. The hosting activity must be MainHomeActivity, because its loading indicator,
 * warning dialog and fragment switching are used throughout. onDestroyView cancels and drops all
 * three clients.
 */
package com.cyrarex.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.cyrarex.adapters.BXHItemAdapter;
import com.cyrarex.model.BXHItem;
import com.cyrarex.model.PlayListVideoItem;
import com.cyrarex.model.SongItem;
import com.cyrarex.model.VideoItem;
import com.cyrarex.network.DataLoader;
import com.cyrarex.services.WSGetBXHPlayList;
import com.cyrarex.services.WSGetBXHSongs;
import com.cyrarex.services.WSGetBXHVideo;
import com.cyrarex.ui.MainHomeActivity;
import com.cyrarex.utils.GlobalVar;
import com.cyrarex.utils.Helper;
import com.cyrarex.utils.LogUtils;
import com.cyrarex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.dordevia.tv.R;

@SuppressLint("NewApi")
public class FragmentBXH extends Fragment implements DataLoader.DataLoaderInterface {
    private LinearLayout lyContent;
    GridView gv;
    BXHItemAdapter adapter;
    /**
     * Guards the tile list, so that a recreated view on the same fragment instance does not append
     * nine more tiles to items.
     */
    boolean isLoaded = false;
    /**
     * Holds the nine tiles in grid order. An item's index is the position that onItemClick
     * switches on.
     */
    List<BXHItem> items = new ArrayList<BXHItem>();
    private WSGetBXHVideo mWSBXHVideo;
    private WSGetBXHPlayList mWSBXHPlayList;
    private WSGetBXHSongs mWSBXHSongs;

    /**
     * Each result fragment is created once and reused for every later result of its kind; each new
     * result replaces its arguments.
     */
    FragmentBXHVideo bxhVideoFragment = new FragmentBXHVideo();
    FragmentBXHSong bxhSongFragment = new FragmentBXHSong();
    FragmentBXHPlaylist bxhPlaylistFragment = new FragmentBXHPlaylist();

    // 0-2 -> "Trong nước" (Vpop),
    // 3-5 -> "Âu Mỹ", 6-8 -> "Hàn Quốc".
    private int typeVideo = 0;

    /**
     * The three clients are rebuilt each time the view is created, because onDestroyView nulls
     * them. Each client reports back to this fragment through loadDataDone or loadDataFail.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.bxh_layout, container, false);

        Utils.notifyGA(getActivity(), GlobalVar.Device_ID, GlobalVar.appID,
                "AndroidTV.Top");

        mWSBXHVideo = new WSGetBXHVideo(getActivity(), this);
        mWSBXHPlayList = new WSGetBXHPlayList(getActivity(), this);
        mWSBXHSongs = new WSGetBXHSongs(getActivity(), this);

        innitControls(view);
        return view;
    }

    private void innitControls(View view) {
        lyContent = (LinearLayout) view.findViewById(R.id.LinearLayout1);

        // The grid adapter below is rebuilt on every view creation, but it always wraps the same
        // items list.
        if (!isLoaded) {
            AddDataToAdapter();
            isLoaded = true;
        }

        adapter = new BXHItemAdapter(getActivity(), R.layout.bxh_item, items);
        gv = (GridView) view.findViewById(R.id.gvBXH);

        gv.setFocusableInTouchMode(true);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> marg0, View marg1, int position, long marg3) {
                // Any indicator still shown from an earlier tap is hidden before a new one is
                // shown for this request.
                if (((MainHomeActivity) getActivity()).isLoading())
                    ((MainHomeActivity) getActivity()).hideLoading();

                ((MainHomeActivity) getActivity()).showLoading();

                // Only the last tapped tile may deliver a result, so every service drops its
                // pending request first.
                if (mWSBXHVideo != null)
                    mWSBXHVideo.cancelTransaction();
                if (mWSBXHPlayList != null)
                    mWSBXHPlayList.cancelTransaction();
                if (mWSBXHSongs != null)
                    mWSBXHSongs.cancelTransaction();

                // Row = position / 3 picks the region code "1", "2" or "3", and column = position
                // % 3 picks songs, playlist or video. For example, position 4 is row 1, column 1,
                // so it calls getBXHPlayList("2") and sets typeVideo to 4.
                switch (position) {
                    case 0: // "1" - Bang xep hang Viet Nam
                        if (mWSBXHSongs != null)
                            mWSBXHSongs.cancelTransaction();

                        // typeVideo is set before the request is sent because loadDataDone reads
                        // it to choose the title. It always equals the tapped position for 0 to 8.
                        typeVideo = 0;
                        mWSBXHSongs.getBXHSongs("1");
                        break;

                    case 1:// "1" - Bang xep hang Playlist Viet Nam

                        if (mWSBXHPlayList != null)
                            mWSBXHPlayList.cancelTransaction();

                        typeVideo = 1;
                        mWSBXHPlayList.getBXHPlayList("1");
                        break;

                    case 2:// "1" - Bang xep hang Video Viet Nam

                        if (mWSBXHVideo != null)
                            mWSBXHVideo.cancelTransaction();

                        typeVideo = 2;
                        mWSBXHVideo.getBXHVideo("1");

                        break;
                    case 3:// "2" - Bang xep hang Bai hat Au My

                        if (mWSBXHSongs != null)
                            mWSBXHSongs.cancelTransaction();

                        typeVideo = 3;
                        mWSBXHSongs.getBXHSongs("2");
                        break;

                    case 4:// "2" - Bang xep hang Playlist Au My

                        if (mWSBXHPlayList != null)
                            mWSBXHPlayList.cancelTransaction();

                        typeVideo = 4;
                        mWSBXHPlayList.getBXHPlayList("2");
                        break;
                    case 5:// "2" - Bang xep hang Video Au My

                        if (mWSBXHVideo != null)
                            mWSBXHVideo.cancelTransaction();

                        typeVideo = 5;
                        mWSBXHVideo.getBXHVideo("2");

                        break;
                    case 6:// "3" - Bang xep hang Bai hat Korea

                        if (mWSBXHSongs != null)
                            mWSBXHSongs.cancelTransaction();

                        typeVideo = 6;
                        mWSBXHSongs.getBXHSongs("3");
                        break;

                    case 7:// "3" - Bang xep hang Playlist Korea

                        if (mWSBXHPlayList != null)
                            mWSBXHPlayList.cancelTransaction();

                        typeVideo = 7;
                        mWSBXHPlayList.getBXHPlayList("3");
                        break;

                    case 8:// "3" - Bang xep hang Video Korea

                        if (mWSBXHVideo != null)
                            mWSBXHVideo.cancelTransaction();

                        typeVideo = 8;
                        mWSBXHVideo.getBXHVideo("3");
                        break;

                    // A position above 8 sends no request, so typeVideo keeps its earlier value
                    // and the indicator shown above stays visible.
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Each client is cancelled before its reference is dropped, so no request from this view
        // stays pending. onCreateView creates fresh clients.
        if (((MainHomeActivity) getActivity()).isLoading())
            ((MainHomeActivity) getActivity()).hideLoading();

        if (mWSBXHVideo != null)
            mWSBXHVideo.cancelTransaction();
        mWSBXHVideo = null;

        if (mWSBXHPlayList != null)
            mWSBXHPlayList.cancelTransaction();
        mWSBXHPlayList = null;

        if (mWSBXHSongs != null)
            mWSBXHSongs.cancelTransaction();
        mWSBXHSongs = null;
        super.onDestroyView();
    }

    /**
     * Lets focus pass into the grid inside lyContent, then focuses the grid and selects tile 0. It
     * needs the view to exist, since lyContent and gv are set only in innitControls.
     */
    public void setForCus() {
        lyContent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        gv.requestFocus();
        gv.setFocusableInTouchMode(true);
        gv.setSelection(0);
    }

    /**
     * The order matters: tile i must sit at index i, because onItemClick maps each position to a
     * fixed chart request.
     */
    void AddDataToAdapter() {
        items.add(new BXHItem("images_top_0_0"));
        items.add(new BXHItem("images_top_0_1"));
        items.add(new BXHItem("images_top_0_2"));

        items.add(new BXHItem("images_top_1_0"));
        items.add(new BXHItem("images_top_1_1"));
        items.add(new BXHItem("images_top_1_2"));

        items.add(new BXHItem("images_top_2_0"));
        items.add(new BXHItem("images_top_2_1"));
        items.add(new BXHItem("images_top_2_2"));
    }

    @Override
    public void loadDataDone(int requestIndex, int resultCode, Object result) {
        // A callback can arrive after the fragment has left its activity; getActivity and
        // getResources below would then fail, so the result is dropped.
        if (!isAdded()) return;

        LogUtils.e("BXH data request done! ");
        if (((MainHomeActivity) getActivity()).isLoading())
            ((MainHomeActivity) getActivity()).hideLoading();

        String mTitle = "";

        // The title comes from the last tapped tile, not from the response; an unknown typeVideo
        // leaves it empty.
        switch (typeVideo) {
            case 0:
                mTitle = getResources().getString(R.string.bxh_vn);
                break;
            case 1:
                mTitle = getResources().getString(R.string.bxh_playlist_vn);
                break;
            case 2:
                mTitle = getResources().getString(R.string.bxh_video_vn);
                break;
            case 3:
                mTitle = getResources().getString(R.string.bxh_am);
                break;
            case 4:
                mTitle = getResources().getString(R.string.bxh_playlist_am);
                break;
            case 5:
                mTitle = getResources().getString(R.string.bxh_video_am);
                break;
            case 6:
                mTitle = getResources().getString(R.string.bxh_hq);
                break;
            case 7:
                mTitle = getResources().getString(R.string.bxh_playlist_hq);
                break;
            case 8:
                mTitle = getResources().getString(R.string.bxh_video_hq);
                break;
            default:
                break;
        }

        // requestIndex names the client that answered: 113 is video, 114 is songs and 115 is
        // playlist. Any other value only hides the indicator.
        switch (requestIndex) {
            case 113: // BXH Video

                ArrayList<VideoItem> mListBXHVideos = new ArrayList<VideoItem>();

                // If "data" is missing, optJSONArray returns null and length() throws. The catch
                // then leaves the list empty, which leads to the warning dialog. If element i
                // fails to parse, elements 0 to i-1 are kept and the rest are skipped.
                if (result != null && result instanceof JSONObject) {
                    JSONObject mJsonResult = (JSONObject) result;
                    try {
                        JSONArray mJsonArray = mJsonResult
                                .optJSONArray("data");
                        for (int i = 0; i < mJsonArray.length(); i++)
                            mListBXHVideos.add(new VideoItem(mJsonArray
                                    .getJSONObject(i)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // An empty list shows a warning instead of switching fragments. Any parsed item is
                // enough to open the video chart.
                if (mListBXHVideos.size() > 0) {
                    // The list and title travel to the result fragment under these bundle keys;
                    // the song and playlist branches use the same title key.
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList(
                            "BUNDLE_KEY_LIST_VIDEO_PLAYER",
                            mListBXHVideos);
                    bundle.putString("BUNDLE_KEY_PUT_TITLE", mTitle);
                    bxhVideoFragment.setArguments(bundle);
                    ((MainHomeActivity) getActivity())
                            .putFragment(bxhVideoFragment);
                } else {
                    ((MainHomeActivity) getActivity())
                            .showDialogWarning(
                                    "Thông báo!",
                                    "Hiện chưa có video trong BXH này...!");
                }
                break;
            case 114: // BXH Song
                // Same parsing rule as the video branch: a missing or broken "data" array gives an
                // empty or partial song list.
                ArrayList<SongItem> mListBXHSongs = new ArrayList<SongItem>();

                if (result != null && result instanceof JSONObject) {
                    JSONObject mJsonResult = (JSONObject) result;
                    try {
                        JSONArray mJsonArray = mJsonResult.optJSONArray("data");
                        for (int i = 0; i < mJsonArray.length(); i++)
                            mListBXHSongs.add(new SongItem(mJsonArray
                                    .getJSONObject(i)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // With no songs, the dialog warns the user and the current grid stays on screen.
                if (mListBXHSongs.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList(
                            "BUNDLE_KEY_LIST_SONGS", mListBXHSongs);
                    bundle.putString("BUNDLE_KEY_PUT_TITLE", mTitle);
                    bxhSongFragment.setArguments(bundle);

                    ((MainHomeActivity) getActivity())
                            .putFragment(bxhSongFragment);

                } else {
                    ((MainHomeActivity) getActivity())
                            .showDialogWarning(
                                    "Thông báo!",
                                    "Hiện chưa có bài hát trong BXH này...!");
                }
                break;
            case 115: // BXH Playlist

                // Same parsing rule again, applied to playlist entries.
                ArrayList<PlayListVideoItem> mListBXHPlayList = new ArrayList<PlayListVideoItem>();

                if (result != null && result instanceof JSONObject) {
                    JSONObject mJsonResult = (JSONObject) result;
                    try {
                        JSONArray mJsonArray = mJsonResult.optJSONArray("data");
                        for (int i = 0; i < mJsonArray.length(); i++) {
                            mListBXHPlayList.add(new PlayListVideoItem(mJsonArray.getJSONObject(i)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // With no playlists, the dialog warns the user and nothing is pushed onto the
                // activity.
                if (mListBXHPlayList.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("BUNDLE_KEY_LIST_PLAYLIST", mListBXHPlayList);
                    bundle.putString("BUNDLE_KEY_PUT_TITLE", mTitle);
                    bxhPlaylistFragment.setArguments(bundle);
                    ((MainHomeActivity) getActivity()).putFragment(bxhPlaylistFragment);
                } else {
                    ((MainHomeActivity) getActivity()).showDialogWarning("Thông báo!", "Hiện chưa có playlist trong BXH này...!");
                }
                break;
        }

    }

    /**
     * Reports whether the grid can take focus, not whether it holds focus now.
     * setFocusableInTouchMode(true) in innitControls also makes it focusable, so this is true once
     * the view exists.
     */
    public boolean getIsForcus() {
        return gv.isFocusable();
    }

    /**
     * Returns AdapterView.INVALID_POSITION (-1) when no tile is selected.
     */
    public int getBXHPosition() {
        int mPosition = gv.getSelectedItemPosition();
        return mPosition;
    }

    @Override
    public void loadDataFail(int requestIndex, int resultCode, Object result) {
        // A failure only hides the indicator. The warning dialog appears only when Helper reports
        // that the device is offline, so other failures pass silently.
        if (!isAdded()) return;

        if (((MainHomeActivity) getActivity()).isLoading())
            ((MainHomeActivity) getActivity()).hideLoading();

        if (!Helper.isNetworkOnline()) {
            ((MainHomeActivity) getActivity())
                    .showDialogWarning(
                            getResources().getString(R.string.dialog_title),
                            getResources()
                                    .getString(R.string.dialog_message));
        }
    }
}

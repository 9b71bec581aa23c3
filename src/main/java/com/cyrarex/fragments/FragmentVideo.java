/*
 * Shows a horizontal Gallery of videos for one genre, fetched in pages of 21 through WSGetVideo.
 * callLoadVideo sets the genre and title and loads page 1. Selecting the last item in the gallery
 * loads the next page. loadDataDone and loadDataFail merge results into mListVideo, toggle
 * visibility, return focus to the host's video menu and hide its loading indicator. callLoadVideo
 * writes to tvTitle, so it must run after onCreateView, and the host must be a MainHomeActivity.
 */
package com.cyrarex.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.cyrarex.adapters.Top20VideoViewAdapter;
import com.cyrarex.customview.TextViewCustomFont;
import com.cyrarex.model.VideoItem;
import com.cyrarex.network.DataLoader;
import com.cyrarex.services.WSGetVideo;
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

public class FragmentVideo extends Fragment implements DataLoader.DataLoaderInterface {
    private TextViewCustomFont tvTitle;
    private Gallery gv = null;
    private Top20VideoViewAdapter adapter;
    private WSGetVideo mWSGetVideo;
    /**
     * Static, so the loaded videos outlive a recreated view and are shared by every instance of
     * this fragment; the adapter reads this same list.
     */
    private static ArrayList<VideoItem> mListVideo = new ArrayList<VideoItem>();

    private int index = 1;
    /**
     * A page with fewer than 21 items ends paging.
     */
    private int mPageSize = 21;
    private boolean isLoading = false;
    private boolean hasLoadmore = true;
    private String mGenresID;
    private String mTitle = "";
    private boolean isFirstCall;
    private int mMargin = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends a screen report tagged with the device and app ids.
        Utils.notifyGA(getActivity(), GlobalVar.Device_ID, GlobalVar.appID, "AndroidTV.Video");
        mWSGetVideo = new WSGetVideo(getActivity(), this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_layout, container, false);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: a 1080 px tall display gives height 720, mHeight 720 - 144 = 576 and mWidth 576
        // * 16 / 9 = 1024; with a host width of 1920, mMargin is 960 - 512 = 448.
        int height = metrics.heightPixels * 2 / 3;
        int mHeight = height - (height) / 5;
        int mWidth = mHeight * 16 / 9;
        mMargin = ((MainHomeActivity) getActivity()).mMeasuredWidth / 2 - (mWidth / 2);

        // When videos are already in the static list, the current page number is kept so paging
        // continues from it.
        if (mListVideo.isEmpty())
            index = 1;
        innitControl(view);

        return view;
    }

    private void innitControl(View view) {
        tvTitle = (TextViewCustomFont) view.findViewById(R.id.tvTitle);
        tvTitle.setFontName("Roboto-Bold.ttf");
        tvTitle.setText(mTitle);

        gv = (Gallery) view.findViewById(R.id.gvVideo);

        // Shift the gallery left by the computed margin
        ViewGroup.LayoutParams vgParams = gv.getLayoutParams();
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) vgParams;
        // A negative left margin pulls the gallery left by mMargin; the cast requires the parent
        // layout to supply margin layout params.
        mlp.setMargins(-mMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);

        adapter = new Top20VideoViewAdapter(getActivity(), (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE), mListVideo);

        gv.setAdapter(adapter);

        gv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reaching the last item by selection triggers the next page; with 21 items
                // loaded, selecting position 20 requests page 2.
                if (position == mListVideo.size() - 1 && hasLoadmore && !isLoading) {
                    index = index + 1;
                    isLoading = true;
                    loadVideoByGenresID();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions past the end of the list.
                if (mListVideo != null && (mListVideo.size() - 1) >= position) {
                    Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("BUNDLE_KEY_OBJECT_VIDEO_PLAYER",
                            (Parcelable) mListVideo.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        // Clears a loading indicator that a request interrupted by this teardown would otherwise
        // leave showing.
        if (((MainHomeActivity) getActivity()).isLoading()) {
            ((MainHomeActivity) getActivity()).hideLoading();
        }
        if (mWSGetVideo != null) {
            mWSGetVideo.cancelTransaction();
            mWSGetVideo = null;
        }
        super.onDestroyView();
    }

    private void loadVideoByGenresID() {
        // Recreated because onDestroyView nulls the client.
        if (mWSGetVideo == null)
            mWSGetVideo = new WSGetVideo(getActivity(), this);

        // Any earlier request is cancelled first; the page number and size are sent as strings.
        mWSGetVideo.cancelTransaction();
        isLoading = true;
        LogUtils.e("Genres Module ID: " + mGenresID);
        mWSGetVideo.getVideo(mGenresID, "" + index, "" + mPageSize);
    }

    public void callLoadVideo(String mGenresID, String title, boolean fisrtCall) {
        this.mGenresID = mGenresID;
        mTitle = title;
        this.isFirstCall = fisrtCall;
        tvTitle.setText(mTitle);
        // Restarts paging for the new genre; the old list is replaced only when page 1 arrives.
        index = 1;
        hasLoadmore = true;
        loadVideoByGenresID();
    }

    @Override
    public void loadDataDone(int requestId, int status, Object result) {
        // Responses that arrive after the fragment is detached are dropped, because getActivity()
        // and the views would not be usable then.
        if (isAdded()) {
            switch (requestId) {
                // video list request
                case 107:
                    ArrayList<VideoItem> mListVideosByGenres = new ArrayList<VideoItem>();
                    if (result != null && result instanceof JSONObject) {
                        try {
                            // A missing "data" array throws inside the try, leaving the page
                            // empty, which also ends paging.
                            JSONArray mJsonArray = ((JSONObject) result).optJSONArray("data");
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                mListVideosByGenres.add(new VideoItem(mJsonArray.getJSONObject(i)));
                            }
                        } catch (Exception error) {
                            error.printStackTrace();
                        }
                    }
                    if (mListVideosByGenres.size() < mPageSize) {
                        hasLoadmore = false;
                    }
                    // Page 1 replaces the previous genre's videos; later pages are appended.
                    if (index == 1) {
                        mListVideo.clear();
                    }
                    mListVideo.addAll(mListVideosByGenres);
                    isLoading = false;
                    // With nothing to show, the title and gallery are hidden and focus returns to
                    // the host's video menu.
                    if (mListVideo.size() <= 0) {
                        ((MainHomeActivity) getActivity()).setFocusMenuVideo();
                        tvTitle.setVisibility(View.INVISIBLE);
                        gv.setVisibility(View.INVISIBLE);
                        adapter.notifyDataSetChanged();
                    } else {
                        tvTitle.setVisibility(View.VISIBLE);
                        gv.setVisibility(View.VISIBLE);
                        if (index == 1) {
                            ((MainHomeActivity) getActivity()).setFocusMenuVideo();
                            adapter.notifyDataSetChanged();
                            // A new genre starts at its first item.
                            gv.setSelection(0);
                        } else {
                            ((MainHomeActivity) getActivity()).setFocusMenuVideo();
                            // For appended pages the gallery is made unfocusable while the adapter
                            // refreshes and then focusable again; the selection is not reset.
                            gv.setFocusable(false);
                            gv.setFocusableInTouchMode(false);
                            adapter.notifyDataSetChanged();
                            gv.setFocusable(true);
                            gv.setFocusableInTouchMode(true);
                        }
                    }
                    break;
            }
            if (((MainHomeActivity) getActivity()).isLoading()) {
                ((MainHomeActivity) getActivity()).hideLoading();
            }
        }
    }

    @Override
    public void loadDataFail(int requestId, int status, Object result) {
        if (isAdded()) {
            // Any failure stops further paging until callLoadVideo resets hasLoadmore.
            hasLoadmore = false;
            isLoading = false;
            // A failed first page removes the previous genre's videos, which hides the gallery
            // below.
            if (index == 1) {
                mListVideo.clear();
            }

            if (mListVideo.size() <= 0) {
                ((MainHomeActivity) getActivity()).setFocusMenuVideo();
                tvTitle.setVisibility(View.INVISIBLE);
                gv.setVisibility(View.INVISIBLE);
                adapter.notifyDataSetChanged();
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                gv.setVisibility(View.VISIBLE);
            }

            if (((MainHomeActivity) getActivity()).isLoading())
                ((MainHomeActivity) getActivity()).hideLoading();

            // The offline warning comes after the views have been updated.
            if (!Helper.isNetworkOnline())
                ((MainHomeActivity) getActivity()).showDialogWarning(getResources().getString(
                        R.string.dialog_title), getResources().getString(R.string.dialog_message));
        }
    }

    public boolean getLoadDone() {
        // Reports ready only when the host is not loading and at least one video is present.
        if (!((MainHomeActivity) getActivity()).isLoading() && mListVideo.size() > 0)
            return true;
        return false;
    }

    public void setForCus() {
        if (gv != null) {
            gv.requestFocus();
            gv.setFocusableInTouchMode(true);
        }
    }

    /**
     * Reports whether the gallery can take focus, not whether it has focus.
     */
    public boolean getIsForcus() {
        if (gv != null)
            return gv.isFocusable();
        return false;
    }

    public int getVideoPosition() {
        // Returns 0 before the view exists; once it exists, the Gallery gives -1 when nothing is
        // selected.
        if (gv != null)
            return gv.getSelectedItemPosition();
        return 0;
    }
}

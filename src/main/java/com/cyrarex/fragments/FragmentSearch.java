/*
 * Builds the search home screen as a Gallery. Its first entry opens SearchActivity, the saved
 * search history from preferences follows newest first, and when history exists a last entry
 * clears it. The list is rebuilt from preferences on every onResume, and each launch of
 * SearchActivity carries the whole history.
 */
package com.cyrarex.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.cyrarex.adapters.SearchMainAdapter;
import com.cyrarex.model.ItemSearchModule;
import com.cyrarex.ui.MainHomeActivity;
import com.cyrarex.ui.SearchActivity;
import com.cyrarex.utils.CommonUtil;
import com.cyrarex.utils.PrefsUltis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;

import vn.dordevia.tv.R;

public class FragmentSearch extends Fragment {
    private Gallery gridViewSearch;
    private SearchMainAdapter searchAdapter;
    /**
     * Entries shown by the adapter: the search entry, then history, then the clear entry; with
     * three history items there are five entries and the clear entry sits at position 4.
     */
    private ArrayList<ItemSearchModule> items = new ArrayList<ItemSearchModule>();
    /**
     * Parsed history only, passed to SearchActivity with every launch.
     */
    private ArrayList<ItemSearchModule> listSearch = new ArrayList<ItemSearchModule>();
    private int mMargin = 0;
    // newest searches first
    private Comparator<ItemSearchModule> comparator = new Comparator<ItemSearchModule>() {
        @Override
        public int compare(final ItemSearchModule object1, final ItemSearchModule object2) {
            // Descending by mTime, so an entry with time 300 comes before one with time 200; equal
            // times compare as 0.
            return (object1.mTime > object2.mTime) ? -1 : ((object1.mTime < object2.mTime) ? 1 : 0);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.search_layout, container, false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Item height is five sixths of half the screen height: for 1080 pixels, 540 - 90 = 450.
        int mMeasuredHeight = displayMetrics.heightPixels / 2;

        mMeasuredHeight = mMeasuredHeight - mMeasuredHeight / 6;

        // With a MainHomeActivity width of 1920 and item height 450 the margin is 960 + 150 =
        // 1110, applied as a negative left margin that shifts the gallery left.
        mMargin = ((MainHomeActivity) getActivity()).mMeasuredWidth / 2 + mMeasuredHeight / 3;
        gridViewSearch = (Gallery) view.findViewById(R.id.gvSetting);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gridViewSearch.getLayoutParams();
        mlp.setMargins(-mMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);

        searchAdapter = new SearchMainAdapter(getActivity(), items, mMeasuredHeight);
        gridViewSearch.setAdapter(searchAdapter);
        gridViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemSearchModule item = items.get(position);
                Intent intent = null;
                // Entries are told apart by mID: the search entry opens SearchActivity without an
                // item, the clear entry only clears history and launches nothing, and a history
                // entry opens SearchActivity with that item.
                if (item.mID.equals("SEARCH_ITEM_FIST")) {
                    intent = new Intent(getActivity(), SearchActivity.class);
                } else if (item.mID.equals("SEARCH_ITEM_LAST")) {
                    clearCache();
                } else {
                    intent = new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("BUNDLE_KEY_ITEM_SEARCH", item);
                }

                if (intent != null) {
                    intent.putParcelableArrayListExtra("BUNDLE_KEY_LIST_HISTORY_SEARCH", listSearch);
                    startActivity(intent);
                }

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AddDataToAdapter();
    }

    /**
     * Clears and refills the same list object the adapter holds, so notifyDataSetChanged shows the
     * new entries. An unparsable saved string leaves the history empty, and entries parsed before
     * an exception are still shown.
     */
    void AddDataToAdapter() {
        if (items == null) {
            items = new ArrayList<ItemSearchModule>();
        } else {
            items.clear();
        }
        listSearch.clear();
        String strJsonArray = PrefsUltis
                .loadFromPrefs(getActivity(), "PREFRS_KEY_SAVE_CACHE_SEARCH",
                        "");
        if (strJsonArray != null
                && CommonUtil.isValidJsonArray(strJsonArray)) {
            try {
                JSONArray jsonArray = new JSONArray(strJsonArray);

                for (int i = 0; i < jsonArray.length(); i++) {
                    listSearch.add(new ItemSearchModule(jsonArray
                            .getJSONObject(i)));
                }
                Collections.sort(listSearch, comparator);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The search entry's subtitle shows the number of history entries.
        items.add(new ItemSearchModule("SEARCH_ITEM_FIST", "TÌM KIẾM",
                "icon_search", listSearch.size() + " tìm kiếm gần đây", 0, 0L,
                0));

        items.addAll(listSearch);
        if (listSearch.size() > 0) {
            items.add(new ItemSearchModule("SEARCH_ITEM_LAST",
                    "XÓA", "icon_search_x", "Xóa lịch sử tìm kiếm", 0, 0L, 0));
        }

        searchAdapter.notifyDataSetChanged();

    }

    public void setForCus() {
        if (gridViewSearch != null) {
            gridViewSearch.requestFocus();
            gridViewSearch.setFocusableInTouchMode(true);
        }
    }

    public boolean getIsForcus() {
        return gridViewSearch != null ? gridViewSearch.isFocusable() : false;
    }

    public int getSettingPosition() {
        return gridViewSearch != null ? gridViewSearch.getSelectedItemPosition()
                : 0;
    }

    /**
     * Overwrites the saved history, moves the selection back to the first entry and rebuilds the
     * list from preferences.
     */
    private void clearCache() {
        PrefsUltis
                .saveToPrefs(getActivity(), "PREFRS_KEY_SAVE_CACHE_SEARCH",
                        "");
        gridViewSearch.setSelection(0);
        AddDataToAdapter();
        searchAdapter.notifyDataSetChanged();
    }
}

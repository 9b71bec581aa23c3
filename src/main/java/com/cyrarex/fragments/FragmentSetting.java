/*
 * Shows a two-entry settings Gallery. The first entry opens FragmentInfo through MainHomeActivity,
 * and the second toggles a high-quality checkbox and stores its state in preferences. The entry
 * list is filled before the adapter is created, and the gallery is sized from the screen height.
 */
package com.cyrarex.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.TextView;

import com.cyrarex.adapters.SettingAdapter;
import com.cyrarex.model.SettingItem;
import com.cyrarex.ui.MainHomeActivity;
import com.cyrarex.utils.PrefsUltis;

import java.util.ArrayList;
import java.util.List;

import vn.dordevia.tv.R;

public class FragmentSetting extends Fragment {
    private Gallery gridViewSetting;
    private SettingAdapter settingAdapter;
    private List<SettingItem> items = new ArrayList<SettingItem>();
    private int mMargin = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.setting_layout, container, false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int mMeasuredHeight = displayMetrics.heightPixels / 2;
        // Item height is five sixths of half the screen height: for 720 pixels, 360 - 60 = 300.
        mMeasuredHeight = mMeasuredHeight - mMeasuredHeight / 6;
        // Used as a negative left margin; a width of 1280 with item height 300 gives 640 + 100 =
        // 740.
        mMargin = ((MainHomeActivity) getActivity()).mMeasuredWidth / 2 + mMeasuredHeight / 3;
        gridViewSetting = (Gallery) view.findViewById(R.id.gvSetting);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gridViewSetting.getLayoutParams();
        mlp.setMargins(-mMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);

        // Fills items before the adapter is built, so the gallery shows both entries on its first
        // layout.
        if (isAdded()) {
            AddDataToAdapter();
        }

        settingAdapter = new SettingAdapter(getActivity(), R.layout.setting_item, items, mMeasuredHeight);
        gridViewSetting.setAdapter(settingAdapter);
        gridViewSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order in AddDataToAdapter: 0 is the info entry and 1 the
                // quality entry.
                switch (position) {
                    case 0:
                        ((MainHomeActivity) getActivity()).putFragmentNoBackStack(new FragmentInfo());
                        break;
                    case 1:
                        // The checkbox and state text belong to the clicked row; the row's visible
                        // state is flipped first, and the resulting checked value is the one
                        // saved.
                        CheckBox ckb = (CheckBox) view.findViewById(R.id.ckb_setting);
                        TextView tvState = (TextView) view.findViewById(R.id.tvState);
                        if (ckb.isChecked()) {
                            ckb.setChecked(false);
                            tvState.setText(getActivity().getResources().getString(R.string.setting_quality_off));
                        } else {
                            tvState.setText(getActivity().getResources().getString(R.string.setting_quality_on));
                            ckb.setChecked(true);
                        }
                        PrefsUltis.saveToPrefs(getActivity(), "PREFRS_KEY_SETTING_QUALITY", ckb.isChecked());
                        break;
                    default:
                        break;
                }

            }
        });

        return view;
    }

    void AddDataToAdapter() {
        // Cleared first so repeated calls do not duplicate the two entries.
        items.clear();
        items.add(new SettingItem("Thông Tin", "icon_about"));
        items.add(new SettingItem("Chất lượng cao", "ckb_select_checkbox"));

    }

    public void setForCus() {
        if (gridViewSetting != null) {
            gridViewSetting.requestFocus();
            gridViewSetting.setFocusableInTouchMode(true);
        }
    }

    public boolean getIsForcus() {
        return gridViewSetting != null ? gridViewSetting.isFocusable() : false;
    }

    public int getSettingPosition() {
        return gridViewSetting != null ? gridViewSetting.getSelectedItemPosition()
                : 0;
    }
}

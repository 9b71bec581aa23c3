/*
 * Shows genre items as left-aligned text rows and checks the one whose GenreId equals the id set
 * through itemSelectID. Each row is recycled through a ViewHolder tag, and its text, typeface and
 * checked state are set again on every bind.
 */
package com.cyrarex.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyrarex.customview.NavigationStateRelativeLayout;
import com.cyrarex.customview.TextViewCustomFont;
import com.cyrarex.model.GenresModuleItem;

import java.util.ArrayList;

import vn.dordevia.tv.R;

public class HomeSubMenuVideoAdapter extends BaseAdapter {
    Context context;
    ArrayList<GenresModuleItem> listGenresModule;
    DisplayMetrics mMetrics;
    LayoutInflater inflater;
    Typeface mRoboRegular;
    /**
     * The initial value is empty, and matching against GenreId uses String.equals, so it is exact
     * and case-sensitive.
     */
    private String mSelectID = "";

    public HomeSubMenuVideoAdapter(Context context, LayoutInflater inflater,
                                   ArrayList<GenresModuleItem> listGenresModule, Typeface mRoboRegular) {
        this.context = context;
        this.listGenresModule = listGenresModule;
        this.inflater = inflater;
        this.mRoboRegular = mRoboRegular;
        this.mMetrics = context.getResources().getDisplayMetrics();
    }

    @Override
    public int getCount() {
        return this.listGenresModule.size();
    }

    @Override
    public GenresModuleItem getItem(int position) {
        return listGenresModule.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Only records the id; the list shows the new selection once it is redrawn, for example after
     * notifyDataSetChanged.
     */
    public void itemSelectID(String id) {
        mSelectID = id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.align_left, null);
            viewHolder = new ViewHolder();
            viewHolder.lyContent = (NavigationStateRelativeLayout) convertView.findViewById(R.id.lyContent);
            viewHolder.tvNameMenu = (TextViewCustomFont) convertView.findViewById(R.id.text1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GenresModuleItem item = listGenresModule.get(position);
        viewHolder.tvNameMenu.setText(item.GenreName);
        viewHolder.tvNameMenu.setTypeface(mRoboRegular);
        // Setting both true and false clears a check left on a recycled row. Because equals runs
        // on mSelectID, a null GenreId gives false, while passing null to itemSelectID makes this
        // line throw.
        if (mSelectID.equals(item.GenreId))
            viewHolder.lyContent.setChecked(true);
        else
            viewHolder.lyContent.setChecked(false);
        return convertView;
    }

    /**
     * Keeps the views looked up at inflation so a recycled row can be rebound directly.
     */
    class ViewHolder {
        NavigationStateRelativeLayout lyContent;
        TextViewCustomFont tvNameMenu;
    }
}

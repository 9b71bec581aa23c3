/*
 * Draws the home menu. Each row shows an item's name in the supplied typeface, an icon chosen by
 * the item's numeric id, and a checked state when that id equals the selected id. Rows are
 * inflated against the parent without being attached and are recycled through a ViewHolder tag.
 * The selection starts at 1 and changes only through itemSelectID, and the list shows a change
 * once it is redrawn, for example after notifyDataSetChanged.
 */
package com.cyrarex.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyrarex.customview.NavigationStateImageView;
import com.cyrarex.customview.NavigationStateRelativeLayout;
import com.cyrarex.customview.TextViewCustomFont;
import com.cyrarex.model.HomeMenuItem;

import java.util.ArrayList;

import vn.dordevia.tv.R;

public class MenuHomeAdapter extends BaseAdapter {
    /**
     * Starts at 1, so the item whose mId is 1 is checked before any selection is made.
     */
    private int mSelectID = 1;
    Context context;
    ArrayList<HomeMenuItem> listMenu;
    DisplayMetrics mMetrics;
    LayoutInflater inflater;
    Typeface mRoboRegular;

    public MenuHomeAdapter(Context context, LayoutInflater inflater,
                           ArrayList<HomeMenuItem> listMenu, Typeface mRoboRegular) {
        this.context = context;
        this.listMenu = listMenu;
        this.inflater = inflater;
        this.mRoboRegular = mRoboRegular;
        this.mMetrics = context.getResources().getDisplayMetrics();
    }

    @Override
    public int getCount() {
        return this.listMenu.size();
    }

    @Override
    public HomeMenuItem getItem(int position) {
        return listMenu.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Only stores the id; rows pick it up the next time getView binds them.
     */
    public void itemSelectID(int id) {
        mSelectID = id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            // Passing parent with attachToRoot false applies the layout's layout_ attributes to
            // the row without adding the row to the parent.
            convertView = inflater.inflate(R.layout.home_menu_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.lyContent = (NavigationStateRelativeLayout) convertView
                    .findViewById(R.id.lyContent);
            viewHolder.tvNameMenu = (TextViewCustomFont) convertView
                    .findViewById(R.id.tvNameMenu);
            viewHolder.imgitem = (NavigationStateImageView) convertView
                    .findViewById(R.id.imgIconMenu);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        HomeMenuItem item = listMenu.get(position);
        viewHolder.tvNameMenu.setText(item.mNemeMenu);
        viewHolder.tvNameMenu.setTypeface(mRoboRegular);

        // Ids 1 to 6 each map to one icon. Any other id sets no image, so a recycled row keeps the
        // icon it showed for its earlier position.
        if (item.mId == 1) {
            viewHolder.imgitem.setImageResource(R.drawable.rb_menu_home);
        } else if (item.mId == 2) {
            viewHolder.imgitem
                    .setImageResource(R.drawable.rb_menu_video);
        } else if (item.mId == 3) {
            viewHolder.imgitem
                    .setImageResource(R.drawable.rb_menu_playlist);
        } else if (item.mId == 4) {
            viewHolder.imgitem.setImageResource(R.drawable.rb_menu_bxh);
        } else if (item.mId == 5) {
            viewHolder.imgitem.setImageResource(R.drawable.rb_menu_search);
        } else if (item.mId == 6) {
            viewHolder.imgitem.setImageResource(R.drawable.rb_menu_setting);
        }

        // Set on every bind so that a recycled row drops a check left from its earlier position.
        viewHolder.lyContent.setChecked(mSelectID == item.mId);
        return convertView;
    }

    /**
     * Holds the row's container, label and icon found at inflation.
     */
    class ViewHolder {
        NavigationStateRelativeLayout lyContent;
        TextViewCustomFont tvNameMenu;
        NavigationStateImageView imgitem;
    }
}

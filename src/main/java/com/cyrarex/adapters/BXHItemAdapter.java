/*
 * Builds one image cell per list position from the layout resource given to the constructor. It
 * sizes the image from the current screen metrics and shows a drawable looked up by the name each
 * item returns.
 */
package com.cyrarex.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrarex.model.BXHItem;

import java.util.List;

import vn.dordevia.tv.R;

public class BXHItemAdapter extends ArrayAdapter<BXHItem> {
    Activity context = null;
    List<BXHItem> items = null;
    int layoutId;

    public BXHItemAdapter(Activity context, int layoutid, List<BXHItem> arr)
    {
        super(context, layoutid, arr);
        this.context = context;
        this.layoutId = layoutid;
        this.items = arr;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call and convertView is ignored, so no state carries over
        // from an earlier position.
        View row = inflater.inflate(layoutId, parent, false);

        ImageView img = (ImageView) row.findViewById(R.id.imgBXHItem);

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay()
                .getMetrics(mDisplayMetrics);
        int heightScreen = mDisplayMetrics.heightPixels;

        int mHeight = 0, mWidth = 0;
        // For a 1920x1080 screen the height is (1080 - 270) / 3 = 270, and the width is 1920 * 75
        // / 100 = 1440, then / 3 = 480, then 480 - 68 = 412.
        mHeight = (heightScreen - heightScreen / 4)  / 3;
        int width = (mDisplayMetrics.widthPixels * 75/100) / 3;
        mWidth = width - (width / 7);

        // The cast requires the image to sit directly in a RelativeLayout in the inflated layout.
        RelativeLayout.LayoutParams ly = (RelativeLayout.LayoutParams) img
                .getLayoutParams();
        ly.width = mWidth;
        ly.height = mHeight;

        // A position past the end of the list keeps the image the layout defines instead of
        // throwing.
        if(position < items.size()) {
            BXHItem item = items.get(position);
            String img_lbl = item.GetImage();

            int res = getImageId(context, img_lbl);
            img.setImageResource(res);
        }

        return row;
    }

    /**
     * getIdentifier searches this app's package for a drawable with that exact name and returns 0
     * when none exists.
     */
    public int getImageId(Context context, String imageName) {
        int drawableResourceId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());

        return drawableResourceId;
    }
}

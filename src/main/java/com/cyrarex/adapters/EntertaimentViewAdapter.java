/*
 * Supplies cells for a list of video items, each showing a title, a time label and a thumbnail
 * loaded from the item's image URI. A cell is inflated and sized from the screen height only when
 * it is first created. After that it is recycled through a ViewHolder stored as the view tag, and
 * every call rebinds the text and image. Thumbnails go through the shared Universal Image Loader
 * instance with one set of display options built in the constructor.
 */
package com.cyrarex.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrarex.customview.TextViewCustomFont;
import com.cyrarex.model.VideoItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;

import vn.dordevia.tv.R;

public class EntertaimentViewAdapter extends BaseAdapter {
    Activity context = null;
    ArrayList<VideoItem> entertaiment = null;
    /**
     * This is the library's process-wide singleton, and it needs its configuration set up before
     * displayImage is first called.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    LayoutInflater inflater;

    public EntertaimentViewAdapter(Activity context, ArrayList<VideoItem> entertaiment, LayoutInflater inflater) {
        this.context = context;
        this.entertaiment = entertaiment;
        this.inflater = inflater;

        // RGB_565 uses half the memory per pixel of ARGB_8888. The default video drawable is shown
        // while loading, for an empty URI and on failure, and decoded bitmaps are kept in the
        // memory cache.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.default_video)
                .showImageForEmptyUri(R.drawable.default_video)
                .showImageOnFail(R.drawable.default_video).cacheInMemory(true)
                .considerExifParams(true).build();
    }

    @Override
    public int getCount() {
        // The list is read live, so a caller that changes it has to call notifyDataSetChanged for
        // the grid to follow.
        return entertaiment.size();
    }

    @Override
    public VideoItem getItem(int position) {
        return entertaiment.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a newly inflated cell gets its holder and box size; a recycled cell keeps both from
        // its first use.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.phim_haikich_layout, null);

            holder = new ViewHolder();
            holder.lyContent = (RelativeLayout) convertView.findViewById(R.id.lyContent);
            holder.txt = (TextViewCustomFont) convertView.findViewById(R.id.txtItem);
            holder.txtTime = (TextViewCustomFont) convertView.findViewById(R.id.txtItemTime);
            holder.img = (ImageView) convertView.findViewById(R.id.imgItem);

            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay()
                    .getMetrics(mDisplayMetrics);

            int heightScreen = mDisplayMetrics.heightPixels;

            // Item size derived from the screen height (15:9 ratio)
            int mHeight = heightScreen / 2;
            // For a 1080-pixel-high screen: 540, minus 108, gives 432, and the width is 432 * 15 /
            // 9 = 720.
            mHeight = mHeight - mHeight / 5;
            int mWidth = (mHeight * 15) / 9;

            // The cast requires lyContent's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams ly = (RelativeLayout.LayoutParams) holder.lyContent
                    .getLayoutParams();
            ly.width = mWidth;
            ly.height = mHeight;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VideoItem tv = entertaiment.get(position);
        // A null entry leaves a recycled cell showing whatever its previous position bound.
        if (tv != null) {
            holder.txt.setText(tv.mTitle);
            holder.txtTime.setText(tv.mTime);
            // All the listener callbacks are empty, so what the image shows depends only on the
            // display options.
            imageLoader.displayImage(tv.mImage, holder.img, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view,
                                             int current, int total) {

                }
            });
        }

        return convertView;
    }

    /**
     * Holds the child views found at inflation so that rebinding a recycled cell needs no
     * findViewById calls.
     */
    static class ViewHolder {
        RelativeLayout lyContent;
        TextViewCustomFont txt;
        TextViewCustomFont txtTime;
        ImageView img;
    }

}

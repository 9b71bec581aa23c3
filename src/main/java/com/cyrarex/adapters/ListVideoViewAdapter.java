/*
 * Supplies cells for a list of video items, each with a title, a time label, a thumbnail loaded
 * from the item's image URI and a numbered rank button. The button is made visible only when the
 * adapter is created with isBXH true, but its number and background are set for every non-null
 * item either way. Cells are inflated and sized from the screen height once, then recycled through
 * a ViewHolder tag. The holder also keeps the button's original background so that lower ranks can
 * restore it.
 */
package com.cyrarex.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrarex.model.VideoItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;

import vn.dordevia.tv.R;

public class ListVideoViewAdapter extends BaseAdapter {
    int layoutId;
    Activity context = null;
    ArrayList<VideoItem> videos = null;
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    LayoutInflater inflater;
    /**
     * Read only when a cell is first inflated, so changing it later does not reach cells that are
     * already recycled.
     */
    boolean isBXH = false;

    public ListVideoViewAdapter(Activity context, LayoutInflater inflater, ArrayList<VideoItem> videos, boolean isBXH) {
        this.context = context;
        this.videos = videos;
        this.inflater = inflater;
        this.isBXH = isBXH;

        // Bitmaps are decoded as RGB_565 to halve their memory and are cached in memory. The
        // default video drawable is shown while loading, for an empty URI and on failure.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.default_video)
                .showImageForEmptyUri(R.drawable.default_video)
                .showImageOnFail(R.drawable.default_video)
                .cacheInMemory(true)
                .considerExifParams(true).build();
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public VideoItem getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.video_mv_item, null);

            holder = new ViewHolder();
            holder.lyContent = (RelativeLayout) convertView.findViewById(R.id.lyContent);
            holder.txt = (TextView) convertView.findViewById(R.id.txtItem);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txtItemTime);
            holder.img = (ImageView) convertView.findViewById(R.id.imgItem);
			holder.btnBXH = (Button) convertView.findViewById(R.id.btnBXH);
			Drawable bxhBg = holder.btnBXH.getBackground();
			// The layout's own background is kept as a ConstantState so each rank past three gets
			// its own fresh drawable from it. A single Drawable instance shared by several buttons
			// would share their state.
			holder.bxhBackground = bxhBg != null ? bxhBg.getConstantState() : null;
            // Without isBXH the button keeps whatever visibility the layout gives it.
            if(isBXH)
                holder.btnBXH.setVisibility(View.VISIBLE);

            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
            int heightScreen = mDisplayMetrics.heightPixels;

            // Item size derived from the screen height (16:9 ratio)
            int mHeight = 0, mWidth = 0;
            mHeight = heightScreen / 2;
            mHeight = mHeight - mHeight / 5;
            // For a 1080-pixel-high screen: 540, minus 108, gives 432, and the width is 432 * 16 /
            // 9 = 768.
            mWidth = (mHeight * 16) / 9;

            // The cast requires lyContent's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams ly = (RelativeLayout.LayoutParams) holder.lyContent.getLayoutParams();
            ly.width = mWidth;
            ly.height = mHeight;

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        VideoItem tv = videos.get(position);
        // A null entry leaves the recycled cell, including its rank, as its previous position left
        // it.
        if (tv != null) {
            holder.txt.setText(tv.mTitle);
            holder.txtTime.setText(tv.mTime);

            // The callbacks are all empty, so loading behaviour comes only from the display
            // options.
            imageLoader.displayImage(tv.mImage, holder.img, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                }
            });

			// Rank badge; the top three get their own colours
			holder.btnBXH.setText(""+(position+1));
			// Ranks count from 1: positions 0, 1 and 2 show 1, 2 and 3 in red, green and yellow.
			// From position 3 on, the background is rebuilt from the captured state, which removes
			// a colour left on a recycled button. If the layout had no background, passing null
			// clears it.
			if(position == 0)
				holder.btnBXH.setBackgroundColor(context.getResources().getColor(R.color.Red));
			else if(position == 1)
				holder.btnBXH.setBackgroundColor(context.getResources().getColor(R.color.Green));
			else if(position ==2)
				holder.btnBXH.setBackgroundColor(context.getResources().getColor(R.color.Yellow));
			else
				holder.btnBXH.setBackgroundDrawable(holder.bxhBackground != null ? holder.bxhBackground.newDrawable() : null);
        }

        return convertView;
    }

	/**
	 * Caches the cell's views and the button's original background state found at inflation.
	 */
	static class ViewHolder {
		RelativeLayout lyContent;
		TextView txt;
		TextView txtTime;
        Button btnBXH;
		Drawable.ConstantState bxhBackground;
		ImageView img;
	}
}

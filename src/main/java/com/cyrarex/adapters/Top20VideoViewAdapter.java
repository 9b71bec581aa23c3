/*
 * Binds a list of videos to ranked rows, each with a title, a duration text, a thumbnail loaded by
 * Universal Image Loader and a numbered rank button. Each row's content box is sized from the
 * screen height at a 16:9 ratio when the row is first inflated. The ViewHolder also keeps the rank
 * button's original background, so recycled rows can have it restored after a colour was applied.
 */
package com.cyrarex.adapters;

import android.annotation.SuppressLint;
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

import com.cyrarex.customview.TextViewCustomFont;
import com.cyrarex.model.VideoItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;

import vn.dordevia.tv.R;

@SuppressLint("ViewHolder")
public class Top20VideoViewAdapter extends BaseAdapter {

	Activity context = null;
	ArrayList<VideoItem> videos = null;
	/**
	 * Shared Universal Image Loader singleton; it is expected to be configured elsewhere before
	 * displayImage is called.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	LayoutInflater inflater;

	public Top20VideoViewAdapter(Activity context, LayoutInflater inflater, ArrayList<VideoItem> videos) {
		this.context = context;
		this.videos = videos;
		this.inflater = inflater;
		// Thumbnails are decoded as RGB_565 and cached in memory, and the default_video image is
		// shown while loading, when the URI is empty and when loading fails.
		options = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnLoading(R.drawable.default_video)
		.showImageForEmptyUri(R.drawable.default_video)
		.showImageOnFail(R.drawable.default_video).cacheInMemory(true)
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// These are set only in the inflate branch, because a recycled view already has its
		// content box sized.
		int mHeight;
		int mWidth;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.top_20_video_item, null);
			holder = new ViewHolder();
			holder.lyContent = (RelativeLayout) convertView.findViewById(R.id.lyContent);
			holder.txt = (TextViewCustomFont) convertView.findViewById(R.id.txtItemTop20Video);
			holder.txtTime = (TextViewCustomFont) convertView.findViewById(R.id.txtItemTimeTop20Video);
			holder.img = (ImageView) convertView.findViewById(R.id.imgItemTop20Video);
			holder.btn = (Button) convertView.findViewById(R.id.btnMainLogin);
			Drawable btnBackground = holder.btn.getBackground();
			// The ConstantState is kept rather than the Drawable, so that each restore can create
			// a fresh drawable with newDrawable().
			holder.btnBg = btnBackground != null ? btnBackground.getConstantState() : null;
			DisplayMetrics metrics = new DisplayMetrics();
	        context.getWindowManager().getDefaultDisplay().getMetrics( metrics );
	        // The height is two thirds of the screen height less a fifth of that, and the width
	        // follows at 16:9; for a 1080 px screen, 1080*2/3 = 720, then 720 - 144 = 576, and the
	        // width is 576*16/9 = 1024.
	        mHeight = metrics.heightPixels*2/3;
	        mHeight = mHeight - mHeight/5;
	        mWidth = mHeight*16/9;
			// Assumes lyContent sits inside a RelativeLayout; the params are changed in place and
			// applied when the view is next laid out.
			RelativeLayout.LayoutParams ly = (RelativeLayout.LayoutParams) holder.lyContent.getLayoutParams();
			ly.width = mWidth;
			ly.height = mHeight;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();	
		}

		final VideoItem tv = videos.get(position);

		if (tv != null) {
			holder.txt.setText(tv.mTitle);
			holder.txtTime.setText(tv.mTime);
			// The loading and progress listeners are empty, so the placeholder and failure images
			// come only from the options.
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
		}
		holder.btn.setText(position+1+"");
		// Only ranks 1 to 3 get a colour set here; other ranks get the layout's background back.
		if(position == 0){
			holder.btn.setBackgroundColor(context.getResources().getColor(R.color.Red));
			
		}else if(position == 1){
			holder.btn.setBackgroundColor(context.getResources().getColor(R.color.Green));
			
		}else if(position == 2){
			holder.btn.setBackgroundColor(context.getResources().getColor(R.color.Yellow));
			
		}else{
			// If the button had no background when it was inflated, null is set here and the
			// button is left with no background.
			holder.btn.setBackgroundDrawable(holder.btnBg != null ? holder.btnBg.newDrawable() : null);
		}	
		
		return convertView;
	}

	static class ViewHolder {
		RelativeLayout lyContent;
		TextViewCustomFont txt;
		ImageView img;
		TextViewCustomFont txtTime;
		Button btn;
		Drawable.ConstantState btnBg;
	}
}

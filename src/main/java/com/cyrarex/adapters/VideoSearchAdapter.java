/*
 * Binds video search results to rows, each with a title, a duration text and a thumbnail loaded by
 * Universal Image Loader. The caller supplies the row height, and each newly inflated row's
 * content box is given that height and a 16:9 width. Rows are reused through a ViewHolder stored
 * in the view's tag.
 */
package com.cyrarex.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class VideoSearchAdapter extends BaseAdapter {

	Activity context = null;
	ArrayList<VideoItem> videos = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	LayoutInflater inflater;
	/**
	 * Row content height in pixels, fixed at construction and used only when a new row is
	 * inflated.
	 */
	int mHeight;
	
	public VideoSearchAdapter(Activity context, ArrayList<VideoItem> videos,
			LayoutInflater inflater,int mHeight) {
		this.context = context;
		this.videos = videos;
		this.inflater = inflater;
		this.mHeight = mHeight;
		// Thumbnails are decoded as RGB_565 and cached in memory, and default_album is shown while
		// loading, for an empty URI and on failure.
		options = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnLoading(R.drawable.default_album)
		.showImageForEmptyUri(R.drawable.default_album)
		.showImageOnFail(R.drawable.default_album).cacheInMemory(true)
		.considerExifParams(true).build();
	}

	@Override
	public int getCount() {
		// The list must not be null, since size() is called on it directly.
		return videos.size();
	}

	@Override
	public VideoItem getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.video_mv_layout, null);
			holder = new ViewHolder();
			holder.lyContent = (RelativeLayout) convertView.findViewById(R.id.lyContent);
			holder.txt = (TextView) convertView.findViewById(R.id.txtItem);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtItemTime);
			holder.img = (ImageView) convertView.findViewById(R.id.imgItem);
			
			RelativeLayout.LayoutParams ly = (RelativeLayout.LayoutParams) holder.lyContent.getLayoutParams();
			// Integer arithmetic truncates the width: a height of 360 gives 5760/9 = 640, and a
			// height of 100 gives 1600/9 = 177.
			ly.width = mHeight*16/9;
			ly.height = mHeight;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();	
		}

		final VideoItem tv = videos.get(position);

		// A null entry leaves the row's fields as they were, which for a recycled row means the
		// previous item's text and image.
		if (tv != null) {
			holder.txt.setText(tv.mTitle);
			holder.txtTime.setText(tv.mTime);

			// The listeners do nothing, so the options alone decide what the ImageView shows.
			imageLoader.displayImage(tv.mImage, holder.img, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {

						}
					});

		}
		return convertView;
	}

	static class ViewHolder {
		RelativeLayout lyContent;
		TextView txt;
		ImageView img;
		TextView txtTime;
	}
}

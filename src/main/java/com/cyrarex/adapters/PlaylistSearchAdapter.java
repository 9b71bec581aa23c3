/*
 * Binds playlist search results to square tiles, each showing a title and a thumbnail fetched by
 * the shared Universal Image Loader. The tile side comes from the caller as mHeight and is applied
 * once when a row is inflated. Recycled rows get their ViewHolder back from the view tag and have
 * only their text and image bound again. The caller's list is read in place, without copying.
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

import com.cyrarex.customview.TextViewCustomFont;
import com.cyrarex.model.PlayListVideoItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.List;

import vn.dordevia.tv.R;

public class PlaylistSearchAdapter extends BaseAdapter {
    Activity context = null;
	List<PlayListVideoItem> playlists = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The options are built once per adapter and shared by every row. A default video drawable
	 * covers the loading, empty-URI and failure cases, and RGB_565 halves bitmap memory by
	 * dropping alpha.
	 */
	final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageOnLoading(R.drawable.default_video)
			.showImageForEmptyUri(R.drawable.default_video)
			.showImageOnFail(R.drawable.default_video).cacheInMemory(true)
			.considerExifParams(true).build();
	LayoutInflater inflater;
	/**
	 * This is the side in pixels used for both the width and height of lyContent, and it stays
	 * fixed for the adapter's life.
	 */
	int mHeight;

	public PlaylistSearchAdapter(Activity context,
			List<PlayListVideoItem> playlists, LayoutInflater inflater,
			int mHeight) {
		this.context = context;
		this.playlists = playlists;
		this.inflater = inflater;
		this.mHeight=mHeight;
	}

	@Override
	public int getCount() {
		return playlists.size();
	}

	@Override
	public PlayListVideoItem getItem(int position) {
		return playlists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay attached to an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			// With a null parent the root's XML layout params are ignored, while lyContent's
			// params from the layout are kept.
			convertView = inflater.inflate(R.layout.playlist_search_item, null);
			holder = new ViewHolder();
			holder.lyContent = (RelativeLayout) convertView
					.findViewById(R.id.lyContent);
			holder.img = (ImageView) convertView
					.findViewById(R.id.imgPlaylistSearchItem);
			holder.txt = (TextViewCustomFont) convertView
					.findViewById(R.id.namePlaylistSearchItem);
			RelativeLayout.LayoutParams ly = (RelativeLayout.LayoutParams) holder.lyContent
					.getLayoutParams();
			// Both sides take mHeight, so the tile is square; an mHeight of 300 gives 300 x 300.
			ly.width = mHeight;
			ly.height = mHeight;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry leaves the recycled row showing the previous row's title and image.
		PlayListVideoItem tv = playlists.get(position);
		if (tv != null) {
			holder.txt.setText(tv.mTitle);
			// mImage must not be null here. An empty path skips the loader call entirely, so
			// any pending load for img is cancelled and the placeholder is shown instead.
			if (tv.mImage.length() > 0) {
				String URL_image = tv.mImage;
				// Requests are tied to the ImageView, so a recycled row's older load gives way to
				// this one. The listeners do nothing.
				imageLoader.displayImage(URL_image, holder.img, options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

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
			} else {
				// Cancelling first matters: otherwise a load still running from the row this view
				// showed before could finish later and cover the placeholder.
				imageLoader.cancelDisplayTask(holder.img);
				holder.img.setImageResource(R.drawable.default_video);
			}
		}
		return convertView;
	}
	
	/**
	 * Caches one inflated row's child views and is stored as that row's tag.
	 */
	static class ViewHolder {
		ImageView img;
		TextViewCustomFont txt;
		RelativeLayout lyContent;
	}
}

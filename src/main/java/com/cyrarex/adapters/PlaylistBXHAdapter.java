/*
 * Builds the rows of a ranked playlist list. Each row shows a title, a thumbnail that the shared
 * Universal Image Loader fetches asynchronously, and a numbered badge. A ViewHolder is stored as
 * each inflated row's tag, so the child lookups and the square sizing of lyContent happen once per
 * new view. Text, image and badge colour are bound again on every getView call. The adapter keeps
 * a reference to the caller's list, so edits to that list appear after the adapter is refreshed.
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

import com.cyrarex.customview.TextViewCustomFont;
import com.cyrarex.model.PlayListVideoItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;

import vn.dordevia.tv.R;

public class PlaylistBXHAdapter extends BaseAdapter {
	ArrayList<PlayListVideoItem> lstPlaylistModel;
	Activity context;
	LayoutInflater inflater;
	/**
	 * This is the process-wide ImageLoader singleton, and it must be initialised with a
	 * configuration before displayImage is first called.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	final ViewHolder holder = new ViewHolder();

	public PlaylistBXHAdapter(Activity context, LayoutInflater inflater,
			ArrayList<PlayListVideoItem> arr) {
		this.context = context;
		this.lstPlaylistModel = arr;
		this.inflater = inflater;

		// One options object serves every row. RGB_565 drops alpha and uses half the memory of
		// ARGB_8888. The default album drawable is shown while loading, for a null or empty URI,
		// and after a failed load.
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.default_album)
				.showImageForEmptyUri(R.drawable.default_album)
				.showImageOnFail(R.drawable.default_album).cacheInMemory(true)
				.considerExifParams(true).build();
	}

	@Override
	public int getCount() {
		// The list given to the constructor must be non-null, and the count follows it directly.
		return lstPlaylistModel.size();
	}

	@Override
	public PlayListVideoItem getItem(int position) {
		return lstPlaylistModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id names a different item after the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// With a null parent, the root's own XML layout params are dropped, but lyContent's
			// params still exist because it sits inside the inflated tree.
			convertView = inflater.inflate(R.layout.playlist_bxh_item, null);
			holder = new ViewHolder();
			holder.lyContent = (RelativeLayout) convertView
					.findViewById(R.id.lyContent);
			holder.txt = (TextViewCustomFont) convertView
					.findViewById(R.id.txtItemPlaylist);
			holder.img = (ImageView) convertView
					.findViewById(R.id.imgItemPlaylist);
			holder.btn = (Button) convertView.findViewById(R.id.btnNumberBXH);
			// The badge's inflated background is saved as a ConstantState. Recycled rows from the
			// top three have had it replaced by a solid colour, and without this copy they would
			// carry that colour onto lower rows.
			Drawable btnBackground = holder.btn.getBackground();
			holder.btnBg = btnBackground == null ? null : btnBackground.getConstantState();
			int mHeight;
			int mWidth;
			DisplayMetrics metrics = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);

			// The tile side is two thirds of the screen height, less a fifth of that, with each
			// division truncating. For a height of 1080 px: 1080*2/3 = 720, then 720 - 720/5 =
			// 576, so lyContent becomes 576 x 576.
			mHeight = metrics.heightPixels*2/3;
			mHeight = mHeight-mHeight/5;
			mWidth=mHeight;
			RelativeLayout.LayoutParams ly = (RelativeLayout.LayoutParams) holder.lyContent
					.getLayoutParams();
			ly.width = mWidth;
			ly.height = mHeight;
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null entry skips binding, so the recycled row keeps whatever the previous row showed.
		PlayListVideoItem tv = lstPlaylistModel.get(position);
		if (tv != null) {
			holder.txt.setText(tv.mTitle);
			String URL_image = tv.mImage;
			// Universal Image Loader ties each request to its ImageView, so a newer call for a
			// recycled view supersedes an older load still running for it. The listeners do
			// nothing.
			imageLoader.displayImage(URL_image, holder.img, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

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
			//set number of playlist
			holder.btn.setText(position + 1 + "");
			// The badge reads position + 1, because the addition runs before the string
			// concatenation: position 0 shows "1". Only positions 0, 1 and 2 set a colour; other
			// positions get the badge's inflated background back.
			if(position == 0)
				holder.btn.setBackgroundColor(context.getResources().getColor(R.color.Red));
			else if(position == 1)
				holder.btn.setBackgroundColor(context.getResources().getColor(R.color.Green));
			else if(position ==2)
				holder.btn.setBackgroundColor(context.getResources().getColor(R.color.Yellow));
			else
				holder.btn.setBackgroundDrawable(holder.btnBg == null ? null : holder.btnBg.newDrawable());
		}

		return convertView;
	}
	/**
	 * This holds the row's child views and the badge's original background, and one instance is
	 * attached to each inflated row as its tag.
	 */
	static class ViewHolder {
		TextViewCustomFont txt;
		ImageView img;
		Button btn;
		RelativeLayout lyContent; 
		Drawable.ConstantState btnBg;
	}
}

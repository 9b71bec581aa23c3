/*
 * Builds a search menu from ItemSearchModule entries and picks one of three layouts by position:
 * the first row, the last row, and those in between. First and last rows resolve mImageURL as a
 * drawable resource name. Middle rows hand mImageURL to the shared Universal Image Loader. Every
 * row gets a square lyContent with side mHeight. getView ignores the recycled view and inflates a
 * new one on each call, so a row never receives a view built from another of the three layouts.
 */
package com.cyrarex.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrarex.customview.TextViewCustomFont;
import com.cyrarex.model.ItemSearchModule;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;

import vn.dordevia.tv.R;

public class SearchMainAdapter extends BaseAdapter{
    private Activity context = null;
    private ArrayList<ItemSearchModule> items = null;
    private ImageLoader imageLoader=ImageLoader.getInstance();
    private DisplayImageOptions options;
    private int mHeight;
    public SearchMainAdapter(Activity context, ArrayList<ItemSearchModule> arr, int height) {
        this.context = context;
        this.items = arr;
        this.mHeight=height;
		// These options apply only to middle rows, which are the only ones that call the loader.
		// The default video drawable covers loading, an empty URI and failure.
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.default_video)
				.showImageForEmptyUri(R.drawable.default_video)
				.showImageOnFail(R.drawable.default_video).cacheInMemory(true)
				.considerExifParams(true).build();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // This returns the raw entry typed as Object, so callers cast to ItemSearchModule.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change meaning when entries move.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) { 
        LayoutInflater inflater=context.getLayoutInflater();
        View itemView=null;
        // The first check wins. With one item, position 0 gets the first layout and the last
        // layout is never used. With two items, position 1 gets the last layout and there are no
        // middle rows.
        if(position==0){
        	// Inflating against parent without attaching keeps the root's XML layout params.
        	itemView=inflater.inflate(R.layout.search_item_fist, parent,false);
        	RelativeLayout lyContent=(RelativeLayout)itemView.findViewById(R.id.lyContent);
        	TextViewCustomFont tvName=(TextViewCustomFont)itemView.findViewById(R.id.tvSearchName);
        	// Only the first row's name gets the bold font.
        	tvName.setFontName("Roboto-Bold.ttf");
        	TextViewCustomFont tvDetails = (TextViewCustomFont) itemView
     					.findViewById(R.id.tvDetails);
        	ImageView img=(ImageView)itemView.findViewById(R.id.imgSearchItem);
        	RelativeLayout.LayoutParams ly = (RelativeLayout.LayoutParams) lyContent
    				.getLayoutParams();
    		// Width also takes mHeight, so the icon area is square; a height of 200 gives 200 x
    		// 200.
    		ly.width = mHeight;
    		ly.height = mHeight;
    	   ItemSearchModule mi = items.get(position);
    		tvName.setText(mi.mName);
    		// Here mImageURL is a drawable name, not a URL; a name with no matching drawable
    		// resolves to id 0.
    		img.setImageResource(getImageId(context, mi.mImageURL));
    		tvDetails.setText(mi.mDetails);
        }else if(position==items.size()-1){
        	itemView=inflater.inflate(R.layout.search_item_last, parent,false);
        	RelativeLayout lyContent=(RelativeLayout)itemView.findViewById(R.id.lyContent);
        	TextView tvName=(TextView)itemView.findViewById(R.id.tvSearchName);
        	TextView tvDetails = (TextView) itemView
     					.findViewById(R.id.tvDetails);
        	ImageView img=(ImageView)itemView.findViewById(R.id.imgSearchItem);
        	RelativeLayout.LayoutParams ly = (RelativeLayout.LayoutParams) lyContent
    				.getLayoutParams();
    		ly.width = mHeight;
    		ly.height = mHeight;
        	 ItemSearchModule mi = items.get(position);
     		tvName.setText(mi.mName);
     		img.setImageResource(getImageId(context, mi.mImageURL));
     		tvDetails.setText(mi.mDetails);
        }
        else {
        	itemView=inflater.inflate(R.layout.search_item, parent,false);
        	RelativeLayout lyContent=(RelativeLayout)itemView.findViewById(R.id.lyContent);
        	TextView tvName=(TextView)itemView.findViewById(R.id.tvSearchName);
        	TextView tvDetails = (TextView) itemView
     					.findViewById(R.id.tvDetails);
        	ImageView img=(ImageView)itemView.findViewById(R.id.imgSearchItem);
        	RelativeLayout.LayoutParams ly = (RelativeLayout.LayoutParams) lyContent
    				.getLayoutParams();
    		ly.width = mHeight;
    		ly.height = mHeight;
        	 final ItemSearchModule mi = items.get(position);
     		tvName.setText(mi.mName);
    		tvDetails.setText(mi.mDetails);
     			// Only middle rows load over the image loader, using mImageURL as a real URI. The
     			// listeners are empty.
     			imageLoader.displayImage(mi.mImageURL, img, options,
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
     					},new ImageLoadingProgressListener() {

							@Override
							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
								
							}
						});
        }
 		return itemView;
    }
  /**
   * Resolves a drawable by resource name in the app's own package; getIdentifier returns 0 when no
   * drawable has that name.
   */
  public int getImageId(Context context, String imageName) {
      return context.getResources().getIdentifier(imageName, "drawable",context.getPackageName());
  }
}

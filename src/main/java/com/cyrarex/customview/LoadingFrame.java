/*
 * Inflates a loading layout into this LinearLayout when it is constructed, then toggles the inner
 * holder's visibility. show makes both the frame and the holder visible; dismiss hides only the
 * holder and leaves the frame itself visible.
 */
package com.cyrarex.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import vn.dordevia.tv.R;

public class LoadingFrame extends LinearLayout {
	
	private LinearLayout mLoadingHolders;
	private Context mContext;
	
	public LoadingFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		prepareLayout();
	}
	
	public LoadingFrame(Context context){
		super(context);
		mContext = context;
		prepareLayout();
	}
	
	public void dismiss(){
		mLoadingHolders.setVisibility(GONE);
	}
	
	public void show(){
		setVisibility(VISIBLE);
		mLoadingHolders.setVisibility(VISIBLE);
	}

	private void prepareLayout() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated layout to this frame and returns the
		// frame, so the findViewById below searches the frame.
		View mLayout = layoutInflater.inflate(R.layout.common_loading_view,
				this);
		
		
		mLoadingHolders = (LinearLayout)mLayout.findViewById(R.id.layoutLoading);
		mLoadingHolders.setVisibility(VISIBLE);

	}

}

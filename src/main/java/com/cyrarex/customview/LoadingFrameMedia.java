/*
 * Inflates a layout whose holder carries an AnimationDrawable background, and starts or stops that
 * animation with visibility. prepareLayout ends by calling show, so the animation runs as soon as
 * the view is constructed, whether from XML or from code. dismiss hides the holder and stops the
 * animation.
 */
package com.cyrarex.customview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import vn.dordevia.tv.R;

public class LoadingFrameMedia extends LinearLayout {
	
	private LinearLayout mImageHolders;
	private Context mContext;
	
	public LoadingFrameMedia(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		prepareLayout();
	}
	
	public LoadingFrameMedia(Context context){
		super(context);
		mContext = context;
		prepareLayout();
	}
	
	/**
	 * The holder is hidden before its animation is stopped; the cast needs the holder's background
	 * to be an AnimationDrawable.
	 */
	public void dismiss(){
		mImageHolders.setVisibility(GONE);
		((AnimationDrawable) mImageHolders.getBackground()).stop();
		 
	}
	
	public void show(){
		setVisibility(VISIBLE);
		startAnimation();
	}

	private void prepareLayout() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mLayout = layoutInflater.inflate(R.layout.common_loading_media,
				this);
		
		
		mImageHolders = (LinearLayout)mLayout.findViewById(R.id.imgLoading);
		mImageHolders.setVisibility(VISIBLE);
		show();
	}
	
	/**
	 * Throws ClassCastException unless the holder's background is an AnimationDrawable, and
	 * NullPointerException if it has none.
	 */
	public void startAnimation(){
		((AnimationDrawable) mImageHolders.getBackground()).start();
		 
	}

}

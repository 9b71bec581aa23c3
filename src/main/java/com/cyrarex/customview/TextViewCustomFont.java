package com.cyrarex.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewCustomFont extends TextView {

	/**
	 * This is an asset path, relative to the assets folder, and it is read when the view is
	 * constructed.
	 */
	private String fontName = "Roboto-Regular.ttf";
	
	public TextViewCustomFont(Context context) {
		super(context);
		setFont();
	}

	public TextViewCustomFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFont();
	}

	public TextViewCustomFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFont();
	}
	
	public void setFontName(String val){
		fontName = val;
	}

	/**
	 * Every constructor calls this, so the initial fontName is loaded.
	 */
	private void setFont() {		
		Typeface font = Typeface.createFromAsset(getContext().getAssets(), fontName);
		setTypeface(font, Typeface.NORMAL);
	}
}

package com.cyrarex.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyrarex.utils.FontUtils;

public class TextViewCustomFont extends TextView {

	/**
	 * The font name that FontUtils maps onto the app's fonts; it is read when the view is
	 * constructed and whenever it is set.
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
		setFont();
	}

	/**
	 * Every constructor calls this, so the initial fontName is loaded.
	 */
	private void setFont() {		
		Typeface font = FontUtils.getFonts(getContext(), fontName);
		setTypeface(font, Typeface.NORMAL);
	}
}

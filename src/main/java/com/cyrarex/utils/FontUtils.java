package com.cyrarex.utils;

import android.content.Context;
import android.graphics.Typeface;

import app.util.FontProvider;

import java.util.Hashtable;

/**
 * Typefaces by the font name the screens ask for, served from the app's fonts (FontProvider): the
 * regular face for "*-Regular*" names, the app font for the others. Each is loaded once.
 */
public final class FontUtils {

	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	public static Typeface getFonts(Context context, String name) {
		Typeface typeface = cache.get(name);
		if (typeface == null) {
			typeface = name.contains("Regular") ? FontProvider.Companion.loadRegularFont(context)
					: FontProvider.Companion.loadAppFont(context);
			cache.put(name, typeface);
		}
		return typeface;
	}
}

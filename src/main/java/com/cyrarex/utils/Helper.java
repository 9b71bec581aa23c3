/*
 * Static helpers for request signing and encoding (md5, Base64), Universal Image Loader setup, the
 * connectivity check and number formatting.
 */
package com.cyrarex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public final class Helper {

	/**
	 * Lower-case hex md5 of the UTF-8 text; null is hashed as an empty text.
	 */
	public static String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest((s == null ? "" : s).getBytes("UTF-8"));
			// BigInteger(1, hash) reads the digest as a positive number, and %032x pads it back to
			// 32 hex digits, so leading zero bytes are kept.
			return String.format("%032x", new BigInteger(1, hash));
		} catch (Exception e) {
			// If hashing fails, an empty string is returned instead of an exception.
			return "";
		}
	}

	public static String Base64String(String s) throws UnsupportedEncodingException {
		// NO_WRAP keeps the output on one line, with no line breaks every 76 characters.
		return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
	}

	/**
	 * Starts Universal Image Loader with images cached in memory and on disk.
	 */
	public static void ConfigureDefaultImageLoader(Context context) {
		// RGB_565 stores two bytes per pixel and no alpha, which halves memory compared with
		// ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options).build();
		// This must run once before the shared ImageLoader displays anything.
		ImageLoader.getInstance().init(config);
	}

	public static boolean isNetworkOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The same check on the context of the home screen (GlobalVar.context).
	 */
	public static boolean isNetworkOnline() {
		return isNetworkOnline(GlobalVar.context);
	}

	/**
	 * Groups thousands with points: 1234567 gives "1.234.567".
	 */
	public static String AddPointNumber(int number) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setGroupingSeparator('.');
		return new DecimalFormat("#,###", symbols).format(number);
	}
}

/*
 * Holds process-wide mutable static state shared across screens: the access token and its timing
 * written by SplashScreenActivity, the device and app identity read by GetJson.GetDeviceInfo, and
 * the screen size.
 */
package com.cyrarex.utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;

public final class GlobalVar {

    public static final String IMAGE_END_FIX = ".jpg";

    public final static String IMAGE_END_FIX_SONG_NEW = "_600.jpg";

    public final static String IMAGE_END_FIX_PLAYLIST_NEW = "_500.jpg";

    public final static String IMAGE_END_FIX_NEW = "_640.jpg";
	
	/**
	 * These stay 0 and null until a token response is parsed.
	 */
	public static long timeExpired;
	public static long currentTime;
	public static long timeDurationToken;
	public static long timeCheckToken;
	public static String accessToken;
	public static String Device_ID;
	public static String mOsVersion = Build.VERSION.RELEASE;

	public static String provider = "ExampleCorp";
	public static String osName = "ANDROID";
	public static String appID = "NCT.TV";
	public static String appName = "DordeViaTV";
	public static String appVersion = "";
	public static String Username = "";
	public static int screen_width;
	public static int screen_height;
	public static FragmentManager fm;
	public static Activity context;
	
	/**
	 * Separate from screen_width and screen_height, which the splash screen fills.
	 */
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;
}

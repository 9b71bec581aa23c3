/*
 * Small shared helpers: the app's version name, reading a response stream as text, JSON syntax
 * checks, and formatting a time given in seconds.
 */
package com.cyrarex.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CommonUtil {

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any lookup failure gives an empty version rather than an exception.
			return "";
		}
	}

	/**
	 * Reads the whole stream as UTF-8 text, lines joined by '\n'.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			// readLine drops line terminators, so "\r\n" comes back as '\n' and a trailing newline
			// is lost.
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(line);
		}
		reader.close();
		return sb.toString();
	}

	public static boolean isValidJsonArray(String s) {
		// The text is parsed and the result discarded; any parse exception means false.
		try {
			new JSONArray(s);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isValidJsonObject(String s) {
		try {
			new JSONObject(s);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Seconds as "mm:ss", or "h:mm:ss" from one hour on.
	 */
	public static String getDurationString(int seconds) {
		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		seconds = seconds % 60;
		// For example, 3725 gives 1 h, 2 min and 5 s, shown as "1:02:05"; 125 gives "02:05".
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%02d:%02d", minutes, seconds);
	}
}

/*
 * Reads and writes boolean and string values in one private SharedPreferences file named by _name,
 * reached through a cached application context. Each load or save fetches the preferences again
 * and stores them in the public prefs field, so setUpPrefs is not required before the other calls.
 */
package com.cyrarex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUltis {

	private static Context sContext;
	public static SharedPreferences prefs;
	public static String _name = "com.dordevia.android.tv";
	
	public static void setUpPrefs(Context context){
		sContext = context.getApplicationContext();
		prefs = getContext(context).getSharedPreferences(_name, Context.MODE_PRIVATE);
	}
	public static Context getContext(Context context){
		// The first context seen is kept; later calls ignore the application context of their own
		// argument.
		if(sContext == null){
			sContext = context.getApplicationContext();
		}
		return sContext;
	}
	public static boolean loadFromPrefs(Context context,String nameValue, boolean boolDefault){
		prefs = getContext(context).getSharedPreferences(_name, Context.MODE_PRIVATE);
		boolean boolLoadFromPrefs = prefs.getBoolean(nameValue, boolDefault);
		return boolLoadFromPrefs;
	}
	public static String loadFromPrefs(Context context,String nameValue, String strDefault){
		prefs = getContext(context).getSharedPreferences(_name, Context.MODE_PRIVATE);
		String strLoadFromPrefs = prefs.getString(nameValue, strDefault);
		return strLoadFromPrefs;
	}
	public static void saveToPrefs(Context context,String nameValue, boolean boolSaveToPrefs){
		// An empty or null key is only logged; the save still runs after it.
		if (nameValue == null || nameValue.length() == 0) {
			LogUtils.e("can't save with key is null");
		}
		prefs = getContext(context).getSharedPreferences(_name, Context.MODE_PRIVATE);
		// commit writes synchronously, and its boolean result is ignored.
		prefs.edit().putBoolean(nameValue, boolSaveToPrefs).commit();
	}
	public static void saveToPrefs(Context context,String nameValue, String strSaveToPrefs){
		if (nameValue == null || nameValue.length() == 0) {
			LogUtils.e("can't save with key is null");
		}
		prefs = getContext(context).getSharedPreferences(_name, Context.MODE_PRIVATE);
		prefs.edit().putString(nameValue, strSaveToPrefs).commit();
	}
}

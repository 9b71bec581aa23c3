/*
 * notifyGA has an empty body, so calling it has no effect.
 */
package com.cyrarex.utils;

import android.content.Context;

public class Utils {
	
	public static void notifyGA(Context context,String deviceID,String appID,String screenName){
	}
}

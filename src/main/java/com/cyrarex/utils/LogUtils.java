/*
 * Wraps android.util.Log under one fixed tag and drops every message unless mIsWriteLog is true,
 * which it is not at start; f goes to Log.wtf.
 */
package com.cyrarex.utils;

import android.util.Log;

public class LogUtils {

	private static final String _TAG = "DordeVia_";
	public static boolean mIsWriteLog = false;
	
	public static void d(String msg){
		if(mIsWriteLog){
			Log.d(_TAG, msg);
		}
	}
	public static void e(String msg){
		if(mIsWriteLog){
			Log.e(_TAG, msg);
		}
	}
	public static void i(String msg){
		if(mIsWriteLog){
			Log.i(_TAG, msg);
		}
	}
	public static void f(String msg){
		if(mIsWriteLog){
			Log.wtf(_TAG, msg);
		}
	}
	public static void v(String msg){
		if(mIsWriteLog){
			Log.v(_TAG, msg);
		}
	}
	public static void w(String msg){
		if(mIsWriteLog){
			Log.w(_TAG, msg);
		}
	}
}

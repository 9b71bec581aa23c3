package com.cyrarex.utils;

import vn.dordevia.tvbox.jni.AppJNI;

/**
 * Signature of one token request (commons/token): the timestamp it is made at and the md5 the server
 * checks, taken over the app's hidden key, that same timestamp and the device id sent in deviceinfo.
 */
public class AccessToken {

	private long time = System.currentTimeMillis();

	public long Time() {
		return time;
	}

	public String GetToken() {
		return Helper.md5(AppJNI.getString(1) + time + Helper.md5(GlobalVar.Device_ID));
	}
}

/*
 * Holds an access token and three time values read from JSON. A missing key gives "" for the token
 * and 0 for the times, and a null object leaves the token null.
 */
package com.cyrarex.model;

import org.json.JSONObject;

public class AccessTokenItem {
	public long mTimeGenToken = 0;
	public long mTimeExpire = 0;
	public long mTimeDuration = 0;
	public String mAccessToken;

	public AccessTokenItem(JSONObject jsObject) {
		if (jsObject != null) {
			try {
				mAccessToken = jsObject.optString("accessToken");
				mTimeGenToken = jsObject.optLong("timeGenToken", 0);
				mTimeExpire = jsObject.optLong("timeExpire", 0);
				mTimeDuration = jsObject.optLong("timeDuration", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

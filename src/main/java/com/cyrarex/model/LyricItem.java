/*
 * Holds a lyric record with four strings mapped to keys "1" to "4", both for Gson and for the JSON
 * constructor.
 */
package com.cyrarex.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class LyricItem {
	@SerializedName("1")
	public String mID;
	@SerializedName("2")
	public String mLyricString;
	@SerializedName("3")
	public String mLyricLink;
	@SerializedName("4")
	public String mLyricKey;
	
	/**
	 * The object must be non-null, since it is used without a check. Missing keys give "".
	 */
	public LyricItem(JSONObject json) {
		this.mID =  json.optString("1");
		this.mLyricString =  json.optString("2");
		this.mLyricLink =  json.optString("3");
		this.mLyricKey =  json.optString("4");
	}
}

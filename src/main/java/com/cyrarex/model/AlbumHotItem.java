/*
 * Holds an album summary whose eleven fields map to numeric-string keys "1" to "11". Gson reads
 * them through @SerializedName, and the JSONObject constructor reads them by hand.
 */
package com.cyrarex.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class AlbumHotItem {
	@SerializedName("1")
	public int mId;
	@SerializedName("2")
	public String mTitle;
	@SerializedName("3")
	public String mImage500;
	@SerializedName("4")
	public String mImage300;
	@SerializedName("5")
	public String mSingername;
	@SerializedName("6")
	public int mIntValue6;
	@SerializedName("7")
	public int mIntValue7;
	@SerializedName("8")
	public String mLinkShare;
	@SerializedName("9")
	public String mListSong;
	@SerializedName("10")
	public boolean mBoolValue10;
	@SerializedName("11")
	public String mDetails;

	/**
	 * Leaves every field at its Java default for Gson or manual filling.
	 */
	public AlbumHotItem() {

	}
	
	public AlbumHotItem(JSONObject jsObject) {
		if (jsObject != null) {
			try {
				// Defaults differ from most other models: a missing id becomes -1 and missing
				// strings stay null rather than "". Any parse exception is swallowed, which leaves
				// the remaining fields at their defaults.
				mId = jsObject.optInt("1", -1);
				mTitle = jsObject.optString("2", null);
				mImage500 = jsObject.optString("3", null);
				mImage300 = jsObject.optString("4", null);
				mSingername = jsObject.optString("5", null);
				mIntValue6 = jsObject.optInt("6", 0);
				mIntValue7 = jsObject.optInt("7", 0);
				mLinkShare = jsObject.optString("8", null);
				mListSong = jsObject.optString("9", null);
				mBoolValue10 = jsObject.optBoolean("10", false);
				mDetails = jsObject.optString("11", null);
			} catch (Exception e) {
			}
		}
	}
}

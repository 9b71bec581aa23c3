/*
 * Holds a topic summary with five fields from keys "1" to "5". A missing id becomes -1, and
 * missing strings become "".
 */
package com.cyrarex.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class TopicHotItem {

	@SerializedName("1")
	public int mId;
	@SerializedName("2")
	public String mTitle;
	@SerializedName("3")
	public String mImage;
	@SerializedName("4")
	public String mListAlbum;
	@SerializedName("5")
	public String mLinkShare;

	/**
	 * Leaves every field at its Java default for Gson or manual filling.
	 */
	public TopicHotItem() {

	}

	public TopicHotItem(JSONObject jsObject) {
		if (jsObject != null) {
			try {
				mId = jsObject.optInt("1", -1);
				mTitle = jsObject.optString("2");
				mImage = jsObject.optString("3");
				mListAlbum = jsObject.optString("4");
				mLinkShare = jsObject.optString("5");
			} catch (Exception e) {
			}
		}
	}
}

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

	public AlbumHotItem() {

	}
	
	public AlbumHotItem(JSONObject jsObject) {
		if (jsObject != null) {
			try {
				mId = jsObject.optInt("1", -1);
				mTitle = jsObject.getString("2");
				mImage500 = jsObject.getString("3");
				mImage300 = jsObject.getString("4");
				mSingername = jsObject.getString("5");
				mIntValue6 = jsObject.optInt("6", 0);
				mIntValue7 = jsObject.optInt("7", 0);
				mLinkShare = jsObject.getString("8");
				mListSong = jsObject.getString("9");
				mBoolValue10 = jsObject.optBoolean("10", false);
				mDetails = jsObject.getString("11");
			} catch (Exception e) {
			}
		}
	}
}

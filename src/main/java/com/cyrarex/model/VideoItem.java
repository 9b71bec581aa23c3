/*
 * Holds a video record read from JSON keys "1" to "15" or through Gson, and passed between
 * components as a Parcelable. The JSON constructor rewrites the thumbnail to its "_640" form. It
 * also turns the quality list in key "12" into JSON text that maps each quality id to its stream
 * URL, kept in mObjectStreamURL. The parcel methods carry that text along, so a parceled copy
 * needs no new parse.
 */
package com.cyrarex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.cyrarex.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoItem implements Parcelable {
	@SerializedName("1")
	public String mId;
	@SerializedName("2")
	public String mTitle;
	@SerializedName("3")
	public String mImage;
	@SerializedName("4")
	public String mSingername;
	@SerializedName("5")
	public String mTime;
	@SerializedName("6")
	public int mLiked;
	@SerializedName("7")
	public int mListened;
	@SerializedName("8")
	public String mLinkShare;
	@SerializedName("9")
	public String mStreamURL;
	@SerializedName("10")
	public int mIntValue10;
	@SerializedName("11")
	public String mLinkDown;
	@SerializedName("12")
	public String mListStreamURL;
	@SerializedName("13")
	public String mListLinkDown;
	@SerializedName("14")
	public String mQuality14;
	@SerializedName("15")
	public String mKeyID;
	/**
	 * Holds the text derived from mListStreamURL, such as {"hd":"u1"}. It is "" when no valid list
	 * was found.
	 */
	@SerializedName("temp")
	public String mObjectStreamURL;
	
	public VideoItem() {
	}
	
	public VideoItem(JSONObject jsObject) {
		if (jsObject != null) {
			try {
				mId = jsObject.optString("1");
				mTitle = jsObject.optString("2");
				String temp = jsObject.optString("3");
				// "v.jpg" becomes "v_640.jpg". Any other value is kept as it is, including "".
				if (temp.contains(".jpg")) {
					mImage = temp.replace(".jpg", "_640.jpg");
				} else {
					mImage = temp;
				}
				mSingername = jsObject.optString("4");
				mTime = jsObject.optString("5");
				mLiked = jsObject.optInt("6", 0);
				mListened = jsObject.optInt("7", 0);
				mLinkShare = jsObject.optString("8");
				mStreamURL = jsObject.optString("9");
				mIntValue10 = jsObject.optInt("10", 0);
				mLinkDown = jsObject.optString("11");
				mListStreamURL = jsObject.optString("12");
				mListLinkDown = jsObject.optString("13");
				mQuality14 = jsObject.optString("14");
				mKeyID = jsObject.optString("15");
				
				// The map is built only when the key "12" text passes CommonUtil.isValidJsonArray.
				if(CommonUtil.isValidJsonArray(mListStreamURL)){
					
					JSONObject jsonObject = new JSONObject();	
					
					JSONArray jsonArray = new JSONArray(mListStreamURL);
					QualityItem itemStream = null;
					// The loop walks from the last entry to the first. Because put replaces an
					// existing key, the earliest entry wins on a duplicate id:
					// [{"1":"hd","2":"u1"},{"1":"hd","2":"u2"}] gives {"hd":"u1"}.
					for (int i = jsonArray.length() - 1; i >= 0; i--) {
						itemStream = new QualityItem(jsonArray.getJSONObject(i));
						jsonObject.put(itemStream.mId, itemStream.mLinkStreamURL);
					}
					mObjectStreamURL = jsonObject.toString();
				}
				
				// Stores "" rather than null when no list was built. An exception thrown earlier
				// in the try skips this line and leaves the field null.
				if(null == mObjectStreamURL)
					mObjectStreamURL = "";
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mId);
		dest.writeString(this.mTitle);
		dest.writeString(this.mImage);
		dest.writeString(this.mSingername);
		dest.writeString(this.mTime);
		dest.writeInt(this.mLiked);
		dest.writeInt(this.mListened);
		dest.writeString(this.mLinkShare);
		dest.writeString(this.mStreamURL);
		dest.writeInt(this.mIntValue10);
		dest.writeString(this.mLinkDown);
		dest.writeString(this.mListStreamURL);
		dest.writeString(this.mListLinkDown);
		dest.writeString(this.mQuality14);
		dest.writeString(this.mKeyID);
		
		dest.writeString(this.mObjectStreamURL);
	}

	public VideoItem(Parcel in) {
		mId = in.readString();
		mTitle = in.readString();
		mImage = in.readString();
		mSingername = in.readString();
		mTime = in.readString();
		mLiked = in.readInt();
		mListened = in.readInt();
		mLinkShare = in.readString();
		mStreamURL = in.readString();
		mIntValue10 = in.readInt();
		mLinkDown = in.readString();
		mListStreamURL = in.readString();
		mListLinkDown = in.readString();
		mQuality14 = in.readString();
		mKeyID = in.readString();
		
		// Read last, matching its position in writeToParcel.
		mObjectStreamURL = in.readString();
	}

	public static final Parcelable.Creator<VideoItem> CREATOR = new Parcelable.Creator<VideoItem>() {
		public VideoItem createFromParcel(Parcel in) {
			return new VideoItem(in);
		}

		public VideoItem[] newArray(int size) {
			return new VideoItem[size];
		}
	};
	
}

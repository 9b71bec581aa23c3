/*
 * Holds a playlist record read from JSON keys "1" to "11" or through Gson, and passed between
 * components as a Parcelable. The JSON constructor also rewrites the image URL to its "_500" form.
 */
package com.cyrarex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class PlayListVideoItem implements Parcelable {
	@SerializedName("1")
	public String mId;
	@SerializedName("2")
	public String mTitle;
	@SerializedName("3")
	public String mCover;
	@SerializedName("4")
	public String mImage;
	@SerializedName("5")
	public String mSingername;
	@SerializedName("6")
	public int mLiked;

	@SerializedName("7")
	public int mListened;

	@SerializedName("8")
	public String mLinkShare;

	@SerializedName("9")
	public String mListSong;

	@SerializedName("10")
	public boolean mIsLiked;
	
	@SerializedName("11")
	public String mDetail;

	public PlayListVideoItem() {

	}
	
	/**
	 * A null object leaves every field at its default. Missing keys give "" for strings, 0 for
	 * counts and false for the liked flag.
	 */
	public PlayListVideoItem(JSONObject jsObject) {
		if (jsObject != null) {
			try {
				mId = jsObject.optString("1");
				mTitle = jsObject.optString("2");
				mCover = jsObject.optString("3");
				// Never null here, because optString returns "" for a missing key.
				String temp = jsObject.optString("4");
				mImage = temp;
				// "a/b.jpg" becomes "a/b_500.jpg", while "a/b_500.jpg" is kept. replace changes
				// every ".jpg" it finds, so "x.jpg/y.jpg" becomes "x_500.jpg/y_500.jpg".
				if (temp.contains(".jpg") && !temp.endsWith("_500.jpg")) {
					mImage = temp.replace(".jpg", "_500.jpg");
				}
				mSingername = jsObject.optString("5");
				mLiked = jsObject.optInt("6");
				mListened = jsObject.optInt("7");
				mLinkShare = jsObject.optString("8");
				mListSong = jsObject.optString("9");
				mIsLiked = jsObject.optBoolean("10",false);
				mDetail = jsObject.optString("11");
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
		dest.writeString(this.mCover);
		dest.writeString(this.mImage);
		dest.writeString(this.mSingername);
		dest.writeInt(this.mLiked);
		dest.writeInt(this.mListened);
		dest.writeString(this.mLinkShare);
		dest.writeString(this.mListSong);
		dest.writeByte((byte) (this.mIsLiked ? 1 : 0));
		dest.writeString(this.mDetail);
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public PlayListVideoItem(Parcel in) {
		mId = in.readString();
		mTitle = in.readString();
		mCover = in.readString();
		mImage = in.readString();
		mSingername = in.readString();
		mLiked = in.readInt();
		mListened = in.readInt();
		mLinkShare = in.readString();
		mListSong = in.readString();
		mIsLiked = in.readInt() == 1;
		mDetail = in.readString();
	}

	public static final Parcelable.Creator<PlayListVideoItem> CREATOR = new Parcelable.Creator<PlayListVideoItem>() {
		public PlayListVideoItem createFromParcel(Parcel in) {
			return new PlayListVideoItem(in);
		}

		public PlayListVideoItem[] newArray(int size) {
			return new PlayListVideoItem[size];
		}
	};
}

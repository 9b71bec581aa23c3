/*
 * Holds a song record read from JSON keys "1" to "14" or through Gson, and passed between
 * components as a Parcelable. The JSON constructor rewrites the cover URL to a "_600" form and
 * requires key "9". A failure there stops parsing partway through.
 */
package com.cyrarex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class SongItem implements Parcelable {
	@SerializedName("1")
	public String mID;
	@SerializedName("2")
	public String mTitle;
	@SerializedName("3")
	public String mSinger;
	@SerializedName("4")
	public int mLiked;
	@SerializedName("5")
	public int mListened;
	@SerializedName("6")
	public String mLinkshare;
	@SerializedName("7")
	public String mURL;
	@SerializedName("8")
	public String mImg;
	@SerializedName("9")
	public String mPlaylistThumb;
	@SerializedName("10")
	public int mDuration;
	@SerializedName("11")
	public String mLinkdown;
	@SerializedName("12")
	public String mLinkdownHQ;
	@SerializedName("13")
	public boolean mIsliked;
	@SerializedName("14")
	public boolean mAllowDown;

	/**
	 * A null object leaves every field at its default.
	 */
	public SongItem(JSONObject json) {
		if (json != null) {
			try {
				mID = json.optString("1");
				mTitle = json.optString("2");
				mSinger = json.optString("3");
				mLiked = json.optInt("4", 0);
				mListened = json.optInt("5", 0);
				mLinkshare = json.optString("6");
				mURL = json.optString("7");
				String temp = json.optString("8");
				// "c.jpg" becomes "c_600.jpg". No existing suffix is checked, so "c_600.jpg"
				// becomes "c_600_600.jpg".
				if (temp.contains(".jpg")) {
					mImg = temp.replace(".jpg", "_600.jpg");
				} else if (!temp.isEmpty()) {
					mImg = temp;
				}
				// getString throws when key "9" is missing, and the catch ends parsing. The fields
				// already read stay set, while duration, the links and both flags keep 0, null and
				// false.
				mPlaylistThumb = json.getString("9");
				mDuration = json.optInt("10", 0);
				mLinkdown = json.optString("11");
				mLinkdownHQ = json.optString("12");
				mIsliked = json.optBoolean("13", false);
				mAllowDown = json.optBoolean("14", false);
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
		dest.writeString(this.mID);
		dest.writeString(this.mTitle);
		dest.writeString(this.mSinger);
		dest.writeInt(this.mLiked);
		dest.writeInt(this.mListened);
		dest.writeString(this.mLinkshare);
		dest.writeString(this.mURL);
		dest.writeString(this.mImg);
		dest.writeString(this.mPlaylistThumb);
		dest.writeInt(this.mDuration);
		dest.writeString(this.mLinkdown);
		dest.writeString(this.mLinkdownHQ);
		dest.writeByte((byte) (this.mIsliked ? 1 : 0));
		dest.writeByte((byte) (this.mAllowDown ? 1 : 0));
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public SongItem(Parcel in) {
		mID = in.readString();
		mTitle = in.readString();
		mSinger = in.readString();
		mLiked = in.readInt();
		mListened = in.readInt();
		mLinkshare = in.readString();
		mURL = in.readString();
		mImg = in.readString();
		mPlaylistThumb = in.readString();
		mDuration = in.readInt();
		mLinkdown = in.readString();
		mLinkdownHQ = in.readString();
		mIsliked = in.readInt() == 1;
		mAllowDown = in.readInt() == 1;
	}

	public static final Parcelable.Creator<SongItem> CREATOR = new Parcelable.Creator<SongItem>() {
		public SongItem createFromParcel(Parcel in) {
			return new SongItem(in);
		}

		public SongItem[] newArray(int size) {
			return new SongItem[size];
		}
	};

}

/*
 * Holds one search-history entry, which can be built field by field, passed between Android
 * components as a Parcelable, or stored with getJSONObject and read back through the JSONObject
 * constructor. The parcel write and read sequences must list the seven fields in the same order
 * and with the same types.
 */
package com.cyrarex.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemSearchModule implements Parcelable {
	public String mID;
	public String mName;
	public String mImageURL;
	public String mDetails;
	public int mCount;
	public long mTime;
	public int mTypeSearch;

	public ItemSearchModule(String mID, String mName, String mImageURL,
			String mDetails, int mCount, long mTime, int mTypeSearch) {
		super();
		this.mID = mID;
		this.mName = mName;
		this.mImageURL = mImageURL;
		this.mDetails = mDetails;
		this.mCount = mCount;
		this.mTime = mTime;
		this.mTypeSearch = mTypeSearch;
	}

	/**
	 * Missing keys give "" for the strings, 0 for the count and time, and 1 for the search type.
	 */
	public ItemSearchModule(JSONObject json) {
		if (json != null) {
			try {
				mID = json.optString("mID");
				mName = json.optString("mName");
				mImageURL = json.optString("mImageURL");
				mDetails = json.optString("mDetails");
				mCount = json.optInt("mCount", 0);
				mTime = json.optLong("mTime");
				mTypeSearch = json.optInt("mTypeSearch", 1);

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
		dest.writeString(mID);
		dest.writeString(mName);
		dest.writeString(mImageURL);
		dest.writeString(mDetails);
		dest.writeInt(mCount);
		dest.writeLong(mTime);
		dest.writeInt(mTypeSearch);
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Any change to one side must
	 * be made on the other.
	 */
	public ItemSearchModule(Parcel parcel) {
		mID = parcel.readString();
		mName = parcel.readString();
		mImageURL = parcel.readString();
		mDetails = parcel.readString();
		mCount = parcel.readInt();
		mTime = parcel.readLong();
		mTypeSearch = parcel.readInt();
	}

	public static final Parcelable.Creator<ItemSearchModule> CREATOR = new Parcelable.Creator<ItemSearchModule>() {
		public ItemSearchModule createFromParcel(Parcel in) {
			return new ItemSearchModule(in);
		}

		public ItemSearchModule[] newArray(int size) {
			return new ItemSearchModule[size];
		}
	};

	/**
	 * Null string fields are left out, because put with null drops the key, and they read back as
	 * "" through the JSON constructor.
	 */
	public JSONObject getJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("mID", mID);
			obj.put("mName", mName);
			obj.put("mImageURL", mImageURL);
			obj.put("mDetails", mDetails);
			// Count and time are stored as strings, for example "42". The JSON constructor still
			// gets 42, because optInt and optLong convert numeric strings.
			obj.put("mCount", "" + mCount);
			obj.put("mTime", "" + mTime);
			obj.put("mTypeSearch", mTypeSearch);
		} catch (JSONException e) {
			e.getMessage();
		}
		return obj;
	}
}

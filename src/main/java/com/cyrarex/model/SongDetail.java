/*
 * Holds Gson-mapped types. RootSongDetail wraps the "data" member as a SongDetailData, whose
 * fourteen fields map to keys "1" to "14". Both are non-static inner classes, so each instance
 * belongs to an enclosing SongDetail.
 */
package com.cyrarex.model;

import com.google.gson.annotations.SerializedName;

public class SongDetail {

	public class RootSongDetail {
		@SerializedName("data")
		public SongDetailData data;
	}
	
	/**
	 * Uses the same key-to-meaning layout as SongItem, for example "7" for the URL and "10" for
	 * the duration.
	 */
	public class SongDetailData{
		@SerializedName("1")
		public int ID;
		@SerializedName("2")
		public String Title;
		@SerializedName("3")
		public String Singer;
		@SerializedName("4")
		public int Liked;
		@SerializedName("5")
		public int Listened;
		@SerializedName("6")
		public String Linkshare;
		@SerializedName("7")
		public String URL;
		@SerializedName("8")
		public String Img;
		@SerializedName("9")
		public String PlaylistThumb;
		@SerializedName("10")
		public int Duration;
		@SerializedName("11")
		public String Linkdown;
		@SerializedName("12")
		public String LinkdownHQ;
		@SerializedName("13")
		public boolean Isliked;
		@SerializedName("14")
		public boolean AllowDown;
	}
}

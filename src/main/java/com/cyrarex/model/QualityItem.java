/*
 * Pairs a quality id with a stream URL read from keys "1" and "2". VideoItem uses it to build its
 * map from id to URL.
 */
package com.cyrarex.model;

import org.json.JSONObject;

public class QualityItem {
	public String mId;
	public String mLinkStreamURL;
	
	public QualityItem() {
	}
	
	public QualityItem(String id,String mUrl) {
		super();
		this.mId = id;
		this.mLinkStreamURL = mUrl;
	}	

	public QualityItem(JSONObject jsObject) {
		if (jsObject != null) {
			try {
				mId = jsObject.optString("1");
				mLinkStreamURL = jsObject.optString("2");
			} catch (Exception e) {
			}
		}
	}
}

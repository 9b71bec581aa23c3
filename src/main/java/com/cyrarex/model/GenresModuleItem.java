/*
 * Holds a genre id and name read from JSON keys "1" and "2". Missing keys give "", and a null
 * object leaves both null.
 */
package com.cyrarex.model;

import org.json.JSONObject;

public class GenresModuleItem {
	public String GenreId;
	public String GenreName;

	public GenresModuleItem() {
	}

	public GenresModuleItem(JSONObject jsObject) {
		if (jsObject != null) {
			try {
				GenreId = jsObject.optString("1");
				GenreName = jsObject.optString("2");
			} catch (Exception e) {

			}
		}
	}
}

/*
 * Wraps one image string that is set at construction and read back through GetImage.
 */
package com.cyrarex.model;

public class BXHItem {
	String image;

	public String GetImage() {
		return image;
	}

	public BXHItem(String img) {
		super();
		this.image = img;
		
	}

}

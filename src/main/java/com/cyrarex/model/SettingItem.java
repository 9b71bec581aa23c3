package com.cyrarex.model;

/**
 * One settings tile: its title and the name of its drawable.
 */
public class SettingItem {
	private String name;
	private String image;

	public SettingItem(String name, String image) {
		this.name = name;
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}
}

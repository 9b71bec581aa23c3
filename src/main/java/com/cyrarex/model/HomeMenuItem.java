/*
 * Pairs a numeric menu id with its display label.
 */
package com.cyrarex.model;

import java.util.ArrayList;

public class HomeMenuItem {

	public int mId;
	public String mNemeMenu;

	public HomeMenuItem(int id, String nemeMenu) {
		super();
		this.mId = id;
		this.mNemeMenu = nemeMenu;
	}

	/**
	 * Builds a new list on each call with six entries, ids 1 to 6 in display order, so a caller
	 * may change the list it gets.
	 */
	public static ArrayList<HomeMenuItem> creaListMenu() {
		ArrayList<HomeMenuItem> temp = new ArrayList<HomeMenuItem>();
		temp.add(new HomeMenuItem(1, "Trang Chủ"));
		temp.add(new HomeMenuItem(2, "Video"));
		temp.add(new HomeMenuItem(3, "Playlist"));
		temp.add(new HomeMenuItem(4, "BXH"));
		temp.add(new HomeMenuItem(5, "Tìm Kiếm"));
		temp.add(new HomeMenuItem(6, "Thiết Lập"));
		return temp;
	}
}

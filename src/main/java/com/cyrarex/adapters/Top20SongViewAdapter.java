/*
 * Binds a list of songs to ranked rows, showing each row's title, singer and listen count, with a
 * numbered button whose background depends on the rank. Rows are reused through a ViewHolder kept
 * in the view's tag, so the layout is inflated and its child views are looked up only when no view
 * can be recycled.
 */
package com.cyrarex.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.cyrarex.customview.TextViewCustomFont;
import com.cyrarex.model.SongItem;
import com.cyrarex.utils.GetJson;
import com.cyrarex.utils.GlobalVar;

import java.util.ArrayList;

import vn.dordevia.tv.R;

@SuppressLint("ResourceAsColor")
public class Top20SongViewAdapter extends BaseAdapter {

	/**
	 * Stored but not read by the methods shown; the listen-count suffix is read through
	 * GlobalVar.context instead.
	 */
	Activity context = null;
	
	ArrayList<SongItem> songs = null;
	
	LayoutInflater inflater;
	int layoutId;
	
	public Top20SongViewAdapter(Activity context, LayoutInflater inflater, ArrayList<SongItem> songs) {
		this.context = context;
		this.songs = songs;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		// The list must not be null, since size() is called on it directly.
		return songs.size();
	}

	@Override
	public SongItem getItem(int position) {
		return songs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids follow list order and are not stable if the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		
		// A recycled view already carries its ViewHolder in its tag; only a new view needs its
		// four child views looked up.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.top_20_song_item, null);
			
			viewHolder = new ViewHolder();
			
			viewHolder.bt = (Button) convertView.findViewById(R.id.BTSongTop20);
			viewHolder.title = (TextViewCustomFont) convertView.findViewById(R.id.nameSongTop20);
			viewHolder.singer = (TextViewCustomFont) convertView.findViewById(R.id.singerSongTop20);
			viewHolder.lisened = (TextViewCustomFont) convertView.findViewById(R.id.listenedSongTop20);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		SongItem tv = songs.get(position);
		
		// A null entry skips the text fields but still receives its rank number and background
		// below.
		if (tv != null) {
			
			viewHolder.title.setText(tv.mTitle.trim());
			viewHolder.singer.setText(tv.mSinger.trim());
			viewHolder.lisened.setText(GetJson.ConvertNumber(tv.mListened) + GlobalVar.context.getResources().getString(R.string.luot_nghe));
		}
		
		// Ranks count from one, so position 0 shows "1".
		viewHolder.bt.setText(position+1+"");
		
		// Positions 0 to 2 each get their own background, and every later position shares
		// btn_bg_numberx.
		switch (position) {
		case 0:
			viewHolder.bt.setBackgroundResource(R.drawable.btn_bg_number1);
			break;
		case 1:
			viewHolder.bt.setBackgroundResource(R.drawable.btn_bg_number2);
			break;
		case 2:
			viewHolder.bt.setBackgroundResource(R.drawable.btn_bg_number3);
			break;
		default:
			viewHolder.bt.setBackgroundResource(R.drawable.btn_bg_numberx);
			break;
		}
		return convertView;
	}

	 class ViewHolder{
		Button bt;
		TextViewCustomFont title;
		TextViewCustomFont singer;
		TextViewCustomFont lisened;
	}
}

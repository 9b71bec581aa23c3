/*
 * Shows a numbered now-playing song list and marks the song whose mID equals the id given to
 * itemPlayID. That row shows the media icon instead of its number, and its layout is checked.
 * Numbering starts after indexTitle, which setIndex sets. Both setters only store their value, so
 * the list has to be redrawn for the rows to change.
 */
package com.cyrarex.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyrarex.customview.LoadingFrameMedia;
import com.cyrarex.customview.NavigationStateRelativeLayout;
import com.cyrarex.customview.TextViewCustomFont;
import com.cyrarex.model.SongItem;

import java.util.ArrayList;

import vn.dordevia.tv.R;

public class SongsListAdapter extends BaseAdapter {
    Context context = null;
    ArrayList<SongItem> songs = null;
    LayoutInflater inflater;
    /**
     * This offset is added before numbering; at 0 the first row reads "1.".
     */
    private int indexTitle=0;
    private String mPlayID;
   DisplayMetrics mMetrics;
    public SongsListAdapter(Context context, LayoutInflater inflater, ArrayList<SongItem> songs) {
        this.context = context;
        this.songs = songs;
        this.inflater = inflater;
        mMetrics = context.getResources().getDisplayMetrics();
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public SongItem getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public void setIndex(int indexTitle){
    	this.indexTitle=indexTitle;
    }

    /**
     * Stores the id of the song to mark. It takes effect only when rows are next bound.
     */
    public void itemPlayID(String mPlayID){
    	this.mPlayID = mPlayID;
    }
   
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.now_playing_media_item, null);

			viewHolder = new ViewHolder();
			viewHolder.lyContent = (NavigationStateRelativeLayout) convertView
					.findViewById(R.id.ll_line_of_song);
			viewHolder.imgIcon = (LoadingFrameMedia) convertView
					.findViewById(R.id.imgIcon);
			viewHolder.tvNumber = (TextViewCustomFont) convertView
					.findViewById(R.id.tvNumberSong);

			viewHolder.tvSongName = (TextViewCustomFont) convertView
					.findViewById(R.id.tvNameSong);
			viewHolder.tvSinger = (TextViewCustomFont) convertView
					.findViewById(R.id.tvSingerSong);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SongItem item = songs.get(position);
		// With indexTitle 20, position 0 reads "21." and position 4 reads "25.".
		final int mPosition = indexTitle + position + 1;
		if (item != null) {

			viewHolder.tvNumber.setText(mPosition + ".");
			viewHolder.tvSongName.setText(item.mTitle);
			viewHolder.tvSinger.setText(item.mSinger);
			// item.mID must be non-null. A null mPlayID matches no row, so every row shows its
			// number.
			if ((item.mID).equals(mPlayID)) {
				// Each branch sets all three states, so a recycled row never keeps another row's
				// marking.
				viewHolder.imgIcon.setVisibility(View.VISIBLE);
				viewHolder.tvNumber.setVisibility(View.GONE);
				viewHolder.lyContent.setChecked(true);
			} else {
				viewHolder.imgIcon.setVisibility(View.GONE);
				viewHolder.tvNumber.setVisibility(View.VISIBLE);
				viewHolder.lyContent.setChecked(false);
			}
		}
		return (convertView);
	}
    
    /**
     * Caches one inflated row's views and is stored as that row's tag.
     */
    class ViewHolder {
        NavigationStateRelativeLayout lyContent;
        LoadingFrameMedia imgIcon;
        TextViewCustomFont tvNumber;
        TextViewCustomFont tvSongName;
        TextViewCustomFont tvSinger;
    }
}

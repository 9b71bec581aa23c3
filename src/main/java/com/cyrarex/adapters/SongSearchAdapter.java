/*
 * Binds song search results to rows showing title, singer and a listen count, recycling each row's
 * ViewHolder through the view tag. The listen count text is GetJson.ConvertNumber of mListened
 * followed by the luot_nghe string. That string is read through the static GlobalVar.context, so
 * GlobalVar.context must be set before any row is bound.
 */
package com.cyrarex.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyrarex.customview.TextViewCustomFont;
import com.cyrarex.model.SongItem;
import com.cyrarex.utils.GetJson;
import com.cyrarex.utils.GlobalVar;

import java.util.ArrayList;

import vn.dordevia.tv.R;

public class SongSearchAdapter extends BaseAdapter {
    Activity context = null;
    ArrayList<SongItem> songs = null;
    int layoutId;
    LayoutInflater inflater;
    public SongSearchAdapter(Activity context, LayoutInflater inflater, ArrayList<SongItem> songs) {
        this.context = context;
        this.songs = songs;
        this.inflater = inflater;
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
        // Ids are positions, so they stop matching an item once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) { 
        ViewHolder viewHolder = null;
        
        if (convertView == null) {
            // With a null parent the root's layout params from XML are not applied.
            convertView = inflater.inflate(R.layout.song_search_item, null);
            
            viewHolder = new ViewHolder();
            viewHolder.title = (TextViewCustomFont)convertView.findViewById(R.id.nameSongSearchItem);
     viewHolder.singer = (TextViewCustomFont)convertView.findViewById(R.id.singerSongSearchItem);
     viewHolder.lisened = (TextViewCustomFont)convertView.findViewById(R.id.listenedSongSearchItem);
     convertView.setTag(viewHolder);
 } 
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        SongItem tv = songs.get(position);
        // A null entry leaves the recycled row's old text in place. mTitle and mSinger must be
        // non-null because both are trimmed.
        if (tv != null) {
            viewHolder.title.setText(tv.mTitle.trim());
            viewHolder.singer.setText(tv.mSinger.trim());
            // The string resource comes from GlobalVar.context, not this adapter's context.
            viewHolder.lisened.setText(GetJson.ConvertNumber(tv.mListened)+GlobalVar.context.getResources().getString(R.string.luot_nghe));
     
        }
         
        return (convertView);
    }
    
    /**
     * One instance is created per inflated row and kept as that row's tag.
     */
    class ViewHolder {
        TextViewCustomFont title;
        TextViewCustomFont singer;  
        TextViewCustomFont lisened;
       
    }
}

/*
 * Lists songs passed in the fragment arguments in a ListView under a title, and opens
 * MediaPlayerActivity when one is clicked. onCreate reads the list and title, substituting empty
 * values for missing ones, and onCreateView logs an analytics event, builds the adapter and wires
 * the click handler.
 */
package com.cyrarex.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyrarex.adapters.Top20SongViewAdapter;
import com.cyrarex.customview.TextViewCustomFont;
import com.cyrarex.model.SongItem;
import com.cyrarex.ui.MediaPlayerActivity;
import com.cyrarex.utils.GlobalVar;
import com.cyrarex.utils.Utils;

import java.util.ArrayList;

import vn.dordevia.tv.R;

@SuppressLint("NewApi")
public class FragmentBXHSong extends Fragment {
	private Top20SongViewAdapter lvSongAdapter;
	private ArrayList<SongItem> songs;
	private ListView lvSong;
	private TextViewCustomFont title;
	private String _title;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		songs = new ArrayList<SongItem>();
		lvSongAdapter = null;
		lvSong = null;
		_title = "";
		if (getArguments() != null) {
			songs = getArguments().getParcelableArrayList(
					"BUNDLE_KEY_LIST_SONGS");
			_title = getArguments()
					.getString("BUNDLE_KEY_PUT_TITLE");
		}
		
		// getParcelableArrayList and getString return null for absent keys, so both fields are
		// reset to empty values here.
		if(songs == null)
			songs = new ArrayList<SongItem>();
		if(_title == null)
			_title = "";
	}

	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container,
			android.os.Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.top_20_song_layout, container,
				false);

		// Runs on every view creation, so returning from the back stack logs the event again.
		Utils.notifyGA(getActivity(), GlobalVar.Device_ID, GlobalVar.appID,
				"AndroidTV.Top");

		VieoMVListView(view);
		title = (TextViewCustomFont) view.findViewById(R.id.tv_title_top20);
		title.setText(_title);
		return view;
	};

	/**
	 * The adapter is built over the same songs list the click handler indexes, so a clicked
	 * position maps to the matching item.
	 */
	private void VieoMVListView(View view) {
		lvSongAdapter = new Top20SongViewAdapter(
				getActivity(),
				(LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE), songs);
		lvSong = (ListView) view.findViewById(R.id.lvTopSong);
		lvSong.setAdapter(lvSongAdapter);

		lvSong.requestFocus();
		lvSong.setFocusableInTouchMode(true);
		lvSong.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						MediaPlayerActivity.class);
				// The player gets the whole list with the clicked index, plus that song's image,
				// title and singer; for position 2 these all come from songs.get(2).
				intent.putParcelableArrayListExtra(
						"BUNDLE_KEY_LIST_SONGS", songs);
				intent.putExtra("BUNDLE_KEY_POSITION_SONG_PLAYER",
						position);
				intent.putExtra("BUNDLE_KEY_AVATAR_URL",
						songs.get(position).mImg);
				intent.putExtra("BUNDLE_KEY_PUT_TITLE",
						songs.get(position).mTitle);
				intent.putExtra("BUNDLE_KEY_PUT_SINGER",
						songs.get(position).mSinger);
				startActivity(intent);
			}
		});
	}

	public boolean getIsForcus() {
		// Returns false before onCreateView has run, while lvSong is still null.
		if (lvSong != null) {
			return lvSong.isFocusable();
		} else
			return false;
	}

}

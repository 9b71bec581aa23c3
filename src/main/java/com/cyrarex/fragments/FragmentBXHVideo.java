/*
 * Shows a Gallery of videos from the fragment arguments under a title and opens
 * VideoPlayerActivity on a click. The constructor sets defaults, and onCreate logs an analytics
 * event and replaces the list and title from the arguments. onCreateView offsets the Gallery with
 * a negative left margin derived from a 16:9 item width, then wires the adapter and click handler.
 */
package com.cyrarex.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.cyrarex.adapters.Top20VideoViewAdapter;
import com.cyrarex.customview.TextViewCustomFont;
import com.cyrarex.model.VideoItem;
import com.cyrarex.ui.MainHomeActivity;
import com.cyrarex.ui.VideoPlayerActivity;
import com.cyrarex.utils.GlobalVar;
import com.cyrarex.utils.Utils;

import java.util.ArrayList;

import vn.dordevia.tv.R;

public class FragmentBXHVideo extends Fragment {

	Gallery gv;
	private Top20VideoViewAdapter adapter;
	private ArrayList<VideoItem> items;
	TextViewCustomFont title;
	public String _title;

	private int mMargin;

	/**
	 * Defaults cover a fragment created without arguments.
	 */
	public FragmentBXHVideo() {
		gv = null;
		items = new ArrayList<VideoItem>();
		adapter = null;
		_title = "";
		mMargin = 0;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.notifyGA(getActivity(), GlobalVar.Device_ID, GlobalVar.appID,
				"AndroidTV.Top");
		if (getArguments() != null) {
			_title = getArguments().getString("BUNDLE_KEY_PUT_TITLE");
			items = getArguments().getParcelableArrayList(
					"BUNDLE_KEY_LIST_VIDEO_PLAYER");
		}
		// Only the list is defaulted again here; _title can still become null from the arguments,
		// which onCreateView checks.
		if (items == null)
			items = new ArrayList<VideoItem>();
	}

	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container,
			android.os.Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.top_20_video_layout, container,
				false);

		title = (TextViewCustomFont) view.findViewById(R.id.tv_title_top20);
		title.setFontName("Roboto-Bold.ttf");
		if (_title != null) {
			title.setText(_title);
		}
		gv = (Gallery) view.findViewById(R.id.gvTop20Video);

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		// With heightPixels 1080, height is 720, mHeight is 576 and mWidth is 576 * 16 / 9 = 1024;
		// with a host mMeasuredWidth of 1920 the margin is 960 - 512 = 448.
		int height = metrics.heightPixels * 2 / 3;
		int mHeight = height - height / 5;
		int mWidth = mHeight * 16 / 9;
		mMargin = ((MainHomeActivity) getActivity()).mMeasuredWidth / 2
				- mWidth / 2;

		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gv
				.getLayoutParams();
		mlp.setMargins(-mMargin, mlp.topMargin, mlp.rightMargin,
				mlp.bottomMargin);

		adapter = new Top20VideoViewAdapter(
				getActivity(),
				(LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE), items);
		gv.setAdapter(adapter);
		gv.requestFocus();
		gv.setFocusableInTouchMode(true);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						VideoPlayerActivity.class);
				Bundle bundle = new Bundle();
				// The player receives the whole list, the clicked index under the video ID key,
				// the title, and both list flags set to true.
				bundle.putParcelableArrayList(
						"BUNDLE_KEY_LIST_VIDEO_PLAYER", items);
				bundle.putInt("BUNDLE_KEY_VIDEO_ID", position);
				bundle.putBoolean("BUNDLE_KEY_IS_VIDEO_LIST", true);
				bundle.putString("BUNDLE_KEY_PUT_TITLE", _title);
				bundle.putBoolean("BUNDLE_KEY_IS_BXH_LIST", true);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		return view;
	};

	public boolean getIsForcus() {
		return gv.isFocusable();
	}

	/**
	 * Returns the Gallery's selected index, or AdapterView.INVALID_POSITION when nothing is
	 * selected.
	 */
	public int getBXHPosition() {
		return gv.getSelectedItemPosition();
	}
}

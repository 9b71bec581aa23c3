/*
 * Base activity that loads three Roboto typefaces in onCreate and offers helpers that subclasses
 * use: a single modal warning dialog, a centred loading popup, and saving of the search history.
 * Both the dialog and the popup are kept in fields, so a new one replaces the previous one and
 * onDestroy closes both. The search history is trimmed, deduplicated by name and turned into JSON
 * on a background thread, and the result is then written to shared preferences on the main thread.
 */
package com.cyrarex.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.PopupWindow;

import com.cyrarex.customview.LoadingFrame;
import com.cyrarex.model.ItemSearchModule;
import com.cyrarex.utils.FontUtils;
import com.cyrarex.utils.LogUtils;
import com.cyrarex.utils.PrefsUltis;

import java.util.ArrayList;

import org.json.JSONArray;

import vn.dordevia.tv.R;

public class ParentActivity extends FragmentActivity{
	private AlertDialog alertDialog;
	private PopupWindow mPopUp;
	
	/**
	 * Public so that subclasses can apply them to their views; they are null until onCreate has
	 * run.
	 */
	public Typeface mRoboRegular, mRoboMedium , mRoboLight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setupFonts();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bb = false;
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			LogUtils.d("KeyEvent.KEYCODE_HOME");
			// Returning true marks the Home key event as handled; all other keys go to the default
			// handling.
			bb = true;
		} else {
			bb = super.onKeyDown(keyCode, event);

		}
		return bb;

	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideLoading();
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}
	
	private void setupFonts() {
		mRoboRegular = FontUtils.getFonts(this, "Roboto-Regular.ttf");
		mRoboLight = FontUtils.getFonts(this, "Roboto-Light.ttf");
		mRoboMedium = FontUtils.getFonts(this, "Roboto-Medium.ttf");
	}
		
	public void showDialogWarning(String mTitle, String message) {
		// Dismissing the previous dialog means at most one warning dialog is tracked and shown by
		// this activity at a time.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		alertDialog = new AlertDialog.Builder(this)
				.setTitle(mTitle)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.dong_y, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).show();
	}
	
	public void showLoading() {
		createPopupLoading();
	}
	
	public void hideLoading() {
		if (mPopUp !=  null) {
			// The popup is dismissed only when its content contains a loadingFrame view.
			if (mPopUp.getContentView().findViewById(R.id.loadingFrame) != null) {
				{
					mPopUp.dismiss();
				}
			}
		}
	}
	
	public Boolean isLoading() {
		return mPopUp == null ? false :  mPopUp.isShowing();
	}
	
	private void createPopupLoading() {
		try {
			// The popup is created once, at 300 by 300 pixels with no background, and reused; if
			// it is already showing, it is dismissed so it can be shown again.
			if (mPopUp == null) {

				mPopUp = new PopupWindow(this);
				LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mPopUp.setContentView(inflater.inflate(R.layout.popup, null, false));
				mPopUp.setHeight(300);
				mPopUp.setWidth(300);
				mPopUp.setBackgroundDrawable(null);
			} else {
				if (isLoading()) {
					mPopUp.dismiss();
				}
			}
			// Show the popup once the content view is attached
			findViewById(android.R.id.content).post(new Runnable() {

				@Override
				public void run() {
					mPopUp.showAtLocation( findViewById(android.R.id.content).getRootView(), Gravity.CENTER, 0, 0);
					if (mPopUp.getContentView().findViewById(R.id.loadingFrame) != null) {
						((LoadingFrame) mPopUp.getContentView().findViewById(R.id.loadingFrame)).show();
					}
				}
			});
		} catch (Exception e) {
		}
	}
	
	public void saveCacheSearch(final ArrayList<ItemSearchModule> listHistorySearch , final ItemSearchModule item) {
		new AsyncTask<Void, Integer, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// When the list holds ten or more entries, the one with the smallest mTime is
				// removed; together with the add below, a full list of ten stays at ten.
				if (listHistorySearch.size() >= 10) {
					int oldest = 0;
					for (int i = 1; i < listHistorySearch.size(); i++) {
						if (listHistorySearch.get(i).mTime < listHistorySearch.get(oldest).mTime) {
							oldest = i;
						}
					}
					listHistorySearch.remove(oldest);
				}
				// Entries with the same name as the new item are removed, so the new item replaces
				// them and goes to the end of the list.
				for (int i = 0; i < listHistorySearch.size(); i++) {
					if (listHistorySearch.get(i).mName.equals(item.mName)) {
						listHistorySearch.remove(listHistorySearch.get(i));
					}
				}
				listHistorySearch.add(item);

				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < listHistorySearch.size(); i++) {
					jsonArray.put(listHistorySearch.get(i).getJSONObject());
				}
				
				String mArray =  jsonArray.toString();
				
				return mArray;
			}
			
			@Override
			protected void onPostExecute(final String strArray) {
				super.onPostExecute(strArray);
				 // The serialized list is stored under a fixed preferences key, replacing the
				 // previous value.
				 PrefsUltis.saveToPrefs(ParentActivity.this, "PREFRS_KEY_SAVE_CACHE_SEARCH", strArray);
			}
			
		}.execute();
		
	}
	
	
}

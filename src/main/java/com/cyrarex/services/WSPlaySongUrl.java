/*
 * Requests the details of one song by id. getSongDetails stores the id, builds the URL with
 * GlobalVar.accessToken and passes it to checkSessionTokenAndBuildRequest; the base class later
 * calls startExecuteAfterAuthenticate, which sends a GET, and the result is forwarded by
 * processResultsDone or processResultsFail to the handler or to a context that implements
 * DataLoaderInterface.
 */
package com.cyrarex.services;

import android.content.Context;
import android.content.res.Resources;

import com.cyrarex.network.DataLoader;
import com.cyrarex.utils.GetJson;
import com.cyrarex.utils.GlobalVar;
import com.cyrarex.utils.LogUtils;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class WSPlaySongUrl extends DataLoader {
	/**
	 * Id of the last requested song, kept so the URL can be rebuilt later.
	 */
	private String mId;
	private DataLoaderInterface mHandler;

	public WSPlaySongUrl(Context context, DataLoaderInterface handler) {
		super(context);
		mHandler = handler;
	}

	/**
	 * No handler, so a context that does not implement DataLoaderInterface never hears the result.
	 */
	public WSPlaySongUrl(Context context) {
		super(context);
	}

	public void getSongDetails(String idSong) {
		mId = idSong;
		String url = GetJson.GetStringSongDetail(idSong, GlobalVar.accessToken);
		checkSessionTokenAndBuildRequest(url);
	}

	@Override
	protected void startExecuteAfterAuthenticate(String urlString) {
		try {
			// Null means the URL is rebuilt from mId with the current access token.
			if (urlString == null)
				urlString = GetJson.GetStringSongDetail(mId, GlobalVar.accessToken);

			LogUtils.d("Get song details " + urlString);
			URL url = new URL(urlString);
			// GET with request type 119.
			execute("GET", 119, null, null, url);

		} catch (MalformedURLException e) {
			// If the URL is malformed the request is skipped silently.
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void processResultsDone(int requestType, int index, JSONObject object) {
		// A null object counts as a failure even on this success path.
		if (object != null) {
			if (mHandler != null)
				mHandler.loadDataDone(requestType, index, object);
			else if (DataLoaderInterface.class.isAssignableFrom(mContext.getClass()))
				((DataLoaderInterface) mContext).loadDataDone(requestType, index, object);
		} else {
			if (mHandler != null)
				mHandler.loadDataFail(requestType, index, object);
			else if (DataLoaderInterface.class.isAssignableFrom(mContext.getClass()))
				((DataLoaderInterface) mContext).loadDataFail(requestType, index, object);
		}
	}

	@Override
	protected void processResultsFail(int requestType, int errorStatusCode, JSONObject object) {
		// The status code travels in the index argument of loadDataFail.
		if (mHandler != null)
			mHandler.loadDataFail(requestType, errorStatusCode, object);
		else if (DataLoaderInterface.class.isAssignableFrom(mContext.getClass()))
			((DataLoaderInterface) mContext).loadDataFail(requestType, errorStatusCode, object);
	}

}

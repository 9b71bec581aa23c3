/*
 * Requests the playback details of one video by id. getVideoUrlGenresModule stores the id, builds
 * the URL with GlobalVar.accessToken and hands it to checkSessionTokenAndBuildRequest; the base
 * class then calls startExecuteAfterAuthenticate to send a GET, and the outcome is passed on by
 * processResultsDone or processResultsFail to the handler or a context that implements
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

public class WSPlayVideoUrl extends DataLoader {
	/**
	 * Last requested video id, reused when the URL must be rebuilt.
	 */
	private String mId;
	private DataLoaderInterface mHandler;

	public WSPlayVideoUrl(Context context, DataLoaderInterface handler) {
		super(context);
		mHandler = handler;
	}

	public WSPlayVideoUrl(Context context) {
		super(context);
	}

	public void getVideoUrlGenresModule(String idVideo) {
		mId = idVideo;
		// Here the token comes before the id in the builder's arguments.
		String url = GetJson.GetStringVideoDetailNew(GlobalVar.accessToken, idVideo);
		checkSessionTokenAndBuildRequest(url);
	}

	@Override
	protected void startExecuteAfterAuthenticate(String urlString) {
		try {
			// A null URL is rebuilt from mId with the token read again at this point.
			if (urlString == null)
				urlString = GetJson.GetStringVideoDetailNew(GlobalVar.accessToken, mId);

			LogUtils.d("Get play video url " + urlString);
			URL url = new URL(urlString);
			// GET with request type 106.
			execute("GET", 106, null, null, url);

		} catch (MalformedURLException e) {
			// A malformed URL means no request and no callback.
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void processResultsDone(int requestType, int index, JSONObject object) {
		// A null object is reported through loadDataFail with the same index.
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
		// Without a handler or an implementing context, the failure goes nowhere.
		if (mHandler != null)
			mHandler.loadDataFail(requestType, errorStatusCode, object);
		else if (DataLoaderInterface.class.isAssignableFrom(mContext.getClass()))
			((DataLoaderInterface) mContext).loadDataFail(requestType, errorStatusCode, object);
	}

}

/*
 * Fetches the videos related to one video id. getVideoRelated stores the id, builds the URL with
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

public class WSVideoRelated extends DataLoader {
	/**
	 * Id of the last requested video, reused if the URL has to be rebuilt.
	 */
	private String mId;

	private DataLoaderInterface mHandler;

	public WSVideoRelated(Context context, DataLoaderInterface handler) {
		super(context);
		mHandler = handler;
	}

	/**
	 * Without a handler, a context that does not implement DataLoaderInterface never hears the
	 * result.
	 */
	public WSVideoRelated(Context context) {
		super(context);
	}

	public void getVideoRelated(String idVideo) {
		mId = idVideo;
		// Unlike the video detail request, the id comes before the token here.
		String url = GetJson.GetListVideoRelated(idVideo, GlobalVar.accessToken);
		checkSessionTokenAndBuildRequest(url);
	}

	@Override
	protected void startExecuteAfterAuthenticate(String urlString) {
		try {
			// A null URL is rebuilt from mId with the current token.
			if (urlString == null)
				urlString = GetJson.GetListVideoRelated(mId, GlobalVar.accessToken);

			LogUtils.d("Get video related " + urlString);
			URL url = new URL(urlString);
			// GET with request type 116.
			execute("GET", 116, null, null, url);

		} catch (MalformedURLException e) {
			// A malformed URL ends the call with no request and no callback.
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void processResultsDone(int requestType, int index, JSONObject object) {
		// A success with a null object becomes loadDataFail.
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
		// errorStatusCode is passed in the index position of loadDataFail.
		if (mHandler != null)
			mHandler.loadDataFail(requestType, errorStatusCode, object);
		else if (DataLoaderInterface.class.isAssignableFrom(mContext.getClass()))
			((DataLoaderInterface) mContext).loadDataFail(requestType, errorStatusCode, object);
	}
}

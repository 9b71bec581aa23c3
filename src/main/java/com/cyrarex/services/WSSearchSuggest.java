/*
 * Fetches search suggestions for a key. getSearchSuggest stores the key, builds the URL with
 * GlobalVar.accessToken and passes it to checkSessionTokenAndBuildRequest. The base class later
 * calls startExecuteAfterAuthenticate to send a GET, and processResultsDone or processResultsFail
 * hand the outcome to the handler, or to the context if it implements DataLoaderInterface.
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

public class WSSearchSuggest extends DataLoader {
	/**
	 * Last search key, kept so the URL can be rebuilt when startExecuteAfterAuthenticate gets
	 * null.
	 */
	private String keySearch;

	private DataLoaderInterface mHandler;

	public WSSearchSuggest(Context context, DataLoaderInterface handler) {
		super(context);
		mHandler = handler;
	}

	/**
	 * Results then reach the context only if it implements DataLoaderInterface.
	 */
	public WSSearchSuggest(Context context) {
		super(context);
	}

	public void getSearchSuggest(String key) {
		keySearch = key;
		// The key goes to the builder exactly as the caller passed it.
		String url = GetJson.GetStringSuggestSearchNew(GlobalVar.accessToken, keySearch);
		checkSessionTokenAndBuildRequest(url);
	}

	@Override
	protected void startExecuteAfterAuthenticate(String urlString) {
		try {
			if (urlString == null)
				urlString = GetJson.GetStringSuggestSearchNew(GlobalVar.accessToken, keySearch);

			LogUtils.d("Get search suggest " + urlString);
			URL url = new URL(urlString);
			// GET with request type 118.
			execute("GET", 118, null, null, url);

		} catch (MalformedURLException e) {
			// A malformed URL drops the request with no callback.
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void processResultsDone(int requestType, int index, JSONObject object) {
		// A null object is treated as a failure and passed on with the same index.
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
		// errorStatusCode is delivered as the index argument of loadDataFail.
		if (mHandler != null)
			mHandler.loadDataFail(requestType, errorStatusCode, object);
		else if (DataLoaderInterface.class.isAssignableFrom(mContext.getClass()))
			((DataLoaderInterface) mContext).loadDataFail(requestType, errorStatusCode, object);
	}
}

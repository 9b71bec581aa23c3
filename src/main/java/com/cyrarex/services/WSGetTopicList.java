/*
 * Fetches one page of topics: getTopicList builds the URL from the shared GlobalVar.accessToken
 * and the page arguments and passes it to the inherited checkSessionTokenAndBuildRequest. The base
 * class later calls startExecuteAfterAuthenticate, which sends a GET, and the outcome returns
 * through processResultsDone or processResultsFail, which forward it to the handler or, failing
 * that, to the context.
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

public class WSGetTopicList extends DataLoader {
	/**
	 * Kept so startExecuteAfterAuthenticate can rebuild the URL if it is handed null.
	 */
	private String pageIndex, pageSize;
	private DataLoaderInterface mHandler;

	public WSGetTopicList(Context context, DataLoaderInterface handler) {
		super(context);
		mHandler = handler;
	}

	/**
	 * Without a handler, results reach the context only if it implements DataLoaderInterface;
	 * otherwise they are dropped.
	 */
	public WSGetTopicList(Context context) {
		super(context);
	}

	public void getTopicList(String page_index, String page_size) {
		this.pageIndex = page_index;
		this.pageSize = page_size;
		String url = GetJson.GetStringListTopicNew(GlobalVar.accessToken, page_index, page_size);
		checkSessionTokenAndBuildRequest(url);
	}

	@Override
	protected void startExecuteAfterAuthenticate(String urlString) {
		try {
			// A null URL is rebuilt from the saved page values, reading GlobalVar.accessToken
			// again now rather than when getTopicList ran.
			if (urlString == null)
				urlString = GetJson.GetStringListTopicNew(GlobalVar.accessToken, pageIndex, pageSize);

           LogUtils.d("Get topic list " + urlString);
			URL url = new URL(urlString);
			execute("GET", 109, null, null, url);

		} catch (MalformedURLException e) {
			// On a malformed URL no request is sent and no listener is told.
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void processResultsDone(int requestType, int index, JSONObject object) {
		// A null result object is reported as a failure, with the index passed through unchanged.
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
		// The error status code goes into the listener's index argument.
		if (mHandler != null)
			mHandler.loadDataFail(requestType, errorStatusCode, object);
		else if (DataLoaderInterface.class.isAssignableFrom(mContext.getClass()))
			((DataLoaderInterface) mContext).loadDataFail(requestType, errorStatusCode, object);
	}

}

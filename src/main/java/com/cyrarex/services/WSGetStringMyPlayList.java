/*
 * Requests one page of the listing addressed by GetJson.GetStringMyPlaylist and passes the JSON
 * reply to a listener. getStringMyPlayList keeps the page index and size and then submits the URL
 * via checkSessionTokenAndBuildRequest. Keeping them lets startExecuteAfterAuthenticate rebuild
 * the same page URL when it is given null. Results go to mHandler if present, else to mContext
 * when it implements DataLoaderInterface.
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

public class WSGetStringMyPlayList extends DataLoader {

	/**
	 * Page parameters travel as strings and are passed to GetJson unchanged, with no range or null
	 * check here.
	 */
	private String pageIndex;
	private String pageSize;
	private DataLoaderInterface mHandler;
	public WSGetStringMyPlayList(Context context,DataLoaderInterface mHandler) {
		super(context);
		this.mHandler = mHandler;
	}public WSGetStringMyPlayList(Context context) {
		super(context);
	}
	
	public void getStringMyPlayList(String pageIndex, String pageSize){
		String url;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		url = GetJson.GetStringMyPlaylist(GlobalVar.accessToken, pageIndex, pageSize);
		checkSessionTokenAndBuildRequest(url);
	}

	@Override
	protected void processResultsDone(int index, int statusCode, JSONObject response) {
		if (response != null) {
			if(mHandler != null){
				mHandler.loadDataDone(index, statusCode, response);				
			}else if(DataLoaderInterface.class.isAssignableFrom(mContext.getClass())){
				((DataLoaderInterface)mContext).loadDataDone(index, statusCode, response);
			}
		}else{
			// A completed call with no body is reported as failure with a null response.
			if(mHandler != null){
				mHandler.loadDataFail(index, statusCode, response);				
			}else if(DataLoaderInterface.class.isAssignableFrom(mContext.getClass())){
				((DataLoaderInterface)mContext).loadDataFail(index, statusCode, response);
			}
		}
	}

	@Override
	protected void processResultsFail(int index, int statusCode, JSONObject response) {
		if(mHandler != null){
			mHandler.loadDataFail(index, statusCode, response);				
		}else if(DataLoaderInterface.class.isAssignableFrom(mContext.getClass())){
			((DataLoaderInterface)mContext).loadDataFail(index, statusCode, response);
		}
	}

	@Override
	protected void startExecuteAfterAuthenticate(String url) {
		try {
			if(url == null){
				// The rebuilt URL reuses the saved page but rereads GlobalVar.accessToken at this
				// moment.
				url = GetJson.GetStringMyPlaylist(GlobalVar.accessToken, pageIndex, pageSize);
			}
			LogUtils.d("Get string my play list " + url);
			URL object = new URL(url);
			execute("GET",111, null, null, object);
		} catch (MalformedURLException e) {
			// Parsing failure stops here; no callback reaches the listener.
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
}

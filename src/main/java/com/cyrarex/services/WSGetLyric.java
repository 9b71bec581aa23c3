/*
 * Fetches the lyric for one song id by GET and delivers the JSON result to a listener. getLyric
 * stores the id and submits the URL through checkSessionTokenAndBuildRequest, and
 * startExecuteAfterAuthenticate sends it. The two result hooks route success and failure to
 * mHandler or, failing that, to the context.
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

public class WSGetLyric extends DataLoader {

	/**
	 * Needed for the null-URL path in startExecuteAfterAuthenticate; until getLyric runs it is
	 * null and is passed as such to GetJson.GetStringLyric.
	 */
	private String mId;
	private DataLoaderInterface mHandler;
	public WSGetLyric(Context context,DataLoaderInterface mHandler) {
		super(context);
		this.mHandler = mHandler;
	}
	
	public WSGetLyric(Context context) {
		super(context);
	}
	
	public void getLyric(String mID){
		mId = mID;
		String url = GetJson.GetStringLyric(mId, GlobalVar.accessToken);
		checkSessionTokenAndBuildRequest(url);
	}

	@Override
	protected void startExecuteAfterAuthenticate(String url) {
		try {
			// Rebuilding here rereads GlobalVar.accessToken, so a token replaced since getLyric
			// was called is picked up.
			if(url == null){
				url = GetJson.GetStringLyric(mId, GlobalVar.accessToken);
			}
			LogUtils.d("Get lyric songs " + url);
			URL object = new URL(url);
			execute("GET",120, null, null, object);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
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
			// A reply without a JSON body is turned into a failure callback with a null response.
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
}

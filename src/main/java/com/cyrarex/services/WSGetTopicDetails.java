/*
 * Loads details of one topic by id through a GET request and delivers the JSON result to a
 * listener. getTopicDetails saves the id and submits a URL built with GlobalVar.accessToken to
 * checkSessionTokenAndBuildRequest. startExecuteAfterAuthenticate sends it, rebuilding it from the
 * saved id when passed null. The result hooks prefer mHandler and fall back to mContext only if it
 * implements DataLoaderInterface.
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

public class WSGetTopicDetails extends DataLoader {

	/**
	 * Read only by the fallback in startExecuteAfterAuthenticate; it stays null until
	 * getTopicDetails runs.
	 */
	private String mTopicId;
	private DataLoaderInterface mHandler;
	
	public WSGetTopicDetails(Context context,DataLoaderInterface mHandler) {
		super(context);
		this.mHandler = mHandler;
	}
	
	public WSGetTopicDetails(Context context) {
		super(context);
	}

	public void getTopicDetails(String topicId){
		String url;
		mTopicId = topicId;
		url = GetJson.GetStringTopicDetail(topicId, GlobalVar.accessToken);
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
			// Reached when the call completed but produced no JSON; the listener sees loadDataFail
			// with null.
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
				url = GetJson.GetStringTopicDetail(mTopicId, GlobalVar.accessToken);
			}
			LogUtils.d("Get topic details " + url);
			URL object = new URL(url);
			execute("GET",110, null, null, object);
		} catch (MalformedURLException e) {
			// A malformed URL is only printed; the listener receives no callback.
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
}

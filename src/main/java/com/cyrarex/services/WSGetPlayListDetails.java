/*
 * Loads the details of one playlist by id through a GET request and reports the JSON reply.
 * getPlayListDetails remembers the id and hands the built URL to checkSessionTokenAndBuildRequest.
 * startExecuteAfterAuthenticate opens the URL, rebuilding it from the remembered id if it receives
 * null, and the result hooks forward to mHandler or to the context.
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

public class WSGetPlayListDetails extends DataLoader{

	private String mListId;
	/**
	 * Null when built with the one-argument constructor; the context must then implement
	 * DataLoaderInterface or results are not delivered.
	 */
	private DataLoaderInterface mHandler;
	public WSGetPlayListDetails(Context context,DataLoaderInterface mHandler) {
		super(context);
		this.mHandler = mHandler;
	}
	
	public WSGetPlayListDetails(Context context) {
		super(context);
	}
	
	public void getPlayListDetails(String listID){
		String url;
		mListId = listID;
		url = GetJson.GetStringPlaylistDetail(mListId, GlobalVar.accessToken);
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
			if(mHandler != null){
				mHandler.loadDataFail(index, statusCode, response);				
			}else if(DataLoaderInterface.class.isAssignableFrom(mContext.getClass())){
				((DataLoaderInterface)mContext).loadDataFail(index, statusCode, response);
			}
		}
	}
	/**
	 * Unlike processResultsDone, this forwards to loadDataFail whatever the response is, including
	 * a non-null body.
	 */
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
				url = GetJson.GetStringPlaylistDetail(mListId, GlobalVar.accessToken);
			}
			LogUtils.d("Get List details " + url);
			URL object = new URL(url);
			execute("GET",112, null, null, object);
		} catch (MalformedURLException e) {
			// A URL that fails to parse ends the request here: the trace is printed and no hook is
			// called.
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
}

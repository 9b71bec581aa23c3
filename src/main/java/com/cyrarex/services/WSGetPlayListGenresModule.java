/*
 * Requests a genre listing for a type by GET and forwards the JSON reply to a listener. It builds
 * the same URL as WSGetListGenresModule through GetJson.GetStringListGenreNew, but passes 104 to
 * execute where that class passes 103. getPlayListGenresModule must run before any null-URL call
 * to startExecuteAfterAuthenticate, since that path rebuilds the URL from mType.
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

public class WSGetPlayListGenresModule extends DataLoader{

	private DataLoaderInterface mHandler;
	/**
	 * Stored before the request is submitted so the fallback URL in startExecuteAfterAuthenticate
	 * uses the same type.
	 */
	private String mType;
	public WSGetPlayListGenresModule(Context context) {
		super(context);
	}
	
	public WSGetPlayListGenresModule(Context context,DataLoaderInterface mHandler) {
		super(context);
		this.mHandler = mHandler;
	}
	
	public void getPlayListGenresModule(String type){
		mType = type;
		checkSessionTokenAndBuildRequest(GetJson.GetStringListGenreNew(GlobalVar.accessToken, type));
	}
	
	@Override
	protected void processResultsDone(int index, int statusCode, JSONObject response) {
		// Only a non-null body counts as success; a null one goes to loadDataFail.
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
	
	@Override
	protected void processResultsFail(int index, int statusCode, JSONObject response) {
		// With no handler and a context that does not implement DataLoaderInterface, the failure
		// is dropped without any trace.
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
				url = GetJson.GetStringListGenreNew(GlobalVar.accessToken, mType);
			}
			LogUtils.d("Get play list genres " + url);
			URL object = new URL(url);
			execute("GET",104, null, null, object);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
}

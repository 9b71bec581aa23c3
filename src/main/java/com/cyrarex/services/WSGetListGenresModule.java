/*
 * Requests the genre list for a type with one GET call and passes the JSON reply to a listener.
 * getListGenresModule stores the type and hands a URL built with GlobalVar.accessToken to
 * checkSessionTokenAndBuildRequest. startExecuteAfterAuthenticate later opens that URL, or
 * rebuilds it from the stored type when it is given null.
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

public class WSGetListGenresModule extends DataLoader {

	/**
	 * Set by getListGenresModule and read only when startExecuteAfterAuthenticate must rebuild the
	 * URL.
	 */
	private String mType;
	private DataLoaderInterface mHandler;
	public WSGetListGenresModule(Context context) {
		super(context);
	}
	
	public WSGetListGenresModule(Context context,DataLoaderInterface mHandler) {
		super(context);
		this.mHandler = mHandler;
	}
	
	public void getListGenresModule(String type){
		String url;
		mType = type;
		url = GetJson.GetStringListGenreNew(GlobalVar.accessToken, type);
		checkSessionTokenAndBuildRequest(url);
	}
	
	@Override
	protected void processResultsDone(int index, int statusCode, JSONObject response) {
		if (response != null) {
			// mHandler wins when set; otherwise the result goes to mContext only if it implements
			// DataLoaderInterface, and it is silently dropped if neither applies.
			if(mHandler != null){
				mHandler.loadDataDone(index, statusCode, response);				
			}else if(DataLoaderInterface.class.isAssignableFrom(mContext.getClass())){
				((DataLoaderInterface)mContext).loadDataDone(index, statusCode, response);
			}
		}else{
			// A null body counts as failure, so loadDataFail receives null here.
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
				url = GetJson.GetStringListGenreNew(GlobalVar.accessToken,mType);
			}
			LogUtils.d("Get list genres " + url);
			URL object = new URL(url);
			execute("GET",103, null, null, object);
		} catch (MalformedURLException e) {
			// On a malformed URL execute is skipped, so neither result hook runs for this request.
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Fetches one page of playlists for a given id, using GetJson.GetStringPlaylistByGenreNew, and
 * hands the JSON reply to a listener. getStringPlayList stores the id, page index and page size,
 * then submits the URL through checkSessionTokenAndBuildRequest. startExecuteAfterAuthenticate
 * sends a GET, rebuilding the URL from those three fields when it receives null. Success and
 * failure are routed to mHandler or to a context implementing DataLoaderInterface.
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

public class WSGetStringPlayList extends DataLoader{

	private String pageIndex;
	private String pageSize;
	/**
	 * Together with pageIndex and pageSize, this is the only input the null-URL fallback needs.
	 */
	private String mID;
	private DataLoaderInterface mHandler;
	public WSGetStringPlayList(Context context,DataLoaderInterface mHandler) {
		super(context);
		this.mHandler = mHandler;
	}
	
	public WSGetStringPlayList(Context context) {
		super(context);
	}
	
	public void getStringPlayList(String id, String pageIndex, String pageSize){
		String url;
		mID = id;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		url = GetJson.GetStringPlaylistByGenreNew(id, GlobalVar.accessToken, pageIndex,pageSize);
		checkSessionTokenAndBuildRequest(url);
	}
	
	@Override
	protected void processResultsDone(int index, int statusCode, JSONObject response) {
		// For example, a reply parsed to an empty JSONObject is still non-null and reaches
		// loadDataDone; only a null reply goes to loadDataFail.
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
				// All three stored fields must have been set by getStringPlayList, or GetJson
				// receives nulls.
				url = GetJson.GetStringPlaylistByGenreNew(mID, GlobalVar.accessToken, pageIndex,pageSize);
			}
			LogUtils.d("Get string play list " + url);
			URL object = new URL(url);
			execute("GET",108, null, null, object);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Requests an access token by GET and reports the JSON reply to a listener. Unlike the other
 * loaders, getTokenSchedule skips checkSessionTokenAndBuildRequest and calls
 * startExecuteAfterAuthenticate directly. The URL it passes is built from an AccessToken, that
 * object's Time() value and the device info. No state is stored, so there is nothing to rebuild
 * the URL from.
 */
package com.cyrarex.services;

import android.content.Context;
import android.content.res.Resources;

import com.cyrarex.network.DataLoader;
import com.cyrarex.utils.AccessToken;
import com.cyrarex.utils.GetJson;
import com.cyrarex.utils.LogUtils;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class WSGetTokenSchedule extends DataLoader{

	private DataLoaderInterface mHandler;
	public WSGetTokenSchedule(Context context,DataLoaderInterface mHandler) {
		super(context);
		this.mHandler = mHandler;
	}
	
	public WSGetTokenSchedule(Context context) {
		super(context);
	}

	public void getTokenSchedule(){
		AccessToken at = new AccessToken();
		// Time() returns a long that is turned into its decimal string, so 1234 becomes "1234",
		// before it goes to GetAccessToken with the same AccessToken object.
		String thoigian = Long.toString(at.Time());
		String _token = GetJson.GetAccessToken(at, thoigian,
				GetJson.GetDeviceInfo());
		startExecuteAfterAuthenticate(_token);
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
		// There is no null fallback here, so the URL handed in is used as given.
		try {
			LogUtils.d("Get token url " + url);
			URL object = new URL(url);
			execute("GET",102, null, null, object);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
}

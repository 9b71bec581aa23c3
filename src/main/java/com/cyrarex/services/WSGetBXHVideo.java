/*
 * Fetches a video chart for a given type under request index 113 and forwards the JSON reply to a
 * DataLoaderInterface. Saving the type lets the URL be rebuilt when DataLoader re-enters with a
 * null URL after a new token is stored. The constructor's handler is used when given; otherwise
 * the Context receives results if it implements the interface.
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

public class WSGetBXHVideo extends DataLoader {
    private DataLoaderInterface mHandler;
    /**
     * Saved so the request URL can be rebuilt with a new token.
     */
    private String mType ;

    public WSGetBXHVideo(Context context, DataLoaderInterface handler) {
        super(context);
        mHandler = handler;
    }

    public WSGetBXHVideo(Context context) {
        super(context);
    }

    public void getBXHVideo(String mType) {
        this.mType = mType;
        // If no token is held yet, this URL goes unused and is rebuilt after authentication.
        String url = GetJson.GetStringBXHVideoNew(GlobalVar.accessToken,mType);
        checkSessionTokenAndBuildRequest(url);
    }

    @Override
    protected void startExecuteAfterAuthenticate(String mUrl) {
        try {
            if (mUrl == null){
                // A null URL arrives after a token refresh, so the URL is rebuilt with the stored
                // token.
                mUrl = GetJson.GetStringBXHVideoNew(GlobalVar.accessToken,mType);
            }
            LogUtils.d("Get BXH video "+mUrl);
            URL url = new URL(mUrl);
            execute("GET", 113, null, null, url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void processResultsDone(int index, int responseCode, JSONObject response){
        // A null response is routed to the failure callback instead of success.
        if (response != null) {
            if (mHandler != null) {
                mHandler.loadDataDone(index, responseCode, response);
            } else if (DataLoaderInterface.class.isAssignableFrom(mContext.getClass())) {
                ((DataLoaderInterface) mContext).loadDataDone(index,responseCode, response);
            }
        } else {
            if (mHandler != null) {
                mHandler.loadDataFail(index, responseCode, response);
            } else if (DataLoaderInterface.class.isAssignableFrom(mContext.getClass())
                    ) {
                ((DataLoaderInterface) mContext).loadDataFail(index,responseCode, response);
            }
        }
    }

    @Override
    protected void processResultsFail(int index, int responseCode,
            JSONObject response) {
        // index may be 1001 if the token request failed, and the code may be -1 if the connection
        // threw.
        if (mHandler != null) {
            mHandler.loadDataFail(index, responseCode, response);
        } else if (DataLoaderInterface.class.isAssignableFrom(mContext
                .getClass())) {
            ((DataLoaderInterface) mContext).loadDataFail(index, responseCode,
                    response);
        }
    }
}

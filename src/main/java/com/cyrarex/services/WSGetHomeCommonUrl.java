/*
 * Fetches the home screen data under request index 105 and hands the JSON reply to a
 * DataLoaderInterface. Because the home URL needs no other input, it can be rebuilt from the
 * current token alone when DataLoader re-enters with a null URL after authenticating. Results go
 * to the handler passed to the constructor, or else to the Context if it implements the interface.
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

public class WSGetHomeCommonUrl extends DataLoader {
    /**
     * Null when the one-argument constructor is used, so callbacks then go to the Context.
     */
    private DataLoaderInterface mHandler;

    public WSGetHomeCommonUrl(Context context) {
        super(context);
    }

    public WSGetHomeCommonUrl(Context context, DataLoaderInterface handler) {
        super(context);
        mHandler = handler;
    }

    public void getHomeCommonUrl() {
        // The URL carries the current token. If no token is held, DataLoader fetches one first and
        // this URL is not used.
        String url = GetJson.GetStringHomeNew(GlobalVar.accessToken);
        checkSessionTokenAndBuildRequest(url);
    }

    @Override
    protected void processResultsDone(int index, int responseCode, JSONObject response) {
        // A null response is reported as a failure rather than a success.
        if (response != null) {
            if (mHandler != null) {
                mHandler.loadDataDone(index, responseCode, response);
            } else if (DataLoaderInterface.class.isAssignableFrom(mContext.getClass())) {
                ((DataLoaderInterface) mContext).loadDataDone(index, responseCode, response);
            }
        } else {
            if (mHandler != null) {
                mHandler.loadDataFail(index, responseCode, response);
            } else if (DataLoaderInterface.class.isAssignableFrom(mContext.getClass())
            ) {
                ((DataLoaderInterface) mContext).loadDataFail(index, responseCode, response);
            }
        }
    }

    @Override
    protected void processResultsFail(int index, int responseCode, JSONObject response) {
        // index may be 1001 if the token request failed, rather than 105.
        if (mHandler != null) {
            mHandler.loadDataFail(index, responseCode, response);
        } else if (DataLoaderInterface.class.isAssignableFrom(mContext
                .getClass())) {
            ((DataLoaderInterface) mContext).loadDataFail(index, responseCode,
                    response);
        }
    }

    @Override
    protected void startExecuteAfterAuthenticate(String mUrl) {
        try {
            if (mUrl == null){
                // Reached with null only after a token was stored, so the URL is rebuilt with that
                // token.
                mUrl = GetJson.GetStringHomeNew(GlobalVar.accessToken.toString());
            }
            LogUtils.d("Get home common "+mUrl);
            URL url = new URL(mUrl);
            execute("GET", 105, null, null, url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }
}

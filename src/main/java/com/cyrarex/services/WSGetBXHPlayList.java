/*
 * Fetches a playlist chart for a given type under request index 115 and passes the JSON reply to a
 * handler. The type is kept in a field so the URL can be rebuilt after a token refresh, when
 * DataLoader calls startExecuteAfterAuthenticate with null. Results go to the handler given in the
 * constructor, or to the Context if it implements DataLoaderInterface; if neither applies, they
 * are dropped.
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

public class WSGetBXHPlayList extends DataLoader {
    private DataLoaderInterface mHandler;
    /**
     * Stored by getBXHPlayList and read again when the URL is rebuilt after a token refresh.
     */
    private String mType;

    public WSGetBXHPlayList(Context context, DataLoaderInterface handler) {
        super(context);
        mHandler = handler;
    }

    public WSGetBXHPlayList(Context context) {
        super(context);
    }

    public void getBXHPlayList(String mType) {
        this.mType = mType;
        // Built with the current token, which may be null. In that case DataLoader discards this
        // URL and asks for a rebuild once a token arrives.
        String url = GetJson.GetStringBXHPlaylistNew(
                GlobalVar.accessToken, mType);
        checkSessionTokenAndBuildRequest(url);
    }

    @Override
    protected void startExecuteAfterAuthenticate(String mUrl) {
        try {
            // Null means a new token was just fetched, so the URL is rebuilt to carry it.
            if (mUrl == null){
                mUrl = GetJson.GetStringBXHPlaylistNew(GlobalVar.accessToken, mType);
            }
            LogUtils.d("Get BXH play list "+mUrl);
            URL url = new URL(mUrl);
            execute("GET", 115, null,
                    null, url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void processResultsDone(int index, int responseCode,
            JSONObject response) {
        // The explicit handler takes priority over the Context. A null response is reported as a
        // failure.
        if (response != null) {
            if (mHandler != null) {
                mHandler.loadDataDone(index, responseCode, response);
            } else if (DataLoaderInterface.class.isAssignableFrom(mContext
                    .getClass())) {
                ((DataLoaderInterface) mContext).loadDataDone(index,
                        responseCode, response);
            }
        } else {
            if (mHandler != null) {
                mHandler.loadDataFail(index, responseCode, response);
            } else if (DataLoaderInterface.class.isAssignableFrom(mContext
                    .getClass())) {
                ((DataLoaderInterface) mContext).loadDataFail(index,
                        responseCode, response);
            }
        }
    }

    @Override
    protected void processResultsFail(int index, int responseCode,
            JSONObject response) {
        // index can be 1001 here when the token request itself failed, not only 115.
        if (mHandler != null) {
            mHandler.loadDataFail(index, responseCode, response);
        } else if (DataLoaderInterface.class.isAssignableFrom(mContext
                .getClass())) {
            ((DataLoaderInterface) mContext).loadDataFail(index, responseCode,
                    response);
        }
    }
}

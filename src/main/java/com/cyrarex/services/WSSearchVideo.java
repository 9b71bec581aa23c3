/*
 * Runs a search whose kind is named by a type string. getSearchVideo stores the type, key and page
 * numbers, builds the URL with GlobalVar.accessToken and hands it to
 * checkSessionTokenAndBuildRequest. The base class then calls startExecuteAfterAuthenticate, which
 * picks a request type from the search kind and sends a POST; the result is forwarded by
 * processResultsDone or processResultsFail to the handler or a context that implements
 * DataLoaderInterface.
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

public class WSSearchVideo extends DataLoader {
    /**
     * The type string chooses the request type in startExecuteAfterAuthenticate.
     */
    private String typeSearch, keySearch;
    /**
     * Page numbers are kept as ints and turned into strings only when the URL is built.
     */
    private int mPageIndex;
    private int mPageSize;

    private DataLoaderInterface mHandler;

    public WSSearchVideo(Context context, DataLoaderInterface handler) {
        super(context);
        mHandler = handler;
    }

    /**
     * No handler, so results go only to a context that implements DataLoaderInterface.
     */
    public WSSearchVideo(Context context) {
        super(context);
    }

    public void getSearchVideo(String type, String key, int pageIndex,
                               int pageSize) {
        typeSearch = type;
        keySearch = key;
        mPageIndex = pageIndex;
        mPageSize = pageSize;

        // Page numbers become strings by concatenation, so pageIndex 2 and pageSize 20 are passed
        // as "2" and "20".
        String url = GetJson.GetSearchNew(type, GlobalVar.accessToken, key,
                "" + pageIndex, "" + pageSize);
        checkSessionTokenAndBuildRequest(url);
    }

    @Override
    protected void startExecuteAfterAuthenticate(String urlString) {
        try {
            if (urlString == null)
                urlString = GetJson.GetSearchNew(typeSearch, GlobalVar.accessToken, keySearch, "" + mPageIndex, "" + mPageSize);

            LogUtils.d("Get search video " + urlString);
            URL url = new URL(urlString);
            // Request type depends on the kind of search
            int requestType;
            // The match is exact and case-sensitive, so "Video" falls through to the default.
            if (typeSearch.equals("video"))
                requestType = 117;

            else if (typeSearch.equals("playlist")) {
                requestType = 122;

            } else if (typeSearch.equals("song")) {
                requestType = 123;
            } else
                requestType = 117;
            // Unlike the other requests in this package, this one is a POST.
            execute("POST", requestType, null, null, url);

        } catch (MalformedURLException e) {
            // On a malformed URL no search is sent and no callback fires.
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void processResultsDone(int requestType, int index, JSONObject object) {
        // A null object is reported as a failure with the index passed through.
        if (object != null) {
            if (mHandler != null)
                mHandler.loadDataDone(requestType, index, object);
            else if (DataLoaderInterface.class.isAssignableFrom(mContext.getClass()))
                ((DataLoaderInterface) mContext).loadDataDone(requestType, index, object);
        } else {
            if (mHandler != null)
                mHandler.loadDataFail(requestType, index, object);
            else if (DataLoaderInterface.class.isAssignableFrom(mContext.getClass()))
                ((DataLoaderInterface) mContext).loadDataFail(requestType, index, object);
        }
    }

    @Override
    protected void processResultsFail(int requestType, int errorStatusCode, JSONObject object) {
        // The status code goes into the index argument of loadDataFail.
        if (mHandler != null)
            mHandler.loadDataFail(requestType, errorStatusCode, object);
        else if (DataLoaderInterface.class.isAssignableFrom(mContext.getClass()))
            ((DataLoaderInterface) mContext).loadDataFail(requestType, errorStatusCode, object);
    }
}

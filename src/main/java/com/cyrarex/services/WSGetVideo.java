/*
 * Fetches a page of videos for one genre. getVideo saves the genre and page values, builds the URL
 * with GlobalVar.accessToken and hands it to checkSessionTokenAndBuildRequest. The base class then
 * calls startExecuteAfterAuthenticate to send the GET, and the outcome comes back through
 * processResultsDone or processResultsFail, which pass it to the handler if one was given, else to
 * the context when it implements DataLoaderInterface.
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

public class WSGetVideo extends DataLoader {

    /**
     * Saved copies of the last getVideo arguments, used only to rebuild the URL when none is
     * supplied.
     */
    private String pageIndex, pageSize, genreId;
    private DataLoaderInterface mHandler;

    public WSGetVideo(Context context, DataLoader.DataLoaderInterface handler) {
        super(context);
        mHandler = handler;
    }

    /**
     * Leaves mHandler null, so results go to the context or nowhere.
     */
    public WSGetVideo(Context context) {
        super(context);
    }

    public void getVideo(String genresId, String page_index, String page_size) {
        this.pageIndex = page_index;
        this.pageSize = page_size;
        this.genreId = genresId;
        // The builder takes the genre id first and the token second.
        String url = GetJson.GetStringVideoByGenreNew(genresId, GlobalVar.accessToken, page_index, page_size);
        checkSessionTokenAndBuildRequest(url);
    }

    @Override
    protected void startExecuteAfterAuthenticate(String urlString) {
        try {
            // When urlString is null, the URL is rebuilt with the token current at this moment.
            if (urlString == null)
                urlString = GetJson.GetStringVideoByGenreNew(genreId, GlobalVar.accessToken, pageIndex, pageSize);

            LogUtils.d("Get video by genres " + urlString);
            URL url = new URL(urlString);
            // GET with request type 107 and both extra arguments null.
            execute("GET", 107, null, null, url);
        } catch (MalformedURLException e) {
            // A malformed URL ends the call here: nothing is sent and no callback fires.
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void processResultsDone(int requestType, int index, JSONObject object) {
        // A success carrying a null object is turned into loadDataFail.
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
        // errorStatusCode is delivered in the index position of loadDataFail.
        if (mHandler != null)
            mHandler.loadDataFail(requestType, errorStatusCode, object);
        else if (DataLoaderInterface.class.isAssignableFrom(mContext.getClass()))
            ((DataLoaderInterface) mContext).loadDataFail(requestType, errorStatusCode, object);
    }
}

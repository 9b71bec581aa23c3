/*
 * Requests a lyric file from a caller-supplied URL under request index 121, passing a lyric key
 * along with it, and reports String results through DataLoaderInterface. Unlike the JSON services,
 * it does not build the URL from the token itself; the caller supplies the URL. The base class is
 * DataLoaderLyric, whose routing is not part of these files.
 */
package com.cyrarex.services;

import android.content.Context;
import android.content.res.Resources;

import com.cyrarex.lyric.DataLoaderLyric;

import java.net.MalformedURLException;
import java.net.URL;

public class WSGetFileLyric extends DataLoaderLyric {
    private DataLoaderInterface mHandler;
    /**
     * Stored so startExecuteAfterAuthenticate can pass it to execute with the request.
     */
    private String mLyricKey;

    public WSGetFileLyric(Context context, DataLoaderInterface handler) {
        super(context);
        mHandler = handler;
    }

    public WSGetFileLyric(Context context) {
        super(context);
    }

    public void getFileLyric(String url, String lyricKey) {
        this.mLyricKey = lyricKey;
        // The caller's URL is used as given, so it must already be complete.
        checkSessionTokenAndBuildRequest(url);
    }

    @Override
    protected void startExecuteAfterAuthenticate(String mUrl) {
        try {
            URL url = new URL(mUrl);
            // The lyric key travels with the request as an extra argument to the lyric loader's
            // execute.
            execute("GET", 121, null, null, url, mLyricKey);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A bad URL is reported as a failure with code 0 and a null response, so the caller is
            // still notified.
            processResultsFail(121, 0, null);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void processResultsDone(int index, int responseCode, String response) {
        // The handler is preferred over the Context. A null response goes to the failure callback.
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
                                      String response) {
        // The response may be null here, as in the malformed-URL case above.
        if (mHandler != null) {
            mHandler.loadDataFail(index, responseCode, response);
        } else if (DataLoaderInterface.class.isAssignableFrom(mContext
                .getClass())) {
            ((DataLoaderInterface) mContext).loadDataFail(index, responseCode,
                    response);
        }
    }
}

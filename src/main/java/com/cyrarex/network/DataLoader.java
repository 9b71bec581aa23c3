/*
 * Base for the app's JSON web service calls: a subclass builds a URL, calls
 * checkSessionTokenAndBuildRequest, and gets the parsed reply back through processResultsDone or
 * processResultsFail. If the shared token in GlobalVar is missing or empty, or the server answers
 * HTTP 401 or body code 213, a token request with index 1001 runs first. A successful token reply
 * is stored in GlobalVar, and then startExecuteAfterAuthenticate(null) is called, so each subclass
 * must rebuild its URL from the new token. Requests run on the JsonLoader AsyncTask, which builds
 * a JsonClient on the UI thread, connects in the background and hands the result to
 * setObjectDueToRequest back on the UI thread.
 */
package com.cyrarex.network;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.cyrarex.model.AccessTokenItem;
import com.cyrarex.utils.AccessToken;
import com.cyrarex.utils.GetJson;
import com.cyrarex.utils.GlobalVar;
import com.cyrarex.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import cz.msebera.android.httpclient.NameValuePair;
import org.json.JSONObject;

public abstract class DataLoader {

    protected Context mContext;
    /**
     * Most recently started task. execute and cancelTransaction cancel it, so each instance has at
     * most one request in flight.
     */
    private JsonLoader mJsonLoader;
    /**
     * Token request URL, built once in the constructor, so every token request from this instance
     * reuses the time value read at construction.
     */
    private String tokenUrl;

    public DataLoader(Context context) {
        mContext = context;
        AccessToken at = new AccessToken();
        String sTime = Long.toString(at.Time());
        String sDevice = GetJson.GetDeviceInfo();
        tokenUrl = GetJson.GetAccessToken(at, sTime, sDevice);
    }

    /**
     * The url is used only when a non-empty token is already held. Otherwise it is dropped, and
     * the retry after the token arrives passes null instead.
     */
    protected void checkSessionTokenAndBuildRequest(String url) {
        if (GlobalVar.accessToken != null) {
            if (!GlobalVar.accessToken.equals("")) {
                startExecuteAfterAuthenticate(url);
                return;
            }else {
                nctAuthetication(tokenUrl);
            }
        } else {
            nctAuthetication(tokenUrl);
        }
    }

    // request index 1001 marks the access token request
    private void nctAuthetication(String mUrl){
        try {
            LogUtils.e("Access Token URL: "+mUrl);
            URL url = new URL(mUrl);
            // POST with no headers or body. The reply is routed by index 1001 in
            // setObjectDueToRequest. If the URL is malformed, the error is only printed and no
            // callback fires.
            execute("POST", 1001, null, null, url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    protected abstract void startExecuteAfterAuthenticate(String url);

    /**
     * Cancelling the previous task stops its onPostExecute from running, so only the newest
     * request's reply reaches setObjectDueToRequest.
     */
    public void execute(String method, int index, List<NameValuePair> nameValuePairs, String body, URL url) {
        if (mJsonLoader != null) {
            mJsonLoader.cancel(true);
        }

        mJsonLoader = new JsonLoader(method, index, nameValuePairs, body, url);
        mJsonLoader.execute(url);
    }

    protected abstract void processResultsDone(int index, int responseCode, JSONObject response);

    protected abstract void processResultsFail(int index, int responseCode, JSONObject response);

    /**
     * With HTTP 200, the body's code field decides the outcome: 0 is success, 213 (on non-token
     * requests) fetches a new token, and anything else is a failure. A missing field or a null
     * body keeps the default 202, which also fails. Any exception here, including one thrown by a
     * subclass callback, is caught and printed.
     */
    public void setObjectDueToRequest(int requestIndex, JsonClient client) {
        try {
            if (client != null && client.getResponseCode() == HttpURLConnection.HTTP_OK) {
                int mStatus = 202;
                JSONObject json = client.getJsonResult();
                try {
                    mStatus = json.optInt("code", 202);
                    LogUtils.e("Message status api "+json.optString("msg"));
                }catch (Exception exception){
                    LogUtils.e(exception.getMessage());
                }
                // The token reply is stored before its code is checked. Code 0 re-enters the
                // subclass with a null URL so it rebuilds the request with the new token. Any
                // other code reports failure to the subclass under index 1001.
                if (requestIndex == 1001) {
                    parseToken(json);
                    if (mStatus == 0) {
                        startExecuteAfterAuthenticate(null);
                    } else {
                        processResultsFail(requestIndex, client.getResponseCode(), json);
                    }
                } else {
                    if (mStatus == 0) {
                        processResultsDone(requestIndex, client.getResponseCode(), json);
                    } else if (mStatus == 213){
                        // status 213: request a new token
                        nctAuthetication(tokenUrl);
                    }else {
                        processResultsFail(requestIndex, client.getResponseCode(), json);
                    }
                }
            } else if (client != null) {
                // For a non-200 reply, 401 triggers a new token request for any index except
                // the token request itself. Other codes report failure with the response body.
                if (requestIndex == 1001)
                    LogUtils.e("Token failed " + client.getJsonResult());
                JSONObject json = client.getJsonResult();
                if (client.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && requestIndex != 1001){
                    nctAuthetication(tokenUrl);
                }else processResultsFail(requestIndex, client.getResponseCode(), json);
            } else {
                if (requestIndex == 1001)
                    LogUtils.e("Request token by null!");
                // A null client means connect threw in doInBackground. That failure is reported
                // with code -1 and an empty JSON object, not null.
                processResultsFail(requestIndex, -1, new JSONObject());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseToken(JSONObject json) {
        try {
            // A missing data object is passed on as null. Any exception from AccessTokenItem or
            // the assignments is logged and ends parsing, so GlobalVar fields not yet assigned
            // keep their old values.
            JSONObject mJsonObject = json.optJSONObject("data");
            AccessTokenItem item = new AccessTokenItem(mJsonObject);
            GlobalVar.accessToken = item.mAccessToken;
            GlobalVar.timeExpired = item.mTimeExpire;
            GlobalVar.timeDurationToken = item.mTimeDuration;
            GlobalVar.currentTime = System.currentTimeMillis();
            // Check time is the duration minus 10000 in the same unit, e.g. a duration of 60000
            // gives 50000.
            GlobalVar.timeCheckToken = GlobalVar.timeDurationToken
                    - 10000L;
        } catch (Exception e) {
            LogUtils.e("Get Token " + e.getMessage());
        }
    }

    /**
     * A cancelled task skips onPostExecute, so no callback fires for that request.
     */
    public void cancelTransaction() {
        if (mJsonLoader != null) {
            mJsonLoader.cancel(true);
        }
    }

    /**
     * One request per task. The fields hold the request until onPreExecute turns them into a
     * JsonClient.
     */
    private class JsonLoader extends AsyncTask<URL, Void, JsonClient> {
        private String mRequestMethod;
        private String mBodyContent;
        private int mRequestIndex;
        private JsonClient mClient;
        private URL mURL;
        private List<NameValuePair> mRequestProperty;

        protected JsonLoader(String method, int index,
                             List<NameValuePair> nameValuePairs, String body, URL url) {
            mRequestMethod = method;
            mBodyContent = body;
            mRequestIndex = index;
            mURL = url;
            mRequestProperty = nameValuePairs;
        }

        @Override
        protected JsonClient doInBackground(URL... params) {
            try {
                // mClient is always set, because AsyncTask runs onPreExecute before
                // doInBackground. Any connect error becomes a null result.
                mClient.connect();
            } catch (Exception e) {
                return null;
            }
            return mClient;
        }

        @Override
        protected void onPreExecute() {
            mClient = new JsonClient(mContext, mURL, mRequestMethod, mRequestProperty,
                    mBodyContent);
        }

        @Override
        protected void onPostExecute(JsonClient result) {
            mBodyContent = null;
            mRequestMethod = null;
            mRequestProperty = null;
            // Runs on the UI thread, so the callbacks it triggers, and any follow-up execute call,
            // happen there too.
            setObjectDueToRequest(mRequestIndex, result);
        }
    }

    /**
     * Builds name=value pairs joined by '&', with a trailing '&'. Only values are URL-encoded,
     * e.g. (q,"a b"),(n,"1") gives "q=a+b&n=1&". params must be non-null.
     */
    protected String convertListParamsToURLString(List<NameValuePair> params) {
        StringBuilder body = new StringBuilder();
        try {
            for (int i = 0; i < params.size(); i++) {
                NameValuePair param = params.get(i);
                body.append(param.getName() + "="
                        + URLEncoder.encode(param.getValue(), "UTF-8") + "&");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    /**
     * object is the reply, or null or an empty object on failure. A failed token request reaches
     * loadDataFail with index 1001.
     */
    public interface DataLoaderInterface {
        void loadDataDone(int index, int responseCode, Object object);

        void loadDataFail(int index, int responseCode, Object object);
    }
}

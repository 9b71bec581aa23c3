/*
 * Sends one HTTP request built from the stored URL, method, headers and body, and keeps the reply
 * as a JSONObject together with the status code. connect does the whole round trip synchronously,
 * so it has to run off the main thread. getJsonResult and getResponseCode read what the last
 * connect left, and both are reset at the start of each connect.
 */
package com.cyrarex.network;

import android.content.Context;

import com.cyrarex.utils.CommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import cz.msebera.android.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One API request: the JSON twin of lyric/JsonClientLyric. The reply body is parsed into a
 * JSONObject; a failure leaves {"resultCode", "resultMessage"} in its place.
 */
public class JsonClient {
	private URL mSource;
	private String mRequestMethod;
	private JSONObject mJson;
	private int mResponseCode;
	private Context mContext;
	private String mBodyContent;
	private List<NameValuePair> mListOfRequestProperty = null;

	public JsonClient(Context context, URL source, String requestMethod,
			List<NameValuePair> listOfRequestProperty, String bodyContent) {
		this.mContext = context;
		this.mSource = source;
		this.mRequestMethod = requestMethod;
		this.mBodyContent = bodyContent;
		this.mListOfRequestProperty = listOfRequestProperty;
	}

	public void connect() {
		mJson = null;
		// The code stays -1 when the connection fails before any status arrives, and that is what
		// printToJson records then.
		mResponseCode = -1;
		HttpURLConnection httpURLConnection = null;
		InputStream inputStream = null;
		try {
			httpURLConnection = (HttpURLConnection) mSource.openConnection();
			httpURLConnection.setDoInput(true);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestMethod(mRequestMethod);
			// Both the connect and read timeouts are three minutes, 180000 ms.
			httpURLConnection.setConnectTimeout(3 * 60 * 1000);
			httpURLConnection.setReadTimeout(3 * 60 * 1000);

			if (mListOfRequestProperty != null) {
				for (NameValuePair nameValuePair : mListOfRequestProperty) {
					httpURLConnection.setRequestProperty(nameValuePair.getName(), nameValuePair.getValue());
				}
			}
			// every method except GET sends a body
			if (!mRequestMethod.equals("GET")) {
				httpURLConnection.setDoOutput(true);
				if (mBodyContent != null) {
					OutputStream outputStream = httpURLConnection.getOutputStream();
					outputStream.write(mBodyContent.getBytes("UTF-8"));
					outputStream.close();
					// The body is cleared once written, so a later connect on the same client
					// sends no body.
					mBodyContent = null;
				}
			}

			httpURLConnection.connect();
			mResponseCode = httpURLConnection.getResponseCode();
			// Any status other than 200 reads the error stream, and its JSON, if any, becomes the
			// result. getErrorStream can return null, which leads to the empty-message fallback
			// below.
			if (mResponseCode != 200) {
				inputStream = httpURLConnection.getErrorStream();
			} else {
				inputStream = httpURLConnection.getInputStream();
			}
		} catch (IOException e) {
			printToJson(mResponseCode, e.getMessage());
		}

		if (inputStream != null) {
			try {
				mJson = new JSONObject(CommonUtil.convertStreamToString(inputStream));
			} catch (Exception e) {
				printToJson(mResponseCode, e.getMessage());
			}
		}
		// This is reached with no JSON when there was no stream at all, so callers still get an
		// object carrying resultCode.
		if (mJson == null) {
			printToJson(mResponseCode, "");
		}
		if (httpURLConnection != null) {
			httpURLConnection.disconnect();
		}
	}

	private void printToJson(int code, String message) {
		try {
			mJson = new JSONObject();
			mJson.put("resultCode", code);
			mJson.put("resultMessage", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONObject getJsonResult() {
		return mJson;
	}

	public int getResponseCode() {
		return mResponseCode;
	}
}

/*
 * Runs one HTTP request per connect call and keeps the outcome for later reads. The response text
 * is passed to Arc4.decrypt with the key given at construction, and the result is stored as the
 * JSON result; the status code is kept separately. Callers build the client, may swap the URL with
 * setSource, call connect, then read getJsonResult and getResponseCode. When an IOException or a
 * read failure occurs, the result becomes a small JSON object holding resultCode and
 * resultMessage.
 */
package com.cyrarex.lyric;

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

public class JsonClientLyric {
	public static final int NO_RESULT = 201;
	private URL mSource;
	private String mRequestMethod;
	private String mJson;
	private int mResponseCode;
	private Context mContext;
	private String mBodyContent;
	private List<NameValuePair> mListOfRequestProperty = null;
	/**
	 * Passed to Arc4.decrypt for every non-empty response this instance reads.
	 */
	private String key;

	public JsonClientLyric(Context context, URL source, String requestMethod,
			List<NameValuePair> listOfRequestProperty, String bodyContent,
			String keyLyric) {
		this.mContext = context;
		this.mSource = source;
		this.mRequestMethod = requestMethod;
		this.mBodyContent = bodyContent;
		this.mListOfRequestProperty = listOfRequestProperty;
		key = keyLyric;
	}

	public void setSource(URL url) {
		this.mSource = url;
	}

	public void connect() {
		connect(false);
	}

	/**
	 * Both results are reset first, so if a call fails before any response arrives, the stored
	 * code is -1 and no earlier values remain.
	 */
	public void connect(boolean isNotUseCache) {
		mJson = null;
		mResponseCode = -1;
		HttpURLConnection httpURLConnection = null;
		InputStream inputStream = null;
		try {
			httpURLConnection = (HttpURLConnection) mSource
					.openConnection();
			httpURLConnection.setDoInput(true);
			httpURLConnection.setUseCaches(false);

			// set the Request Method
			httpURLConnection.setRequestMethod(mRequestMethod);
			// set timeout
			httpURLConnection.setConnectTimeout(3 * 60 * 1000);
			httpURLConnection.setReadTimeout(3 * 60 * 1000);

			// add request property
			if (mListOfRequestProperty != null) {
				NameValuePair nameValuePair = null;
				for (int i = 0; i < mListOfRequestProperty.size(); i++) {
					nameValuePair = mListOfRequestProperty.get(i);
					httpURLConnection.setRequestProperty(
							nameValuePair.getName(), nameValuePair.getValue());
				}
			}
			// every method except GET sends a body
			if (isGotOutPut(mRequestMethod)) {
				httpURLConnection.setDoOutput(true);
				if (mBodyContent != null) {
					OutputStream outputStream = httpURLConnection
							.getOutputStream();
					outputStream.write(mBodyContent.getBytes());
					outputStream.close();
					// The body is cleared after it is written, so a second connect on the same
					// instance sends no body.
					mBodyContent = null;
				}
			}

			// connect
			httpURLConnection.connect();
			mResponseCode = httpURLConnection.getResponseCode();
			// For any status other than 200, the error stream is read instead, so an error page's
			// text also goes through decrypt. getErrorStream may return null, and then mJson stays
			// null.
			if (mResponseCode != 200) {
				inputStream = httpURLConnection.getErrorStream();
			} else {
				inputStream = httpURLConnection.getInputStream();
			}
			System.gc();
		} catch (IOException e) {
			// If the failure comes before getResponseCode, the error object carries resultCode -1.
			printToJson(mResponseCode, e.getMessage());
		}

		if (inputStream != null) {
			try {
				String encryptContent = CommonUtil
						.convertStreamToString(inputStream);
				// A null or empty text leaves mJson null, and decrypt is not called.
				if (encryptContent != null && !encryptContent.equals("")) {
					mJson = Arc4.decrypt(encryptContent, key);
				} else {
					mJson = null;
				}
			} catch (Exception e) {
				// A read or decrypt failure replaces the result with an error object that carries
				// the real status, for example 200.
				printToJson(mResponseCode, e.getMessage());
			}
		}
		// Runs whether or not the request succeeded, so the connection is released in both cases.
		if (httpURLConnection != null) {
			httpURLConnection.disconnect();
		}
		System.gc();
	}

	private boolean isGotOutPut(String method) {
		return !method.equals("GET");
	}

	/**
	 * Builds {"resultCode":code,"resultMessage":message}. A null message removes that key, because
	 * JSONObject.put with null drops the mapping.
	 */
	private void printToJson(int code, String message) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("resultCode", code);
			jsonObject.put("resultMessage", message);
			mJson = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getJsonResult() {
		return mJson;
	}

	public int getResponseCode() {
		return mResponseCode;
	}
}

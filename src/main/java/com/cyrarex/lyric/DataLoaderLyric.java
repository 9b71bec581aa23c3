/*
 * Base class for lyric requests that keeps at most one JsonLoader running. execute cancels the
 * previous loader and starts a new one. The loader builds a JsonClientLyric on the UI thread,
 * connects it in the background, then passes the client to setObjectDueToRequest, which calls the
 * subclass's processResultsDone or processResultsFail. Subclasses supply the session hook and both
 * result handlers.
 */
package com.cyrarex.lyric;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URL;
import java.util.List;

import cz.msebera.android.httpclient.NameValuePair;

public abstract class DataLoaderLyric {

	protected Context mContext;
	private JsonLoader mJsonLoader;

	public DataLoaderLyric(Context context) {
		mContext = context;
	}

	/**
	 * Passes the session straight to the subclass without checking it.
	 */
	protected void checkSessionTokenAndBuildRequest(String session) {
		startExecuteAfterAuthenticate(session);
	}

	protected abstract void startExecuteAfterAuthenticate(String session);

	public void execute(String requestMethod, int requestIndex,
			List<NameValuePair> requestProperty, String BodyContent, URL url,
			String lyricKey) {
		// Cancel current request
		if (mJsonLoader != null) {
			mJsonLoader.cancel(true);
		}
		// Only the newest loader is kept; a cancelled AsyncTask runs onCancelled instead of
		// onPostExecute, so a replaced request never reaches the result handlers.
		mJsonLoader = new JsonLoader(requestMethod, requestIndex,
				requestProperty, BodyContent, url, lyricKey);
		mJsonLoader.execute(url);
	}

	protected abstract void processResultsDone(int requestIndex, int code,
			String result);

	protected abstract void processResultsFail(int requestIndex, int code,
			String result);

	public void setObjectDueToRequest(int requestIndex, JsonClientLyric result) {
		try {

			// Status 200 counts as success. Any other status goes to the fail handler with the
			// body, and a null client from a failed connect is reported as code -1 with an empty
			// string.
			if ((result != null && result.getResponseCode() == 200)) {
				String jsonString = result.getJsonResult();

				processResultsDone(requestIndex, result.getResponseCode(),
						jsonString);
			} else if (result != null) {
				String jsonString = result.getJsonResult();
				processResultsFail(requestIndex, result.getResponseCode(),
						jsonString);
			} else {
				processResultsFail(requestIndex, -1, new String());
			}

		} catch (Exception ex) {
			// Exceptions thrown by the subclass handlers are printed and swallowed.
			ex.printStackTrace();
	
		}
	}

	public void cancelTransaction() {
		// Cancelling stops result delivery; execute can still start a new request afterwards.
		if (mJsonLoader != null) {
			mJsonLoader.cancel(true);

		}
	}

	/**
	 * Listener contract matching the two result handlers, with the response body as a string.
	 */
	public interface DataLoaderInterface {
		void loadDataDone(int requestIndex, int resultCode, String result);

		void loadDataFail(int requestIndex, int resultCode, String result);
	}

	private class JsonLoader extends AsyncTask<URL, Void, JsonClientLyric> {
		private String mRequestMethod;
		private List<NameValuePair> mRequestProperty;
		private String mBodyContent;
		private int mRequestIndex;
		private URL mURL;
		private String mLyricKey;
		private JsonClientLyric mClient;

		protected JsonLoader(String requestMethod, int requestIndex,
				List<NameValuePair> requestProperty, String BodyContent, URL url,
				String lyricKey) {
			mRequestMethod = requestMethod;
			mBodyContent = BodyContent;
			mRequestIndex = requestIndex;
			mURL = url;
			mRequestProperty = requestProperty;
			mLyricKey = lyricKey;

		}

		@Override
		protected JsonClientLyric doInBackground(URL... params) {
			// A failure in connect leaves result null, which setObjectDueToRequest reports as code
			// -1.
			JsonClientLyric result = null;
			try {
				mClient.connect();
				result = mClient;
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			// The client is built on the UI thread from the values stored by the constructor,
			// before doInBackground connects it.
			mClient = new JsonClientLyric(mContext, mURL, mRequestMethod,
					mRequestProperty, mBodyContent, mLyricKey);

		}

		@Override
		protected void onPostExecute(JsonClientLyric result) {
			// Request inputs are dropped once the result is in; the client itself is handed on.
			mBodyContent = null;
			mRequestMethod = null;
			mRequestProperty = null;
			DataLoaderLyric.this.setObjectDueToRequest(mRequestIndex, result);

		}

	}
}

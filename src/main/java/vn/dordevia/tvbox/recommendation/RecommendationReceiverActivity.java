/*
 * A short-lived activity opened from a recommendation. It rebuilds the Video from the launching
 * intent, starts VideoPlayerActivity with it as JSON, and always finishes itself. In
 * preview-channel mode the video comes from the data URI through
 * RecommendationPublisher.parseVideo or, on the platforms PlatformCheck matches, from separate
 * string extras. In notification mode it comes from the JSON extra, with the same separate-extras
 * fallback.
 */
package vn.dordevia.tvbox.recommendation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.gson.Gson;

import app.browse.DeviceUtils2;

import util.PrefUtil;

import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.tvbox.MainActivity;
import vn.dordevia.tvbox.VideoPlayerActivity;
import vn.dordevia.tvbox.base.TVApp;

import platform.PlatformCheck;

public class RecommendationReceiverActivity extends Activity
{

	private final Gson gson = new Gson();

	private boolean isEmptyString(String data) {
		return TextUtils.isEmpty(data);
	}

	// Quotes and escapes a value as a JSON string; null becomes "null" as before.
	private String toJsonString(String value) {
		return gson.toJson(String.valueOf(value));
	}

	/**
	 * Builds JSON object text from eight string extras in a fixed order. Every value is quoted
	 * through toJsonString, so an artistId of 42 yields {"artistId":"42",…}, and a missing extra
	 * yields "artistId":"null".
	 */
	private String bundleToJson(Bundle b) {
		final String artistId = b.getString("artistId");
		final String artistImage = b.getString("artistImage");
		final String artistName = b.getString("artistName");
		final String videoImage = b.getString("videoImage");
		final String time = b.getString("time");
		final String videoKey = b.getString("videoKey");
		final String videoTitle = b.getString("videoTitle");
		final String view = b.getString("view");
		String jsonArtistId ="{\"artistId\":" + toJsonString(artistId) + ",";
		String jsonArtistImage = jsonArtistId + "\"artistImage\":" + toJsonString(artistImage) + ",";
		String jsonArtistName = jsonArtistImage + "\"artistName\":" + toJsonString(artistName) + ",";
		String jsonVideoImage = jsonArtistName + "\"videoImage\":" + toJsonString(videoImage) + ",";
		String jsonTime = jsonVideoImage + "\"time\":" + toJsonString(time) + ",";
		String jsonVideoKey = jsonTime + "\"videoKey\":" + toJsonString(videoKey) + ",";
		String jsonVideoTitle = jsonVideoKey + "\"videoTitle\":" + toJsonString(videoTitle) + ",";
		String jsonView = jsonVideoTitle + "\"view\":" + toJsonString(view);
		Log.d("LIFE_CYCLE", "parseVideoData() " + jsonView);
		return jsonView + "}";
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		PrefUtil.setRunFirstTime(false);
		FrameLayout localFrameLayout = new FrameLayout(this);
		// An opaque black, full-screen frame is shown while the intent is handled.
		localFrameLayout.setBackgroundColor(-16777216);
		setContentView(localFrameLayout, new FrameLayout.LayoutParams(-1, -1));
		if (getIntent() != null)
		{
			Video video = null;
			if (DeviceUtils2.usesPreviewChannels()) {
				Uri uri = getIntent().getData();
				Bundle data = getIntent().getExtras();
				Log.d("LIFE_CYCLE", " uri = " + uri);

				try {
					// More than one extra means the video fields arrived as separate extras. With
					// one or none, the video is parsed from the data URI instead.
					boolean hasExtraBundle = data != null && data.size() > 1;
					if( !hasExtraBundle && uri != null ) {
						video = RecommendationPublisher.parseVideo(uri);
					}
					// The bundle overrides the URI path only on the matched platforms. Elsewhere,
					// a bundle with several extras leaves video null and nothing plays.
					if( ( PlatformCheck.matchesPrimaryPlatform()  || PlatformCheck.matchesSecondaryPlatform()) && hasExtraBundle) {
						Log.d("LIFE_CYCLE", " b = " + data.toString());
						String parseData = bundleToJson(data);
						video = TVApp.gson.fromJson(parseData, Video.class);
					}
				} catch (Exception e) {
					Intent intent = new Intent(this, MainActivity.class);
					startActivity (intent);
				}

			} else {
				Bundle b = getIntent().getExtras();
				if (b != null)
				{
					Log.d("LIFE_CYCLE", " b = " + b.toString());
					String data = b.getString("extra_recommendation_video");
					Log.d("LIFE_CYCLE", RecommendationReceiverActivity.class.getSimpleName() + " data = " + data);
					// Falls back to the separate extras only on the matched platforms and only
					// when the JSON extra is empty or missing. Otherwise an absent extra gives
					// fromJson a null and nothing plays.
					if (( PlatformCheck.matchesPrimaryPlatform()  || PlatformCheck.matchesSecondaryPlatform()) && isEmptyString(b.getString("extra_recommendation_video"))) {
						data = bundleToJson(b);
					}
					Log.d("LIFE_CYCLE", RecommendationReceiverActivity.class.getSimpleName() + " Parsed data = " + data);
					video = TVApp.gson.fromJson(data, Video.class);
				}
			}
			if( video != null ) {
				Intent localIntent = new Intent(this, VideoPlayerActivity.class);
				localIntent.putExtra("extra_video", gson.toJson(video));
				startActivity(localIntent);
			}
		}

		// Finishing in every case keeps this activity off the back stack.
		if (!isFinishing()) {
			finish();
		}
	}
}

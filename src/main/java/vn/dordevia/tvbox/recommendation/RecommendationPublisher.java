/*
 * Publishes a list of videos as home-screen recommendations. When
 * DeviceUtils2.usesPreviewChannels() is true it writes preview programs into a TV provider
 * channel; otherwise it posts recommendation notifications. The constructor finds the channel by
 * its localized title, or creates it, and stores the channel logo. publishNext loads each
 * thumbnail in turn and passes it to publishCard. Each preview program carries the video as JSON
 * after a fixed URI prefix, which parseVideo splits back out when RecommendationReceiverActivity
 * opens. clearAll removes every preview program or cancels every notification before a new batch.
 */
package vn.dordevia.tvbox.recommendation;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import observer.ResultObserver;

import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.browse.DeviceUtils;
import app.browse.DeviceUtils2;

import app.ui.ThumbnailLoader;

import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.tv.R;
import vn.dordevia.tvbox.MainActivity;
import vn.dordevia.tvbox.base.TVApp;

import androidx.tvprovider.media.tv.Channel;
import androidx.tvprovider.media.tv.ChannelLogoUtils;
import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;

public class RecommendationPublisher
{

	private final Context context;
	private final Gson gson;
	/**
	 * Stays null until findChannel or createChannel2 succeeds; publishCard writes no preview
	 * program while it is null or its id is 0.
	 */
	private ChannelId channel;
	/**
	 * The preview program table, used both to insert cards and to delete all of them in clearAll.
	 */
	private static final Uri previewUri = Uri.parse("content://android.media.tv/preview_program");
	private NotificationManager notificationManager;

	// Holds the id of the home screen channel and hands it to DeviceUtils.
	private static class ChannelId
	{

		/**
		 * Saving the id here records it both for a channel that was found and for one that was
		 * just created.
		 */
		ChannelId(long paramInt)
		{
			this.id = paramInt;
			DeviceUtils.saveChannelId(paramInt);
		}

		long getId()
		{
			return this.id;
		}

		private final long id;
	}

	public RecommendationPublisher(Context context)
	{
		this.context = context;
		gson = new Gson();
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (DeviceUtils2.usesPreviewChannels()) {
			String channelName = context.getString(R.string.title_mv_hot);
			// Looks for an existing channel with this display name so that each construction does
			// not insert a duplicate; on a match only the logo is stored again.
			channel = findChannel(channelName);
			if (channel == null) {
				createChannel2(channelName);
			} else {
				setChannelLogo(channel.getId());
			}
		}
	}

	/**
	 * The request code keeps PendingIntents apart. publishCard passes the video key's hash, so
	 * each video gets its own intent, and FLAG_UPDATE_CURRENT refreshes the extras of one with the
	 * same code. The video travels as JSON in extra_recommendation_video, which the activity reads
	 * back in its notification branch.
	 */
	private PendingIntent createPlayIntent(Video video, int paramInt)
	{
		Intent localIntent = new Intent(this.context, RecommendationReceiverActivity.class);
		localIntent.putExtra("extra_play_video_from_recommendation", true);
		localIntent.putExtra("extra_recommendation_video", TVApp.gson.toJson(video));
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
		}
		return PendingIntent.getActivity(this.context, paramInt, localIntent, flags);

	}

	/**
	 * Only when the insert returns a non-empty URI is the channel id taken from its last segment,
	 * recorded, given a logo and made browsable. A notification channel is then created whose id
	 * is that number as a string, with importance 4. If the insert fails, channel stays null and
	 * no programs are published.
	 */
	@TargetApi(26)
	private void createChannel2(String channelName) {
		Log.d("LIFE_CYCLE", "createChannel()");
		ComponentName localComponentName = new ComponentName(this.context, MainActivity.class.getName());
		String channelInputId = TvContractCompat.buildInputId(localComponentName);
		Channel channel = new Channel.Builder()
				.setDisplayName(channelName)
				.setType("TYPE_PREVIEW")
				.setInputId(channelInputId)
				.setAppLinkIntent(new Intent(this.context, MainActivity.class))
				.build();
		ContentResolver resolver = this.context.getContentResolver();
		Uri insertedUri = resolver.insert(TvContractCompat.Channels.CONTENT_URI, channel.toContentValues());
		if ((insertedUri != null) && (!insertedUri.equals(Uri.EMPTY)))
		{
			long channelId = ContentUris.parseId(insertedUri);
			this.channel = new ChannelId(channelId);
			setChannelLogo(channelId);
			TvContractCompat.requestChannelBrowsable(this.context, channelId);
			NotificationChannel notificationChannel = new NotificationChannel(channelId + "", this.context
					.getString(R.string.app_name), 4);
			this.notificationManager.createNotificationChannel(notificationChannel);
		}
	}

	// The video JSON follows the playvideo prefix of the program's intent URI.
	static Video parseVideo(Uri uri)
	{
		// Index 1 holds the JSON after the prefix. If the prefix is absent, the array has a single
		// element and this throws; RecommendationReceiverActivity catches that and opens
		// MainActivity.
		String[] parseUrl = uri.toString().split("nhaccuatuitv://vn.dordevia.tv/playvideo/");
		Gson localGson = new Gson();
		Video videoData = localGson.fromJson(parseUrl[1], Video.class);
		return videoData;
	}

	/**
	 * The thumbnail is used only by the notification branch; the preview branch uses the image URL
	 * resolved by ThumbnailLoader as its poster.
	 */
	private void publishCard(Video video, Bitmap thumbnail) {

		String videoTitle = video.videoTitle;
		String artistName = video.artistName;
		if (DeviceUtils2.usesPreviewChannels()) {
			String videoKey = video.videoKey;
			String videoImage = video.videoImage;
			videoImage = ThumbnailLoader.resolveImageUrl(videoImage);
			// The JSON is appended unencoded to the intent URI prefix, and parseVideo reverses
			// this when the card is opened.
			String json = gson.toJson(video);
			if ((this.channel != null) && (this.channel.getId() != 0L)) {
				PreviewProgram program = new PreviewProgram.Builder()
						.setChannelId(this.channel.getId())
						.setInternalProviderId(videoKey)
						.setTitle(videoTitle)
						.setDescription(artistName)
						.setPosterArtUri(Uri.parse(videoImage))
						.setIntentUri(Uri.parse("nhaccuatuitv://vn.dordevia.tv/playvideo/" + json))
						.setType(0)
						.build();
				this.context.getContentResolver().insert(previewUri, program.toContentValues());
			}
		} else {
			// The key hash serves as both the notification id and the PendingIntent request code,
			// so publishing the same video key again replaces its earlier notification instead of
			// adding one.
			int keyCode = video.videoKey.hashCode();
			PendingIntent pendingIntent = createPlayIntent(video, keyCode);
			RecommendationBuilder builder = new RecommendationBuilder(context);
			Notification notification = builder
					.setSmallIcon(R.mipmap.icon_logo_recommend)
					.setId(keyCode)
					.setPriority(0)
					.setTitle(videoTitle)
					.setDescription(artistName)
					.setIntent(pendingIntent)
					.setImage(thumbnail)
					.setBackgroundImage(thumbnail)
					.setColor(context.getResources().getColor(R.color.colorAccent))
					.build();
			notificationManager.notify(keyCode, notification);
		}
	}

	@TargetApi(26)
	private ChannelId findChannel(String channelName) {
		ContentResolver contentResolver = this.context.getContentResolver();
		String[] projection = new String[] {"_id", "display_name"};
		Cursor cursor = contentResolver.query(TvContractCompat.Channels.CONTENT_URI, projection, null, null, null);
		if ((cursor != null) && (cursor.moveToFirst())) {
			do {
				Channel channel = Channel.fromCursor(cursor);
				String name = channel.getDisplayName();
				if (channelName.equals(name)) {
					long channelId = channel.getId();
					ChannelId channel1 = new ChannelId(channelId);
					cursor.close();
					return channel1;
				}
			}
			while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return null;
	}

	private void setChannelLogo(long channelId) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_channel_logo);
		// If the resource cannot be decoded, no logo is stored.
		if (bitmap != null) {
			ChannelLogoUtils.storeChannelLogo(context, channelId, bitmap);
		}
	}

	void clearAll()
	{
		if (DeviceUtils2.usesPreviewChannels())
		{
			ContentResolver contentResolver = this.context.getContentResolver();
			contentResolver.delete(previewUri, null, null);
		} else {
			if ( notificationManager != null) {
				notificationManager.cancelAll();
			}
		}
	}

	// Publishes the videos one after another, each once its thumbnail has loaded.
	void publishNext(final List<Video> videos)
	{
		if (videos.size() == 0) {
			return;
		}
		final Video video = videos.remove(0);
		ThumbnailLoader.loadBitmap(context, video.getHighQualityVideoThumb())
				.timeout(1L, TimeUnit.SECONDS)
				.subscribe(new ResultObserver<Bitmap>()
		{
			@Override
			public void onSuccess(Bitmap thumbnail)
			{
				publishCard(video, thumbnail);
				publishNext(videos);
			}

			@Override
			public void onError(Throwable throwable)
			{
				super.onError(throwable);
				// After a load error or a timeout, the bundled default image is used. If that
				// decode returns null, the chain stops and the remaining videos are not published.
				Bitmap defThumbnail = BitmapFactory.decodeResource(context.getResources(), R.mipmap.default_video);
				if (defThumbnail != null)
				{
					publishCard(video, defThumbnail);
					publishNext(videos);
				}
			}
		});
	}
}

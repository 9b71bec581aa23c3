package vn.dordevia.tvbox.recommendation;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

/**
 * Builds a recommendation card for the TV home screen of devices without preview channels: a
 * notification in the recommendation category with the video's image.
 */
public class RecommendationBuilder
{

	private final Context context;
	private int smallIcon;
	private int id;
	private int priority;
	private String title;
	private String description;
	private PendingIntent intent;
	private Bitmap image;
	private Bitmap backgroundImage;
	private int color;

	public RecommendationBuilder(Context context)
	{
		this.context = context;
	}

	public RecommendationBuilder setSmallIcon(int smallIcon)
	{
		this.smallIcon = smallIcon;
		return this;
	}

	public RecommendationBuilder setId(int id)
	{
		this.id = id;
		return this;
	}

	public RecommendationBuilder setPriority(int priority)
	{
		this.priority = priority;
		return this;
	}

	public RecommendationBuilder setTitle(String title)
	{
		this.title = title;
		return this;
	}

	public RecommendationBuilder setDescription(String description)
	{
		this.description = description;
		return this;
	}

	public RecommendationBuilder setIntent(PendingIntent intent)
	{
		this.intent = intent;
		return this;
	}

	public RecommendationBuilder setImage(Bitmap image)
	{
		this.image = image;
		return this;
	}

	public RecommendationBuilder setBackgroundImage(Bitmap backgroundImage)
	{
		this.backgroundImage = backgroundImage;
		return this;
	}

	public RecommendationBuilder setColor(int color)
	{
		this.color = color;
		return this;
	}

	// The card shows the image, the title and the description; the background image fills the
	// screen behind the row while the card is selected. Cards are posted only below Android 8, so
	// the builder takes no notification channel.
	public Notification build()
	{
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setContentTitle(title)
				.setContentText(description)
				.setPriority(priority)
				.setLocalOnly(true)
				.setOngoing(true)
				.setColor(color)
				.setCategory(Notification.CATEGORY_RECOMMENDATION)
				.setLargeIcon(image)
				.setSmallIcon(smallIcon)
				.setContentIntent(intent);
		return new NotificationCompat.BigPictureStyle(builder)
				.bigPicture(backgroundImage)
				.build();
	}
}

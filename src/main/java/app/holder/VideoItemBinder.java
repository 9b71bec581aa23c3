/*
 * Fills and toggles video tile views held in VideoViewHolder. The holder looks up its child views
 * and sets the icon font once, in its constructor. bind then starts a Glide thumbnail load and
 * sets the title and artist text. switchLayouts and animateVisibility each take two holders and
 * make one member of the pair visible while hiding the matching views of the other.
 */
package app.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import background.app.android.base.BaseIconFontView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.browse.DeviceUtils2;
import app.browse.Ids;
import app.browse.LayoutIds;

import app.util.FontProvider;
import app.util.ViewFader;

import vn.dordevia.noleanback.media.model.Video;

public class VideoItemBinder {
    /**
     * Held for the binder's lifetime and used both for Glide.with and for the quality check in
     * bind.
     */
    private Context context;

    public VideoItemBinder(Context context) {
        this.context = context;
    }

    public void bind(VideoViewHolder holder, Video video) {
        // High-quality devices load getHighQualityVideoThumb(). Others load videoImage with an
        // extra sizeMultiplier(0.5f) step. Both use LayoutIds.gridLayout for placeholder and error.
        if (DeviceUtils2.prefersHighQuality(context)) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                    .load(video.getHighQualityVideoThumb())
                    .placeholder(LayoutIds.gridLayout)
                    .error(LayoutIds.gridLayout);
            requestBuilder
                    .centerCrop()
                    .into(holder.thumb);
        } else {
            RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                    .load(video.videoImage)
                    .placeholder(LayoutIds.gridLayout)
                    .error(LayoutIds.gridLayout)
                    .sizeMultiplier(0.5f);
            requestBuilder
                    .centerCrop()
                    .into(holder.thumb);
        }

        // The text is set right after the image request starts. Glide loads into the ImageView
        // asynchronously, so the labels appear without waiting for the thumbnail.
        holder.title.setText(video.videoTitle);
        holder.artist.setText(video.artistName);
    }

    /**
     * Shows holder2's container and hides its secondary icon, while holder gets the reverse.
     * Passing the same holder twice leaves its container hidden and its icon shown.
     */
    public void switchLayouts(VideoViewHolder holder, VideoViewHolder holder2) {
        holder2.container.setVisibility(View.VISIBLE);
        holder2.icon.setVisibility(View.GONE);

        holder.container.setVisibility(View.GONE);
        holder.icon.setVisibility(View.VISIBLE);
    }

    public static final class VideoViewHolder {
        public View itemView;

        public ConstraintLayout container;

        /**
         * Private, but bind and animateVisibility in the enclosing class can still read thumb,
         * title and artist, as Java allows for nested classes.
         */
        private ImageView thumb;
        public BaseIconFontView icon;

        public TextView label;

        private TextView title;
        private TextView artist;

        public VideoViewHolder(View itemView) {
            this.itemView = itemView;

            this.container = itemView.findViewById(Ids.container);

            this.thumb = itemView.findViewById(Ids.thumb);
            // The primary icon is kept only as a local; its one use is to receive the icon
            // typeface below.
            BaseIconFontView primaryIcon = itemView.findViewById(Ids.primaryIcon);
            icon = itemView.findViewById(Ids.secondaryIcon);

            this.label = itemView.findViewById(Ids.label);

            this.title = itemView.findViewById(Ids.title);
            this.artist = itemView.findViewById(Ids.artist);

            primaryIcon.setTypeface(FontProvider.getTypeface(itemView.getContext()));
            this.icon.setTypeface(FontProvider.getTypeface(itemView.getContext()));
        }
    }

    /**
     * When show is true, holder's title and artist become visible and holder2's are hidden; false
     * does the opposite. Only the two views that became visible are passed to ViewFader.fadeIn,
     * with 800L.
     */
    public void animateVisibility(final VideoViewHolder holder, final VideoViewHolder holder2, boolean show) {
        holder.title.setVisibility(show ? View.VISIBLE : View.GONE);
        holder.artist.setVisibility(show ? View.VISIBLE : View.GONE);

        holder2.title.setVisibility(show ? View.GONE : View.VISIBLE);
        holder2.artist.setVisibility(show ? View.GONE : View.VISIBLE);

        ViewFader.fadeIn(800L, show ? holder.title : holder2.title);
        ViewFader.fadeIn(800L, show ? holder.artist : holder2.artist);
    }
}

/*
 * Builds a banner in code, with a Glide-loaded image beside a text label. It adds the banner at
 * the top end corner of the window's decor view and removes it after three seconds; nothing is
 * kept between calls.
 */
package ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/** A short in-app banner (picture and text) over the top of a window. */
public final class NotificationHelper {

    private static final long SHOW_MILLIS = 3000L;

    private NotificationHelper() {
    }

    public static void showNotification(View decorView, String imageUrl, int placeholderRes, String text) {
        // A decor view that is not a ViewGroup cannot take children, so nothing is shown.
        if (!(decorView instanceof ViewGroup)) {
            return;
        }
        ViewGroup root = (ViewGroup) decorView;
        float density = decorView.getResources().getDisplayMetrics().density;
        // Sizes are in dp turned into pixels: at a density of 2.0 the image is 80 px square and
        // the padding is 16 px.
        int size = (int) (40 * density);
        int padding = (int) (8 * density);

        LinearLayout banner = new LinearLayout(decorView.getContext());
        banner.setOrientation(LinearLayout.HORIZONTAL);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setPadding(padding, padding, padding * 2, padding);
        banner.setBackgroundColor(0xE0202020);

        ImageView image = new ImageView(decorView.getContext());
        banner.addView(image, new LinearLayout.LayoutParams(size, size));
        Glide.with(decorView.getContext()).load(imageUrl).placeholder(placeholderRes).error(placeholderRes).into(image);

        TextView label = new TextView(decorView.getContext());
        label.setText(text);
        label.setTextColor(Color.WHITE);
        label.setTextSize(16);
        label.setPadding(padding, 0, 0, 0);
        banner.addView(label);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        // Both margins are twice the padding, which is 16 dp from the top and right edges.
        params.topMargin = padding * 2;
        params.rightMargin = padding * 2;
        root.addView(banner, params);
        // The removal is posted on the banner itself, so each call removes only its own banner;
        // banners from calls made in quick succession overlap at the same spot.
        banner.postDelayed(() -> root.removeView(banner), SHOW_MILLIS);
    }
}

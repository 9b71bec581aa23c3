// Stand-in for androidx.tvprovider's ChannelLogoUtils (androidx.tvprovider:tvprovider, not served by the registry):
// writes a channel's logo as PNG to the TV provider's logo URI of android.media.tv.TvContract.
package androidx.tvprovider.media.tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.tv.TvContract;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public final class ChannelLogoUtils {

    private static final String TAG = "ChannelLogoUtils";

    private ChannelLogoUtils() {
    }

    /** Returns whether the logo was stored. */
    public static boolean storeChannelLogo(Context context, long channelId, Bitmap logo) {
        try (OutputStream out = context.getContentResolver()
                .openOutputStream(TvContract.buildChannelLogoUri(channelId))) {
            if (out == null) return false;
            return logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot store the logo of channel " + channelId, e);
            return false;
        }
    }
}

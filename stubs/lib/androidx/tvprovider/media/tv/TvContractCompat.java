// Stand-in for androidx.tvprovider's TvContractCompat (androidx.tvprovider:tvprovider, not served by the registry):
// the channel contract calls the app makes, handed on to the platform's android.media.tv.TvContract.
package androidx.tvprovider.media.tv;

import android.content.ComponentName;
import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;

public final class TvContractCompat {

    private TvContractCompat() {
    }

    public static String buildInputId(ComponentName name) {
        return TvContract.buildInputId(name);
    }

    public static Uri buildChannelLogoUri(long channelId) {
        return TvContract.buildChannelLogoUri(channelId);
    }

    /** Asks the system to show the app's preview channel on the home screen (API 26 and later). */
    public static void requestChannelBrowsable(Context context, long channelId) {
        TvContract.requestChannelBrowsable(context, channelId);
    }

    public static final class Channels {
        public static final Uri CONTENT_URI = TvContract.Channels.CONTENT_URI;
        public static final String TYPE_PREVIEW = TvContract.Channels.TYPE_PREVIEW;

        private Channels() {
        }
    }

    public static final class PreviewPrograms {
        public static final Uri CONTENT_URI = TvContract.PreviewPrograms.CONTENT_URI;

        private PreviewPrograms() {
        }
    }
}

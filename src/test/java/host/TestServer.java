package host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import app.api.MediaApi;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import stubs.server.StandInServer;
import vn.dordevia.tvbox.base.TVApp;
import vn.dordevia.tvbox.network.model.DeviceInfo;

/**
 * The stand-in server for tests: one per Robolectric sandbox, on a free loopback port, with the app's settings
 * pointed at it (the app reads them when MediaApi.init and GetJson first run).
 */
public final class TestServer {

    private static StandInServer server;

    private TestServer() {
    }

    public static StandInServer get() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("api.base.url", server.appBaseUrl());
            System.setProperty("cyrarex.api.root", server.graphBaseUrl());
        }
        useTvDevice();
        MediaApi.init(RuntimeEnvironment.getApplication(), false);
        return server;
    }

    /**
     * The host has no Android id, which the device info that every API call sends is keyed by: give the TV one, and
     * build the app's device info again as TVApp does at its start. The host's music volume is 0, a TV's is not (the
     * music service logs a song as listened only when it is audible).
     */
    public static void useTvDevice() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "host-tv-1");
        TVApp.deviceInfo = new DeviceInfo(app);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
    }

    /** Runs the paused main looper for a while, letting background work (network, players) answer meanwhile. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /** Settles until the condition holds, failing the test when it doesn't within the given time. */
    public static void until(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            settle(100);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}

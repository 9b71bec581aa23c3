package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.api.MediaApi;
import java.time.Duration;
import org.robolectric.RuntimeEnvironment;
import stubs.server.StandInServer;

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
        MediaApi.init(RuntimeEnvironment.getApplication(), false);
        return server;
    }

    /** Runs the paused main looper for a while, letting background work (network, players) answer meanwhile. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }
}

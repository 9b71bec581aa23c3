/*
 * Drives MediaApi's Rx calls against the server from TestServer and checks the state they leave in
 * PrefUtil. One test covers the token path: the saved JWT is fetched on the first call, then
 * replaced after the server expires tokens. The other covers the error mapping: a favourites call
 * without a login posts a LogoutEvent, which onLogout records, and clears the user. A code read
 * past its lifetime fails as ActiveCodeExpiredException, while an activated code yields the saved
 * UserInfo.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import event.LogoutEvent;
import host.TestServer;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.TestObserver;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServer;
import util.PrefUtil;
import vn.dordevia.noleanback.media.model.Video;
import vn.dordevia.tvbox.model.ActiveCode;
import vn.dordevia.tvbox.model.UserInfo;

/** The API layer against the stand-in server: the token it fetches and renews, and the error codes it maps. */
@RunWith(RobolectricTestRunner.class)
public class MediaApiTest {

    /**
     * Shared server handle; expireTokens, setCodeLifetimeMillis and activate change its answers in
     * the middle of a test.
     */
    private StandInServer server;
    /**
     * Set only by onLogout, so it becomes true only when a LogoutEvent reaches this subscriber
     * while it is registered.
     */
    private boolean loggedOut;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
    }

    @Test
    public void aMissingOrStaleTokenIsRenewedOnceAndTheCallRetried() throws Exception {
        // The stored token starts empty, so the first search must fetch one before it can run.
        assertEquals("", PrefUtil.getTokenInfo().jwtToken);

        List<Video> page = await(MediaApi.getVideoSearch("official mv", 1, 20)).values().get(0);
        String first = PrefUtil.getTokenInfo().jwtToken;
        assertEquals(20, page.size());
        assertFalse(first.isEmpty());

        // The saved token is now stale on the server, so the page-2 search must renew it and
        // retry; the changed token and the different first video key show both happened.
        server.expireTokens();
        List<Video> next = await(MediaApi.getVideoSearch("official mv", 2, 20)).values().get(0);
        assertFalse(next.isEmpty());
        assertNotEquals(page.get(0).videoKey, next.get(0).videoKey);
        assertNotEquals(first, PrefUtil.getTokenInfo().jwtToken);
    }

    @Test
    public void notLoggedInAndExpiredCodeAnswersBecomeTheirErrors() throws Exception {
        // Registration must surround the call because the LogoutEvent is posted during it;
        // unregistering in finally keeps this subscriber out of later tests.
        EventBus.getDefault().register(this);
        try {
            await(MediaApi.getFavoriteVideos(1, 20)).assertError(Throwable.class);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertTrue(loggedOut);
        assertNull(PrefUtil.getUserInfo());

        // A lifetime of 0 makes the code stale as soon as it is issued, so the server rejects it
        // and getUserInfo must map that answer to ActiveCodeExpiredException.
        server.setCodeLifetimeMillis(0);
        ActiveCode code = await(MediaApi.getActiveCode()).values().get(0);
        await(MediaApi.getUserInfo(code.code)).assertError(MediaApi.ActiveCodeExpiredException.class);

        // With a minute of lifetime and the code activated for a user, getUserInfo succeeds and
        // saves that user to PrefUtil.
        server.setCodeLifetimeMillis(60_000);
        code = await(MediaApi.getActiveCode()).values().get(0);
        server.activate(code.code, "demo");
        UserInfo user = await(MediaApi.getUserInfo(code.code)).values().get(0);
        assertEquals(user.username, PrefUtil.getUserInfo().username);
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        loggedOut = true;
    }

    /**
     * Polls the call: it stops once a value arrives or the observer has terminated (await with a
     * zero timeout only reports that), else lets TestServer settle for 100 ms. After 100 rounds it
     * returns anyway, so the caller's own assertion reports the timeout.
     */
    private static <T> TestObserver<T> await(Observable<T> call) throws InterruptedException {
        TestObserver<T> observer = call.test();
        for (int i = 0; i < 100 && observer.values().isEmpty() && !observer.await(0, java.util.concurrent.TimeUnit.MILLISECONDS); i++) {
            TestServer.settle(100);
        }
        return observer;
    }
}

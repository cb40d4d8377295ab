/*
 * Robolectric tests call RequestHelper, SingleRequestClient and RegisterDevice against the
 * replacement server. They check what lands in LocalStorage, in the app's cookie map and
 * connection pool, and in server state. Each helper is built from the application's own client,
 * utils and storage, so its results land in the objects the app shares. Listener results are
 * captured in one-element arrays that waitFor polls until the background call has reported.
 */
package com.belroto.partnerkukuli.utils;

import static com.belroto.partnerkukuli.ServerSupport.server;
import static com.belroto.partnerkukuli.ServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Events;
import com.belroto.core.models.Item;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.utils.network.RequestHelper;
import com.belroto.partnerkukuli.utils.network.RequestHelperListener;
import com.belroto.partnerkukuli.utils.network.SingleRequestClient;
import com.belroto.server.ServerReplacement;
import com.google.android.gms.iid.InstanceID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import okhttp3.ConnectionPool;
import okhttp3.Cookie;

@RunWith(RobolectricTestRunner.class)
public class CoreServicesTest {

    private ServerReplacement server;
    private PartnerApplication app;

    @Before
    public void setUp() {
        server = server();
        app = (PartnerApplication) RuntimeEnvironment.getApplication();
    }

    private RequestHelper requestHelper() {
        // A new helper on each call, but all of them share the app's client, and with it its
        // dispatcher and connection pool.
        return new RequestHelper(app, app.getClient(), app.getUtils(), app.getLocalStorage());
    }

    @Test
    public void channelFetchStoresTheSettingsTheScreensRead() {
        // A one-element array lets the anonymous listener hand back its result.
        final Events[] fetched = {null};
        RequestHelper requestHelper = requestHelper();
        requestHelper.setListener(new RequestHelperListener() {
            @Override
            public void onEventsFetched(Events events) {
                fetched[0] = events;
            }
        });
        requestHelper.fetchChannel();
        // The wait is only on the events callback, so the checks below rely on the channel's
        // settings being saved by then.
        waitFor(() -> fetched[0] != null);

        LocalStorage storage = app.getLocalStorage();
        assertEquals("true", storage.getString("settings.wall.comment", ""));
        assertEquals("p1", storage.getString("settings.poll.id", ""));
        assertTrue(storage.getBoolean("service.status", false));
        assertEquals("#C62828", storage.getString("color", ""));
        assertEquals(server.base() + "stats/event", storage.getString("settings.stats.url", ""));
        assertTrue(storage.getString("menu", "").contains("\"contact\""));
        // The theme value is stored under the constant's own name as its key.
        assertEquals(Theme.DARK_VIBRANT_BACKGROUND, storage.getInt("Theme.DARK_VIBRANT_BACKGROUND", 0));
    }

    @Test
    public void singleRequestClientKeepsCookiesPerHostAndName() {
        server.setCookie("session", "one");
        new SingleRequestClient(app).execute(server.base() + "json/newapi/getChannel?id=partnerkukuli");
        waitFor(() -> app.getCookies().containsKey("127.0.0.1") && app.getCookies().get("127.0.0.1").containsKey("session"));
        assertEquals("one", app.getCookies().get("127.0.0.1").get("session").value());

        server.setCookie("session", "two");
        server.setCookie("other", "x");
        new SingleRequestClient(app).execute(server.base() + "json/newapi/getChannel?id=partnerkukuli");
        waitFor(() -> app.getCookies().get("127.0.0.1").containsKey("other"));
        Map<String, Cookie> cookies = app.getCookies().get("127.0.0.1");
        // Two cookies: "session" replaced by its new value and "other" added, with no second
        // "session" entry.
        assertEquals(2, cookies.size());
        assertEquals("two", cookies.get("session").value());
    }

    @Test
    public void aSingleRequestTheServerRefusesReleasesItsConnection() {
        SingleRequestClient request = new SingleRequestClient(app);
        // refused: a tracking call names its event
        request.execute(server.base() + "ad/track");
        waitFor(() -> request.getStatus() == AsyncTask.Status.FINISHED);
        ConnectionPool pool = app.getClient().connectionPool();
        // Equal counts mean every pooled connection is idle, so the refused response gave its
        // connection back.
        assertEquals(pool.connectionCount(), pool.idleConnectionCount());
    }

    @Test
    public void registerDeviceReachesTheServerWithTheDevicesValues() throws Exception {
        app.getLocalStorage().save("belroto_user_id", "u1");
        // 7 is the version handed to RegisterDevice, which the server receives as "7".
        new RegisterDevice(app, 7, app.getUtils(), app.getLocalStorage(), app.getClient()).execute();
        waitFor(() -> server.state().getJSONArray("devices").length() == 1);
        org.json.JSONObject device = server.state().getJSONArray("devices").optJSONObject(0);
        assertEquals("partnerkukuli", device.optString("channel"));
        assertEquals("7", device.optString("version"));
        assertEquals("u1", device.optString("user"));
        // the push service's token, which the app keeps for its signed-out likes and votes
        assertEquals(InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId), "GCM"), device.optString("token"));
        assertEquals(device.optString("token"), app.getLocalStorage().getString("device.token", ""));
    }

    @Test
    public void aCallWhileTheServerIsDownEndsWithoutACrashInItsFailureCallback() throws Exception {
        // With the server stopped, every call fails to connect.
        server.stop();
        final String[] failed = {null};
        RequestHelper requestHelper = requestHelper();
        requestHelper.setListener(new RequestHelperListener() {
            @Override
            public void onVideoDataReadFailed(String url) {
                failed[0] = url;
            }
        });
        Item.Video video = new Item.Video();
        video.videoObjectsString.put("id", "v1");
        requestHelper.fetchVideoDetails(video);
        // Helpers with no listener set, so their failures must end without a callback to receive
        // them.
        requestHelper().fetchChannel();
        requestHelper().fetchAppUser("u1");
        waitFor(() -> failed[0] != null);
        assertTrue(failed[0].contains("getChannelVideo?id=v1"));
        // the other two calls end too, in their failures
        waitFor(() -> app.getClient().dispatcher().runningCallsCount() == 0);
        // Idling runs any failure handling posted to the main thread before storage is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing from the failed channel and user calls was stored.
        assertEquals("", app.getLocalStorage().getString("color", ""));
        assertFalse(app.getLocalStorage().getString("belroto_user_name", "").length() > 0);
        // Resets the server that this test stopped.
        server.reset();
    }
}

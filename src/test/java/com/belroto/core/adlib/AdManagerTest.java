/*
 * Robolectric tests that run AdManager for the "video" page against the server replacement.
 * checkVideoPage builds a manager from the PartnerApplication's client, storage, cookies and zone
 * ids, and appends every listener answer to responses. Each test first calls server(), which waits
 * until earlier tests' calls have finished and then resets the server state. The tests then poll
 * with waitFor, which idles the main looper, until the expected requests and answers arrive. The
 * first test checks the ads' order and fields, the per-zone adview counts and the pageview
 * parameters; the second checks that finished calls leave every pooled connection idle.
 */
package com.belroto.core.adlib;

import static com.belroto.partnerkukuli.ServerSupport.server;
import static com.belroto.partnerkukuli.ServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belroto.core.adlib.model.Companion;
import com.belroto.core.adlib.model.ContentBranding;
import com.belroto.core.adlib.model.FullScreenLogo;
import com.belroto.core.adlib.model.GoogleStickyBanner320x50;
import com.belroto.core.adlib.model.Interstitial;
import com.belroto.core.adlib.model.Postroll;
import com.belroto.core.adlib.model.Preroll;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.server.ServerReplacement;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * Each answer is copied, so the recorded contents do not depend on the list object passed to
     * onResponse.
     */
    private final List<ArrayList<Object>> responses = new ArrayList<>();

    /** Asks for the video page's ads; each answer goes to responses. */
    private void checkVideoPage(Activity activity) {
        PartnerApplication app = (PartnerApplication) activity.getApplicationContext();
        AdManager adManager = new AdManager("video", "", activity, app.getClient(), activity, app.getLocalStorage(), app.getCookies(), app.getAdZoneIds());
        adManager.setRequestListener(new AdManager.Listener() {
            @Override
            public void onResponse(ArrayList<Object> response) {
                responses.add(new ArrayList<>(response));
            }

            @Override
            public void onError() {
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void adDataLoad(long millis) {
            }
        });

        // The check is asynchronous: answers arrive later through the listener above, so callers
        // must wait for them rather than read responses right away.
        adManager.checkVast("v1", "video", "video_izlenme", null, 1, "partnerkukuli", "1");
    }

    @Test
    public void videoPageGivesItsZonesOnceAndFiresEachAdview() throws Exception {
        ServerReplacement server = server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PartnerApplication app = (PartnerApplication) activity.getApplicationContext();
        checkVideoPage(activity);
        // Waits for both vast requests and at least one answer, up to ten seconds. Tracking
        // requests get a separate wait because they may still arrive after the answer.
        waitFor(() -> server.requests("vast").size() == 2 && responses.size() > 0);
        waitFor(() -> server.requests("track").size() >= 6);

        // one answer, given when both video zones are parsed
        assertEquals(1, responses.size());
        ArrayList<Object> ads = responses.get(0);
        // Seven ads, of which indices 0 to 4 are checked in fixed order. The last two are found by
        // type in either order, and if either is missing, its dereference below fails the test.
        assertEquals(7, ads.size());
        assertTrue(ads.get(0) instanceof FullScreenLogo);
        assertEquals("ca-app-pub-0000/video-interstitial", ((Interstitial) ads.get(1)).code);
        assertEquals("", ((ContentBranding) ads.get(2)).close);
        assertTrue(ads.get(3) instanceof Companion);
        GoogleStickyBanner320x50 sticky = (GoogleStickyBanner320x50) ads.get(4);
        assertEquals("ca-app-pub-0000/video-sticky", sticky.ad_id);
        // The sticky banner's refresh time is stored in local storage under its ad id plus
        // "-refreshTime", and 30 is expected.
        assertEquals(30, app.getLocalStorage().getInt("ca-app-pub-0000/video-sticky-refreshTime", 0));
        Preroll preroll = null;
        Postroll postroll = null;
        for (Object ad : ads.subList(5, 7)) {
            if (ad instanceof Preroll) preroll = (Preroll) ad;
            if (ad instanceof Postroll) postroll = (Postroll) ad;
        }
        assertTrue(preroll.isNielsen);
        assertEquals("5", preroll.skipOffset);
        assertEquals(server.base() + "ad/track?e=preroll-impression", preroll.impressions.get(0));
        assertEquals(server.base() + "site", postroll.iFrameResourceExtensions);
        assertEquals(server.base() + "ad/media/postroll.mp4?duration=10", postroll.mediaFile);

        JSONObject counts = server.state().getJSONObject("ads").getJSONObject("counts");
        // Each of the six zones must be counted exactly once in the server's state, under keys
        // such as "video-preroll-adview".
        for (String zone : new String[]{"fullscreenlogo", "contentbranding", "companion", "stickybanner", "preroll", "postroll"})
            assertEquals(zone, 1, counts.getInt("video-" + zone + "-adview"));
        // The first pageview must carry c = "app_pi_android_video" and pi = "partnerkukuli", the
        // same value passed to checkVast.
        ServerReplacement.Request pageview = server.requests("pageview").get(0);
        assertEquals("app_pi_android_video", pageview.param("c", ""));
        assertEquals("partnerkukuli", pageview.param("pi", ""));
    }

    @Test
    public void everyAdviewAnswerIsClosedSoItsConnectionIsFreeAgain() throws Exception {
        server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OkHttpClient client = ((PartnerApplication) activity.getApplicationContext()).getClient();
        checkVideoPage(activity);
        // Waits until an answer has come and the dispatcher has no running or queued call, so
        // nothing is still in flight when the pool is inspected.
        waitFor(() -> responses.size() > 0 && client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0);

        // Equal totals mean no pooled connection is still in use; a response body left open would
        // keep its connection busy and make the counts differ.
        assertEquals(client.connectionPool().connectionCount(), client.connectionPool().idleConnectionCount());
    }
}

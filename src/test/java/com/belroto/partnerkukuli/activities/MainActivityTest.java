/*
 * Runs MainActivity under Robolectric against the ServerReplacement: the pager built from the
 * channel menu, ads, the contact form, the list pages' timers, push notifications and deep links.
 * start and page are also used by other test classes; start builds and shows the activity and
 * waits until the static pager has pages, and page fetches a page's fragment from the pager's
 * adapter. Much of what is checked lives in static fields of MainActivity, so tests read those
 * straight from the class after start. Background work is awaited with waitFor, while queued reads
 * the main looper's pending tasks directly for the test that needs an answer still waiting when
 * the screen is destroyed.
 */
package com.belroto.partnerkukuli.activities;

import static com.belroto.partnerkukuli.ServerSupport.server;
import static com.belroto.partnerkukuli.ServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.fragments.AboutFragment;
import com.belroto.partnerkukuli.fragments.ContactFragment;
import com.belroto.partnerkukuli.fragments.CrossPromotionFragment;
import com.belroto.partnerkukuli.fragments.EventTimelineFragment;
import com.belroto.partnerkukuli.fragments.LeaderboardFragment;
import com.belroto.partnerkukuli.fragments.ListViewFragment;
import com.belroto.partnerkukuli.fragments.SurveyFragment;
import com.belroto.partnerkukuli.fragments.WallFragment;
import com.belroto.partnerkukuli.fragments.WebViewFragment;
import com.belroto.partnerkukuli.utils.gcmnotification.CreateNotification;
import com.belroto.partnerkukuli.utils.ads.AdGoogleInterstitialLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.belroto.partnerkukuli.utils.network.RequestHelper;
import com.belroto.server.ServerReplacement;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ServerReplacement server;

    @Before
    public void setUp() {
        server = server();
    }

    public static MainActivity start(Intent intent) {
        // visible() attaches the window so views get measured, which the height and padding checks
        // below need.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        final MainActivity activity = controller.get();
        // The adapter appears only once the channel menu has loaded, so no page can be read before
        // this.
        waitFor(() -> MainActivity.viewPager.getAdapter() != null && MainActivity.viewPager.getAdapter().getCount() > 0);
        return activity;
    }

    public static Fragment page(int index) {
        // Goes through instantiateItem, so it yields whatever fragment the adapter holds or
        // creates for that index.
        return (Fragment) MainActivity.viewPager.getAdapter().instantiateItem(MainActivity.viewPager, index);
    }

    @Test
    public void showsOnePagePerMenuEntryOfTheChannel() throws Exception {
        start(new Intent());
        JSONArray menu = server.state().getJSONObject("channel").getJSONArray("menu");
        // One page for each menu entry of the channel in the server state.
        assertEquals(menu.length(), MainActivity.viewPager.getAdapter().getCount());
        assertEquals("İletişim", MainActivity.viewPager.getAdapter().getPageTitle(2));
        assertTrue(page(0) instanceof ListViewFragment);
        assertEquals("anasayfa", ((ListViewFragment) page(0)).getHomepage());
        assertTrue(page(1) instanceof AboutFragment);
        assertTrue(page(2) instanceof ContactFragment);
        assertTrue(page(3) instanceof WebViewFragment);
        assertTrue(page(4) instanceof EventTimelineFragment);
        assertTrue(page(5) instanceof CrossPromotionFragment);
        assertTrue(page(6) instanceof ListViewFragment);
        assertTrue(page(7) instanceof ListViewFragment);
        // The survey page is found through MainActivity.surveyPositionMain, between indexes 7 and
        // 9.
        assertTrue(page(MainActivity.surveyPositionMain) instanceof SurveyFragment);
        assertTrue(page(9) instanceof WallFragment);
        assertTrue(page(10) instanceof LeaderboardFragment);
    }

    @Test
    public void theFirstLaunchsPagesShowNoInterstitial() {
        // a new process, holding a loaded interstitial
        MainActivity.isFirstLaunch = true;
        // A real interstitial loaded under Robolectric, handed to the loader before the activity
        // starts.
        InterstitialAd ad = new InterstitialAd(RuntimeEnvironment.getApplication());
        ad.setAdUnitId("ca-app-pub-0000/interstitial");
        ad.loadAd(new AdRequest.Builder().build());
        waitFor(ad::isLoaded);
        AdGoogleInterstitialLoader.setmInterstitialAd(ad);
        start(new Intent());
        // all pages in the pager, besides its tab strip
        waitFor(() -> MainActivity.viewPager.getChildCount() == MainActivity.viewPager.getAdapter().getCount() + 1);
        // An ad that is still loaded is taken as never shown.
        assertTrue(ad.isLoaded());
        assertFalse(MainActivity.isFirstLaunch);
        // The loader's ad is static, so it is cleared for the tests that follow.
        AdGoogleInterstitialLoader.invalidate();
    }

    @Test
    public void contactFormRefusesBadInputAndSendsAValidMessage() throws Exception {
        start(new Intent());
        // Shows the contact page before its fields are read.
        MainActivity.viewPager.setCurrentItem(2);
        Fragment contact = page(2);
        EditText email = (EditText) contact.getView().findViewById(R.id.messageEmailEditText);
        EditText message = (EditText) contact.getView().findViewById(R.id.messageEditText);
        ImageButton send = (ImageButton) contact.getView().findViewById(R.id.imgbtnSend);

        email.setText("not an address");
        message.setText("Merhaba, harika bir kanal!");
        send.performClick();
        // The email check comes first: this message is long enough but the address is not.
        assertEquals(contact.getString(R.string.enter_valid_email), ShadowToast.getTextOfLatestToast());

        email.setText("fan@example.com");
        message.setText("kısa");
        send.performClick();
        // A valid address with a four-character message is refused on the message length.
        assertEquals(contact.getString(R.string.enter_valid_message), ShadowToast.getTextOfLatestToast());

        message.setText("Merhaba, harika bir kanal!");
        send.performClick();
        // The server's messages array gains the entry only after the request completes.
        waitFor(() -> server.state().getJSONArray("messages").length() == 1);
        assertEquals("fan@example.com", server.state().getJSONArray("messages").getJSONObject(0).getString("email"));
        waitFor(() -> contact.getString(R.string.message_sent).equals(ShadowToast.getTextOfLatestToast()));
        // the refused forms sent nothing
        assertEquals(1, server.requests("saveChannelAppMessage").size());
    }

    @Test
    public void aContactMessageTheServerRefusesIsReportedAsNotSent() {
        start(new Intent());
        MainActivity.viewPager.setCurrentItem(2);
        Fragment contact = page(2);
        EditText email = (EditText) contact.getView().findViewById(R.id.messageEmailEditText);
        email.setText("fan@example.com");
        // long enough for the form, but blank to the server
        ((EditText) contact.getView().findViewById(R.id.messageEditText)).setText("          ");
        contact.getView().findViewById(R.id.imgbtnSend).performClick();
        waitFor(() -> contact.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        // A refused send leaves the form as it was.
        assertEquals("fan@example.com", email.getText().toString());
    }

    /** Whether the main looper holds a task, not yet run, of the given class's code. */
    private static boolean queued(Class<?> owner) {
        // Walks the queue's private message list through reflection, following "next" from the
        // head "mMessages".
        MessageQueue queue = Looper.getMainLooper().getQueue();
        // MessageQueue locks on itself when it adds or removes messages, so holding its monitor
        // keeps the list still during the walk.
        synchronized (queue) {
            for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
                if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(owner.getName())) return true;
        }
        return false;
    }

    @Test
    public void aContactAnswerThatComesAfterTheUserLeftIsDropped() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible();
        waitFor(() -> MainActivity.viewPager.getAdapter() != null && MainActivity.viewPager.getAdapter().getCount() > 0);
        MainActivity.viewPager.setCurrentItem(2);
        Fragment contact = page(2);
        ((EditText) contact.getView().findViewById(R.id.messageEmailEditText)).setText("fan@example.com");
        ((EditText) contact.getView().findViewById(R.id.messageEditText)).setText("Merhaba, harika bir kanal!");
        contact.getView().findViewById(R.id.imgbtnSend).performClick();
        // the answer is handed to the main thread, and the user leaves before it runs there
        long end = System.currentTimeMillis() + 10000;
        while (!queued(ContactFragment.class) && System.currentTimeMillis() < end) Thread.sleep(10);
        assertTrue(queued(ContactFragment.class));
        // Tears the screen down while the answer is still pending.
        controller.pause().stop().destroy();
        // Runs the pending answer after destroy; the test passes only if it runs without throwing
        // and the fragment is detached.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(contact.isAdded());
    }

    @Test
    public void theListPagesLiveChecksEndWithTheScreen() {
        // A snapshot taken first, so threads from the runner or earlier tests are not counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible();
        List<Thread> timers = new ArrayList<>();
        // one for each list page: home, the playlist and the most watched videos
        waitFor(() -> {
            // The lambda reruns on every poll, so the list is rebuilt each time.
            timers.clear();
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (!before.contains(t) && t.getName().startsWith("Timer-")) timers.add(t);
            return timers.size() == 3;
        });
        controller.pause().stop().destroy();
        // Every timer thread must end once the activity is destroyed.
        waitFor(() -> timers.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void aPushPayloadPostsANotificationThatOpensItsTarget() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bundle payload = new Bundle();
        payload.putString("channel", "partnerkukuli");
        payload.putString("message", "Yeni sayfamıza göz at");
        payload.putString("id", "n1");
        payload.putString("playlist", "pl1");
        // The payload names a playlist, so the notification's intent targets that playlist.
        new CreateNotification(app, payload).execute();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The shadow exposes the intent wrapped in the notification's PendingIntent.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("pl1", intent.getStringExtra("playlistId"));

        // Launching with that intent is what a tap on the notification does.
        start(intent);
        assertEquals("Kukuli Şarkıları", MainActivity.viewPager.getAdapter().getPageTitle(MainActivity.viewPager.getCurrentItem()));
    }

    @Test
    public void homeAdsAreFetchedAndTheStickyBannerPadsThePages() throws Exception {
        start(new Intent());
        // A height above zero needs layout, which start's visible() allows.
        waitFor(() -> MainActivity.adViewSticky.getVisibility() == View.VISIBLE && MainActivity.adViewSticky.getHeight() > 0);
        // The sticky banner's view event is tracked once it shows.
        waitFor(() -> server.requests("track").stream().anyMatch(r -> r.param("e", "").equals("anasayfa-stickybanner-view")));
        // the home list's masthead row, once shown
        waitFor(() -> server.state().getJSONObject("ads").getJSONObject("counts").optInt("anasayfa-masthead-view") > 0);

        // The first pageview carries the channel in its "v" parameter.
        assertEquals("belrotokukuli", server.requests("pageview").get(0).param("v", ""));
        assertEquals("v1", MainActivity.adMasthead.video_id);
        assertTrue(MainActivity.adBanner.isGoogleAd);
        assertEquals("ca-app-pub-0000/home-mpu", MainActivity.adBanner.code);
        assertEquals("ca-app-pub-0000/home-mpu-bottom", MainActivity.adBannerSecond.code);
        assertEquals("ca-app-pub-0000/home-sticky", ((AdView) MainActivity.adViewSticky.getChildAt(0)).getAdUnitId());
        // the four zones' adviews (the rows' views and the banners' impressions come once shown, in any order)
        for (String zone : new String[]{"masthead", "googlebanner300x250", "googlebanner300x250bottom", "stickybanner"})
            assertTrue(server.requests("track").stream().anyMatch(r -> r.param("e", "").equals("anasayfa-" + zone + "-adview")));
        // Page 3 is the web view page, whose bottom padding must equal the sticky banner's height.
        View web = page(3).getView().findViewById(R.id.webView);
        assertEquals(MainActivity.adViewSticky.getHeight(), web.getPaddingBottom());
    }

    @Test
    public void theLiveNotificationThatStartsTheAppFetchesTheLiveEventAndOpensTheLiveScreen() throws Exception {
        PartnerApplication app = (PartnerApplication) RuntimeEnvironment.getApplication();
        // An active live event on the server makes the app open the live screen.
        server.state().getJSONObject("live").put("status", "active");
        start(new Intent().putExtra("live", "live"));
        Intent[] opened = new Intent[1];
        // A one-element array lets the lambda hand the intent out, since lambdas can only capture
        // effectively final locals.
        waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(LiveActivity.class.getName(), opened[0].getComponent().getClassName());
        // Built from server.base(), so the expected address follows the test server's own address.
        assertEquals(server.base() + "live/stream.m3u8",
                RequestHelper.parseLiveDetails(new JSONObject(opened[0].getStringExtra("wholeObject"))).getStreamValues().get("hls"));
        assertEquals("active", opened[0].getStringExtra("streamStatus"));
        assertEquals("30", opened[0].getStringExtra("ttl"));
    }

    @Test
    public void aVideoNotificationAndAVideoLinkOpenTheVideoScreen() throws Exception {
        PartnerApplication app = (PartnerApplication) RuntimeEnvironment.getApplication();
        MainActivity activity = start(new Intent().putExtra("videoId", "v2"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("v2", opened.getStringExtra("videoId"));
        assertTrue(opened.getBooleanExtra("isVideoSimilarNeeded", false));

        // A video scheme link goes through resolveScheme to the same screen as the notification.
        MainActivity.resolveScheme("partnerkukuli://video/v4", activity);
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("v4", opened.getStringExtra("videoId"));
    }
}

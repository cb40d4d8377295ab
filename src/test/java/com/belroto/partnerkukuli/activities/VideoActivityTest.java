/*
 * Robolectric tests for the video screen, covering playback of a video opened by id and VAST and
 * IMA prerolls and postrolls. They also cover the interstitial shown between videos, the branding
 * and companion web views, orientation-driven fullscreen and Twitter sharing. Each test opens
 * VideoActivity with a videoId and isVideoSimilarNeeded, then waits on the player's content URI
 * and play state, which loaded and plays read. Ad slots under ads.pages.video in the server state
 * are removed or changed beforehand to choose what the screen gets. Simulated main-looper time is
 * moved with advance, ad events are checked through the track requests' e parameter, and setUp
 * resets static ad and sign-in state that outlives a single test.
 */
package com.belroto.partnerkukuli.activities;

import static com.belroto.partnerkukuli.ServerSupport.playUntil;
import static com.belroto.partnerkukuli.ServerSupport.server;
import static com.belroto.partnerkukuli.ServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belroto.core.adlib.ui.AdBrowserActivity;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Item;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.utils.ads.AdGoogleInterstitialLoader;
import com.belroto.server.ServerReplacement;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /**
     * A new one is made for each test; ad setups are changed by editing its state() before the
     * request that reads them.
     */
    private ServerReplacement server;

    @Before
    public void setUp() throws Exception {
        server = server();
        // animations off (the host's animator duration scale 0): under Robolectric a running
        // animation (the preroll's countdown bar) runs the clock through its whole length at once
        ValueAnimator.setDurationScale(0);
        // the interstitial's loader and the sign-in flag are static: what an earlier test left goes
        AdGoogleInterstitialLoader.invalidate();
        // The static isLoadInitiated flag is set through reflection on the class (null target), so
        // a load begun in an earlier test does not carry into this one.
        Field loading = AdGoogleInterstitialLoader.class.getDeclaredField("isLoadInitiated");
        loading.setAccessible(true);
        loading.set(null, false);
        // The sign-in flag is also a static field, so it is reset here for each test.
        MainActivity.isLogin = false;
    }

    /**
     * A cancelled java.util.Timer refuses new tasks with IllegalStateException, so scheduling an
     * empty task tests for cancellation; if scheduling succeeds, the test fails.
     */
    private static void assertCancelled(Timer timer) {
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the timer still runs");
        } catch (IllegalStateException expected) {
        }
    }

    /**
     * Opens and fully sets up the activity and returns it; start keeps the controller for tests
     * that drive pause, resume or configuration changes.
     */
    private static VideoActivity open(String videoId) {
        return start(videoId).get();
    }

    private static ActivityController<VideoActivity> start(String videoId) {
        Intent intent = new Intent().putExtra("videoId", videoId).putExtra("isVideoSimilarNeeded", true);
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    /**
     * Runs the main looper's tasks due within the given number of simulated seconds;
     * java.util.Timer threads, such as the skip countdown's, are not moved by it.
     */
    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Whether the player has the given media of the stand-in server (e.g. "media/v1.mp4"). */
    private static boolean loaded(VideoActivity activity, String media) {
        // Compares the content URI's path with "/" + media, so "media/v1.mp4" matches a URI whose
        // path is "/media/v1.mp4"; a null URI means nothing is loaded yet.
        return activity.videoPlayer.getContentUri() != null && activity.videoPlayer.getContentUri().getPath().equals("/" + media);
    }

    private static boolean plays(VideoActivity activity, String videoId) {
        // Both the content file and a playing state are needed, so a loaded but paused video does
        // not count.
        return loaded(activity, "media/" + videoId + ".mp4") && activity.videoPlayer.isPlaying();
    }

    private static List<String> listedIds() {
        List<String> ids = new ArrayList<>();
        // Only Item.Video entries of the application's current playlist are kept, in list order,
        // and each yields its id.
        for (Object item : ((PartnerApplication) RuntimeEnvironment.getApplication()).getCurrentPlaylist().objects)
            if (item instanceof Item.Video) ids.add(((Item.Video) item).videoObjectsString.get("id"));
        return ids;
    }

    private JSONObject videoAds() throws Exception {
        // The video page's ad slots in the server state, such as preroll, postroll, interstitial
        // and companion.
        return server.state().getJSONObject("ads").getJSONObject("pages").getJSONObject("video");
    }

    private List<String> tracked() {
        List<String> events = new ArrayList<>();
        // Each track request's event name is its e parameter, or "" when it has none.
        for (ServerReplacement.Request request : server.requests("track")) events.add(request.param("e", ""));
        return events;
    }

    /** The ids of count videos from v<first> on, wrapping round the server's 20 videos. */
    private static List<String> ids(int first, int count) {
        List<String> ids = new ArrayList<>();
        // Wraps with modulo 20: ids(3, 16) gives v3 to v18, and ids(19, 3) gives v19, v20, v1.
        for (int i = 0; i < count; i++) ids.add("v" + ((first - 1 + i) % 20 + 1));
        return ids;
    }

    @Test
    public void aVideoOpenedByIdPlaysWithItsSimilarVideosListedItFirst() throws Exception {
        // With the video page's ads removed, the content plays straight away.
        server.state().getJSONObject("ads").getJSONObject("pages").remove("video");
        VideoActivity activity = open("v3");
        playUntil(() -> plays(activity, "v3"));

        assertEquals("Kukuli ve Dinozorlar", activity.txtVideoTitleBig.getText().toString());
        // The similar list starts with the opened video itself and then the following ones, 16 in
        // all.
        assertEquals(ids(3, 16), listedIds());
        assertEquals(View.VISIBLE, activity.recyclerViewSimilarVideos.getVisibility());
        assertEquals(16, activity.recyclerViewSimilarVideos.getAdapter().getItemCount());
        View firstRow = activity.recyclerViewSimilarVideos.getLayoutManager().findViewByPosition(0);
        assertEquals("Kukuli ve Dinozorlar", ((TextView) firstRow.findViewById(R.id.txtVideoTitle)).getText().toString());
    }

    @Test
    public void aVastPrerollPlaysFirstAndASkipAfterItsOffsetStartsTheContent() throws Exception {
        VideoActivity activity = open("v1");
        // The preroll's media is loaded before the content, and one simulated second later the
        // preroll is marked shown.
        waitFor(() -> loaded(activity, "ad/media/preroll.mp4"));
        advance(1);
        assertTrue(activity.prerollShown);
        // the page's companion strip and the content branding under the player show meanwhile
        assertEquals(server.base() + "site", shadowOf(activity.webViewCompanion).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.layoutWebViewBelowPlayer.getVisibility());
        assertEquals(server.base() + "site", shadowOf(activity.webViewBelowPlayer).getLastLoadedUrl());
        // the skip offset is 5 s, counted on a real timer
        TextView skip = (TextView) activity.findViewById(R.id.txtSkipAd);
        // The skip label changes to this text only once the offset has passed; until then the
        // preroll stays loaded.
        waitFor(() -> skip.getText().toString().equals("Reklamı Geç"));
        assertTrue(loaded(activity, "ad/media/preroll.mp4"));

        // Skipping hands over to the content, and the preroll's impression, creativeView and start
        // events must all be tracked.
        activity.findViewById(R.id.btnSkipAd).performClick();
        playUntil(() -> plays(activity, "v1"));
        // a branding without a close time goes with the ad
        assertEquals(View.GONE, activity.layoutWebViewBelowPlayer.getVisibility());
        waitFor(() -> tracked().containsAll(Arrays.asList("preroll-impression", "preroll-creativeView", "preroll-start")));
        // The pageview's c parameter is the "app_pi_android_" prefix followed by the page name,
        // here "video"; the IMA test below expects "videoima".
        assertEquals("video", server.requests("pageview").get(0).param("c", "").substring("app_pi_android_".length()));
    }

    @Test
    public void thePrerollsHashtagButtonOpensTheTweetFormAndCountsTheClick() throws Exception {
        VideoActivity activity = open("v1");
        waitFor(() -> loaded(activity, "ad/media/preroll.mp4"));
        advance(1);
        assertEquals("#kukuli ile paylaş", ((TextView) activity.findViewById(R.id.txtHashtag)).getText().toString());

        activity.findViewById(R.id.layoutHashtag).performClick();
        // The looper is idled so that work posted by the click has run before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The tweet form's URI carries the hashtag alone in its text parameter, not the button's
        // label.
        assertEquals("#kukuli", shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("text"));
        waitFor(() -> tracked().contains("preroll-hashtag"));
    }

    @Test
    public void backDuringAPrerollStopsItsTimersAndANewAdsCountdownStopsTheLastOne() throws Exception {
        VideoActivity activity = open("v1");
        waitFor(() -> loaded(activity, "ad/media/preroll.mp4"));
        advance(1);
        // The current countdown timer is kept so the test can check that a new ad start cancels
        // it.
        Timer countdown = activity.prerollTimerAdCD;
        // the next ad's start (a postroll's, say) replaces the countdown
        activity.prerollStarted = true;
        activity.onPrerollStarted(0);
        assertCancelled(countdown);

        // Back must cancel both the ad countdown and the other preroll timer, so neither keeps
        // running after the screen goes.
        activity.onBackPressed();
        assertCancelled(activity.prerollTimerAdCD);
        assertCancelled(activity.prerollTimerCD);
        // Main-looper work left by back is run here, so it finishes within this test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPostrollPlaysAfterTheContentAndThenTheNextVideoStarts() throws Exception {
        // Without a preroll, the content starts at once, so the postroll's timing counts from v1's
        // start.
        videoAds().remove("preroll");
        VideoActivity activity = open("v1");
        playUntil(() -> plays(activity, "v1"));

        // 96 simulated seconds are enough for v1 to finish and the postroll to load; one more
        // second makes it the player's current ad.
        advance(96);
        assertTrue(loaded(activity, "ad/media/postroll.mp4"));
        advance(1);
        assertTrue(activity.videoPlayer.getCurrentAd().isPostroll);
        // the postroll's extension page loads in the player's ad web view
        assertEquals(server.base() + "site", shadowOf(activity.adWebView).getLastLoadedUrl());

        // Ten more seconds end the postroll; then v2 plays and heads the playlist, and the
        // postroll's events are all tracked.
        advance(10);
        playUntil(() -> plays(activity, "v2"));
        assertEquals("v2", listedIds().get(0));
        waitFor(() -> tracked().containsAll(Arrays.asList("postroll-impression", "postroll-start", "postroll-complete")));
    }

    @Test
    public void onAPageWithoutPrerollOrPostrollTheInterstitialLoadedWithAVideoShowsAsTheNextStarts() throws Exception {
        videoAds().remove("preroll");
        videoAds().remove("postroll");
        VideoActivity activity = open("v1");
        // The interstitial is loaded in the background while v1 plays, and the test goes on only
        // once it reports loaded.
        playUntil(() -> plays(activity, "v1") && AdGoogleInterstitialLoader.getmInterstitialAd() != null
                && AdGoogleInterstitialLoader.getmInterstitialAd().isLoaded());

        // Going to the next video shows the loaded interstitial, tracked as adview and view
        // events.
        activity.findViewById(R.id.imgNext).performClick();
        playUntil(() -> tracked().containsAll(Arrays.asList("video-interstitial-adview", "video-interstitial-view")));
        assertTrue(loaded(activity, "media/v2.mp4"));
        // paused under the ad, to play on when the ad's screen closes
        assertFalse(activity.videoPlayer.isPlaying());
        assertTrue(activity.wasPlayingOnPause);
    }

    @Test
    public void anImaPostrollThatGetsNoAdGoesOnToTheNextVideo() throws Exception {
        videoAds().remove("preroll");
        // The postroll's first VAST entry is switched to the ima provider; it brings no ad here,
        // and the next video must still start.
        videoAds().getJSONObject("postroll").getJSONArray("vasts").getJSONObject(0).put("provider", "ima");
        VideoActivity activity = open("v1");
        playUntil(() -> plays(activity, "v1"));

        advance(96);
        playUntil(() -> plays(activity, "v2"));
    }

    @Test
    public void anImaPrerollThatGetsNoAdFallsBackToTheContent() throws Exception {
        // v20's page reports videoima; its IMA preroll brings no ad, so the content plays with the
        // IMA controller made but its ad container hidden.
        VideoActivity activity = open("v20");
        playUntil(() -> plays(activity, "v20"));

        assertNotNull(activity.imaVideoPlayerController);
        assertFalse(activity.videoPlayer.isImaAd());
        assertEquals(View.GONE, activity.imaAdUIContainer.getVisibility());
        assertEquals("app_pi_android_videoima", server.requests("pageview").get(0).param("c", ""));
    }

    @Test
    public void nextPlaysTheFollowingVideo() throws Exception {
        server.state().getJSONObject("ads").getJSONObject("pages").remove("video");
        VideoActivity activity = open("v1");
        playUntil(() -> plays(activity, "v1"));

        activity.findViewById(R.id.imgNext).performClick();
        playUntil(() -> plays(activity, "v2"));
        assertEquals("Kukuli Parkta", activity.txtVideoTitleBig.getText().toString());
        // The playlist now starts at v2: ids(2, 16) gives v2 to v17.
        assertEquals(ids(2, 16), listedIds());
    }

    @Test
    public void adsAnsweredWhileTheScreenIsPausedStartNothingUntilItResumes() throws Exception {
        // The controller is kept so the screen can be paused right after setup.
        ActivityController<VideoActivity> controller = start("v1");
        VideoActivity activity = controller.get();
        controller.pause();
        // the video's details and its ads are answered and handled meanwhile
        PartnerApplication app = (PartnerApplication) RuntimeEnvironment.getApplication();
        // Waits until OkHttp has no running or queued call and the main looper is idle, so every
        // answer has been handled while paused.
        waitFor(() -> app.getClient().dispatcher().runningCallsCount() + app.getClient().dispatcher().queuedCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
        // Both VAST requests were made and answered, yet neither the preroll nor anything else
        // plays before resume.
        assertEquals(2, server.requests("vast").size());
        assertFalse(loaded(activity, "ad/media/preroll.mp4"));
        assertFalse(activity.videoPlayer.isPlaying());

        controller.resume();
        // After resume, the content v1 loads.
        playUntil(() -> loaded(activity, "media/v1.mp4"));
    }

    @Test
    public void anInterstitialThatFailedToLoadIsLoadedWithTheNextVideo() throws Exception {
        videoAds().remove("preroll");
        videoAds().remove("postroll");
        JSONObject interstitial = videoAds().getJSONObject("interstitial");
        // The real ad unit code is kept so it can be restored for the next video.
        String code = interstitial.getString("code");
        // no ad unit: the load fails
        interstitial.put("code", "");
        VideoActivity activity = open("v1");
        // The loader keeps the activity it loaded for, and the failed load leaves no interstitial.
        playUntil(() -> plays(activity, "v1") && AdGoogleInterstitialLoader.activity == activity
                && AdGoogleInterstitialLoader.getmInterstitialAd() == null);

        // With the code restored before next, loading the interstitial for the next video
        // succeeds.
        interstitial.put("code", code);
        activity.findViewById(R.id.imgNext).performClick();
        playUntil(() -> plays(activity, "v2") && AdGoogleInterstitialLoader.getmInterstitialAd() != null
                && AdGoogleInterstitialLoader.getmInterstitialAd().isLoaded());
    }

    @Test
    public void aLinkTouchedInTheBrandingStripOpensInTheAdBrowserAndTheStripKeepsItsAd() throws Exception {
        VideoActivity activity = open("v1");
        WebView strip = activity.webViewBelowPlayer;
        // The branding strip has loaded its page before the touch.
        playUntil(() -> (server.base() + "site").equals(shadowOf(strip).getLastLoadedUrl()));

        // the touch, then the navigation it starts, as the web view reports it
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Returning true means the web view does not navigate itself: the URL goes to
        // AdBrowserActivity as its url extra, and the strip keeps its ad page.
        assertTrue(shadowOf(strip).getWebViewClient().shouldOverrideUrlLoading(strip, "http://shop.example/"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://shop.example/", browser.getStringExtra("url"));
        assertEquals(server.base() + "site", shadowOf(strip).getLastLoadedUrl());
    }

    @Test
    public void turningUprightAfterFullscreenGivesThePlayerThePortraitWidthAgain() throws Exception {
        ActivityController<VideoActivity> controller = start("v1");
        VideoActivity activity = controller.get();
        // The portrait width is read before the turn, so it can be compared after the return to
        // portrait.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // setQualifiers changes the device configuration, and configurationChange delivers it to
        // the activity as a rotation would.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertTrue(activity.isFullScreen);

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertFalse(activity.isFullScreen);
        // The player's layout width must return to the portrait screen width, not stay at its
        // fullscreen size.
        assertEquals(width, activity.videoPlayer.getLayoutParams().width);
    }

    @Test
    public void fullscreenLeftByItsButtonStopsTheOrientationListener() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added so the activity has a sensor to register its orientation
        // listener on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<VideoActivity> controller = start("v1");
        VideoActivity activity = controller.get();
        // the button asks for landscape, and the screen turns
        activity.findViewById(R.id.imgbtnExitFullscreen).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertTrue(activity.isFullScreen);
        // In fullscreen a sensor listener is registered; leaving through the button must
        // unregister every listener.
        assertFalse(shadowOf(sensors).getListeners().isEmpty());

        activity.findViewById(R.id.imgbtnExitFullscreen).performClick();
        assertFalse(activity.isFullScreen);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void aTwitterCompanionNamingTheAccountBeforeTheHashtagOpensTheTweetForm() throws Exception {
        // A companion text of twitter, then the account, then the hashtag, makes the overlay a
        // tweet button.
        videoAds().getJSONObject("companion").put("companion", "twitter @kukuli #kukuli");
        VideoActivity activity = open("v1");
        playUntil(() -> activity.overlayCompanion.hasOnClickListeners());
        // the first tap signs in with Twitter, the next one tweets
        activity.overlayCompanion.performClick();
        LocalStorage storage = ((PartnerApplication) RuntimeEnvironment.getApplication()).getLocalStorage();
        // Sign-in is complete once a token is stored; the second tap then opens the tweet form.
        waitFor(() -> !storage.getString("twitter_token", "").isEmpty());

        activity.overlayCompanion.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The text holds the account and then the hashtag, in the order the companion gives them.
        assertEquals("@kukuli #kukuli", shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("text"));
    }
}

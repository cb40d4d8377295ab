/*
 * Robolectric tests of NoktaVideoPlayer playing content and prerolls. setUp places the player in
 * an activity, initializes the player with the app's local storage, and attaches a reflective
 * proxy listener that records callback names. The tests advance the main looper's clock with
 * idle(ms) and check the recorded callbacks, the playing state and the positions. Media URLs carry
 * a duration query, and the expected positions follow the idled time. tearDown cancels the
 * quartile timer so it does not run on after the test.
 */
package com.belroto.core.playerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.belroto.core.adlib.model.Preroll;
import com.belroto.core.models.Item;
import com.belroto.partnerkukuli.PartnerApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoktaVideoPlayerTest {

    private PartnerApplication app;
    private NoktaVideoPlayer player;
    /** The listener calls heard, but the quartiles (they come from a real-time Timer thread). */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = (PartnerApplication) activity.getApplicationContext();
        player = new NoktaVideoPlayer(activity, null);
        activity.setContentView(player);
        player.initializePlayer();
        player.initializeCustomPlayer(app.getLocalStorage());
        player.setListener((NoktaVideoPlayer.Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{NoktaVideoPlayer.Listener.class}, (proxy, method, args) -> {
                    // The pattern drops the quartile and midpoint callbacks, such as
                    // onFirstQuartile and onMidpoint; returning null suits the listener's void
                    // methods.
                    if (!method.getName().matches("on.*Quartile|onMidpoint")) heard.add(method.getName());
                    return null;
                }));
    }

    @After
    public void tearDown() {
        player.cancelTimerQuartile();
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Item.Video video(String url, String urlHD) {
        Item.Video video = new Item.Video();
        video.videoObjectsString.put("method", "mp4");
        video.videoObjectsString.put("url", url);
        video.videoObjectsString.put("urlHD", urlHD);
        // "00:04" matches the duration=4 the content test puts in its URL.
        video.videoObjectsString.put("duration", "00:04");
        return video;
    }

    @Test
    public void contentStartsReportsItsPositionAndCompletes() {
        // After 1500 ms the video has started once, sits at 1000 ms, and reports 4000 ms from
        // duration=4. After 3000 ms more (4500 in all) it has completed, and the position stays at
        // 4000.
        player.setVideo(video("http://media.example/v1.mp4?duration=4", null), false);
        idle(1500);
        assertEquals(Arrays.asList("onVideoStarted"), heard);
        assertTrue(player.isPlaying());
        assertEquals(1000, player.getCurrentPosition());
        assertEquals(4000, player.getDuration());

        idle(3000);
        assertEquals(Arrays.asList("onVideoStarted", "onVideoCompleted"), heard);
        assertEquals(4000, player.getCurrentPosition());
    }

    @Test
    public void aPrerollReportsItsStartAndItsEnd() {
        Preroll preroll = new Preroll(app.getClient(), app.getLocalStorage(), app.getCookies());
        // Content is cleared before the 3-second ad is shown. The ad must have started within 1000
        // ms and completed by 4000 ms.
        player.clearVideo();
        player.setCurrentAd(preroll);
        player.showPreroll(preroll, "http://ads.example/ad.mp4?duration=3");
        idle(1000);
        assertEquals(Arrays.asList("onPrerollStarted"), heard);

        idle(3000);
        assertEquals(Arrays.asList("onPrerollStarted", "onPrerollCompleted"), heard);
    }

    @Test
    public void aPrerollThatBuffersAgainReportsItsStartOnce() {
        Preroll preroll = new Preroll(app.getClient(), app.getLocalStorage(), app.getCookies());
        player.clearVideo();
        player.setCurrentAd(preroll);
        player.showPreroll(preroll, "http://ads.example/ad.mp4?duration=3");
        idle(1000);
        // the player buffers on a seek and is ready again
        player.seekTo(1500);
        idle(500);
        assertTrue(player.isPlaying());
        assertEquals(Arrays.asList("onPrerollStarted"), heard);
    }

    @Test
    public void aSeekFromTheBarBuffersAndThenTapsToggleTheControlsAgain() {
        player.setVideo(video("http://media.example/v1.mp4?duration=60", null), false);
        idle(1000);
        // A progress of 50 on the 60 s clip is expected to land near 30000 ms. Right after the
        // touch ends, the layout has no click listener while the player buffers; 500 ms later the
        // listener is back, and 30300 ± 50 is expected.
        player.seekBar.setProgress(50);
        player.onStartTrackingTouch(player.seekBar);
        player.onStopTrackingTouch(player.seekBar);
        assertFalse(player.smartPLayout.hasOnClickListeners());

        idle(500);
        assertTrue(player.smartPLayout.hasOnClickListeners());
        assertTrue(player.isPlaying());
        assertEquals(30300, player.getCurrentPosition(), 50);
    }

    @Test
    public void hdSwitchesToTheHdSourceAtTheSamePosition() {
        player.setVideo(video("http://media.example/v1.mp4?duration=60", "http://media.example/v1-hd.mp4?duration=60"), false);
        idle(2500);
        // After 2500 ms the position is 2000. Switching to HD sets the content URI at once, and
        // 1000 ms later playback is near 2500, so it resumed from the earlier position rather than
        // from zero.
        assertEquals(2000, player.getCurrentPosition());

        player.setHighDefinitionPlayback(true);
        assertEquals("http://media.example/v1-hd.mp4?duration=60", player.getContentUri().toString());
        idle(1000);
        assertTrue(player.isPlaying());
        assertEquals(2500, player.getCurrentPosition(), 50);
    }
}

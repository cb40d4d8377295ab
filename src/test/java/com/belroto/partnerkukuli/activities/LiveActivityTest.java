/*
 * Checks that LiveActivity starts an HLS stream from the extras a live notification carries, with
 * and without an IMA preroll set for the live page in the backend's ads state. playStream builds
 * the activity, runs the player until it plays, and confirms the stream address reached both the
 * player and the static LiveActivity.liveUrl. Each test then inspects the ad controller the
 * activity did or did not create.
 */
package com.belroto.partnerkukuli.activities;

import static com.belroto.partnerkukuli.ServerSupport.playUntil;
import static com.belroto.partnerkukuli.ServerSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.belroto.partnerkukuli.R;
import com.belroto.server.ServerReplacement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    /**
     * The HLS address placed in wholeObject and expected back from the player and
     * LiveActivity.liveUrl.
     */
    private static final String STREAM = "http://live.example/kukuli.m3u8";

    private ServerReplacement server;

    @Before
    public void setUp() {
        server = server();
    }

    private static LiveActivity playStream() {
        // wholeObject is the live event as JSON text, with the address under stream.hls; status
        // and ttl are passed again as separate string extras.
        Intent intent = new Intent()
                .putExtra("wholeObject", "{\"status\":\"active\",\"viewers\":12,\"stream\":{\"hls\":\"" + STREAM + "\"}}")
                .putExtra("streamStatus", "active")
                .putExtra("ttl", "60");
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        // Waits on both a content URI and the playing state, then checks the URI is exactly
        // STREAM.
        playUntil(() -> activity.videoPlayer.getContentUri() != null && activity.videoPlayer.isPlaying());
        assertEquals(STREAM, activity.videoPlayer.getContentUri().toString());
        assertEquals(STREAM, LiveActivity.liveUrl);
        return activity;
    }

    @Test
    public void withoutAPrerollOnTheLivePageTheStreamPlaysAtOnce() throws Exception {
        // Without a "live" entry under the ads pages no preroll is configured, and the controller
        // stays null.
        server.state().getJSONObject("ads").getJSONObject("pages").remove("live");
        LiveActivity activity = playStream();
        assertNull(activity.imaVideoPlayerController);
    }

    @Test
    public void anImaPrerollThatGetsNoAdGivesWayToTheStream() throws Exception {
        LiveActivity activity = playStream();
        // With the default ads state a preroll is configured, so the controller exists even though
        // no ad plays.
        assertNotNull(activity.imaVideoPlayerController);
        assertFalse(activity.videoPlayer.isImaAd());
        // The ad playback view stays hidden, since no ad was served.
        assertEquals(View.GONE, activity.findViewById(R.id.videoPlayerWithAdPlayback).getVisibility());
        // The first pageview names the live page in its "c" parameter.
        assertEquals("app_pi_android_live", server.requests("pageview").get(0).param("c", ""));
    }
}

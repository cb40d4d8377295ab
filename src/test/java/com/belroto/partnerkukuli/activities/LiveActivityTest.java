package com.belroto.partnerkukuli.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belroto.core.playerlib.NoktaVideoPlayer;
import com.belroto.partnerkukuli.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    @Test
    public void playsTheStreamOfTheLiveEventItWasStartedWith() {
        Intent intent = new Intent()
                .putExtra("wholeObject", "{\"status\":\"active\",\"viewers\":12,\"stream\":{\"hls\":\"http://live.example/kukuli.m3u8\"}}")
                .putExtra("streamStatus", "active")
                .putExtra("ttl", "60");
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));

        NoktaVideoPlayer player = (NoktaVideoPlayer) activity.findViewById(R.id.videoPlayer);
        assertEquals("http://live.example/kukuli.m3u8", player.getContentUri().toString());
        assertEquals("http://live.example/kukuli.m3u8", LiveActivity.liveUrl);
        assertTrue(player.isPlaying());
    }
}

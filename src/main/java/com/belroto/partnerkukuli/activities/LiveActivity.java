package com.belroto.partnerkukuli.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.belroto.core.playerlib.NoktaVideoPlayer;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.utils.network.RequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live screen: plays the HLS stream of the live event given as the wholeObject extra (the
 * event's JSON as getLiveEvent answers it). Without a stream there is nothing to show, so it closes.
 */
public class LiveActivity extends Activity {

    /** The stream being played; the IMA ad flow restarts it after a live ad. */
    public static String liveUrl;

    NoktaVideoPlayer videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String wholeObject = getIntent().getStringExtra("wholeObject");
        liveUrl = null;
        try {
            if (wholeObject != null) {
                liveUrl = RequestHelper.parseLiveDetails(new JSONObject(wholeObject)).getStreamValues().get("hls");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(liveUrl)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_live);
        videoPlayer = (NoktaVideoPlayer) findViewById(R.id.videoPlayer);
        videoPlayer.initializePlayer();
        videoPlayer.initializeCustomPlayer(((PartnerApplication) getApplicationContext()).getLocalStorage());
        videoPlayer.setLiveVideo(liveUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer != null) videoPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPlayer != null) videoPlayer.play();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoPlayer != null) videoPlayer.release();
    }
}

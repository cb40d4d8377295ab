package com.belroto.partnerkukuli.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.belroto.core.adlib.AdManager;
import com.belroto.core.adlib.model.Preroll;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.playerlib.NoktaVideoPlayer;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.utils.ima.VideoPlayerController;
import com.belroto.partnerkukuli.utils.network.RequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The live screen: plays the HLS stream of the live event given as the wholeObject extra (the
 * event's JSON as getLiveEvent answers it). Without a stream there is nothing to show, so it closes.
 * The ad server's live page is asked first: an IMA preroll plays before the stream, which the
 * controller restarts from liveUrl once the ad is over; without one the stream plays at once.
 */
public class LiveActivity extends Activity {

    /** The stream being played; the IMA ad flow restarts it after a live ad. */
    public static String liveUrl;

    NoktaVideoPlayer videoPlayer;
    ViewGroup imaAdUIContainer;
    VideoPlayerController imaVideoPlayerController;
    AdManager adManager;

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
        imaAdUIContainer = (ViewGroup) findViewById(R.id.videoPlayerWithAdPlayback);
        videoPlayer.initializePlayer();
        videoPlayer.initializeCustomPlayer(((PartnerApplication) getApplicationContext()).getLocalStorage());
        requestAds();
    }

    private void requestAds() {
        PartnerApplication application = (PartnerApplication) getApplicationContext();
        LocalStorage localStorage = application.getLocalStorage();
        final RequestHelper requestHelper = new RequestHelper(this, application.getClient(), application.getUtils(), localStorage);
        adManager = new AdManager("live", localStorage.getString("VNET_AD", ""), this, application.getClient(), this,
                localStorage, application.getCookies(), application.getAdZoneIds());
        adManager.setRequestListener(new AdManager.Listener() {
            @Override
            public void onResponse(final ArrayList<Object> response) {
                Preroll imaPreroll = null;
                for (Object ad : response)
                    if (ad instanceof Preroll && ((Preroll) ad).isImaAd) imaPreroll = (Preroll) ad;
                final Preroll preroll = imaPreroll;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) return;
                        if (preroll == null) {
                            videoPlayer.setLiveVideo(liveUrl);
                            return;
                        }
                        imaVideoPlayerController = new VideoPlayerController(LiveActivity.this, videoPlayer, imaAdUIContainer, requestHelper, false);
                        videoPlayer.setImaAd(true);
                        videoPlayer.setCurrentAd(preroll);
                        imaVideoPlayerController.setCurrentVideoAd(preroll);
                        imaVideoPlayerController.setmDefaultAdTagUrl(preroll.imaString);
                        imaVideoPlayerController.play();
                    }
                });
            }

            @Override
            public void onError() {
                onResponse(new ArrayList<Object>());
            }

            @Override
            public void onFailure() {
                onResponse(new ArrayList<Object>());
            }

            @Override
            public void adDataLoad(long millis) {
            }
        });
        adManager.checkVast("", "live", "live", null, 1, getString(R.string.channel_id), getString(R.string.ad_api_version));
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

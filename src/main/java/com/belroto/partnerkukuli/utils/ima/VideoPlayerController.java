/*
 * Runs IMA preroll ads in front of the app's video player and hands playback back to content
 * afterwards. play() sends one ad request per cycle, using a display container and an AdsRequest
 * wired to a VideoPlayerWithAdPlayback. onAdsManagerLoaded keeps the resulting AdsManager and
 * initialises it, and its LOADED event pauses content and starts the ad. Progress events become
 * tracking calls on the current Preroll, and ALL_ADS_COMPLETED or an ad error resumes content
 * through the wrapper. setCurrentVideoAd and setmDefaultAdTagUrl must be called before play():
 * STARTED dereferences the Preroll, and the tag URL is read when the request is built.
 */
package com.belroto.partnerkukuli.utils.ima;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.belroto.core.adlib.model.Preroll;
import com.belroto.core.models.Item;
import com.belroto.core.playerlib.NoktaVideoPlayer;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.activities.LiveActivity;
import com.belroto.partnerkukuli.activities.VideoActivity;
import com.belroto.partnerkukuli.utils.network.RequestHelper;

import java.io.IOException;

/**
 * Little wrapper for convenience. This keeps the adsmanager and display container, as well as the
 * video player.
 */
public class VideoPlayerController
        implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener,
        AdsLoader.AdsLoadedListener,
        VideoPlayerWithAdPlayback.OnContentCompleteListener{
        public Activity activity;
        /**
         * Replaced on each onAdsManagerLoaded and destroyed by the next play(); it is null until
         * the first manager arrives.
         */
        private AdsManager mAdsManager;
        private ImaSdkFactory mSdkFactory;
        private AdsLoader mAdsLoader;
        /**
         * Recreated for every request, so it is null before the first play(); onAdError and
         * onAdsManagerLoaded use it without a null check.
         */
        private AdDisplayContainer mAdDisplayContainer;
        private ViewGroup adUiContainer;
        boolean isAdRequested = false;
        private String mDefaultAdTagUrl;
        private Preroll currentVideoAd;
        /**
         * Created at each STARTED event on the calling thread's looper; the null checks in later
         * events cover an ad that never started.
         */
        private Handler handler;
        private Runnable runnable;
        private NoktaVideoPlayer belrotoVideoPlayer;
        public RequestHelper requestHelper;
        private VideoPlayerWithAdPlayback mVideoPlayerWithAdPlayback;
        boolean isVideoScreen = false;
        /**
         * One loader serves the controller's whole life, and the controller listens to it for both
         * errors and loaded managers. The activity must be a VideoActivity or a LiveActivity,
         * since any other type fails the cast in the else branch with a ClassCastException.
         */
        public VideoPlayerController(Activity activity, NoktaVideoPlayer belrotoVideoPlayer,  final ViewGroup adUiContainer, RequestHelper requestHelper, boolean isVideoScreen) {

            mSdkFactory = ImaSdkFactory.getInstance();
            mAdsLoader = mSdkFactory.createAdsLoader(activity);
            mAdsLoader.addAdErrorListener(this);
            mAdsLoader.addAdsLoadedListener(this);
            this.isVideoScreen = isVideoScreen;
            this.adUiContainer = adUiContainer;

            this.activity = activity;
            this.belrotoVideoPlayer = belrotoVideoPlayer;
            this.requestHelper = requestHelper;
            if(activity instanceof VideoActivity) {
                mVideoPlayerWithAdPlayback = new VideoPlayerWithAdPlayback((VideoActivity) activity,
                        belrotoVideoPlayer, adUiContainer, isVideoScreen);
            } else {
                mVideoPlayerWithAdPlayback = new VideoPlayerWithAdPlayback((LiveActivity) activity,
                        belrotoVideoPlayer, adUiContainer, isVideoScreen);
            }
            mVideoPlayerWithAdPlayback.init();
            mVideoPlayerWithAdPlayback.setOnContentCompleteListener(this);
            // Posted at STARTED with a delay of currentVideoAd.blocking milliseconds, so blocking
            // 5000 is set to 0 five seconds after the ad starts. SKIPPED, COMPLETED and
            // ALL_ADS_COMPLETED cancel it first.
            runnable = new Runnable() {
                @Override
                public void run() {
                    if(currentVideoAd != null) {
                        currentVideoAd.blocking = 0;
                    }
                }
            };

        }


        public void setContentVideo(Item.Video video) {
        }

        /**
         * The ad_debug resource is parsed with Boolean.parseBoolean, so only "true", in any letter
         * case, selects the fixed sample tag. Any other value uses mDefaultAdTagUrl as it was last
         * set.
         */
        private void requestAds() {
            String ad_tag_url = "";
            if(Boolean.parseBoolean(activity.getResources().getString(R.string.ad_debug))){
                ad_tag_url = "https://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/124319096/external/single_ad_samples&ciu_szs=300x250&impl=s&gdfp_req=1&env=vp&output=vast&unviewed_position_start=1&cust_params=deployment%3Ddevsite%26sample_ct%3Dskippablelinear&correlator=";
            }else{
                ad_tag_url = mDefaultAdTagUrl;
            }
            requestAds(ad_tag_url);
        }

        /**
         * The new display container plays ads through the wrapper's ad player and draws them in
         * its UI container. The content progress provider lets the SDK time ads against the
         * content position.
         */
        private void requestAds(String adTagUrl) {
            mAdDisplayContainer = mSdkFactory.createAdDisplayContainer();
            mAdDisplayContainer.setPlayer(
                    mVideoPlayerWithAdPlayback.getVideoAdPlayer());
            mAdDisplayContainer.setAdContainer(mVideoPlayerWithAdPlayback.getAdUiContainer());
            AdsRequest request = mSdkFactory.createAdsRequest();

            request.setAdTagUrl(adTagUrl);
            request.setAdDisplayContainer(mAdDisplayContainer);
            request.setContentProgressProvider(
                    mVideoPlayerWithAdPlayback.getContentProgressProvider());

            // On a loader error this listener moves to the UI thread, detaches the controller from
            // the current manager and resumes content. The controller's own onAdError also runs,
            // because the constructor registered it on the same loader.
            mAdsLoader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
                @Override
                public void onAdError(final AdErrorEvent adErrorEvent) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            removeListeners();
                            mVideoPlayerWithAdPlayback.resumeContentAfterAdPlayback(mAdsManager, VideoPlayerController.this);
                        }
                    });
                }
            });
            mAdsLoader.requestAds(request);
        }

        /**
         * complete() and error() only forward to the playback wrapper.
         */
        public void complete() {
            mVideoPlayerWithAdPlayback.completed();

        }

        public void error() {
            mVideoPlayerWithAdPlayback.error();
        }

        public Preroll getCurrentVideoAd() {
            return currentVideoAd;
        }


        public String getmDefaultAdTagUrl() {
            return mDefaultAdTagUrl;
        }

        /**
         * Hides and empties the ad container and resumes content, then clears isAdRequested so a
         * later play() can request again. It assumes a display container already exists from
         * requestAds.
         */
        @Override
        public void onAdError(AdErrorEvent adErrorEvent) {
            try {
                adErrorEvent.getError().getLocalizedMessage();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (mAdDisplayContainer.getAdContainer() != null) {
                mAdDisplayContainer.getAdContainer().removeAllViewsInLayout();
                mAdDisplayContainer.getAdContainer().removeAllViews();
                mAdDisplayContainer.getAdContainer().setVisibility(View.GONE);
            }
            if (mVideoPlayerWithAdPlayback != null) {
                mVideoPlayerWithAdPlayback.resumeContentAfterAdPlayback(mAdsManager, this);
            }
            isAdRequested = false;
        }

        @Override
        public void onAdEvent(AdEvent adEvent) {
            switch (adEvent.getType()) {
                // Content is paused and rewound to 0 and its controls hidden, and the player is
                // told an IMA ad from currentVideoAd is on screen. start() shows the ad UI before
                // the manager starts the ad.
                case LOADED: {
                    belrotoVideoPlayer.pause();
                    belrotoVideoPlayer.seekTo(0L);
                    belrotoVideoPlayer.hideControlsHard();
                    belrotoVideoPlayer.setVideoControlsEmpty();
                    belrotoVideoPlayer.setImaAd(true);
                    belrotoVideoPlayer.setCurrentAd(this.currentVideoAd);
                    start();
                    mAdsManager.start();
                    break;
                }
                case RESUMED: {
                    mVideoPlayerWithAdPlayback.resume();
                    break;
                }
                // currentVideoAd is dereferenced here without a check, so a Preroll must be set
                // before the ad starts. The advertising id lookup runs in an AsyncTask because
                // getAdvertisingIdInfo may not be called on the main thread. The stored
                // "nielsen_value", default true, is passed along with that id.
                case STARTED: {
                    handler = new Handler();
                    handler.postDelayed(runnable, currentVideoAd.blocking);

                    if(currentVideoAd.isNielsen) {
                        new AsyncTask<String, String, String>() {
                            @Override
                            protected String doInBackground(String... params) {
                                try {
                                    currentVideoAd.sendNielsen(AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext()).getId(),
                                            ((PartnerApplication) activity.getApplicationContext()).getLocalStorage().getBoolean("nielsen_value", true));
                                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }
                        }.execute();
                    }

                    if(currentVideoAd != null) {
                        currentVideoAd.sendImpression();
                    }
                    if(currentVideoAd != null) {
                        currentVideoAd.sendStart();
                    }

                    break;
                }
                case FIRST_QUARTILE: {
                    if(currentVideoAd != null) {
                        currentVideoAd.sendFirstQuartile();
                    }
                    break;
                }
                case MIDPOINT: {
                    if(currentVideoAd != null) {
                        currentVideoAd.sendMidpoint();
                    }
                    break;
                }
                case THIRD_QUARTILE: {
                    if(currentVideoAd != null) {
                        currentVideoAd.sendThirdQuartile();
                    }
                    break;
                }
                // Cancels the blocking timer and marks content complete in the wrapper; content
                // resumes on ALL_ADS_COMPLETED.
                case SKIPPED: {
                    if(handler != null) {
                        handler.removeCallbacks(runnable);
                    }
                    mVideoPlayerWithAdPlayback.setmIsContentComplete(true);
                    break;
                }
                // Sends complete tracking only; playback returns to content when ALL_ADS_COMPLETED
                // arrives.
                case COMPLETED: {
                    if(handler != null) {
                        handler.removeCallbacks(runnable);
                    }
                    if(currentVideoAd != null) {
                        currentVideoAd.sendComplete();
                    }
                    break;
                }
                // Clearing isAdRequested is what lets the next play() request ads again; this
                // event and an ad error clear it.
                case ALL_ADS_COMPLETED: {
                    if(handler != null) {
                        handler.removeCallbacks(runnable);
                    }
                    isAdRequested = false;
                    mVideoPlayerWithAdPlayback.resumeContentAfterAdPlayback(mAdsManager, this);
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * The ad container is made visible both through the UI-thread post and directly on the
         * callback thread. The listeners are attached before init() so the LOADED event that
         * follows is received.
         */
        @Override
        public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adUiContainer != null) {
                            adUiContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            mAdDisplayContainer.getAdContainer().setVisibility(View.VISIBLE);
            mAdsManager = adsManagerLoadedEvent.getAdsManager();
            mAdsManager.addAdErrorListener(this);
            mAdsManager.addAdEventListener(this);
            mAdsManager.init();
        }

        /**
         * Tells the loader that content has ended, so the SDK can play any ads scheduled after
         * content.
         */
        @Override
        public void onContentComplete() {
            mAdsLoader.contentComplete();
        }

        /**
         * The content position is always saved, while the ad manager is paused only while an ad is
         * on screen.
         */
        public void pause() {
            mVideoPlayerWithAdPlayback.savePosition();
            if(mAdsManager != null && mVideoPlayerWithAdPlayback.getIsAdDisplayed()) {
                mAdsManager.pause();
            }
        }

        /**
         * Guarded by isAdRequested, so repeated calls issue one request until ALL_ADS_COMPLETED
         * or an ad error.
         * Any previous manager is destroyed first.
         */
        public void play() {
            if (!isAdRequested) {
                isAdRequested = true;
                if (mAdsManager != null) {
                    mAdsManager.destroy();
                    mAdsManager = null;
                }
                // adUiContainer is cleared later on the UI thread, while the display container's
                // views are cleared right away on the calling thread; a failure there is logged
                // and the request still goes out.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adUiContainer != null) {
                            adUiContainer.removeAllViews();
                        }
                    }
                });
                try {
                    if (mAdDisplayContainer != null) {
                        if (mAdDisplayContainer.getAdContainer() != null) {
                            mAdDisplayContainer.getAdContainer().removeAllViews();
                            mAdDisplayContainer.getAdContainer().setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                requestAds();
            }
        }

        /**
         * Stops the wrapper from resuming on its own and detaches the controller from the current
         * manager; the listeners on the loader stay registered.
         */
        public void removeListeners() {
            if (mVideoPlayerWithAdPlayback != null) {
                mVideoPlayerWithAdPlayback.setShouldResume(false);
            }
            if (mAdsManager != null)
            {
                mAdsManager.removeAdEventListener(this);
                mAdsManager.removeAdErrorListener(this);
            }
        }

        /**
         * Mirrors pause(): the saved content position is restored, and the ad manager resumes only
         * while an ad is on screen.
         */
        public void resume() {
            mVideoPlayerWithAdPlayback.restorePosition();
            if(mAdsManager != null && mVideoPlayerWithAdPlayback.getIsAdDisplayed()) {
                mAdsManager.resume();
            }
        }

        /**
         * The wrapper gets the same Preroll, so both objects track the same ad.
         */
        public void setCurrentVideoAd(Preroll currentVideoAd) {
            this.currentVideoAd = currentVideoAd;
            if(mVideoPlayerWithAdPlayback != null) {
                mVideoPlayerWithAdPlayback.setCurrentVideoAd(this.currentVideoAd);
            }
        }

        public void setmDefaultAdTagUrl(String mDefaultAdTagUrl) {
            this.mDefaultAdTagUrl = mDefaultAdTagUrl;
        }

        /**
         * The wrapper is told first, then the ad container is shown on the UI thread; a null
         * adUiContainer skips only the second step.
         */
        public void start() {
            mVideoPlayerWithAdPlayback.started();
            if (adUiContainer != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adUiContainer.setVisibility(View.VISIBLE);
                    }
                });
            }
        }


}

/*
 * Runs the video screen. It loads a video's details, asks the ad server for that video's ads,
 * plays any preroll (plain or IMA) before the content and any postroll after it, then moves on
 * through the current playlist. RequestHelper callbacks move playlist and video data into the
 * application-wide current video and playlist, and AdManager callbacks fill fields such as
 * postroll, contentBranding, fullScreenLogo and the banner rows inserted into the playlist.
 * NoktaVideoPlayer reports playback events back through the Listener methods here, which send
 * tracking events and switch between ad and content using shared flags such as prerollShown,
 * videoStarted, videoPlaying, adFound and onPause. Most view work is posted with runOnUiThread so
 * that callbacks touch views only on the UI thread. Rotation and the fullscreen button switch
 * between the portrait layout and the fullscreen player through enableFullscreen and
 * disableFullscreen.
 */
package com.belroto.partnerkukuli.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.belroto.core.adlib.AdManager;
import com.belroto.core.adlib.model.Companion;
import com.belroto.core.adlib.model.ContentBranding;
import com.belroto.core.adlib.model.FullScreenLogo;
import com.belroto.core.adlib.model.GoogleBanner300x250;
import com.belroto.core.adlib.model.GoogleBanner300x250Bottom;
import com.belroto.core.adlib.model.GoogleStickyBanner320x50;
import com.belroto.core.adlib.model.Interstitial;
import com.belroto.core.adlib.model.Postroll;
import com.belroto.core.adlib.model.Preroll;
import com.belroto.core.adlib.ui.AdBrowserActivity;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Item;
import com.belroto.core.playerlib.NoktaVideoPlayer;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.adapters.PlaylistModeAdapter;
import com.belroto.partnerkukuli.utils.Utils;
import com.belroto.partnerkukuli.utils.ads.AdGoogleInterstitialLoader;
import com.belroto.partnerkukuli.utils.ads.AdGoogleLoader;
import com.belroto.partnerkukuli.utils.ads.AdViewHelper;
import com.belroto.partnerkukuli.utils.ima.VideoPlayerController;
import com.belroto.partnerkukuli.utils.image.FastBlur;
import com.belroto.partnerkukuli.utils.login.TwitterLoginHelper;
import com.belroto.partnerkukuli.utils.network.RequestHelper;
import com.belroto.partnerkukuli.utils.network.RequestHelperListener;
import com.belroto.partnerkukuli.utils.network.SingleRequestClient;
import com.belroto.partnerkukuli.utils.network.download.DownloadBitmapTask;
import com.belroto.partnerkukuli.utils.rating.RatingPopupUserInterface;
import com.belroto.partnerkukuli.utils.recyclerview.VerticalSpaceItemDecoration;
import com.belroto.partnerkukuli.utils.share.ShareHelper;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Video page.
 */
public class VideoActivity
        extends AppCompatActivity
        implements View.OnClickListener, NoktaVideoPlayer.Listener, Utils.Listener {

    /**
     * Loaded from the app's assets in onCreate. tfMedium styles the big title, and both faces go
     * to the rating popup; they stay null if loading throws the caught exception.
     */
    public Typeface tfMedium, tfRegular;

    /**
     * Container whose LayoutParams object is resized for portrait and fullscreen; onCreate sets
     * its height to the 16:9 playerHeight.
     */
    private RelativeLayout relativeLayoutVideoPlayer;
    public ImageView imgbtnShare;
    public ImageView imgbtnShareFeatured;
    /**
     * Strip that holds the companion web view; it is sized and shown when a Companion arrives and
     * hidden again on resume, on list taps and when moving to the next video.
     */
    public RelativeLayout layoutAdCompanion;
    /**
     * Holds the content branding web view and its close button; a timer or the button hides it,
     * and it is also hidden when an ad without a branding close time ends.
     */
    public RelativeLayout layoutWebViewBelowPlayer;
    private RelativeLayout relativeLayoutBottomView;

    /**
     * Loads contentBranding.url with a transparent background when the ad response carries
     * ContentBranding.
     */
    public WebView webViewBelowPlayer;
    /**
     * Shows companion.url; its WebViewClient is replaced for each companion so that click handling
     * matches the companion's kind.
     */
    public WebView webViewCompanion;
    /**
     * Loads the current ad's iFrameResourceExtensions URL when a plain preroll or postroll starts.
     */
    public WebView adWebView;
    public ImageButton imgButtonWebViewBelowPlayerClose;
    /**
     * Reloads the sticky banner at a fixed rate; it is cancelled before a new one is made and in
     * onPause, and recreated in onResume.
     */
    public Timer adViewTimer;

    /**
     * Sticky banner settings from the last ad response; when non-null, onResume and onPause start
     * and stop the refresh timer.
     */
    public GoogleStickyBanner320x50 googleStickyBanner320x50;

    public RecyclerView recyclerViewSimilarVideos;

    /**
     * Fade-in and fade-out animations shared by the background ImageSwitcher and the fullscreen
     * sponsorship logo.
     */
    public Animation in;
    public Animation out;

    /**
     * Set to null once the screen is closed by back or minimize, which is why many callbacks check
     * it before use.
     */
    public NoktaVideoPlayer videoPlayer;
    /**
     * View that hosts the IMA ad UI; it is shown while an IMA ad plays and hidden with its
     * children removed for content.
     */
    public ViewGroup imaAdUIContainer;

    /**
     * Content position saved in onPause; onResume seeks back to it after reloading the video.
     */
    public long currentPlayingTime;
    /**
     * start is taken when a plain ad starts, and onSkipAdPressed takes end and stores end minus
     * start in total.
     */
    public long start, end, total;

    public PlaylistModeAdapter.Listener playlistModeAdapterListener;

    /**
     * Guard flags so each banner kind is inserted into the playlist at most once per video;
     * onVideoDataFetched clears them.
     */
    public boolean googleBannerAdded = false;
    public boolean googleBannerSecondAdded = false;
    /**
     * True when the playlist came from a profile page, false for widget and similar-video
     * playlists.
     */
    public boolean isUserList = false;

    public RelativeLayout layoutVideoInfoBig;

    /**
     * Shows the blurred thumbnail of the current video behind the page, fading between images.
     */
    public ImageSwitcher imgBackgroundView;
    public Interstitial interstitial;
    /**
     * Set when the ad response carries an Interstitial; the next onVideoStarted loads or shows it
     * and clears the flag.
     */
    public boolean isInterstitialVideo = false;
    /**
     * Read by back handling, the fullscreen button, the orientation listener and the analytics
     * labels to tell which layout is active.
     */
    public boolean isFullScreen = false;
    public ProgressBar progressBarSimilar;

    /**
     * The ad currently being played through this activity; onPrerollStarted reads its Nielsen
     * flag.
     */
    public Preroll currentVideoAd;
    /**
     * At most one controller is kept; before a new one is made, the old one's listeners are
     * removed.
     */
    public VideoPlayerController imaVideoPlayerController;
    /**
     * Set by the orientation listener once the device has reached the landscape pose, so that
     * turning away from it can end fullscreen.
     */
    public boolean secondOrientation = false;
    /**
     * True while a plain preroll or postroll is on screen; quartile callbacks send the ad's own
     * tracking only then, and onPrerollCompleted acts only then.
     */
    public boolean prerollShown = false;
    /**
     * Set when an ad is about to play; the three-second fallback timer starts content only while
     * it is false, and postroll endings clear it.
     */
    public boolean adFound = false;
    /**
     * One-shot flag set when a plain ad is put on screen; onPrerollStarted runs its setup only
     * while it is set and then clears it.
     */
    public boolean prerollStarted = false;
    /**
     * Follows the play and pause buttons, and is set again when onResume restores content.
     */
    public boolean isPlayerPaused = false;

    /**
     * Counts video loads in this activity; the first and second loads send their own analytics
     * events.
     */
    public int videoWatchedCount = 0;
    /**
     * Transparent view over the companion strip that catches taps for the twitter and AdManager
     * companion kinds.
     */
    public View overlayCompanion;

    /**
     * 16:9 portrait player size computed from the display width in onCreate; disableFullscreen
     * writes it back.
     */
    public int playerHeight = 0;
    public int playerWidth = 0;
    /**
     * Seconds left on the skip countdown; reset to 5 when the countdown ends.
     */
    public int skipAdCount = 5;
    /**
     * Seconds the content branding has been visible, counted by timerContentBranding and reset
     * whenever the branding is hidden.
     */
    public int countContentBranding = 0;
    /**
     * Milliseconds left on the skip countdown, kept in step with skipAdCount, so 5000 goes with 5.
     */
    public long skipAdFullTime = 5000;
    /**
     * False until the first onResume ends, so the first resume after onCreate does not restore
     * playback.
     */
    public boolean firstLaunch = false;
    public boolean cameFromBack = false;
    public boolean forcedFullScreen = false;
    /**
     * prerollTimerAdCD refreshes the ad countdown text; startVideo and cancelPrerollTimers stop
     * these timers.
     */
    public Timer prerollTimer, prerollTimerAdCD;
    /**
     * One-shot ad start timeout started when ad data arrives; any ad or content start cancels it.
     */
    public CountDownTimer cdTimer;

    public AdManager adManager;
    /**
     * Limits playback error reports to one per loaded video; onVideoDataFetched clears it.
     */
    public boolean errorRequestSent = false;
    public TextView txtVideoTitleBig;
    /**
     * Set when details are fetched only to start a similar-videos request; onVideoDataFetched then
     * asks for similars instead of playing.
     */
    public boolean isVideoSimilarNeeded = false;

    public Utils utils;
    public Timer prerollTimerCD, timerContentBranding;
    /**
     * Postroll stored as a Preroll with isPostroll set; onVideoCompleted plays it and
     * onVideoDataFetched clears it for the next video.
     */
    public Preroll postroll;
    /**
     * Set by every path that starts an ad or content; onVideoStarted runs its start bookkeeping
     * only while it is set and then clears it.
     */
    public boolean videoStarted = false;
    /**
     * True from a content or ad start until completion; onVideoCompleted acts only while it is
     * true, which keeps completion from running twice.
     */
    public boolean videoPlaying = false;
    /**
     * Current HD choice; onClickHD flips it, and new videos reset it to false.
     */
    public boolean statusHighDefinition = false;

    /**
     * Branding from the last ad response; a close value of "null" marks branding with no close
     * time, which ad endings hide.
     */
    public ContentBranding contentBranding;
    /**
     * Tells onResume to resume playing rather than leave content paused; ad clicks and
     * interstitials set it before another screen opens.
     */
    public boolean wasPlayingOnPause;
    public RequestHelper requestHelper;
    public LocalStorage localStorage;
    /**
     * Logo shown over the player in fullscreen; cleared before each new ad request so an old
     * video's logo is not reused.
     */
    public FullScreenLogo fullScreenLogo;
    public Companion mainCompanion;
    /**
     * Enabled only by the fullscreen button and disabled on leaving fullscreen and in onDestroy.
     */
    public OrientationEventListener orientationListener;
    /**
     * Last banner view returned by the sticky banner loader; paused in fullscreen and in onPause,
     * resumed otherwise.
     */
    public AdView stickyAdView;
    public RelativeLayout adViewSticky;
    public PlaylistModeAdapter playlistModeAdapter;
    /**
     * Set while handling an ad response that holds a Preroll; content then waits for the preroll's
     * end instead of starting after the loop.
     */
    public boolean anyKindOfPreroll = false;
    /**
     * Number of started videos after which the rating popup shows, loaded from
     * settings.rating.video in onCreate.
     */
    public int CDratingPopupVideo;
    /**
     * Running count of started videos while the rating popup is armed; saved back to
     * settings.rating.video on each content start.
     */
    public int ratingPopupVideo = 0;
    /**
     * Arms the rating popup for this activity; onVideoStarted clears it after showing the popup
     * once.
     */
    public boolean ratingShow = false;
    public OkHttpClient client;
    /**
     * True between onPause and onResume; the ad response and startVideo do nothing while it is
     * set.
     */
    public boolean onPause = false;
    public TwitterAuthClient twitterAuthClient;
    public TweetComposer.Builder tweetBuilder;
    public RequestHelperListener requestHelperListener;
    /**
     * Keeps a second run of the detail handler from asking for ads again for the same load;
     * cleared at the top of that handler and in the ad failure callbacks.
     */
    public boolean adRequested = false;
    /**
     * Shared LayoutParams object taken from relativeLayoutVideoPlayer; the fullscreen methods
     * write sizes into it and apply it to the player.
     */
    public RelativeLayout.LayoutParams params;

    /**
     * This method gets called when there's a need to disable fullscreen.
     */
    public void disableFullscreen() {
        // The sticky banner is paused while fullscreen hides the bottom area, so it resumes once
        // the portrait layout returns.
        if (stickyAdView != null) {
            stickyAdView.resume();
        }

        assert (relativeLayoutBottomView != null);
        // The bottom area holds the title, the playlist and the companion; enableFullscreen hides
        // it with GONE so the player can take the whole window.
        relativeLayoutBottomView.setVisibility(View.VISIBLE);

        // The height and width are set back to the values computed in onCreate, so the player
        // leaves the landscape display width behind.
        params.height = playerHeight;
        params.width = playerWidth;
        // params is the object enableFullscreen read from relativeLayoutVideoPlayer, so the
        // container's params change with it; the object is applied to videoPlayer here.
        videoPlayer.setLayoutParams(params);
        // The orientation listener that the fullscreen button enabled is only needed in fullscreen.
        orientationListener.disable();
        videoPlayer.setCleanAnimation();
        videoPlayer.hideControlsHard();
        videoPlayer.setIsFullScreen(false);
        // The sponsorship image is shown only in fullscreen when a FullScreenLogo exists, so it is
        // hidden here under the same condition.
        if (fullScreenLogo != null) {
            videoPlayer.hideImgSponsorship();
        }
        // Set last, after the layout is restored; back handling, the fullscreen button and the
        // analytics labels read it.
        isFullScreen = false;
    }

    /**
     * This method gets called when there's a need to enable fullscreen.
     */
    public void enableFullscreen() {
        // The sticky banner is off screen while the bottom area is hidden, so it is paused;
        // disableFullscreen resumes it.
        if (stickyAdView != null) {
            stickyAdView.pause();
        }
        relativeLayoutBottomView.setVisibility(View.GONE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Metrics are read at call time, after rotation, so the sizes are the landscape ones. For
        // a display reporting 2160 by 1080 in landscape, the player gets 2160 wide and 1080 high.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // params is read again from the container and kept in the field, so disableFullscreen
        // later writes the portrait size into this same object.
        params = (RelativeLayout.LayoutParams) relativeLayoutVideoPlayer.getLayoutParams();
        params.height = metrics.heightPixels;
        params.width = metrics.widthPixels;
        videoPlayer.setLayoutParams(params);
        videoPlayer.setCleanAnimation();
        videoPlayer.hideControlsHard();

        videoPlayer.setIsFullScreen(true);
        // The logo needs both fade animations from onCreate; with either one still null it is not
        // shown even when a FullScreenLogo exists.
        if (fullScreenLogo != null && in != null && out != null) {
            videoPlayer.showImgSponsorship(fullScreenLogo.banner, fullScreenLogo.view, fullScreenLogo.start, fullScreenLogo.duration, in, out);
        }
        isFullScreen = true;
    }

    /**
     * Builds the RequestHelper callbacks and creates the shared helpers (storage, HTTP client,
     * Utils, RequestHelper, AdManager), each only when still null, so a second call keeps the
     * existing objects. onCreate calls it before any view lookup, so the callbacks may touch views
     * only once a request returns.
     */
    public void initialize() {

        // Each fetch result leads to the next request: a playlist leads to a detail fetch, details
        // lead to the ad request and the list update, and similars lead to fetching their first
        // video.
        requestHelperListener = new RequestHelperListener() {
                /**
                 * This callback is fired to notify that a {@link com.belroto.core.models.Item.Playlist} object has been
                 * fetched from widget id.
                 *
                 * @param playlist The fetched object.
                 */
                @Override
                public void onWidgetPlaylistFetched(Item.Playlist playlist) {
                    super.onWidgetPlaylistFetched(playlist);
                    // A widget playlist keeps whatever video the application already holds as
                    // current; only the playlist is replaced before that video's details are
                    // fetched.
                    isUserList = false;
                    ((PartnerApplication) getApplicationContext()).setCurrentPlaylist(playlist);
                    // The detail fetch is started on the UI thread; its result returns through
                    // onVideoDataFetched.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            requestHelper.fetchVideoDetails(((PartnerApplication) getApplicationContext()).getVideo());
                        }
                    });
                }

                /**
                 * This callback is fired to notify that a {@link com.belroto.core.models.Item.Playlist} object has been
                 * fetched from profile page.
                 *
                 * @param playlist The fetched object.
                 * @param profileNick The user's nick.
                 */
                @Override
                public void onUserPlaylistFetched(Item.Playlist playlist, String profileNick) {
                    super.onUserPlaylistFetched(playlist, profileNick);
                    // A profile playlist always starts from its first entry, so objects must hold
                    // an Item.Video at index 0 or the cast below fails.
                    isUserList = true;

                    ((PartnerApplication) getApplicationContext()).setCurrentPlaylist(playlist);
                    ((PartnerApplication) getApplicationContext()).setVideo(((Item.Video) playlist.objects.get(0)));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            requestHelper.fetchVideoDetails(((PartnerApplication) getApplicationContext()).getVideo());
                        }
                    });
                }

                /**
                 * This callback is fired to notify that a {@link com.belroto.core.models.Item.Video} has been fetched.
                 *
                 * @param video      The fetched object
                 * @param timeSpent  Load time of this request.
                 */
                @Override
                public void onVideoDataFetched(final Item.Video video, final long timeSpent) {
                    super.onVideoDataFetched(video, timeSpent);
                    ((PartnerApplication) getApplicationContext()).setVideo(video);
                    // Each new video allows one fresh playback error report from onVideoError.
                    errorRequestSent = false;

                    // Per-video ad state is cleared so that the previous video's postroll and
                    // banner guards do not carry over to this one.
                    prerollShown = false;
                    postroll = null;
                    googleBannerAdded = false;
                    googleBannerSecondAdded = false;

                    // The old adapter is asked to invalidate its ads before a new adapter may
                    // replace it below.
                    if (playlistModeAdapter != null)
                        playlistModeAdapter.invalidateAdsIfNeeded();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The screen stays on while a video loads and plays; pause, completion
                            // and the next button clear the flag.
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                            utils.colorComponentsDark(VideoActivity.this);

                            //TODO If video similar request needed
                            if (isVideoSimilarNeeded) {
                                progressBarSimilar.setVisibility(View.VISIBLE);
                                recyclerViewSimilarVideos.setVisibility(View.GONE);
                                requestHelper.fetchVideoSimilars(((PartnerApplication) getApplicationContext()).getVideo(), true, true);
                                isVideoSimilarNeeded = false;
                            } else {
                                // adRequested is cleared so that checkVast further down runs for
                                // this video; it is set to true right after the request is sent.
                                adRequested = false;
                                txtVideoTitleBig.setText(video.videoObjectsString.get("title"));
                                txtVideoTitleBig.invalidate();

                                progressBarSimilar.setVisibility(View.GONE);
                                recyclerViewSimilarVideos.setVisibility(View.VISIBLE);
                                // A new adapter is built for every video from the application's
                                // current playlist and position, so the list scrolls to the entry
                                // that is playing.
                                playlistModeAdapter = new PlaylistModeAdapter(VideoActivity.this,
                                        ((PartnerApplication) getApplicationContext()).getCurrentPlaylist(),
                                        ((PartnerApplication) getApplicationContext()).getPosition(), utils, localStorage);
                                playlistModeAdapter.setListener(playlistModeAdapterListener);

                                recyclerViewSimilarVideos.setAdapter(playlistModeAdapter);
                                recyclerViewSimilarVideos.scrollToPosition(((PartnerApplication) getApplicationContext()).getPosition());
                                recyclerViewSimilarVideos.invalidate();
                                recyclerViewSimilarVideos.invalidateItemDecorations();
                                // For example, the third load in this activity sends only the
                                // player_start event, because the counter now matches neither 1
                                // nor 2.
                                videoWatchedCount++;
                                if (videoWatchedCount == 1) {
                                    utils.getGoogleAnalytics().sendEventAnalytics("video", "first_video_start");
                                }
                                if (videoWatchedCount == 2) {
                                    utils.getGoogleAnalytics().sendEventAnalytics("video", "second_video_start");
                                }
                                utils.getGoogleAnalytics().sendEventAnalytics("player", "player_start/video_" + ((PartnerApplication) getApplicationContext()).getVideo().videoObjectsString.get("id"));
                                // Download the thumbnail and set it blurred as background
                                Thread thread = new Thread(new DownloadBitmapTask(video.videoObjectsString.get("thumbnailS"), new DownloadBitmapTask.Callback() {
                                    @Override
                                    public void onFinish(final Bitmap bitmap) {

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // The small thumbnail is blurred with radius 10; if
                                                    // this throws, the previous background stays.
                                                    imgBackgroundView.setImageDrawable(new BitmapDrawable(getResources(), FastBlur.blurImage(bitmap, 10)));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    // The trace is printed a second time only when the
                                                    // crashReporting URL setting is exactly all.
                                                    if (!localStorage.getString("settings.crashReporting.url", "").equals("") &&
                                                            localStorage.getString("settings.crashReporting.url", "").equals("all")) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                }));
                                thread.start();

                                // The detail request's load time is stored on the video before the
                                // infoLoad event URL is built from the video's data.
                                utils.getNstat().EventsSet("loadtime", video, timeSpent);
                                new SingleRequestClient(VideoActivity.this).execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "infoLoad", video, ((PartnerApplication) getApplicationContext()).getEvents()));

                                // Playback state is reset for the new video before its ads are
                                // requested, so that the ad callbacks start from a clean state.
                                currentPlayingTime = 0;
                                statusHighDefinition = false;
                                videoPlaying = false;
                                cameFromBack = false;
                                //TODO Request ad here if available.
                                adManager.setRequestListener(new AdManager.Listener() {
                                    @Override
                                    public void adDataLoad(final long adLoadTime) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                utils.getNstat().EventsSet("loadtime", ((PartnerApplication) getApplicationContext()).getVideo(), adLoadTime);
                                                new SingleRequestClient(VideoActivity.this).execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "adDataLoad", video, ((PartnerApplication) getApplicationContext()).getEvents()));
                                                if (((PartnerApplication) getApplicationContext()).getVideo().paramsObject.get("adVideoStartTimeout") != null) {
                                                    // cdTimer fires once after adVideoStartTimeout
                                                    // milliseconds and reports adVideoStartTimeout
                                                    // unless an ad or content start cancels it first;
                                                    // for example, 8000 reports 8 s after the ad data
                                                    // arrived. The value must parse as a long.
                                                    cdTimer = new CountDownTimer(Long.parseLong(((PartnerApplication) getApplicationContext()).getVideo().paramsObject.get("adVideoStartTimeout")), 1000) {
                                                        @Override
                                                        public void onTick(long millisUntilFinished) {
                                                        }

                                                        @Override
                                                        public void onFinish() {
                                                            ((PartnerApplication) getApplicationContext()).getVideo().paramsObject.put("type", "preroll");
                                                            new SingleRequestClient(VideoActivity.this).execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "adVideoStartTimeout", video, ((PartnerApplication) getApplicationContext()).getEvents()));
                                                        }
                                                    }.start();
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // When the ad request fails, the list is shown and
                                                // content starts without an ad; onError below does
                                                // the same.
                                                progressBarSimilar.setVisibility(View.GONE);
                                                recyclerViewSimilarVideos.setVisibility(View.VISIBLE);
                                                // The adapter is built here only if no video load
                                                // has made one yet; otherwise its data is refreshed
                                                // in place.
                                                if (playlistModeAdapter == null) {
                                                    playlistModeAdapter = new PlaylistModeAdapter(VideoActivity.this,
                                                            ((PartnerApplication) getApplicationContext()).getCurrentPlaylist(),
                                                            ((PartnerApplication) getApplicationContext()).getPosition(), utils, localStorage);
                                                } else {
                                                    playlistModeAdapter.notifyDataSetChanged();
                                                }
                                                playlistModeAdapter.setListener(playlistModeAdapterListener);
                                                recyclerViewSimilarVideos.setAdapter(playlistModeAdapter);
                                                recyclerViewSimilarVideos.scrollToPosition(((PartnerApplication) getApplicationContext()).getPosition());
                                                // Content starts directly, and adRequested is
                                                // cleared so that the next load asks for ads again.
                                                startVideo();
                                                adRequested = false;
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressBarSimilar.setVisibility(View.GONE);
                                                recyclerViewSimilarVideos.setVisibility(View.VISIBLE);
                                                if (playlistModeAdapter == null) {
                                                    playlistModeAdapter = new PlaylistModeAdapter(VideoActivity.this,
                                                            ((PartnerApplication) getApplicationContext()).getCurrentPlaylist(),
                                                            ((PartnerApplication) getApplicationContext()).getPosition(), utils, localStorage);
                                                } else {
                                                    playlistModeAdapter.notifyDataSetChanged();
                                                }
                                                playlistModeAdapter.setListener(playlistModeAdapterListener);
                                                recyclerViewSimilarVideos.setAdapter(playlistModeAdapter);
                                                recyclerViewSimilarVideos.scrollToPosition(((PartnerApplication) getApplicationContext()).getPosition());
                                                startVideo();
                                                adRequested = false;
                                            }
                                        });
                                    }

                                    @Override
                                    public void onResponse(final ArrayList<Object> listObjs) {
                                        // Results that arrive while the activity is paused are
                                        // dropped, so neither ad nor content starts then.
                                        if (!onPause) {
                                            // An empty result means there are no ads, so content
                                            // starts at once.
                                            if (listObjs.size() == 0) {
                                                startVideo();
                                            } else {
                                                // Each object is matched against every ad type in
                                                // turn; one response can carry several kinds, and
                                                // each kind is handled on its own.
                                                for (int i = 0; i < listObjs.size(); i++) {
                                                    if (listObjs.get(i) instanceof Preroll) {
                                                        // The flag stops the content start after the loop,
                                                        // because the preroll's end handlers start the
                                                        // content themselves.
                                                        anyKindOfPreroll = true;
                                                        AdGoogleInterstitialLoader.invalidate();

                                                        final Preroll preroll = (Preroll) listObjs.get(i);
                                                        if (preroll.isExtended) {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    //TODO Extended Preroll
                                                                }
                                                            });
                                                        } else { //TODO Non-Extended Preroll

                                                            // Marks that an ad is playing, so the three-second
                                                            // fallback timer in the plain branch does not start
                                                            // content.
                                                            adFound = true;
                                                            if (preroll.isImaAd) {
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (imaVideoPlayerController != null)
                                                                            imaVideoPlayerController.removeListeners();
                                                                        imaVideoPlayerController = null;
                                                                        // The previous controller's listeners are removed
                                                                        // before it is replaced, so only one controller
                                                                        // reports events.
                                                                        imaVideoPlayerController = new VideoPlayerController(VideoActivity.this, videoPlayer, imaAdUIContainer, requestHelper, true);
                                                                        // The player switches to IMA mode with empty
                                                                        // controls and a black loading thumbnail, and the
                                                                        // controller plays the tag in imaString.
                                                                        // videoStarted makes the next onVideoStarted treat
                                                                        // this as a fresh start.
                                                                        currentVideoAd = preroll;

                                                                        videoStarted = true;
                                                                        videoPlayer.hideControlsHard();
                                                                        videoPlayer.setVideoControlsEmpty();
                                                                        videoPlayer.setImaAd(true);
                                                                        videoPlayer.setCurrentAd(currentVideoAd);
                                                                        videoPlayer.showLoadingLayout();
                                                                        videoPlayer.showBlackThumbnail();
                                                                        imaVideoPlayerController.setCurrentVideoAd(currentVideoAd);
                                                                        imaVideoPlayerController.setmDefaultAdTagUrl(preroll.imaString);
                                                                        imaVideoPlayerController.play();
                                                                        // The ad object's own isImaAd is cleared once the
                                                                        // controller has it; the player keeps IMA mode
                                                                        // through setImaAd, and the callbacks read the
                                                                        // player's flag.
                                                                        currentVideoAd.isImaAd = false;
                                                                    }
                                                                });

                                                            } else {
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {

                                                                        // A plain preroll without a media file is not shown,
                                                                        // and content starts at once.
                                                                        if (preroll.mediaFile != null) {
                                                                            // Both flags go up before the ad is shown, so that
                                                                            // onPrerollStarted runs its one-time setup and the
                                                                            // quartile callbacks send the ad's own tracking.
                                                                            prerollShown = true;
                                                                            prerollStarted = true;

                                                                            // The start time is kept so that onSkipAdPressed can
                                                                            // compute how long the ad ran.
                                                                            start = Calendar.getInstance().getTimeInMillis();
                                                                            ((PartnerApplication) getApplicationContext()).getVideo().paramsObject.put("type", "preroll");
                                                                            new SingleRequestClient(VideoActivity.this).execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "adStart", video, ((PartnerApplication) getApplicationContext()).getEvents()));

                                                                            currentVideoAd = preroll;
                                                                            // Impression and creativeView tracking are sent
                                                                            // before the ad appears on the player.
                                                                            currentVideoAd.sendImpression();
                                                                            currentVideoAd.sendCreativeView();
                                                                            videoPlayer.setCurrentAd(currentVideoAd);
                                                                            videoPlayer.showPreroll(currentVideoAd, currentVideoAd.mediaFile);
                                                                            // After 3000 ms, content starts only if adFound is
                                                                            // false by then; this branch set adFound to true,
                                                                            // and only the postroll endings clear it.
                                                                            new CountDownTimer(3000, 1000) {
                                                                                @Override
                                                                                public void onTick(long millisUntilFinished) {
                                                                                }

                                                                                @Override
                                                                                public void onFinish() {
                                                                                    if (!adFound) {
                                                                                        runOnUiThread(new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                startVideo();
                                                                                            }
                                                                                        });
                                                                                    }
                                                                                }
                                                                            }.start();
                                                                        } else {
                                                                            startVideo();
                                                                        }
                                                                    }

                                                                });
                                                            }
                                                        }
                                                    }
                                                    // The interstitial is only stored here;
                                                    // onVideoStarted loads or shows it on the next
                                                    // start.
                                                    if (listObjs.get(i) instanceof Interstitial) {
                                                        isInterstitialVideo = true;
                                                        interstitial = ((Interstitial) listObjs.get(i));
                                                    }
                                                    if (listObjs.get(i) instanceof Postroll) {
                                                        final Postroll tmpPostroll = (Postroll) listObjs.get(i);
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                AdGoogleInterstitialLoader.invalidate();
                                                                // A postroll is rebuilt as a Preroll with isPostroll
                                                                // set, so the preroll callbacks play it and then
                                                                // move to the next video instead of starting
                                                                // content. The IMA form carries only the tracking
                                                                // lists, the tag and the Nielsen flag; the other form
                                                                // also copies the media, click, skip and hashtag data.
                                                                if (tmpPostroll.isImaAd) {
                                                                    runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            Preroll tmpP = new Preroll(client, localStorage, ((PartnerApplication) getApplicationContext()).getCookies());
                                                                            tmpP.impressions = tmpPostroll.impressions;
                                                                            tmpP.starts = tmpPostroll.starts;
                                                                            tmpP.firstQuartiles = tmpPostroll.firstQuartiles;
                                                                            tmpP.midpoints = tmpPostroll.midpoints;
                                                                            tmpP.thirdQuartiles = tmpPostroll.thirdQuartiles;
                                                                            tmpP.completes = tmpPostroll.completes;
                                                                            tmpP.imaString = tmpPostroll.imaString;
                                                                            tmpP.isImaAd = true;
                                                                            tmpP.isNielsen = tmpPostroll.isNielsen;
                                                                            tmpP.isPostroll = true;
                                                                            // postroll is read by onVideoCompleted; once it is
                                                                            // non-null, content completion plays it instead of
                                                                            // moving straight to the next video.
                                                                            postroll = tmpP;

                                                                        }
                                                                    });

                                                                } else {
                                                                    postroll = new Preroll(client, localStorage, ((PartnerApplication) getApplicationContext()).getCookies());
                                                                    postroll.clickThrough = tmpPostroll.clickThrough;
                                                                    postroll.clickTrackings = tmpPostroll.clickTrackings;
                                                                    postroll.completes = tmpPostroll.completes;
                                                                    postroll.duration = tmpPostroll.duration;
                                                                    postroll.hashtag = tmpPostroll.hashtag;
                                                                    postroll.hashtag_text = tmpPostroll.hashtag_text;
                                                                    postroll.firstQuartiles = tmpPostroll.firstQuartiles;
                                                                    postroll.iFrameResource = tmpPostroll.iFrameResource;
                                                                    postroll.iFrameResourceExtensions = tmpPostroll.iFrameResourceExtensions;
                                                                    postroll.impressions = tmpPostroll.impressions;
                                                                    postroll.isExtended = tmpPostroll.isExtended;
                                                                    postroll.mediaFile = tmpPostroll.mediaFile;
                                                                    postroll.midpoints = tmpPostroll.midpoints;
                                                                    postroll.miliDuration = tmpPostroll.miliDuration;
                                                                    postroll.skips = tmpPostroll.skips;
                                                                    postroll.sponsorship = tmpPostroll.sponsorship;
                                                                    postroll.skipOffset = tmpPostroll.skipOffset;
                                                                    postroll.starts = tmpPostroll.starts;
                                                                    postroll.hashtag_click = tmpPostroll.hashtag_click;
                                                                    postroll.thirdQuartiles = tmpPostroll.thirdQuartiles;
                                                                    postroll.isNielsen = tmpPostroll.isNielsen;
                                                                    postroll.creativeView = tmpPostroll.creativeView;
                                                                    postroll.isPostroll = true;
                                                                }
                                                            }
                                                        });

                                                    }
                                                    if (listObjs.get(i) instanceof ContentBranding) {
                                                        contentBranding = (ContentBranding) listObjs.get(i);
                                                        runOnUiThread(new Runnable() {
                                                            @SuppressLint("SetJavaScriptEnabled")
                                                            @Override
                                                            public void run() {
                                                                // The branding page loads under the player with a
                                                                // transparent background, and the layout is shown
                                                                // right away.
                                                                utils.getAdWebViewLoader().loadWebView(VideoActivity.this,
                                                                        webViewBelowPlayer,
                                                                        contentBranding.url,
                                                                        "#00000000");
                                                                layoutWebViewBelowPlayer.setVisibility(View.VISIBLE);

                                                                // close holds the auto-hide time in seconds as text.
                                                                // An empty value means no close button and no timer,
                                                                // and the value is then replaced with "null".
                                                                if (!contentBranding.close.equals("")) {
                                                                    imgButtonWebViewBelowPlayerClose.setVisibility(View.VISIBLE);
                                                                    imgButtonWebViewBelowPlayerClose.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            layoutWebViewBelowPlayer.setVisibility(View.GONE);
                                                                            countContentBranding = 0;
                                                                            if (timerContentBranding != null) {
                                                                                timerContentBranding.cancel();
                                                                                timerContentBranding = null;
                                                                            }
                                                                        }
                                                                    });
                                                                    // A non-empty close value must be a plain integer,
                                                                    // or parseInt throws inside this Runnable.
                                                                    final int finalTime = Integer.parseInt(contentBranding.close);
                                                                    // Only one branding timer runs at a time; if one
                                                                    // already exists, it keeps its count and its
                                                                    // original close time.
                                                                    if (timerContentBranding == null) {
                                                                        timerContentBranding = new Timer();
                                                                        // The first tick runs at once and each later tick
                                                                        // comes 1000 ms after, so a close value of 10 is
                                                                        // reached on the tenth tick, about 9 s after
                                                                        // loading.
                                                                        timerContentBranding.scheduleAtFixedRate(new TimerTask() {
                                                                            @Override
                                                                            public void run() {
                                                                                runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        countContentBranding++;
                                                                                        // The banner is hidden only on the exact tick that
                                                                                        // reaches the close time, and only while it is still
                                                                                        // visible; the close button resets the count and
                                                                                        // cancels the timer.
                                                                                        if (countContentBranding == finalTime && layoutWebViewBelowPlayer.getVisibility() == View.VISIBLE) {
                                                                                            layoutWebViewBelowPlayer.setVisibility(View.GONE);
                                                                                            countContentBranding = 0;
                                                                                            timerContentBranding.cancel();
                                                                                            timerContentBranding = null;
                                                                                        }
                                                                                    }
                                                                                });
                                                                            }
                                                                        }, 0, 1000);
                                                                    }

                                                                } else {
                                                                    // "null" marks branding with no close time, and the
                                                                    // ad end handlers hide such branding once the ad is
                                                                    // over.
                                                                    contentBranding.close = "null";
                                                                    imgButtonWebViewBelowPlayerClose.setVisibility(View.GONE);
                                                                }
                                                            }
                                                        });

                                                    }
                                                    if (listObjs.get(i) instanceof GoogleStickyBanner320x50) {
                                                        googleStickyBanner320x50 = (GoogleStickyBanner320x50) listObjs.get(i);
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The list's bottom padding is adjusted for a sticky
                                                                // banner before the refresh timer starts.
                                                                setPaddingforSticky();
                                                                // Any earlier refresh timer is cancelled, so that
                                                                // only one timer reloads the banner.
                                                                if (adViewTimer != null) {
                                                                    adViewTimer.cancel();
                                                                }

                                                                adViewTimer = new Timer();
                                                                // The banner loads at once and then every
                                                                // refreshTime seconds; for example, a refreshTime of
                                                                // 30 gives a period of 30000 ms.
                                                                adViewTimer.scheduleAtFixedRate(new TimerTask() {
                                                                    @Override
                                                                    public void run() {
                                                                        stickyAdView =
                                                                                new AdGoogleLoader(VideoActivity.this).loadAd(
                                                                                        adViewSticky,
                                                                                        AdGoogleLoader.Size.BANNER,
                                                                                        googleStickyBanner320x50.ad_id,
                                                                                        googleStickyBanner320x50.imp_url,
                                                                                        googleStickyBanner320x50.click_url

                                                                                );
                                                                    }
                                                                }, 0, googleStickyBanner320x50.refreshTime * 1000);

                                                            }
                                                        });
                                                    }
                                                    // The 300x250 banner is inserted once per video at
                                                    // index 2 of the shared playlist, and only when the
                                                    // playlist holds more than 2 entries; with 5 videos
                                                    // it becomes the third row.
                                                    if (listObjs.get(i) instanceof GoogleBanner300x250) {
                                                        final Object tmpObj = listObjs.get(i);
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (((PartnerApplication) getApplicationContext()).getCurrentPlaylist() != null &&
                                                                        ((PartnerApplication) getApplicationContext()).getCurrentPlaylist().objects != null &&
                                                                        ((PartnerApplication) getApplicationContext()).getCurrentPlaylist().objects.size() > 2 &&
                                                                        !googleBannerAdded) {
                                                                    (((PartnerApplication) getApplicationContext()).getCurrentPlaylist().objects).add(2, tmpObj);
                                                                    googleBannerAdded = true;
                                                                    if (playlistModeAdapter != null) {
                                                                        playlistModeAdapter.notifyDataSetChanged();
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }

                                                    // The bottom banner needs at least 10 entries. It
                                                    // goes to index 10 when index 3 holds a
                                                    // GoogleBanner300x250, else to index 9; with 10
                                                    // videos and no top banner, it lands before the
                                                    // tenth video.
                                                    if (listObjs.get(i) instanceof GoogleBanner300x250Bottom) {
                                                        final Object tmpObj = listObjs.get(i);
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (((PartnerApplication) getApplicationContext()).getCurrentPlaylist() != null &&
                                                                        ((PartnerApplication) getApplicationContext()).getCurrentPlaylist().objects != null &&
                                                                        ((PartnerApplication) getApplicationContext()).getCurrentPlaylist().objects.size() >= 10 &&
                                                                        !googleBannerSecondAdded) {
                                                                    if (((PartnerApplication) getApplicationContext()).getCurrentPlaylist().objects.get(3) instanceof GoogleBanner300x250) {
                                                                        googleBannerSecondAdded = true;
                                                                        (((PartnerApplication) getApplicationContext()).getCurrentPlaylist().objects).add(10, tmpObj);
                                                                    } else {
                                                                        googleBannerSecondAdded = true;
                                                                        (((PartnerApplication) getApplicationContext()).getCurrentPlaylist().objects).add(9, tmpObj);
                                                                    }
                                                                    if (playlistModeAdapter != null) {
                                                                        playlistModeAdapter.notifyDataSetChanged();
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }
                                                    // The logo is stored for enableFullscreen and passed
                                                    // to the player at once, without posting to the UI
                                                    // thread as the other kinds are.
                                                    if (listObjs.get(i) instanceof FullScreenLogo) {
                                                        fullScreenLogo = (FullScreenLogo) listObjs.get(i);
                                                        if (videoPlayer != null)
                                                            videoPlayer.setFullScreenLogoComp(fullScreenLogo, in, out);
                                                    }
                                                    if (listObjs.get(i) instanceof Companion) {
                                                        // The loop index is copied into a final variable so
                                                        // the posted Runnable can read listObjs at that
                                                        // index later.
                                                        final int finalI = i;
                                                        runOnUiThread(new Runnable() {
                                                            @SuppressLint("SetJavaScriptEnabled")
                                                            @Override
                                                            public void run() {
                                                                final Companion companion = (Companion) listObjs.get(finalI);
                                                                mainCompanion = companion;

                                                                webViewCompanion.setWebViewClient(new WebViewClient());
                                                                // The strip's height is the window width divided by
                                                                // 6.4, the 320 by 50 ratio; a 1080 px wide window
                                                                // gives 168 px after the cast drops 168.75's
                                                                // fraction.
                                                                int h = (int) (getWindow().getDecorView().getWidth() / 6.4);
                                                                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                                                                        RelativeLayout.LayoutParams.MATCH_PARENT, h);

                                                                layoutAdCompanion.setLayoutParams(relativeParams);
                                                                layoutAdCompanion.setBackgroundColor(Color.TRANSPARENT);
                                                                layoutAdCompanion.setVisibility(View.VISIBLE);

                                                                utils.getAdWebViewLoader().loadWebView(VideoActivity.this, webViewCompanion, companion.url, "#00000000");
                                                                // Companion text that contains twitter makes the
                                                                // overlay compose a tweet. Any other non-empty value
                                                                // except "null" hands the tap to AdManager. Empty or
                                                                // "null" leaves the web view itself clickable.
                                                                if (companion.companion.contains("twitter")) {
                                                                    overlayCompanion.setVisibility(View.VISIBLE);
                                                                    overlayCompanion.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {

                                                                            // With no stored twitter token, the tap only starts
                                                                            // TwitterLoginHelper, and no tweet is composed on
                                                                            // that tap.
                                                                            if (localStorage.getString("twitter_token", "").equals("")) {
                                                                                TwitterLoginHelper twitterLoginHelper =
                                                                                        new TwitterLoginHelper(
                                                                                                VideoActivity.this, requestHelper,
                                                                                                twitterAuthClient);
                                                                                twitterLoginHelper.execute();
                                                                            } else {
                                                                                runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {

                                                                                        // A preroll or postroll on screen is ended and
                                                                                        // paused before the composer opens; videoStarted
                                                                                        // makes the next onVideoStarted run the content
                                                                                        // start steps.
                                                                                        if (prerollShown || (videoPlayer.getCurrentAd() != null && videoPlayer.getCurrentAd().isPostroll)) {
                                                                                            prerollShown = false;
                                                                                            videoPlayer.setPrerollEnded();
                                                                                            videoPlayer.hidePrerollLayout();
                                                                                            videoPlayer.cancelTimerQuartile();
                                                                                            videoPlayer.pause();
                                                                                            videoStarted = true;
                                                                                        }
                                                                                    }
                                                                                });
                                                                                //Start TweetComposer
                                                                                String hashtag = "";
                                                                                String tweet = "";
                                                                                // For "follow #tag @user" the hashtag is "#tag" (the
                                                                                // character before '@' is dropped) and the tweet is
                                                                                // "@user", so the text becomes "@user #tag". If '@'
                                                                                // comes before '#', as in "follow @user #tag", the
                                                                                // tweet "@user #tag" already holds the hashtag.
                                                                                if (companion.companion.contains("#") && !companion.companion.substring(0, companion.companion.indexOf("#")).contains("@")) {
                                                                                    if (companion.companion.contains("@")) {
                                                                                        hashtag = companion.companion.substring(companion.companion.indexOf("#"), companion.companion.indexOf("@") - 1);

                                                                                    } else {
                                                                                        hashtag = companion.companion.substring(companion.companion.indexOf("#"), companion.companion.length());
                                                                                    }
                                                                                }
                                                                                // tweet takes everything from the first '@' to the
                                                                                // end, so any text after the handle becomes part of
                                                                                // the tweet.
                                                                                if (companion.companion.contains("@")) {
                                                                                    tweet = companion.companion.substring(companion.companion.indexOf("@"), companion.companion.length());
                                                                                }

                                                                                // The composer gets tweet and hashtag joined by a
                                                                                // space when both exist, or whichever one exists, or
                                                                                // empty text; for example, "#tag" alone gives
                                                                                // "#tag".
                                                                                if (!tweet.equals("")) {
                                                                                    if (!hashtag.equals("")) {
                                                                                        tweetBuilder = new TweetComposer.Builder(VideoActivity.this)
                                                                                                .text(tweet + " " + hashtag);
                                                                                    } else {
                                                                                        tweetBuilder = new TweetComposer.Builder(VideoActivity.this)
                                                                                                .text(tweet);
                                                                                    }

                                                                                } else {
                                                                                    if (!hashtag.equals("")) {
                                                                                        tweetBuilder = new TweetComposer.Builder(VideoActivity.this)
                                                                                                .text(hashtag);
                                                                                    } else {
                                                                                        tweetBuilder = new TweetComposer.Builder(VideoActivity.this)
                                                                                                .text("");
                                                                                    }
                                                                                }
                                                                                tweetBuilder.show();
                                                                            }
                                                                        }
                                                                    });

                                                                } else if (!companion.companion.equals("null") && !companion.companion.equals("")) {
                                                                    overlayCompanion.setVisibility(View.VISIBLE);
                                                                    overlayCompanion.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            // AdManager handles the tap, and the companion's
                                                                            // isClicked is reset after each handled tap.
                                                                            adManager.handleCompanion(companion);
                                                                            companion.isClicked = false;
                                                                        }
                                                                    });

                                                                } else {
                                                                    // With no overlay, taps reach the web view, and the
                                                                    // client below decides where each navigation goes.
                                                                    overlayCompanion.setVisibility(View.GONE);
                                                                    webViewCompanion.setWebViewClient(new WebViewClient() {

                                                                        @Override
                                                                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                                                                            // Only navigation that follows a companion click is
                                                                            // diverted. The clicked link opens in
                                                                            // AdBrowserActivity, and the web view reloads
                                                                            // companion.url instead of going on with the request.
                                                                            // Other navigation goes on in the web view.
                                                                            if (companion.isClicked) {
                                                                                runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        // A preroll or postroll on screen is hidden and
                                                                                        // paused before the browser opens; videoStarted
                                                                                        // makes the next onVideoStarted run the content
                                                                                        // start steps.
                                                                                        if (prerollShown || (videoPlayer.getCurrentAd() != null && videoPlayer.getCurrentAd().isPostroll)) {
                                                                                            prerollShown = false;
                                                                                            videoPlayer.hidePrerollLayout();
                                                                                            videoPlayer.cancelTimerQuartile();
                                                                                            videoPlayer.pause();
                                                                                            videoStarted = true;
                                                                                        }
                                                                                    }
                                                                                });
                                                                                Intent i = new Intent(VideoActivity.this, AdBrowserActivity.class);
                                                                                i.putExtra("url", request.getUrl().toString());
                                                                                startActivity(i);

                                                                                webViewCompanion.loadUrl(companion.url);
                                                                                return true;
                                                                            }

                                                                            return false;
                                                                        }
                                                                    });


                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                                // Content starts after the loop only when no Preroll
                                                // was in the list; the flag is then cleared for the
                                                // next response.
                                                if (!anyKindOfPreroll) {
                                                    startVideo();
                                                }
                                                anyKindOfPreroll = false;
                                            }
                                        }
                                    }
                                });

                                // The logo is cleared after the listener is set but before
                                // checkVast runs, so an earlier video's logo is gone before the
                                // new response can set one.
                                fullScreenLogo = null;
                                if (videoPlayer != null)
                                    videoPlayer.clearFullScreenLogoComp();

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Any IMA views left from an earlier ad are removed from
                                        // the container.
                                        if (imaAdUIContainer.getChildCount() > 0)
                                            imaAdUIContainer.removeAllViews();
                                    }
                                });
                                // The ad request goes out once per load; results come back through
                                // the listener set above.
                                if (!adRequested) {
                                    // adTimeout must be stored in the video's params as an integer
                                    // string, or parseInt throws before the request is sent.
                                    adManager.checkVast(video.videoObjectsString.get("id"),
                                            video.videoObjectsString.get("adcatid"),
                                            "video_izlenme",
                                            video.paramsObject.get("info"),
                                            Integer.parseInt(video.paramsObject.get("adTimeout")),
                                            getResources().getString(R.string.channel_id),
                                            getResources().getString(R.string.ad_api_version)
                                    );
                                    adRequested = true;
                                }
                            }
                        }
                    });
                }

                /**
                 * This callback is fired to notify that a {@link com.belroto.core.models.Item.Playlist} of similar videos has been fetched.
                 *
                 * @param playlist The fetched object.
                 */
                @Override
                public void onSimilarVideosFetched(Item.Playlist playlist) {
                    super.onSimilarVideosFetched(playlist);
                    // Similars replace the playlist from position 0, and the details of the first
                    // entry are fetched; objects.get(0) must be an Item.Video.
                    isUserList = false;
                    isVideoSimilarNeeded = false;
                    ((PartnerApplication) getApplicationContext()).setPosition(0);
                    ((PartnerApplication) getApplicationContext()).setCurrentPlaylist(playlist);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            requestHelper.fetchVideoDetails(((Item.Video) ((PartnerApplication) getApplicationContext()).getCurrentPlaylist().objects.get(0)));
                        }
                    });
                }

                @Override
                public void onVideoDataReadFailed(String description) {
                    super.onVideoDataReadFailed(description);
                }

                @Override
                public void onVideoDataParseFailed(String description) {
                    super.onVideoDataParseFailed(description);
                }
            };

        // The shared objects come from the application, and each is set only when still null for
        // this instance.
        if (localStorage == null) {
            localStorage = ((PartnerApplication) getApplicationContext()).getLocalStorage();
        }
        if (client == null) {
            client = ((PartnerApplication) getApplicationContext()).getClient();
        }

        if (utils == null) {
            utils = ((PartnerApplication) getApplicationContext()).getUtils();
            // The activity registers itself as the Utils listener when it takes the Utils object.
            utils.setListener(this);
        }

        //Create request helper object
        if (requestHelper == null) {
            // One RequestHelper serves this screen, and all its results reach
            // requestHelperListener.
            requestHelper = new RequestHelper(VideoActivity.this, client, utils, localStorage);
            requestHelper.setListener(requestHelperListener);
        }

        //AdManager initializations
        if (adManager == null) {
            // The AdManager host and ad values come from storage: with VNET_AD unset, both are
            // empty; otherwise VNET_HOST and VNET_AD are passed. initialize runs before onCreate
            // removes VNET_HOST, so the stored host reaches AdManager.
            if (localStorage.getString("VNET_AD", "").equals("")) {
                adManager = new AdManager("", "", VideoActivity.this, client, this, localStorage, ((PartnerApplication) getApplicationContext()).getCookies(), ((PartnerApplication) getApplicationContext()).getAdZoneIds());
            } else {
                if (localStorage.getString("VNET_HOST", "").equals("home")) {
                    adManager = new AdManager("home", localStorage.getString("VNET_AD", ""), VideoActivity.this, client, this, localStorage, ((PartnerApplication) getApplicationContext()).getCookies(), ((PartnerApplication) getApplicationContext()).getAdZoneIds());
                } else {
                    adManager = new AdManager(localStorage.getString("VNET_HOST", ""), localStorage.getString("VNET_AD", ""), VideoActivity.this, client, this, localStorage, ((PartnerApplication) getApplicationContext()).getCookies(), ((PartnerApplication) getApplicationContext()).getAdZoneIds());
                }
            }
        }

        // When a user id is stored but no facebook_id, the app user is fetched with a separate
        // RequestHelper.
        if (localStorage.getString("facebook_id", "").equals("") && !localStorage.getString("belroto_user_id", "").equals("")) {
            new RequestHelper(this, client, utils, localStorage).fetchAppUser(localStorage.getString("belroto_user_id", ""));
        }
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, back leaves fullscreen instead of closing: orientation is forced to
        // portrait, then after 1000 ms it is given back to the sensor so the device can rotate
        // again.
        if (videoPlayer != null && isFullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            disableFullscreen();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                }
            }, 1000);
        } else {
            // Outside fullscreen, the screen closes: the preroll timers stop, the player listener
            // is detached so no more callbacks arrive, and the player is released and set to null.
            super.onBackPressed();
            cancelPrerollTimers();
            if (videoPlayer != null) {
                videoPlayer.setListener(null);
                videoPlayer.pause();
                videoPlayer.stop();
                videoPlayer.release();
                videoPlayer = null;
            }

            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Both share buttons clear prerollShown, which stops the ad's quartile tracking.
        // imgbtnShareFeatured opens the targeted share, and imgbtnShare opens the plain share for
        // every value of the current ad's blocking.
        switch (view.getId()) {
            case R.id.imgbtnShareFeatured: //TODO Share button onclick listener for normal videos
                if (videoPlayer != null) {
                    prerollShown = false;
                    ShareHelper.showTargeted(VideoActivity.this, ((PartnerApplication) getApplicationContext()).getVideo(), "", ShareHelper.Type.TARGETED);
                }
                break;
            case R.id.imgbtnShare:
                if (videoPlayer != null) {
                    if (videoPlayer.getCurrentAd() != null) {
                        if (videoPlayer.getCurrentAd() != null && videoPlayer.getCurrentAd().blocking == 0) {
                            prerollShown = false;
                            ShareHelper.show(VideoActivity.this, (((PartnerApplication) getApplicationContext()).getVideo()));
                        } else {
                            prerollShown = false;
                            ShareHelper.show(VideoActivity.this, (((PartnerApplication) getApplicationContext()).getVideo()));
                        }
                    } else {
                        prerollShown = false;
                        ShareHelper.show(VideoActivity.this, (((PartnerApplication) getApplicationContext()).getVideo()));
                    }
                }

                break;
        }
    }

    @Override
    public void onClickHD() {
        videoPlayer.hideControlsHard();
        // Each tap flips HD, and the event name records the new state and whether fullscreen is
        // on.
        if (!statusHighDefinition) {
            statusHighDefinition = true;
            videoPlayer.setHighDefinitionPlayback(true);
            if (isFullScreen) {
                utils.getGoogleAnalytics().sendEventAnalytics("player", "hd_on_fullscreen");
            } else {
                utils.getGoogleAnalytics().sendEventAnalytics("player", "hd_on_normal");
            }
        } else {
            statusHighDefinition = false;
            videoPlayer.setHighDefinitionPlayback(false);
            if (isFullScreen) {
                utils.getGoogleAnalytics().sendEventAnalytics("player", "hd_off_fullscreen");
            } else {
                utils.getGoogleAnalytics().sendEventAnalytics("player", "hd_off_normal");
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation drives the layout: landscape hides the status bar and enlarges the player, and
        // portrait restores both.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            enableFullscreen();
            utils.getGoogleAnalytics().sendEventAnalytics("orientation", "fullscreen_by_orientation_change");
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            disableFullscreen();
            utils.getGoogleAnalytics().sendEventAnalytics("orientation", "normal_screen_by_orientation_change");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // initialize must run before the storage reads below, which need localStorage and
        // requestHelper.
        initialize();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);


        in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

        try {
            // A NullPointerException here leaves the typefaces null; the title font is set only
            // when tfMedium is non-null.
            tfMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
            tfRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        //TODO from categorized application
        if (!localStorage.getString("VNET_VIDEO", "").equals("")) {
            isVideoSimilarNeeded = true;
            Item.Video video = new Item.Video();
            video.videoObjectsString.put("id", localStorage.getString("VNET_VIDEO", ""));
            requestHelper.fetchVideoDetails(video);
        }
        localStorage.remove("VNET_VIDEO");
        localStorage.remove("VNET_HOST");

        // With no rating session stored, defaults are written: the session value again with 10000
        // as fallback, tmp 1 and video 0. Both video counters then read the 0 just saved, and the
        // popup is armed only when the session value is 1.
        if (localStorage.getString("settings.rating.session", "").equals("")) {
            localStorage.save("settings.rating.session", localStorage.getString("settings.rating.session", "10000"));
            localStorage.save("settings.rating.tmp", "1");
            localStorage.save("settings.rating.video", "0");
            CDratingPopupVideo = Integer.parseInt(localStorage.getString("settings.rating.video", "10000"));
            ratingPopupVideo = Integer.parseInt(localStorage.getString("settings.rating.video", ""));
            if (localStorage.getString("settings.rating.session", "10000").equals("1") && localStorage.getString("settings.rating.tmp", "1").equals("1")) {
                ratingShow = true;
            }
        } else {
            // With a session stored, both counters load the saved video count. Session 1 arms the
            // popup unless tmp is -1, which onVideoStarted writes after the popup has been shown
            // for session 1.
            if (localStorage.getString("settings.rating.session", "").equals(localStorage.getString("settings.rating.session", "10000"))) {
                CDratingPopupVideo = Integer.parseInt(localStorage.getString("settings.rating.video", "10000"));
                ratingPopupVideo = Integer.parseInt(localStorage.getString("settings.rating.video", ""));
                if (localStorage.getString("settings.rating.session", "10000").equals("1") && !localStorage.getString("settings.rating.tmp", "").equals("-1")) {
                    ratingShow = true;
                }

                else {

                    // Otherwise tmp counts launches up to the session value; with session 3 and
                    // tmp 2, tmp becomes 3 and the popup is armed. It is armed again on each later
                    // launch until onVideoStarted pushes tmp past the session value after showing
                    // it.
                    Integer temporary = Integer.parseInt(localStorage.getString("settings.rating.tmp", "0"));
                    if (temporary < Integer.parseInt(localStorage.getString("settings.rating.session", "10000"))) {
                        temporary++;
                        localStorage.save("settings.rating.tmp", temporary.toString());
                    }
                    if (temporary == Integer.parseInt(localStorage.getString("settings.rating.session", "10000"))) {
                        ratingShow = true;
                    }
                }
            } else {
                localStorage.save("settings.rating.session", localStorage.getString("settings.rating.session", "10000"));
                localStorage.save("settings.rating.tmp", "1");
                localStorage.save("settings.rating.video", "0");
                CDratingPopupVideo = Integer.parseInt(localStorage.getString("settings.rating.video", "10000"));
                ratingPopupVideo = Integer.parseInt(localStorage.getString("settings.rating.video", ""));
                if (localStorage.getString("settings.rating.session", "10000").equals("1")) {
                    ratingShow = true;
                }
            }
        }


        // Used by TwitterLoginHelper when a twitter companion is tapped without a stored token.
        twitterAuthClient = new TwitterAuthClient();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int w = metrics.widthPixels;
        // Integer division runs before the multiply, so the height is rounded down to a multiple
        // of 9. A 1080 px wide screen gives 1080 / 16 = 67, then 67 * 9 = 603 px instead of 607.5.
        // This is the height disableFullscreen restores, with the width w.
        int h = (w / 16) * 9;
        playerHeight = h;
        playerWidth = w;

        // While the display is at ROTATION_90, the listener watches the raw sensor angle and
        // leaves fullscreen once the device has passed through the landscape pose and then turned
        // out of the 100 to 330 degree range.
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                switch (getWindowManager().getDefaultDisplay().getRotation()) {

                    case Surface.ROTATION_90:
                        if (isFullScreen) {
                            // An angle between 200 and 300 degrees, both excluded, records the
                            // landscape pose. For example, readings of 270 and then 20: the first
                            // sets secondOrientation, and the second falls outside 100 to 330, so
                            // fullscreen ends.
                            if (orientation > 200 && orientation < 300)
                                secondOrientation = true;

                            // Angles from 100 to 330 degrees, both included, keep fullscreen on.
                            if (orientation >= 100 && orientation <= 330) {

                            } else {
                                if (secondOrientation) {

                                    // The listener is disabled first so that further readings
                                    // cannot repeat this exit; portrait is forced, and 1000 ms
                                    // later the sensor decides the orientation again.
                                    orientationListener.disable();
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    disableFullscreen();
                                    secondOrientation = false;
                                    forcedFullScreen = false;
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                        }
                                    }, 1000);
                                }
                            }
                        }
                        break;

                }
            }
        };

        // The scroll listener and onAdLoaded share this layout manager and ask it for the visible
        // positions.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        relativeLayoutVideoPlayer = (RelativeLayout) findViewById(R.id.relativeLayoutVideoPlayer);
        imgbtnShare = (ImageView) findViewById(R.id.imgbtnShare);
        imgbtnShareFeatured = (ImageView) findViewById(R.id.imgbtnShareFeatured);
        overlayCompanion = findViewById(R.id.overlayCompanion);
        layoutAdCompanion = (RelativeLayout) findViewById(R.id.layoutAdCompanion);
        webViewBelowPlayer = (WebView) findViewById(R.id.webViewBelowPlayer);
        relativeLayoutBottomView = (RelativeLayout) findViewById(R.id.relativeLayoutBottomView);

        imgButtonWebViewBelowPlayerClose = (ImageButton) findViewById(R.id.imgButtonWebViewBelowPlayerClose);
        layoutWebViewBelowPlayer = (RelativeLayout) findViewById(R.id.layoutWebViewBelowPlayer);

        webViewCompanion = (WebView) findViewById(R.id.webViewCompanion);

        prerollTimer = new Timer();
        layoutVideoInfoBig = (RelativeLayout) findViewById(R.id.layoutVideoInfoBig);
        videoPlayer = (NoktaVideoPlayer) findViewById(R.id.videoPlayer);
        imgBackgroundView = (ImageSwitcher) findViewById(R.id.imgBackgroundView);
        progressBarSimilar = (ProgressBar) findViewById(R.id.progressBarSimilar);
        // The IMA controller gets this view as its ad UI container.
        imaAdUIContainer = (ViewGroup) findViewById(R.id.videoPlayerWithAdPlayback);

        recyclerViewSimilarVideos = (RecyclerView) findViewById(R.id.recyclerViewSimilarVideos);
        recyclerViewSimilarVideos.setLayoutManager(linearLayoutManager);
        // Adds 15 of vertical space between list rows.
        recyclerViewSimilarVideos.addItemDecoration(new VerticalSpaceItemDecoration(15));
        txtVideoTitleBig = (TextView) findViewById(R.id.txtVideoTitleBig);

        adViewSticky = (RelativeLayout) findViewById(R.id.adViewSticky);
        // Only the height is set here, to the 16:9 playerHeight; the width keeps the layout's
        // value until disableFullscreen writes playerWidth.
        params = (RelativeLayout.LayoutParams) relativeLayoutVideoPlayer.getLayoutParams();
        params.height = playerHeight;
        relativeLayoutVideoPlayer.setLayoutParams(params);
        relativeLayoutVideoPlayer.invalidate();

        // On each scroll, ad rows in view resume, or reload if expired, and ad rows out of view
        // pause. When the last row is visible, only that row is touched. For example, with 12 rows
        // and rows 4 to 7 visible, rows 0 to 3 and 8 to 11 pause and rows 4 to 7 resume.
        recyclerViewSimilarVideos.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Resume ads in view, pause the ones out of view
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                if (lastVisibleItem == ((PartnerApplication) getApplicationContext()).getCurrentPlaylist().objects.size() - 1) {
                    AdViewHelper lastAdHelper = playlistModeAdapter.getAdViewHelperForPosition(((PartnerApplication) getApplicationContext()).getCurrentPlaylist().objects.size() - 1);
                    if (lastAdHelper != null) {
                        if (lastAdHelper.isExpired()) {
                            lastAdHelper.reloadExpiredAd();
                        } else {
                            lastAdHelper.resumeAd();
                        }
                    }
                } else {
                    AdViewHelper lastAdHelper = playlistModeAdapter.getAdViewHelperForPosition(((PartnerApplication) getApplicationContext()).getCurrentPlaylist().objects.size() - 1);
                    if (lastAdHelper != null) lastAdHelper.pauseAd();

                    for (int i = 0; i < firstVisibleItem; i++) {
                        AdViewHelper adHelper = playlistModeAdapter.getAdViewHelperForPosition(i);
                        if (adHelper != null)
                            adHelper.pauseAd();
                    }

                    for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                        AdViewHelper adHelper = playlistModeAdapter.getAdViewHelperForPosition(i);
                        if (adHelper != null) {
                            if (adHelper.isExpired()) {
                                adHelper.reloadExpiredAd();
                            } else {
                                adHelper.resumeAd();
                            }
                        }
                    }

                    for (int i = lastVisibleItem + 1; i < ((PartnerApplication) getApplicationContext()).getCurrentPlaylist().objects.size(); i++) {
                        AdViewHelper adHelper = playlistModeAdapter.getAdViewHelperForPosition(i);
                        if (adHelper != null)
                            adHelper.pauseAd();
                    }
                }
            }
        });


        // Every adapter built in onVideoDataFetched and in the ad callbacks gets this listener.
        playlistModeAdapterListener = new PlaylistModeAdapter.Listener() {
            @Override
            public void onVideoClick(final Item.Video video, final int position) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tap is handled when no ad is set, or when the current ad's blocking is
                        // 0; with any other blocking value, the tap does nothing.
                        if (videoPlayer != null && videoPlayer.getCurrentAd() != null) {
                            if (videoPlayer.getCurrentAd().blocking == 0) {
                                utils.getGoogleAnalytics().sendScreenAnalyticsRandom("video_start", "list_under_videoplayer");
                                utils.getGoogleAnalytics().sendEventAnalytics("video", "list_under_videoplayer_click/video_" + video.videoObjectsString.get("id") + "/video_pos_" + position);

                                if (layoutAdCompanion != null) {
                                    layoutAdCompanion.setVisibility(View.GONE);
                                    overlayCompanion.setVisibility(View.GONE);
                                }
                                // The player is cleared and stopped before the tapped video
                                // becomes current; showListFromListView then fetches its similars,
                                // and the first entry of that list loads next.
                                if (videoPlayer != null) {
                                    videoPlayer.setCurrentAd(null);
                                    videoPlayer.setImaAd(false);
                                    videoPlayer.clearVideo();
                                    videoPlayer.showLoadingLayout();
                                    videoPlayer.showBlackThumbnail();
                                    videoPlayer.pause();
                                    videoPlayer.stop();
                                    videoPlayer.hideControlsHard();
                                }
                                ((PartnerApplication) getApplicationContext()).setVideo(video);

                                showListFromListView();
                            }
                        }
                        else{
                            utils.getGoogleAnalytics().sendScreenAnalyticsRandom("video_start", "list_under_videoplayer");
                            utils.getGoogleAnalytics().sendEventAnalytics("video", "list_under_videoplayer_click/video_" + video.videoObjectsString.get("id") + "/video_pos_" + position);

                            if (layoutAdCompanion != null) {
                                layoutAdCompanion.setVisibility(View.GONE);
                                overlayCompanion.setVisibility(View.GONE);
                            }
                            if (videoPlayer != null) {
                                videoPlayer.setCurrentAd(null);
                                videoPlayer.setImaAd(false);
                                videoPlayer.clearVideo();
                                videoPlayer.showLoadingLayout();
                                videoPlayer.showBlackThumbnail();
                                videoPlayer.pause();
                                videoPlayer.stop();
                                videoPlayer.hideControlsHard();
                            }
                            ((PartnerApplication) getApplicationContext()).setVideo(video);

                            showListFromListView();
                        }
                    }
                });
            }

            @Override
            public void onAdFailed(final int position) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A failed banner row is removed only while that position still holds
                            // a GoogleBanner300x250; an out-of-range position throws, and the
                            // exception is caught and printed.
                            if (((PartnerApplication) getApplicationContext()).getCurrentPlaylist().objects.get(position) instanceof GoogleBanner300x250) {
                                ((PartnerApplication) getApplicationContext()).getCurrentPlaylist().objects.remove(position);
                                playlistModeAdapter.notifyDataSetChanged();
                            }
                        }catch (Exception error){
                            error.printStackTrace();
                        }

                    }
                });
            }

            @Override
            public void onAdLoaded(int position) {
                // Every loaded ad is started and then paused at once if its row is out of view; an
                // ad at position 9 with rows 0 to 5 visible starts paused.
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                AdViewHelper adViewHelper = playlistModeAdapter.getAdViewHelperForPosition(position);
                boolean adIsInView = (firstVisibleItem <= position && lastVisibleItem >= position);

                if (adViewHelper != null) {
                    adViewHelper.startAd();
                    if (!adIsInView) adViewHelper.pauseAd();
                }
            }
        };


        imgBackgroundView.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // Each child of the switcher fills it and is center-cropped, so the blurred
                // thumbnail covers the whole background.
                ImageView myView = new ImageView(getApplicationContext());
                myView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                myView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return myView;
            }
        });
        imgBackgroundView.setInAnimation(in);
        imgBackgroundView.setOutAnimation(out);

        if (layoutVideoInfoBig != null)
            layoutVideoInfoBig.setBackgroundColor(Color.TRANSPARENT);
        if (tfMedium != null)
            txtVideoTitleBig.setTypeface(tfMedium);
        videoPlayer.setBackgroundColor(Color.TRANSPARENT);
        videoPlayer.initializePlayer();
        videoPlayer.initializeCustomPlayer(localStorage);
        adWebView = (WebView) findViewById(R.id.adWebView);
        // From here on, player events arrive at this activity's Listener methods.
        videoPlayer.setListener(this);
        imgbtnShareFeatured.setOnClickListener(this);
        imgbtnShare.setOnClickListener(this);
        txtVideoTitleBig.setVisibility(View.VISIBLE);
        txtVideoTitleBig.setTextColor(Color.WHITE);

        // The intent decides the first load. mastheadPlaylist with a videoId fetches that video
        // directly, playlist fetches similars of the application's current video, and a lone
        // videoId fetches that video and takes isVideoSimilarNeeded from the extras. With none of
        // these, only a VNET_VIDEO from storage loads.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("mastheadPlaylist") != null) {
                //TODO Masthead handler
                if (getIntent().getExtras().getString("videoId") != null) {
                    //TODO Direct load this video
                    progressBarSimilar.setVisibility(View.VISIBLE);
                    recyclerViewSimilarVideos.setVisibility(View.GONE);
                    Item.Video video = new Item.Video();
                    video.videoObjectsString.put("id", getIntent().getExtras().getString("videoId"));
                    requestHelper.fetchVideoDetails(video);
                }
            } else if (getIntent().getExtras().getString("playlist") != null) {
                showListFromListView();
            } else if (getIntent().getExtras().getString("videoId") != null) {
                //TODO Direct launch video
                //TODO Get similars using this id parameter
                isVideoSimilarNeeded = getIntent().getExtras().getBoolean("isVideoSimilarNeeded");
                progressBarSimilar.setVisibility(View.VISIBLE);
                recyclerViewSimilarVideos.setVisibility(View.GONE);
                Item.Video video = new Item.Video();
                video.videoObjectsString.put("id", getIntent().getExtras().getString("videoId"));
                requestHelper.fetchVideoDetails(video);
            }
        }
    }

    @Override
    public void onExitEnterFullscreen() {

        // From fullscreen, the button clears the orientation flags, restores the portrait layout
        // and forces portrait, then hands orientation back to the sensor after 1500 ms.
        if (isFullScreen) {
            forcedFullScreen = false;
            secondOrientation = false;
            disableFullscreen();
            utils.getGoogleAnalytics().sendEventAnalytics("player", "fullscreen_off_click");
            videoPlayer.hideControlsHard();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 1500);
        } else {
            utils.getGoogleAnalytics().sendEventAnalytics("player", "fullscreen_on_click");
            // Entering fullscreen forces landscape, which reaches onConfigurationChanged and
            // enableFullscreen; the listener is enabled to catch the user turning the device back.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            orientationListener.enable();
        }
    }

    @Override
    public void onFirstQuartile() {
        // While a plain ad is on screen, the ad's own tracking is sent. Otherwise firstQuartile
        // goes out as a content event, including when an ad is set but prerollShown is false, such
        // as after a skip.
        if (videoPlayer.getCurrentAd() != null) {
            if (prerollShown) {
                videoPlayer.getCurrentAd().sendFirstQuartile();
            } else {
                new SingleRequestClient(VideoActivity.this).execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "firstQuartile", ((PartnerApplication) getApplicationContext()).getVideo(), ((PartnerApplication) getApplicationContext()).getEvents()));
            }
        } else {
            new SingleRequestClient(VideoActivity.this).execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "firstQuartile", ((PartnerApplication) getApplicationContext()).getVideo(), ((PartnerApplication) getApplicationContext()).getEvents()));
        }
    }

    @Override
    public void onHashtagClicked() {
        // A preroll on screen is ended, with its layout hidden and its quartile timer cancelled,
        // and wasPlayingOnPause is set so onResume restarts content and plays it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (prerollShown) {
                            prerollShown = false;
                            wasPlayingOnPause = true;
                            videoPlayer.hidePrerollLayout();
                            videoPlayer.cancelTimerQuartile();
                        }
                    }
                });
                // Track the hashtag click, then open the tweet composer
                Request request = new Request.Builder().url(videoPlayer.getCurrentAd().hashtag_click).build();
                // The hashtag_click request runs asynchronously; on success its response body is
                // closed, and failures are ignored.
                client.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        response.body().close();
                    }
                });
                // The tweet text is the current ad's hashtag.
                tweetBuilder = new TweetComposer.Builder(VideoActivity.this)
                        .text(videoPlayer.getCurrentAd().hashtag);
                tweetBuilder.show();
            }
        });
    }

    @Override
    public void onLiveClicked() {
    }

    @Override
    public void onMidpoint() {
        // Same choice as onFirstQuartile: ad tracking while prerollShown, and the midPoint content
        // event otherwise.
        if (videoPlayer.getCurrentAd() != null) {
            if (prerollShown) {
                videoPlayer.getCurrentAd().sendMidpoint();
            } else {
                new SingleRequestClient(VideoActivity.this).execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "midPoint", ((PartnerApplication) getApplicationContext()).getVideo(), ((PartnerApplication) getApplicationContext()).getEvents()));
            }
        } else {
            new SingleRequestClient(VideoActivity.this).execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "midPoint", ((PartnerApplication) getApplicationContext()).getVideo(), ((PartnerApplication) getApplicationContext()).getEvents()));
        }
    }

    @Override
    public void onMinimizeClicked() {

        // Minimizing tears the player down as back does outside fullscreen, then finishes the
        // activity.
        cancelPrerollTimers();
        if (videoPlayer != null) {
            videoPlayer.setListener(null);
            videoPlayer.pause();
            videoPlayer.stop();
            videoPlayer.release();
            videoPlayer = null;
        }

        finish();
    }

    /** The preroll countdown and skip timers tick into videoPlayer, so they stop before it is dropped. */
    private void cancelPrerollTimers() {
        if (prerollTimerAdCD != null)
            prerollTimerAdCD.cancel();
        if (prerollTimerCD != null)
            prerollTimerCD.cancel();
    }

    public void onNextAndCompleteEvent() {
        // Moves to the next video: it fetches similars of the playlist entry at index 1, and
        // onSimilarVideosFetched then plays the first similar. The playlist must hold an
        // Item.Video at index 1.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                utils.getGoogleAnalytics().sendScreenAnalyticsRandom("video_start", "player");

                if (layoutAdCompanion != null) {
                    layoutAdCompanion.setVisibility(View.GONE);
                }
                if (videoPlayer != null) {
                    // The player is paused with a loading state and empty controls while the next
                    // video is fetched.
                    videoPlayer.pause();
                    videoPlayer.hideControlsHard();
                    videoPlayer.showLoadingLayout();
                    videoPlayer.setVideoControlsEmpty();
                }
                progressBarSimilar.setVisibility(View.VISIBLE);
                recyclerViewSimilarVideos.setVisibility(View.GONE);
                requestHelper.fetchVideoSimilars(((Item.Video) ((PartnerApplication) getApplicationContext()).getCurrentPlaylist().objects.get(1)), true, false);
            }
        });

    }

    @Override
    public void onNextVideoPressed() {

        // Clearing videoPlaying makes a completion callback that arrives now skip its complete
        // event and postroll handling.
        if (videoPlaying) {
            videoPlaying = false;


        }
        if (isFullScreen) {
            utils.getGoogleAnalytics().sendEventAnalytics("player", "next_button_fullscreen");
        } else {
            utils.getGoogleAnalytics().sendEventAnalytics("player", "next_button_normal");
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        onNextAndCompleteEvent();
    }



    @Override
    protected void onPause() {

        super.onPause();
        // While set, the ad response callback and startVideo do not start playback.
        onPause = true;

        // The sticky refresh timer is cancelled, and onResume creates a new one.
        if (googleStickyBanner320x50 != null) {
            if (adViewTimer != null) {
                adViewTimer.cancel();
            }
            //Pause sticky ad
            if (stickyAdView != null)
                stickyAdView.pause();
        }

        // Leaving while an IMA ad plays is counted as a skip by exit.
        if (videoPlayer != null && videoPlayer.isPlaying() && videoPlayer.isImaAd()) {
            utils.getGoogleAnalytics().sendEventAnalytics("ima", "ad_skipped_with_exit");
        }

        if (videoPlayer != null && ((PartnerApplication) getApplicationContext()).getVideo() != null) {
            // An IMA ad is paused through its controller, and onResume resumes it. Content saves
            // its position, drops the IMA views and stops, and onResume rebuilds it with
            // startVideo and a seek.
            if (videoPlayer.isImaAd()) {
                if (imaVideoPlayerController != null)
                    imaVideoPlayerController.pause();
            } else {
                currentPlayingTime = videoPlayer.getCurrentPosition();
                if (imaAdUIContainer != null) {
                    imaAdUIContainer.setVisibility(View.GONE);
                    imaAdUIContainer.removeAllViews();
                }
                // Remembered so that onResume plays content again instead of leaving it paused.
                if (videoPlayer.isPlaying())
                    wasPlayingOnPause = true;

                videoPlayer.endEventLoggerSession();
                videoPlayer.removeLoggerListener();
                videoPlayer.pause();
                videoPlayer.stop();

            }
        }
    }

    @Override
    protected void onDestroy() {
        // A screen finished in fullscreen stops the orientation listener too.
        orientationListener.disable();
        super.onDestroy();
    }

    @Override
    public void onPauseClicked() {

        // The paused state and the screen-on flag follow the buttons, and onPlayClicked sets both
        // back.
        isPlayerPaused = true;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (isFullScreen) {
            utils.getGoogleAnalytics().sendEventAnalytics("player", "pause_button_fullscreen");
        } else {
            utils.getGoogleAnalytics().sendEventAnalytics("player", "pause_button_normal");
        }
    }

    @Override
    public void onPlayClicked() {

        isPlayerPaused = false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (isFullScreen) {
            utils.getGoogleAnalytics().sendEventAnalytics("player", "play_button_fullscreen");
        } else {
            utils.getGoogleAnalytics().sendEventAnalytics("player", "play_button_normal");
        }
    }

    @Override
    public void onPlayerFailed() {
     // A player failure during an IMA ad is reported to the controller as an error.
     if(videoPlayer != null && imaVideoPlayerController != null){
         if(videoPlayer.isImaAd()) imaVideoPlayerController.error();
     }
    }

    @Override
    public void onPrerollClicked() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A click ends the ad: the skip countdown stops, the ad pauses, and click tracking
                // is sent when its list is non-empty.
                if (prerollTimerCD != null)
                    prerollTimerCD.cancel();
                prerollShown = false;
                videoPlayer.cancelTimerQuartile();
                videoPlayer.pause();
                wasPlayingOnPause = true;
                if (videoPlayer.getCurrentAd() != null) {
                    if (videoPlayer.getCurrentAd().clickTrackings != null) {
                        if (videoPlayer.getCurrentAd().clickTrackings.size() != 0) {
                            videoPlayer.getCurrentAd().sendClickTrackings();
                        }
                    }
                    // clickThrough opens in AdBrowserActivity, and wasPlayingOnPause makes
                    // onResume play content when the user comes back.
                    if (videoPlayer.getCurrentAd().clickThrough != null) {
                        Intent i = new Intent(VideoActivity.this, AdBrowserActivity.class);
                        i.putExtra("url", videoPlayer.getCurrentAd().clickThrough);
                        startActivity(i);
                    }
                }
                // A clicked postroll moves on to the next video, while a clicked preroll starts
                // the content.
                if (videoPlayer.getCurrentAd().isPostroll) {
                    onNextAndCompleteEvent();
                    adFound = false;
                } else {
                    videoStarted = true;
                    startVideo();
                }

                // Branding with no close time, marked "null", is hidden once the ad ends.
                if (contentBranding != null && webViewBelowPlayer != null) {
                    if (contentBranding.close.equals("null")) {
                        layoutWebViewBelowPlayer.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onPrerollCompleted() {
        // Runs only while prerollShown, so completions of content or of an ad already ended do
        // nothing; the flag is cleared first so the ad cannot complete twice.
        if (prerollShown) {

            prerollShown = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (videoPlayer.getCurrentAd() != null) {
                        // Complete tracking is sent before the countdown stops and playback moves
                        // on.
                        videoPlayer.getCurrentAd().sendComplete();
                    }
                    if (prerollTimerCD != null)
                        prerollTimerCD.cancel();

                    if (videoPlayer.getCurrentAd().isPostroll) {
                        onNextAndCompleteEvent();
                        adFound = false;
                    } else {
                        videoStarted = true;
                        // For a preroll, the player is paused before startVideo loads the content.
                        videoPlayer.pause();
                        startVideo();
                    }

                    if (contentBranding != null && webViewBelowPlayer != null) {
                        if (contentBranding.close.equals("null")) {
                            layoutWebViewBelowPlayer.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPrerollStarted(long startTime) {
        runOnUiThread(new Runnable() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void run() {

                // prerollStarted is set when a plain ad goes on screen and cleared at the end of
                // this block, so this setup runs once per ad even if the start is reported again.
                if (prerollStarted) {
                    // The ad has started, so the ad start timeout is cancelled.
                    if (cdTimer != null)
                        cdTimer.cancel();
                    if (videoPlayer != null && videoPlayer.getCurrentAd() != null) {
                        // A non-empty iFrameResourceExtensions URL loads in adWebView with a light
                        // gray background.
                        if (!videoPlayer.getCurrentAd().iFrameResourceExtensions.equals("")) {
                            utils.getAdWebViewLoader().loadWebView(VideoActivity.this, adWebView, videoPlayer.getCurrentAd().iFrameResourceExtensions, "#EEEEEE");
                        }

                        videoPlayer.getCurrentAd().sendStart();
                    }

                    // The advertising id is read in an AsyncTask because getAdvertisingIdInfo
                    // blocks and must not run on the main thread; nielsen_value defaults to true.
                    if(currentVideoAd.isNielsen) {
                        new AsyncTask<String, String, String>() {
                            @Override
                            protected String doInBackground(String... params) {
                                try {
                                    String id = AdvertisingIdClient.getAdvertisingIdInfo(VideoActivity.this.getApplicationContext()).getId();
                                     VideoActivity.this.currentVideoAd.sendNielsen(id, ((PartnerApplication) getApplicationContext()).getLocalStorage().getBoolean("nielsen_value",true));
                                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }
                        }.execute();


                    }
                    if (prerollTimerAdCD != null)
                        prerollTimerAdCD.cancel();
                    // A fresh countdown timer is made for each ad. Without sponsorship, it
                    // refreshes the remaining-time text every 250 ms from miliDuration and cancels
                    // itself once the ad is gone.
                    prerollTimerAdCD = new Timer();

                    if (videoPlayer.getCurrentAd().sponsorship == null) {
                        prerollTimerAdCD.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (videoPlayer != null && videoPlayer.getCurrentAd() != null) {
                                            videoPlayer.setAdTextCountdown(videoPlayer.getCurrentAd().miliDuration);
                                        } else {
                                            prerollTimerAdCD.cancel();
                                        }
                                    }
                                });

                            }
                        }, 0, 250);
                    } else {
                        // Sponsored ads show no countdown, so the fresh timer is cancelled unused.
                        videoPlayer.hideCountdownPreroll();
                        prerollTimerAdCD.cancel();
                    }
                    if (videoPlayer.getCurrentAd() != null) {
                        // A non-empty hashtag shows the ad's hashtag_text on the player.
                        if (!videoPlayer.getCurrentAd().hashtag.equals("")) {
                            videoPlayer.showHashtag(videoPlayer.getCurrentAd().hashtag_text);
                        }
                        // skipOffset picks the skip countdown: empty uses the current skipAdCount
                        // and skipAdFullTime, a number uses that many seconds, and null hides the
                        // countdown.
                        if (videoPlayer.getCurrentAd().skipOffset != null) {
                            if (videoPlayer.getCurrentAd().skipOffset.equals("")) {
                                if (prerollTimerCD != null)
                                    prerollTimerCD.cancel();
                                prerollTimerCD = new Timer();
                                prerollTimerCD.scheduleAtFixedRate(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (videoPlayer == null) return;
                                                // The first tick runs at once. From 5000 the text
                                                // shows 4, 3, 2, 1 and 0 at 0 to 4 s, and at 5 s the
                                                // skip label appears, the counters reset to 5 and
                                                // 5000, and the timer stops.
                                                if (skipAdFullTime != 0) {
                                                    skipAdFullTime -= 1000;
                                                    skipAdCount -= 1;
                                                    videoPlayer.setPrerollText(skipAdCount + " saniye sonra\nreklamı geçebilirsiniz");
                                                } else {
                                                    skipAdFullTime = 5000;
                                                    skipAdCount = 5;
                                                    videoPlayer.setPrerollText("Reklamı Geç");
                                                    if (prerollTimerCD != null)
                                                        prerollTimerCD.cancel();
                                                }
                                            }
                                        });


                                    }
                                }, 0, 1000);
                            } else {
                                if (videoPlayer.getCurrentAd().skipOffset != null) {
                                    // skipOffset "10" sets 10 and 10000, so the text counts 9 down
                                    // to 0 and the skip label appears at about 10 s; parseInt
                                    // needs a plain integer.
                                    int skip = Integer.parseInt(videoPlayer.getCurrentAd().skipOffset);
                                    skipAdCount = skip;
                                    skipAdFullTime = (skip * 1000);

                                    if (prerollTimerCD != null)
                                        prerollTimerCD.cancel();
                                    prerollTimerCD = new Timer();
                                    prerollTimerCD.scheduleAtFixedRate(new TimerTask() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (videoPlayer == null) return;
                                                    if (skipAdFullTime != 0) {
                                                        skipAdFullTime -= 1000;
                                                        skipAdCount -= 1;
                                                        videoPlayer.setPrerollText(skipAdCount + " saniye sonra\nreklamı geçebilirsiniz");
                                                    } else {


                                                        // The counters go back to 5 and 5000, the values the
                                                        // empty skipOffset case uses for the next ad.
                                                        skipAdFullTime = 5000;
                                                        skipAdCount = 5;
                                                        videoPlayer.setPrerollText("Reklamı Geç");
                                                        if (prerollTimerCD != null)
                                                            prerollTimerCD.cancel();
                                                    }
                                                }
                                            });


                                        }
                                    }, 0, 1000);

                                }
                            }
                        } else {
                            videoPlayer.hideCountdownPreroll();
                        }

                        try {
                            // Unsponsored ads get a progress bar sized by miliDuration, and
                            // sponsored ones hide it.
                            if (videoPlayer.getCurrentAd().sponsorship == null) {
                                videoPlayer.showValueBarPreroll(videoPlayer.getCurrentAd().miliDuration);
                            } else {
                                videoPlayer.hideValueBarPreroll();
                            }
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                    }

                    // Cleared so that a repeated start report does not rebuild the timers for this
                    // ad.
                    prerollStarted = false;
                }
            }
        });

    }

    @Override
    public void onRefreshDone() {
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Cleared first, so startVideo below is allowed to run.
        onPause = false;

        // The sticky banner timer is recreated from the saved settings; it reloads at once and
        // then every refreshTime seconds.
        if (googleStickyBanner320x50 != null) {
            adViewTimer = new Timer();
            adViewTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    stickyAdView =
                            new AdGoogleLoader(VideoActivity.this).loadAd(
                                    adViewSticky,
                                    AdGoogleLoader.Size.BANNER,
                                    googleStickyBanner320x50.ad_id,
                                    googleStickyBanner320x50.imp_url,
                                    googleStickyBanner320x50.click_url

                            );
                }
            }, 0, googleStickyBanner320x50.refreshTime * 1000);

            if (stickyAdView != null)
                stickyAdView.resume();
        }
        // Playback is restored only after the first resume, since firstLaunch is set at its end,
        // and only when no plain ad is on screen.
        if (!onPause && firstLaunch) {
            if (videoPlayer != null && ((PartnerApplication) getApplicationContext()).getVideo() != null && !prerollShown) {

                if (videoPlayer != null && videoPlayer.isImaAd() && imaVideoPlayerController != null) {
                    imaVideoPlayerController.resume();
                } else {
                    // Content that was paused is reloaded, sought to currentPlayingTime and left
                    // paused. Content that was playing is reloaded, sought and played, and the
                    // flag is cleared.
                    if (!wasPlayingOnPause) {
                        startVideo();
                        videoPlayer.seekTo(currentPlayingTime);
                        videoPlayer.pause();
                        isPlayerPaused = true;

                    } else {
                        startVideo();
                        videoPlayer.seekTo(currentPlayingTime);
                        videoPlayer.play();
                        wasPlayingOnPause = false;
                        isPlayerPaused = false;
                    }
                }
            }
        }

        // While the live details report active, the branding below the player is hidden.
        if (((PartnerApplication) getApplicationContext()).getLiveDetails() != null &&
                ((PartnerApplication) getApplicationContext()).getLiveDetails().getStatus().equals("active")) {
            if (webViewBelowPlayer != null) {
                layoutWebViewBelowPlayer.setVisibility(View.GONE);
            }
        }

        // The companion strip is hidden on every resume, including the first.
        if (layoutAdCompanion != null) {
            layoutAdCompanion.setVisibility(View.GONE);
        }

        if (!firstLaunch) {
            firstLaunch = true;
        }
    }

    @Override
    public void onShareClicked() {
     // prerollShown is cleared, which stops the ad's quartile tracking, before the share sheet
     // opens.
     prerollShown = false;
     ShareHelper.show(VideoActivity.this, (((PartnerApplication) getApplicationContext()).getVideo()));
    }

    @Override
    public void onSkipAdPressed(final int timeElapsedInMs) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                videoPlayer.hideControlsHard();
                if (prerollTimerCD != null)
                    prerollTimerCD.cancel();
                // The skip is reported with the ad type and whole seconds watched; 7400 ms elapsed
                // gives skiptime 7, since integer division drops the rest.
                prerollShown = false;
                ((PartnerApplication) getApplicationContext()).getVideo().paramsObject.put("type", "preroll");
                end = Calendar.getInstance().getTimeInMillis();
                // total is the wall-clock time from the plain ad's start to the skip.
                total = end - start;

                ((PartnerApplication) getApplicationContext()).getVideo().paramsObject.put("skiptime", "" + (timeElapsedInMs / 1000));
                new SingleRequestClient(VideoActivity.this).execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "adSkipClick", ((PartnerApplication) getApplicationContext()).getVideo(), ((PartnerApplication) getApplicationContext()).getEvents()));

                // A skipped postroll moves on to the next video, while a skipped preroll stops its
                // quartile timer and starts the content.
                if (videoPlayer.getCurrentAd().isPostroll) {
                    onNextAndCompleteEvent();
                    adFound = false;
                } else {
                    videoStarted = true;
                    videoPlayer.cancelTimerQuartile();
                    videoPlayer.pause();
                    startVideo();
                }


                videoPlayer.hideControlsHard();

                if (contentBranding != null && webViewBelowPlayer != null) {
                    if (contentBranding.close.equals("null")) {
                        layoutWebViewBelowPlayer.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onThirdQuartile() {
        if (videoPlayer.getCurrentAd() != null) {
            if (prerollShown) {
                videoPlayer.getCurrentAd().sendThirdQuartile();
            } else {
                new SingleRequestClient(VideoActivity.this).execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "thirdQuartile", ((PartnerApplication) getApplicationContext()).getVideo(), ((PartnerApplication) getApplicationContext()).getEvents()));
            }
        }else {
            new SingleRequestClient(VideoActivity.this).execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "thirdQuartile", ((PartnerApplication) getApplicationContext()).getVideo(), ((PartnerApplication) getApplicationContext()).getEvents()));
        }
    }

    @Override
    public void onVideoCompleted() {


        // The end-of-video steps run once per playback: onVideoStarted sets videoPlaying, and this
        // clears it.
        if (videoPlaying) {
            videoPlaying = false;

            // For an IMA ad, completion is passed to the controller on the UI thread.
            if(videoPlayer != null && videoPlayer.isImaAd()){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(imaVideoPlayerController !=null) {
                            imaVideoPlayerController.complete();
                        }
                    }
                });
            }else{

                // streamtime is sent in whole seconds, so a position of 125600 ms gives 125; with
                // no player, the view is looked up again and 0 is sent.
                if (videoPlayer != null) {
                    ((PartnerApplication) getApplicationContext()).getVideo().paramsObject.put("streamtime", "" + (videoPlayer.getCurrentPosition() / 1000));
                } else {
                    try {
                        videoPlayer = (NoktaVideoPlayer) findViewById(R.id.videoPlayer);
                        ((PartnerApplication) getApplicationContext()).getVideo().paramsObject.put("streamtime", "0");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                new SingleRequestClient(VideoActivity.this).execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "complete", ((PartnerApplication) getApplicationContext()).getVideo(), ((PartnerApplication) getApplicationContext()).getEvents()));

                // A stored postroll plays now; without one, the next video loads.
                if (postroll != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // adFound blocks the fallback content start while the postroll plays.
                            adFound = true;
                            if (postroll.isImaAd) {
                                if (imaVideoPlayerController != null)
                                    imaVideoPlayerController.removeListeners();
                                imaVideoPlayerController = null;
                                // Same setup as an IMA preroll: the old controller's listeners go,
                                // and a new controller plays postroll.imaString.
                                imaVideoPlayerController = new VideoPlayerController(VideoActivity.this, videoPlayer, imaAdUIContainer, requestHelper, true);
                                currentVideoAd = postroll;
                                imaVideoPlayerController.setCurrentVideoAd(postroll);
                                imaVideoPlayerController.setmDefaultAdTagUrl(postroll.imaString);
                                videoStarted = true;
                                imaVideoPlayerController.play();
                                currentVideoAd.isImaAd = false;

                            } else {

                                // The start time and the adStart event are recorded with the ad
                                // type before the postroll is shown.
                                start = Calendar.getInstance().getTimeInMillis();
                                ((PartnerApplication) getApplicationContext()).getVideo().paramsObject.put("type", "preroll");
                                new SingleRequestClient(VideoActivity.this).execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "adStart", ((PartnerApplication) getApplicationContext()).getVideo(), ((PartnerApplication) getApplicationContext()).getEvents()));
                                if(postroll.isNielsen) {
                                    new AsyncTask<String, String, String>() {
                                        @Override
                                        protected String doInBackground(String... params) {
                                            try {
                                                String id = AdvertisingIdClient.getAdvertisingIdInfo(VideoActivity.this.getApplicationContext()).getId();
                                                VideoActivity.this.postroll.sendNielsen(id, ((PartnerApplication) getApplicationContext()).getLocalStorage().getBoolean("nielsen_value",true));
                                            } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                                                e.printStackTrace();
                                            }
                                            return null;
                                        }
                                    }.execute();

                                }
                                postroll.sendImpression();
                                postroll.sendCreativeView();

                                currentVideoAd = postroll;

                                videoPlayer.setCurrentAd(currentVideoAd);
                                videoPlayer.pause();
                                videoPlayer.showPreroll(postroll, postroll.mediaFile);

                                // Both flags go up after showPreroll, so onPrerollStarted runs its
                                // setup and the end handlers read isPostroll to move on to the
                                // next video.
                                prerollShown = true;
                                prerollStarted = true;


                            }
                        }
                    });
                }else{
                    onNextAndCompleteEvent();
                }
            }
        }

        // These two lines run on every completion, including when the guard above skipped
        // everything else.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoPlayer.hideControlsHard();
    }

    @Override
    public void onVideoError() {
        // An IMA error drops IMA mode, stops the player and moves on to the next video.
        if (videoPlayer.isImaAd()) {
            videoPlayer.setImaAd(false);
            videoPlayer.pause();
            videoPlayer.stop();
            onNextAndCompleteEvent();
        } else {
            // A content error sends one V_110 event when the method is dash, or V_102 for any
            // other method; errorRequestSent keeps it to one per video until new details arrive.
            if (((PartnerApplication) getApplicationContext()).getVideo() != null) {
                if (((PartnerApplication) getApplicationContext()).getVideo().videoObjectsString.get("method")
                        != null && !errorRequestSent) {
                    if (((PartnerApplication) getApplicationContext()).getVideo().videoObjectsString.get("method")
                            .equals("dash")) {
                        new SingleRequestClient(VideoActivity.this).execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "V_110", ((PartnerApplication) getApplicationContext()).getVideo(), ((PartnerApplication) getApplicationContext()).getEvents()));
                    } else {
                        new SingleRequestClient(VideoActivity.this).execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "V_102", ((PartnerApplication) getApplicationContext()).getVideo(), ((PartnerApplication) getApplicationContext()).getEvents()));

                    }
                    errorRequestSent = true;

                }
            }
        }
    }

    @Override
    public void onVideoStarted(final long startTime, int type) {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // An IMA ad or the content has started, so the ad start timeout is over.
        if (cdTimer != null)
            cdTimer.cancel();

        // A pending interstitial is requested on this start if none is loaded yet. A loaded one
        // pauses content, sets wasPlayingOnPause and is shown, unless MainActivity.isLogin is set,
        // which cancels one show and is cleared.
        if (isInterstitialVideo) {
            if (AdGoogleInterstitialLoader.getmInterstitialAd() == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdGoogleInterstitialLoader.requestAndLoad(VideoActivity.this, interstitial);
                    }
                });

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoPlayer.pause();
                        wasPlayingOnPause = true;
                        prerollShown = false;
                        try {
                            if(MainActivity.isLogin){
                                MainActivity.isLogin = false;
                            }else{
                                AdGoogleInterstitialLoader.show(VideoActivity.this);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // The flag is cleared after one attempt, whether the interstitial was requested or
            // shown.
            isInterstitialVideo = false;
        }


        // An IMA start shows the ad container and keeps playing, while a content start shows the
        // player controls and hides that container.
        if (videoPlayer != null) {
            if(!videoPlayer.isImaAd()) {
                videoPlayer.setVideoControls();
                videoPlayer.hideLoading();
                videoPlayer.setVisibility(View.VISIBLE);
                imaAdUIContainer.setVisibility(View.GONE);
            }else{
                imaAdUIContainer.setVisibility(View.VISIBLE);
                videoPlayer.play();

            }

        }


        // Runs only for a start that a play path asked for through videoStarted, and clears the
        // flag, so repeated start reports do not resend the events.
        if (videoStarted) {
            anyKindOfPreroll = false;
            videoStarted = false;
            videoPlaying = true;

            if (videoPlayer != null) {
                if(videoPlayer.isImaAd()) {
                    videoPlayer.hideControlsHard();
                    videoPlayer.setVideoControlsEmpty();
                }else {
                    videoPlayer.addViews();

                    // The start time is stored on the video, then the comScore, Gemius, start and
                    // analytics events are sent, with lbWatch added when a user id is stored.
                    utils.getNstat().EventsSet("starttime", ((PartnerApplication) getApplicationContext()).getVideo(), startTime);
                    try {
                        new SingleRequestClient(VideoActivity.this).
                                execute(utils.getComScore().comScoreUrl(((PartnerApplication) getApplicationContext())
                                        .getVideo().
                                                videoObjectsString.get("title")

                                ));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    utils.getGemius().sendGemiusSecondTrack();

                    new SingleRequestClient(VideoActivity.this).execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "start", ((PartnerApplication) getApplicationContext()).getVideo(), ((PartnerApplication) getApplicationContext()).getEvents()));

                    utils.getGoogleAnalytics().sendEventAnalytics("player", "player_success/video_" + ((PartnerApplication) getApplicationContext()).getVideo().videoObjectsString.get("id"));
                    if (!localStorage.getString("belroto_user_id", "").equals("")) {
                        new SingleRequestClient(VideoActivity.this).execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "lbWatch", ((PartnerApplication) getApplicationContext()).getVideo(), ((PartnerApplication) getApplicationContext()).getEvents()));
                    }
                    videoPlayer.setPrerollEnded();

                    // Each content start while armed counts one video, and the popup shows once
                    // the count is no longer below CDratingPopupVideo. With a saved threshold of
                    // 0, the first start makes the count 1, so it shows at once.
                    if (ratingShow) {
                        ratingPopupVideo++;
                        if (CDratingPopupVideo > ratingPopupVideo) {
                            localStorage.save("settings.rating.video", "" + ratingPopupVideo);
                        } else {
                            localStorage.save("settings.rating.video", "" + ratingPopupVideo);
                            // After the popup, tmp grows by one unless the session is 1, where tmp
                            // becomes -1 so onCreate no longer arms it.
                            Integer temporary = Integer.parseInt(localStorage.getString("settings.rating.tmp", ""));
                            if (!localStorage.getString("settings.rating.session", "100000").equals("1")) {
                                temporary++;
                                localStorage.save("settings.rating.tmp", temporary.toString());
                            } else {
                                localStorage.save("settings.rating.tmp", "-1");
                            }
                            RatingPopupUserInterface.show(VideoActivity.this, videoPlayer, tfMedium, tfRegular);
                            ratingShow = false;
                        }
                    }
                    // The controls are shown and then hidden after 1000 ms, if the player still
                    // exists and they are still visible.
                    videoPlayer.showControlsHard();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (videoPlayer != null && videoPlayer.areContolsVisible())
                                videoPlayer.hideControls();
                        }
                    }, 1000);
                }
            }

        }
    }

    public void setPaddingforSticky() {
        // The padding follows MainActivity's sticky banner, not this activity's: when MainActivity
        // has one, the list's bottom padding equals MainActivity.adViewSticky's current height,
        // otherwise it is 0.
        if (MainActivity.googleStickyBanner320x50 != null) {
            recyclerViewSimilarVideos.setPadding(0, 0, 0, MainActivity.adViewSticky.getHeight());
            recyclerViewSimilarVideos.invalidate();
            recyclerViewSimilarVideos.refreshDrawableState();
        } else {
            recyclerViewSimilarVideos.setPadding(0, 0, 0, 0);
            recyclerViewSimilarVideos.invalidate();
            recyclerViewSimilarVideos.refreshDrawableState();
        }
    }

    public void showListFromListView() {

        // Hides the companion, shows the progress bar and asks for similars of the application's
        // current video; onSimilarVideosFetched then loads the first of them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (layoutAdCompanion != null) {
                    layoutAdCompanion.setVisibility(View.GONE);
                }

                progressBarSimilar.setVisibility(View.VISIBLE);
                recyclerViewSimilarVideos.setVisibility(View.GONE);
                requestHelper.fetchVideoSimilars(((PartnerApplication) getApplicationContext()).getVideo(), true, false);
            }
        });
    }

    public void startVideo() {
        // Stops the preroll timers. Unless the activity is paused or no video is current, it then
        // reloads the player with the application's current video and plays it; videoStarted makes
        // the next onVideoStarted run the content start steps.
        if (prerollTimer != null) {
            prerollTimer.cancel();
        }
        if (prerollTimerCD != null) {
            prerollTimerCD.cancel();
        }
        if (((PartnerApplication) getApplicationContext()).getVideo() != null && !onPause) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The screen-on flag is cleared here, and onVideoStarted adds it back once
                    // playback really starts.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    imaAdUIContainer.setVisibility(View.GONE);
                    statusHighDefinition = false;
                    videoStarted = true;
                    videoPlaying = false;
                    cameFromBack = false;
                    videoPlayer.clearVideo();
                    videoPlayer.setImaAd(false);
                    videoPlayer.pause();
                    videoPlayer.stop();
                    videoPlayer.setVideo(((PartnerApplication) getApplicationContext()).getVideo(), false);
                    videoPlayer.play();
                }
            });
        }
    }


}

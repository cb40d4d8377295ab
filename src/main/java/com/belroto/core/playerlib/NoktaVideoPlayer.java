/*
 * A FrameLayout that plays preroll ads, on-demand videos and live HLS streams through one shared
 * CustomExoPlayer, drawing on a SurfaceView under overlays for controls, a preroll skip and
 * countdown layer, and a timed sponsorship logo. A host inflates the layout with initializePlayer,
 * binds the views with initializeCustomPlayer, then chooses content with showPreroll, setVideo,
 * setPrerollVideo or setLiveVideo. Each of these sets contentType and contentUri and ends in
 * preparePlayer, which builds the renderer builder from those two fields. Player state changes
 * come back through onStateChanged, which drives the spinner, picks the tap handler on
 * smartPLayout, times start-up and starts quartile tracking. Flags such as prerollView,
 * prerollEnded, isImaAd and isDragging are shared by these paths and decide which branch runs, and
 * results go out through the Listener interface.
 */
package com.belroto.core.playerlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.util.Util;
import com.belroto.core.R;
import com.belroto.core.adlib.model.FullScreenLogo;
import com.belroto.core.adlib.model.Preroll;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Item;
import com.belroto.core.playerlib.exolib.CustomExoPlayer;
import com.belroto.core.playerlib.exolib.DashRendererBuilder;
import com.belroto.core.playerlib.exolib.EventLogger;
import com.belroto.core.playerlib.exolib.ExtractorRendererBuilder;
import com.belroto.core.playerlib.exolib.HlsRendererBuilder;
import com.belroto.core.playerlib.exolib.WidevineTestMediaDrmCallback;
import com.belroto.core.valuebarlib.ValueBar;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Video player view built on CustomExoPlayer,
 *  with preroll ad and sponsorship logo support.
 *
 */

public class NoktaVideoPlayer extends FrameLayout implements SurfaceHolder.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        AudioCapabilitiesReceiver.Listener, CustomExoPlayer.Id3MetadataListener,
        CustomExoPlayer.Listener, EventLogger.Listener {

    /**
     * contentType holds one of these values, and getRendererBuilder maps it to a builder.
     * TYPE_DASH gets the DASH builder and TYPE_HLS the HLS builder. TYPE_OTHER, and any other
     * value including the initial -1, gets the extractor builder.
     */
    public static final int TYPE_DASH = 0;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;


    /**
     * Becomes true when the user lets go of the seek bar in onStopTrackingTouch.
     */
    boolean seekbarTouched = false;

    /**
     * When true, play and pause leave the play and pause icons alone and showImgSponsorship does
     * nothing. A READY state reports onVideoStarted and clears the tap handler, and an HLS IDLE
     * state reports onPlayerFailed instead of onVideoError.
     */
    public boolean isImaAd() {
        return isImaAd;
    }

    public void setImaAd(boolean imaAd) {
        isImaAd = imaAd;
    }

    boolean isImaAd = false;

    /**
     * Records whether the HD URL is in use. setVideo and setPrerollVideo pick urlHD only when both
     * this and their isHD argument are true, and showControlsSegmented picks the active or passive
     * HD icon from it.
     */
    boolean hdcase = false;
    /**
     * True from the start to the end of a seek-bar touch. While it is set, the buffering, ended,
     * idle and preparing states skip the spinner and the control hiding, and currentTimeUpdater
     * stops rescheduling itself. A READY state clears it.
     */
    boolean isDragging = false;

    /**
     * Holds the raw string last passed to setLiveVideo.
     */
    String liveUrl;

    /**
     * Holds the last playbackState seen by onStateChanged; getState and getPlayerState turn it
     * into a short string through the EventLogger.
     */
    int currentState;

    /**
     * Returns the player position in ms, or 0 when no player exists yet. In that case the call
     * also runs preparePlayer, which builds and starts a player from the current contentType and
     * contentUri, so the first call has that side effect.
     */
    public long getCurrentPosition() {
        long time = 0;
        try {
            if (videoPlayer != null) {
                time = videoPlayer.getCurrentPosition();
            } else {
                preparePlayer();
            }
        } catch (NumberFormatException e) {

        }
        return time;
    }

    Context context;

    /**
     * Callbacks to the hosting screen. Every call in this class first checks that listener is not
     * null, so leaving it unset silences all events.
     */
    public interface Listener {
        /**
         * time is the ms from the start stamp set in showPreroll to the first READY of the ad.
         */
        void onPrerollStarted(long time);

        /**
         * time is the ms from the start stamp to READY; type is the value of changed, which
         * nothing in this class assigns after its initial 0.
         */
        void onVideoStarted(long time, int type);

        /**
         * Sent on ENDED when prerollEnded is false, meaning the content video (or an ad the user
         * tapped, skipped or left by hashtag) has finished.
         */
        void onVideoCompleted();

        /**
         * Sent on ENDED while prerollEnded is still true, meaning the preroll ran to its end
         * without a skip, ad tap or hashtag tap.
         */
        void onPrerollCompleted();

        /**
         * Sent on an HLS IDLE for non-IMA content, and only while state is 0.
         */
        void onVideoError();

        /**
         * Sent on a non-HLS IDLE, on an HLS IDLE during an IMA ad, on an internal player error,
         * and when an HLS stream shows no state change for 20 seconds after it starts buffering.
         */
        void onPlayerFailed();

        /**
         * time is the player position in ms at the tap, cast to int.
         */
        void onSkipAdPressed(int time);

        void onHashtagClicked();

        void onPlayClicked();

        void onPauseClicked();

        void onNextVideoPressed();

        void onExitEnterFullscreen();

        void onMinimizeClicked();

        void onPrerollClicked();

        void onClickHD();

        void onLiveClicked();

        void onShareClicked();

        /**
         * The three quartile callbacks are made from a java.util.Timer thread, not from the main
         * thread. Each one fires at most once until cancelTimerQuartile or a new video resets the
         * sent flags.
         */
        void onFirstQuartile();

        void onMidpoint();

        void onThirdQuartile();
    }


    /**
     * Set by setVideo and setPrerollVideo and consumed by the next non-HLS, non-preroll READY.
     * This way the start report and quartile tracking run once per video, not after every
     * rebuffer.
     */
    boolean videoStarted = false;
    /**
     * True from showPreroll until setVideo, setPrerollVideo or setLiveVideo. While it is set,
     * READY and BUFFERING follow the ad branches.
     */
    boolean prerollView = false;
    /**
     * Reset by showPreroll and set on the first READY of the ad, so the ad start work runs once
     * per preroll.
     */
    boolean prerollBuffer = false;
    /**
     * Set on the first preroll READY and read on ENDED to tell ad completion from video
     * completion. A skip tap, an ad tap, a hashtag tap, disablePreroll and setPrerollEnded clear
     * it.
     */
    boolean prerollEnded = false;
    /**
     * Guards that keep each quartile callback to a single report. They are reset by
     * cancelTimerQuartile, showPreroll, setVideo and setPrerollVideo.
     */
    boolean firstSent = false, secondSent = false, thirdSent = false;
    /**
     * Picks the fullscreen icon, switches share and minimize visibility, and decides whether
     * hideControls brings up the sponsorship logo after its fade-out.
     */
    boolean fullScreen = false;
    /**
     * Set when buffering freezes the preroll value bar; showPreroll resets it.
     */
    boolean valueBarShowCalled = false;
    Listener listener;
    /**
     * Only the one-argument constructor creates this timer. The READY paths cancel any existing
     * one and then build a new one each time, because a cancelled java.util.Timer cannot be
     * scheduled again.
     */
    private Timer timerQuartile;

    /**
     * Clears prerollEnded so the next ENDED is reported as video completion, and brings back
     * tap-to-toggle controls on the video area.
     */
    public void disablePreroll() {
        prerollEnded = false;
        setVideoControls();
    }

    /**
     * Acts only when no IMA ad or preroll is showing, the controls are hidden and every argument
     * is non-null. It loads adUrl into the web view with JavaScript and DOM storage on and caching
     * off. It then waits startSec seconds, fades the logo in, and fades it out durSec seconds
     * later. For example, "5" and "10" show the logo at 5000 ms and hide it at 15000 ms. Text that
     * is not a number makes Long.parseLong throw NumberFormatException.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void showImgSponsorship(final String URL, String adUrl, String startSec, String durSec, final Animation inSponsorship, final Animation outSponsorship) {
        if (!isImaAd && !prerollView && !controlsVisible) {
            if (URL != null && adUrl != null && startSec != null && durSec != null && inSponsorship != null && outSponsorship != null) {
                adWebView.setWebViewClient(new WebViewClient());
                adWebView.getSettings().setJavaScriptEnabled(true);
                adWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                adWebView.getSettings().setDomStorageEnabled(true);

                adWebView.loadUrl(adUrl);
                // Converts whole seconds to milliseconds for the CountDownTimer; both timers tick
                // every 1000 ms but only act in onFinish.
                final long startLong = Long.parseLong(startSec) * 1000;
                final long durationLogo = Long.parseLong(durSec) * 1000;
                // Wait for the start offset, then show the logo for the given duration
                startLogoTimer = new CountDownTimer(startLong, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        // The animation is started before the view is made visible so the fade-in
                        // is seen; Glide then loads the image at URL into the view.
                        imgBelroto.startAnimation(inSponsorship);
                        imgBelroto.setVisibility(VISIBLE);
                        Glide.with(getContext()).load(URL).into(imgBelroto);
                        // The duration timer is created only once the start timer finishes, and it
                        // is stored so hideImgSponsorship can cancel it mid-display.
                        durationLogoTimer = new CountDownTimer(durationLogo, 1000) {

                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                imgBelroto.startAnimation(outSponsorship);
                                imgBelroto.setVisibility(GONE);
                            }

                        };
                        durationLogoTimer.start();
                    }
                };
                startLogoTimer.start();
            }
        }
    }

    /**
     * Hides the logo at once and cancels whichever of the two timers exists; the null checks let
     * it run before any logo was scheduled. showControls and showControlsHard call it, so showing
     * controls also stops a pending logo.
     */
    public void hideImgSponsorship() {
        imgBelroto.setVisibility(GONE);
        imgBelroto.clearAnimation();
        if (startLogoTimer != null) {
            startLogoTimer.cancel();
        }
        if (durationLogoTimer != null) {
            durationLogoTimer.cancel();
        }
    }

    FullScreenLogo fullScreenLogo;
    /**
     * Static fields, so every NoktaVideoPlayer instance shares these two animations, and setting
     * or clearing them on one instance affects all.
     */
    public static Animation inSponsorship, outSponsorship;
    CountDownTimer startLogoTimer, durationLogoTimer;

    /**
     * Stores the logo data that hideControls later passes to showImgSponsorship once its fade-out
     * ends, but only in fullscreen.
     */
    public void setFullScreenLogoComp(FullScreenLogo logo, Animation in, Animation out) {
        fullScreenLogo = logo;
        inSponsorship = in;
        outSponsorship = out;
    }

    /**
     * After this, hideControls shows no logo, because it requires all three values to be non-null.
     */
    public void clearFullScreenLogoComp() {
        fullScreenLogo = null;
        inSponsorship = null;
        outSponsorship = null;
    }

    /**
     * Clears prerollEnded, so the next ENDED is reported as onVideoCompleted.
     */
    public void setPrerollEnded() {
        prerollEnded = false;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Created on the first preparePlayer call and reused for every later content change, with its
     * renderer builder swapped each time.
     */
    CustomExoPlayer videoPlayer;
    EventLogger eventLogger;
    private AudioCapabilities audioCapabilities;
    SurfaceView surfaceView;

    FrameLayout frameLayoutPreroll, layoutLoading;
    FrameLayout frameLayoutPlayer;
    TextView txtCurrentTime, txtVideoLength;
    ImageView imgPause, imgPlay, imgNext, imgBelroto;
    ImageView imgMinimizeBtn;
    ImageView imgbtnExitFullscreen;
    ImageView imgShareBtn;
    ImageView imgPlayerHD;
    SeekBar seekBar;
    RelativeLayout btnSkipAd;
    FrameLayout smartPLayout;

    RelativeLayout playerButtonsRel;
    RelativeLayout bottomControls;
    Handler handler;
    ProgressBar progressBar;
    /**
     * Passed as the type argument of onVideoStarted.
     */
    int changed = 0;

    /**
     * start is stamped by showPreroll and by the first PREPARING after a reset. On READY, end is
     * stamped and total = end - start is the start-up time sent to the listener.
     */
    long start, end, total;
    /**
     * Set to 1 by the first PREPARING and back to 0 by a READY in the on-demand branch that
     * consumes videoStarted; an HLS IDLE reports onVideoError only while it is 0.
     */
    int state = 0;
    /**
     * Makes only the first PREPARING stamp start and set state; it returns to 0 together with
     * state.
     */
    int playerstate = 0;

    public Preroll currentAd;
    TextView txtSkipAd;
    RelativeLayout layoutHashtag;
    TextView txtHashtag;
    TextView txtPrerollTimer;
    ValueBar valueBarPreroll;

    private AspectRatioFrameLayout videoFrame;
    WebView adWebView;

    Timer timer;
    RelativeLayout.LayoutParams relativeParams;

    /**
     * Read by showControlsSegmented and setHighDefinitionPlayback; clearVideo sets it to null, so
     * both methods need setVideo or setPrerollVideo to have run first.
     */
    Item.Video currentVideo;

    Animation in;
    Animation out;

    LocalStorage localStorage;

    /**
     * onStateChanged refreshes currentSessionTime on every state change, and BUFFERING also copies
     * the value into currentSessionTimeBuffer. The 20-second HLS check compares the two.
     */
    String currentSessionTime;
    String currentSessionTimeBuffer;


    /**
     * Returns "I" when no logger exists yet; otherwise returns the logger's string for the last
     * playback state.
     */
    public String getState() {
        if (eventLogger != null) {
            return eventLogger.getStateString(currentState);
        }
        return "I";
    }


    /**
     * True only when a logger exists and its string for the last playback state is "R".
     */
    public boolean getPlayerState() {
        return eventLogger != null && eventLogger.getStateString(currentState).equals("R");
    }

    /**
     * Passed with provider to the Widevine DRM callback when the DASH builder is made.
     */
    String contentId = "BelrotoAndroidPlayer";
    private String provider = "belroto";

    /**
     * -1 until some content is chosen; getRendererBuilder's default case handles it like
     * TYPE_OTHER.
     */
    int contentType = -1;
    public Uri contentUri = Uri.parse("");
    String userAgent;

    public Uri getContentUri() {
        return contentUri;
    }

    /**
     * Each field keeps the last builder of its kind made by getRendererBuilder.
     */
    ExtractorRendererBuilder ERB;
    DashRendererBuilder DASHR;
    HlsRendererBuilder HLSR;
    /**
     * Besides choosing the builder, this sets the tap behaviour for the new content. URIs
     * containing "istr" get tap-to-toggle controls. Any other URI has its controls hidden at once
     * and taps cleared, until a READY in the on-demand branch restores them. preparePlayer calls
     * it on both its first-time and its reuse path.
     */
    private CustomExoPlayer.RendererBuilder getRendererBuilder() {
        userAgent = Util.getUserAgent(context, "BelrotoPartnerApps");
        if (getContentUri().toString().contains("istr")) {
            setVideoControls();
        } else {
            hideControlsHard();
            setVideoControlsEmpty();
        }

        // The URI goes to the DASH and HLS builders as a string and to the extractor builder as a
        // Uri.
        switch (contentType) {
            case TYPE_DASH:
                DASHR = new DashRendererBuilder(context, userAgent, contentUri.toString(),
                        new WidevineTestMediaDrmCallback(contentId, provider));
                return DASHR;
            case TYPE_HLS:
                HLSR = new HlsRendererBuilder(context, userAgent, contentUri.toString());
                return HLSR;
            case TYPE_OTHER:
            default:
                ERB = new ExtractorRendererBuilder(context, userAgent, contentUri);
                return ERB;
        }
    }

    /**
     * Prepares the player with an empty URI and no current video; any exception is printed and
     * swallowed.
     */
    public void clearVideo() {
        try {
            currentVideo = null;
            contentUri = Uri.parse("");
            // The empty URI is prepared with the extractor builder.
            contentType = TYPE_OTHER;
            preparePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has two paths. On the first call it creates the player and registers this view as state and
     * metadata listener. It also creates an EventLogger and registers it as state, info and
     * internal-error listener. Later calls keep the player, swap in a fresh EventLogger as state
     * listener and a new renderer builder. Both paths then prepare, attach the surface and start
     * when ready. initializePlayer must already have set surfaceView.
     */
    public void preparePlayer() {
        if (videoPlayer != null) {
            // Pausing the existing player first keeps the old content from going on while the new
            // builder is swapped in.
            videoPlayer.pause();
        }

        if (videoPlayer == null) {
            videoPlayer = new CustomExoPlayer(getRendererBuilder());
            videoPlayer.addListener(this);
            videoPlayer.setMetadataListener(this);
            // The logger supplies the session time strings used for stall detection and the state
            // strings returned by getState.
            eventLogger = new EventLogger();
            eventLogger.setListener(this);
            eventLogger.startSession();
            videoPlayer.addListener(eventLogger);
            videoPlayer.setInfoListener(eventLogger);
            videoPlayer.setInternalErrorListener(eventLogger);
            videoPlayer.prepare();
            // The surface is attached after prepare; if it does not exist yet, surfaceCreated
            // attaches it later.
            videoPlayer.setSurface(surfaceView.getHolder().getSurface());
            videoPlayer.setPlayWhenReady(true);
        } else {
            // Only the state-listener registration of the old logger is replaced here; the info
            // and internal-error listeners set on the first call are not re-pointed.
            videoPlayer.removeListener(eventLogger);
            eventLogger = new EventLogger();
            eventLogger.setListener(this);
            eventLogger.startSession();
            videoPlayer.addListener(eventLogger);
            videoPlayer.setRendererBuilder(getRendererBuilder());
            videoPlayer.prepare();
            videoPlayer.setSurface(surfaceView.getHolder().getSurface());
            videoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Evaluates to true only when contentType is TYPE_HLS.
     */
    public boolean isHlsContent() {
        return (contentType != -1) && (contentType != TYPE_DASH) && (contentType == TYPE_HLS);
    }

    /**
     * Stops the current logger from receiving player state changes; the player keeps running.
     */
    public void removeLoggerListener() {
        if (videoPlayer != null) {
            videoPlayer.removeListener(eventLogger);
        }
    }

    /**
     * Any exception, including one from a player not yet created, is printed and swallowed.
     */
    public void seekTo(long pos) {
        try {
            videoPlayer.seekTo(pos);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Releases the player and cancels the general timer created in initializeCustomPlayer.
     */
    public void release() {
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        if (timer != null)
            timer.cancel();
    }

    public void endEventLoggerSession() {
        if (eventLogger != null) {
            eventLogger.endSession();
        }
    }

    public void setCurrentAd(Preroll preroll) {
        currentAd = preroll;
    }

    /**
     * Returns 0 when there is no player or when the duration call throws.
     */
    public long getDuration() {
        long duration = 0;
        if (videoPlayer != null) {
            try {
                duration = videoPlayer.getDuration();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

    /**
     * Only this constructor creates timerQuartile; none of the constructors inflate the layout, so
     * initializePlayer must still be called.
     */
    public NoktaVideoPlayer(Context c) {
        super(c);
        context = c;
        timerQuartile = new Timer();
        provider = "belroto";
    }

    /**
     * Constructor used by layout inflation; it leaves timerQuartile null until a READY path
     * creates one.
     */
    public NoktaVideoPlayer(Context c, AttributeSet attrs) {
        super(c, attrs);
        context = c;
        provider = "belroto";
    }

    public NoktaVideoPlayer(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        context = c;
        provider = "belroto";
    }

    //Player Setup

    public void initializeCustomPlayer(LocalStorage st) {
        in = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        // Binds every overlay view, so it must run after initializePlayer has inflated the layout.
        // It also loads the fade-in and fade-out animations that showControls and hideControls
        // reuse, creates the handler and stores the storage object.
        out = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);

        txtSkipAd = (TextView) findViewById(R.id.txtSkipAd);
        layoutLoading = (FrameLayout) findViewById(R.id.layoutLoading);
        frameLayoutPreroll = (FrameLayout) findViewById(R.id.layoutPreroll);
        frameLayoutPlayer = (FrameLayout) findViewById(R.id.layoutPlayerControls);
        valueBarPreroll = (ValueBar) findViewById(R.id.valueBarPreroll);
        txtPrerollTimer = (TextView) findViewById(R.id.txtPrerollTimer);
        btnSkipAd = (RelativeLayout) findViewById(R.id.btnSkipAd);
        // The skip button starts with a no-op listener; setPrerollText installs the real one when
        // it shows the skip label.
        btnSkipAd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        txtHashtag = (TextView) findViewById(R.id.txtHashtag);
        layoutHashtag = (RelativeLayout) findViewById(R.id.layoutHashtag);

        // Makes the preroll value bar a plain yellow progress strip with no text, border or touch,
        // stepping by 1; it starts hidden.
        valueBarPreroll.setDrawMinMaxText(false);
        valueBarPreroll.setDrawValueText(false);
        valueBarPreroll.setDrawBorder(false);
        valueBarPreroll.setInterval(1);

        valueBarPreroll.setTouchEnabled(false);
        valueBarPreroll.setOverlayColor(Color.YELLOW);
        valueBarPreroll.setColor(Color.YELLOW);
        valueBarPreroll.setClickable(false);
        valueBarPreroll.setVisibility(GONE);
        btnSkipAd.setVisibility(GONE);

        timer = new Timer();

        adWebView = (WebView) findViewById(R.id.adWebView);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        txtCurrentTime = (TextView) findViewById(R.id.txtCurrentTime);
        txtVideoLength = (TextView) findViewById(R.id.txtVideoLength);
        imgPlay = (ImageView) findViewById(R.id.imgPlay);
        imgPlayerHD = (ImageView) findViewById(R.id.imgPlayerHD);
        imgPause = (ImageView) findViewById(R.id.imgPause);
        imgNext = (ImageView) findViewById(R.id.imgNext);
        smartPLayout = (FrameLayout) findViewById(R.id.smartPLayout);
        playerButtonsRel = (RelativeLayout) findViewById(R.id.seekBarRel);
        imgMinimizeBtn = (ImageView) findViewById(R.id.imgMinimizeBtn);
        bottomControls = (RelativeLayout) findViewById(R.id.bottomControls);
        // Keeps the layout params of the seek-bar row.
        relativeParams = (RelativeLayout.LayoutParams) playerButtonsRel.getLayoutParams();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        imgbtnExitFullscreen = (ImageView) findViewById(R.id.imgbtnExitFullscreen);
        imgShareBtn = (ImageView) findViewById(R.id.imgShareBtn);
        // Handler bound to the creating thread's Looper. It runs currentTimeUpdater and the
        // delayed quartile setup, and showPreroll replaces it.
        handler = new Handler();
        imgPlay.setOnClickListener(this);
        imgPause.setOnClickListener(this);
        imgNext.setOnClickListener(this);
        imgMinimizeBtn.setOnClickListener(this);
        imgbtnExitFullscreen.setOnClickListener(this);
        imgPlayerHD.setOnClickListener(this);
        imgShareBtn.setOnClickListener(this);
        // The sponsorship logo stays hidden until showImgSponsorship's start timer finishes.
        imgBelroto = (ImageView) findViewById(R.id.imgBelroto);
        seekBar.setOnSeekBarChangeListener(this);
        imgBelroto.setVisibility(GONE);
        localStorage = st;
    }

    /**
     * Must run before initializeCustomPlayer and preparePlayer. It inflates the player layout into
     * this view and registers for surface callbacks, so surfaceCreated and surfaceDestroyed can
     * attach and detach the player.
     */
    public void initializePlayer() {
        LayoutInflater.from(context).inflate(R.layout.layout_playerlib, this);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceView.getHolder().addCallback(this);
        videoFrame = (AspectRatioFrameLayout) findViewById(R.id.videoFrame);
    }

    // OnClickListener methods
    @Override
    public void onClick(View view) {
        // Dispatches by view id. Play and pause change the player and icons before telling the
        // listener; the other buttons only notify the listener.
        if (view.getId() == R.id.imgPlay) {
            play();
            if (listener != null) {
                listener.onPlayClicked();
            }
        } else if (view.getId() == R.id.imgMinimizeBtn) {
            if (listener != null) {
                listener.onMinimizeClicked();
            }
        } else if (view.getId() == R.id.imgPause) {
            pause();
            if (listener != null) {
                listener.onPauseClicked();
            }
        } else if (view.getId() == R.id.imgNext) {
            if (listener != null) {
                listener.onNextVideoPressed();
            }
        } else if (view.getId() == R.id.imgbtnExitFullscreen) {
            if (listener != null) {
                listener.onExitEnterFullscreen();
            }
        } else if (view.getId() == R.id.imgPlayerHD) {
            if (listener != null) {
                listener.onClickHD();
            }
        } else if (view.getId() == R.id.imgShareBtn) {
            if (listener != null) {
                listener.onShareClicked();
            }
        }
    }

    /**
     * Swaps to the pause icon only when controls are visible and no IMA ad is playing, but resumes
     * the player in any case.
     */
    public void play() {
        if (!isImaAd()) {
            if (imgPause != null && imgPlay != null) {
                if (controlsVisible) {
                    imgPause.setVisibility(VISIBLE);
                    imgPlay.setVisibility(GONE);
                }
            }
        }
        if (videoPlayer != null) {
            videoPlayer.play();
        }
    }

    /**
     * Mirror of play: shows the play icon under the same conditions and pauses the player if it
     * exists.
     */
    public void pause() {
        if (!isImaAd()) {
            if (imgPause != null && imgPlay != null) {
                if (controlsVisible) {
                    imgPlay.setVisibility(VISIBLE);
                    imgPause.setVisibility(GONE);
                }
            }
        }
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    /**
     * Stops the player if one exists; nothing here resets the overlays.
     */
    public void stop() {
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
    }

    // Player.Listener events


    int count = 0;


    /**
     * Main state machine. BUFFERING, ENDED, IDLE and PREPARING show the spinner and hide controls
     * unless the user is dragging. READY hides the loading layers and then branches on IMA ad,
     * preroll, HLS or on-demand content. Each branch reports a start time and may begin quartile
     * tracking. ENDED and IDLE choose between completion, error and failure callbacks from
     * contentType and the preroll flags.
     */
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {

        currentState = playbackState;
        // Refreshed on every state change, so a stall check that still finds the buffering
        // snapshot equal knows no state change happened since buffering began.
        currentSessionTime = eventLogger.getSessionTimeString();


        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                currentSessionTimeBuffer = eventLogger.getSessionTimeString();
                // During a seek drag the spinner and control hiding are skipped, so the controls
                // stay up while the user scrubs.
                if (!isDragging) {
                    progressBar.setVisibility(VISIBLE);
                    hideControlsHard();
                }
                if (!isImaAd) {
                    if (!prerollView) {
                        if (isHlsContent()) {
                            // Report a failure if the session time has not moved on after 20 seconds
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // For example, if buffering starts and 20 seconds pass with no
                                    // further state change, both strings still hold the same
                                    // snapshot and onPlayerFailed is sent. Any state change in
                                    // between overwrites currentSessionTime, so the check passes.
                                    if (currentSessionTime.equals(currentSessionTimeBuffer)) {
                                        if (listener != null) {
                                            listener.onPlayerFailed();
                                        }
                                    }
                                }
                            }, 20000);
                        }
                    } else {
                        // For an ad without sponsorship, buffering freezes the countdown bar. It
                        // cancels the bar's animation and writes back the value it had reached, so
                        // the bar does not run ahead of the stalled ad.
                        if (currentAd != null) {
                            if (currentAd.sponsorship == null) {
                                float mValue = valueBarPreroll.getValue();
                                valueBarPreroll.cancelAnimation();
                                valueBarPreroll.setValue(mValue);
                                valueBarShowCalled = true;
                            }
                        }

                    }
                }
                break;
            // An ended HLS stream keeps its tap handler; other content has taps cleared.
            case ExoPlayer.STATE_ENDED:
                if (!isDragging) {
                    progressBar.setVisibility(VISIBLE);
                    hideControlsHard();
                }
                if (contentType != TYPE_HLS) {
                    setVideoControlsEmpty();
                }
                // A preroll that ran to its end reports onPrerollCompleted and gets tap-to-toggle
                // controls back. Otherwise, including after a skip, ad tap or hashtag tap,
                // onVideoCompleted is sent.
                if (prerollEnded) {
                    if (listener != null) {
                        listener.onPrerollCompleted();
                    }
                    prerollEnded = false;
                    setVideoControls();
                } else {
                    if (listener != null) {
                        listener.onVideoCompleted();
                    }
                }
                break;
            // An HLS IDLE reports failure for an IMA ad, and otherwise reports an error only while
            // state is 0. A non-HLS IDLE reports onPlayerFailed and clears taps.
            case ExoPlayer.STATE_IDLE:
                if (!isDragging) {
                    progressBar.setVisibility(VISIBLE);
                    hideControlsHard();
                }
                if (contentType == TYPE_HLS) {
                    if (isImaAd) {
                        if (listener != null) {
                            listener.onPlayerFailed();
                        }
                    } else {
                        if (state == 0) {
                            if (listener != null) {
                                listener.onVideoError();
                            }
                        }
                    }

                } else {
                    if (listener != null) {
                        listener.onPlayerFailed();
                    }
                    setVideoControlsEmpty();
                }
                break;
            // Only the first PREPARING after a reset stamps the start time and sets state to 1, so
            // repeat prepares do not restart the start-up clock.
            case ExoPlayer.STATE_PREPARING:
                if (!isDragging) {
                    progressBar.setVisibility(VISIBLE);
                    hideControlsHard();
                }
                if (contentType != TYPE_HLS) {
                    setVideoControlsEmpty();
                }
                if (playerstate == 0) {
                    state = 1;
                    start = Calendar.getInstance().getTimeInMillis();
                    playerstate++;
                }


                break;
            // READY first clears the drag flag and hides the loading layer and spinner, then
            // branches on IMA ad, preroll, live HLS or on-demand content, in that order.
            case ExoPlayer.STATE_READY:
                isDragging = false;
                if (layoutLoading != null) {
                    layoutLoading.setVisibility(GONE);
                    progressBar.setVisibility(GONE);
                }
                // An IMA ad gets no tap handler and reports onVideoStarted on every READY.
                if (isImaAd) {
                    setVideoControlsEmpty();
                    end = Calendar.getInstance().getTimeInMillis();
                    total = end - start;
                    if (listener != null) {
                        listener.onVideoStarted(total, changed);
                    }
                } else if (prerollView) {
                    // A READY after a rebuffer only goes on with the ad: its start and quartile
                    // tracking began on the first READY.
                    if (prerollBuffer)
                        break;
                    // Marks the ad as started and as not yet ended early. It shows the preroll
                    // layer over the hidden controls and times the start from the stamp set in
                    // showPreroll.
                    prerollBuffer = true;
                    prerollEnded = true;
                    frameLayoutPreroll.setVisibility(VISIBLE);
                    frameLayoutPlayer.setVisibility(GONE);
                    end = Calendar.getInstance().getTimeInMillis();
                    total = end - start;
                    // Quartile points are worked out from the duration 2000 ms after READY. For a
                    // 30000 ms ad they are 7500, 15000 and 22500 ms. A fixed-rate task then checks
                    // the position every 1000 ms and reports each point once the position is
                    // strictly past it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final long firstQuartile = videoPlayer.getDuration() / 4;
                            final long secondQuartile = videoPlayer.getDuration() / 2;
                            final long thirdQuartile = 3 * videoPlayer.getDuration() / 4;
                            if (timerQuartile != null) {
                                timerQuartile.cancel();
                            }
                            timerQuartile = new Timer();
                            // The task runs on the Timer's own thread; reaching the third point
                            // cancels the timer, ending the checks.
                            timerQuartile.scheduleAtFixedRate(new TimerTask() {
                                public void run() {
                                    if (videoPlayer.getCurrentPosition() > firstQuartile) {
                                        if (!firstSent) {
                                            firstSent = true;
                                            if (listener != null) {
                                                listener.onFirstQuartile();
                                            }
                                        }
                                    }
                                    if (videoPlayer.getCurrentPosition() > secondQuartile) {
                                        if (!secondSent) {
                                            secondSent = true;
                                            if (listener != null) {
                                                listener.onMidpoint();
                                            }
                                        }
                                    }
                                    if (videoPlayer.getCurrentPosition() > thirdQuartile) {
                                        if (!thirdSent) {
                                            thirdSent = true;
                                            timerQuartile.cancel();
                                            if (listener != null) {
                                                listener.onThirdQuartile();
                                            }
                                        }
                                    }
                                }

                            }, 0, 1000);
                        }
                    }, 2000);
                    if (listener != null) {
                        listener.onPrerollStarted(total);
                    }
                    // With no sponsorship, tapping the video area counts as an ad click and clears
                    // prerollEnded, so the later ENDED reports onVideoCompleted.
                    if (currentAd.sponsorship == null) {
                        smartPLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                prerollEnded = false;
                                if (listener != null) {
                                    listener.onPrerollClicked();
                                }
                            }
                        });
                    }
                } else if (contentType == TYPE_HLS) {
                    // Live HLS reports onVideoStarted on every READY, sends taps to onLiveClicked
                    // and resumes playback.
                    end = Calendar.getInstance().getTimeInMillis();
                    total = end - start;
                    if (listener != null) {
                        listener.onVideoStarted(total, changed);
                    }

                    if (smartPLayout != null) {
                        smartPLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onLiveClicked();
                                }
                            }
                        });
                    }

                    videoPlayer.play();

                } else {
                    // On-demand content gets tap-to-toggle controls on every READY. The start
                    // report, the state reset and the quartile timer run only on the first READY
                    // after setVideo or setPrerollVideo, because that READY consumes videoStarted.
                    setVideoControls();
                    if (videoStarted) {
                        end = Calendar.getInstance().getTimeInMillis();
                        total = end - start;
                        if (listener != null) {
                            listener.onVideoStarted(total, changed);
                        }
                        // Resetting state and playerstate lets the next PREPARING stamp a new
                        // start time.
                        state = 0;
                        playerstate = 0;



                        // Same quartile tracking as for ads. For a 200000 ms video the points are
                        // 50000, 100000 and 150000 ms, read from the duration 2000 ms after READY.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final long firstQuartile = videoPlayer.getDuration() / 4;
                                final long secondQuartile = videoPlayer.getDuration() / 2;
                                final long thirdQuartile = 3 * videoPlayer.getDuration() / 4;
                                if (timerQuartile != null) {
                                    timerQuartile.cancel();
                                }
                                timerQuartile = new Timer();
                                timerQuartile.scheduleAtFixedRate(new TimerTask() {
                                    public void run() {
                                        if (videoPlayer.getCurrentPosition() > firstQuartile) {
                                            if (!firstSent) {
                                                firstSent = true;
                                                if (listener != null) {
                                                    listener.onFirstQuartile();
                                                }
                                            }
                                        }
                                        if (videoPlayer.getCurrentPosition() > secondQuartile) {
                                            if (!secondSent) {
                                                secondSent = true;
                                                if (listener != null) {
                                                    listener.onMidpoint();
                                                }
                                            }
                                        }
                                        if (videoPlayer.getCurrentPosition() > thirdQuartile) {
                                            if (!thirdSent) {
                                                thirdSent = true;
                                                timerQuartile.cancel();
                                                if (listener != null) {
                                                    listener.onThirdQuartile();
                                                }
                                            }
                                        }
                                    }

                                }, 0, 1000);
                            }
                        }, 2000);

                        videoStarted = false;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the skip button and sets its label. Only the exact skip-label text wires the button to
     * clear prerollEnded and report the current position. Any other text, such as a countdown,
     * only changes the label and leaves any listener already installed in place.
     */
    public void setPrerollText(String text) {
        btnSkipAd.setVisibility(VISIBLE);
        if (text.equals("Reklamı Geç")) {
            txtSkipAd.setText(text);
            btnSkipAd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    prerollEnded = false;
                    if (listener != null) {
                        listener.onSkipAdPressed((int) videoPlayer.getCurrentPosition());
                    }
                }
            });
        } else {
            txtSkipAd.setText(text);
        }
    }

    /**
     * Hides the ad overlay; showPrerollLayout brings it back.
     */
    public void hidePrerollLayout() {
        frameLayoutPreroll.setVisibility(GONE);
    }

    public void showPrerollLayout() {
        frameLayoutPreroll.setVisibility(VISIBLE);
    }

    public void hideCountdownPreroll() {
        txtPrerollTimer.setVisibility(GONE);
    }

    public void hideValueBarPreroll() {
        valueBarPreroll.setVisibility(GONE);
    }

    public void hideLoading() {
        layoutLoading.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    public void showLoadingLayout() {
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * The bar's range is in seconds and its animation runs for the ad's length in ms. For example,
     * 15000 gives a range of 1 to 15 animated over 15000 ms, and a duration under 1000 ms gives a
     * maximum of 0.
     */
    public void showValueBarPreroll(long duration) {
        valueBarPreroll.setVisibility(VISIBLE);
        valueBarPreroll.setMinMax(1, (duration / 1000));
        valueBarPreroll.animate(1, (duration / 1000), (int) duration);
    }

    /**
     * Clears any thumbnail background and shows a plain black loading layer.
     */
    public void showBlackThumbnail() {
        layoutLoading.setBackgroundResource(0);
        layoutLoading.setBackgroundColor(Color.BLACK);
        layoutLoading.setVisibility(VISIBLE);
    }

    /**
     * Updates the ad countdown while the position is at least 1000 ms before startTime. The label
     * shows the time left, duration minus position. For a 30000 ms ad at 12500 ms, 17500 ms
     * remain, so it reads 00:17 after its prefix. The timer text is shown only for ads without a
     * sponsorship.
     */
    @SuppressLint("DefaultLocale")
    public void setAdTextCountdown(long startTime) {
        if (videoPlayer.getCurrentPosition() + 1000 <= startTime) {
            long currentPosition = videoPlayer.getDuration() - (videoPlayer.getCurrentPosition());
            // Splits ms into seconds, minutes and hours of day; hours above 0 switch the label to
            // the hh:mm:ss form.
            int seconds = (int) (currentPosition / 1000) % 60;
            int minutes = (int) ((currentPosition / (1000 * 60)) % 60);
            int hours = (int) ((currentPosition / (1000 * 60 * 60)) % 24);
            String elapsedLabel;
            if (hours > 0) {
                elapsedLabel = "Reklam: " + String.format("%02d:%02d:%02d", hours, minutes, seconds);
                txtPrerollTimer.setText(elapsedLabel);
            } else {
                elapsedLabel = String.format("Reklam: %02d:%02d", minutes, seconds);
                txtPrerollTimer.setText(elapsedLabel);
            }
            if (videoPlayer.getCurrentPosition() < startTime) {
                if (currentAd.sponsorship == null) {
                    txtPrerollTimer.setVisibility(VISIBLE);
                } else {
                    txtPrerollTimer.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Stops any running fade on the controls layer and hides it at once.
     */
    public void setCleanAnimation() {
        frameLayoutPlayer.clearAnimation();
        frameLayoutPlayer.setVisibility(GONE);
    }

    /**
     * Seek bar progress is treated as a percent of the duration, matching currentTimeUpdater's 0
     * to 100 scale. For example, progress 25 of a 200000 ms video is 50000 ms and shows 00:50. The
     * bar's own progress is read, not the progress argument.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (videoPlayer != null) {
            long durationAtProgress = ((seekBar.getProgress() * videoPlayer.getDuration()) / 100);
            int seconds = (int) (durationAtProgress / 1000) % 60;
            int minutes = (int) ((durationAtProgress / (1000 * 60)) % 60);
            int hours = (int) ((durationAtProgress / (1000 * 60 * 60)) % 24);
            if (hours > 0) {
                txtCurrentTime.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
            } else {
                txtCurrentTime.setText(String.format("%02d:%02d", minutes, seconds));
            }
        }

    }

    /**
     * Pauses the time updater and the spinner or control hiding until the finger lifts.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isDragging = true;
    }

    /**
     * Shows the chosen time and seeks to it. It also clears the tap handler, which the next
     * on-demand READY restores, and restarts the time updater, which stopped rescheduling during
     * the drag. It needs a player to exist.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        long durationAtProgress = ((seekBar.getProgress() * videoPlayer.getDuration()) / 100);
        int seconds = (int) (durationAtProgress / 1000) % 60;
        int minutes = (int) ((durationAtProgress / (1000 * 60)) % 60);
        int hours = (int) ((durationAtProgress / (1000 * 60 * 60)) % 24);
        if (hours > 0) {
            txtCurrentTime.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
        } else {
            txtCurrentTime.setText(String.format("%02d:%02d", minutes, seconds));
        }
        // Same percent-to-ms formula as the label. For example, 50 of a 180000 ms video seeks to
        // 90000.
        videoPlayer.seekTo(((seekBar.getProgress() * videoPlayer.getDuration()) / 100));
        setVideoControlsEmpty();
        if (isDragging) {
            handler.post(currentTimeUpdater);
        }
        isDragging = false;
        seekbarTouched = true;
    }


    @Override
    public void onId3Metadata(List<Id3Frame> id3Frames) {
    }

    @Override
    public void onError(Exception e) {
    }

    /**
     * The display ratio is width times pixel aspect over height. For example, 1920x1080 with
     * square pixels gives about 1.78. A height of 0 falls back to 1 to avoid dividing by zero.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        videoFrame.setAspectRatio(
                height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
    }

    /**
     * Internal errors reported by the player go straight to onPlayerFailed.
     */
    @Override
    public void onInternalError() {
        if (listener != null) {
            listener.onPlayerFailed();
        }
    }

    // AudioCapabilitiesReceiver.Listener methods

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // The player is rebuilt through preparePlayer when none exists or the capabilities differ
        // from the stored ones; the first call always counts as changed because equals with a null
        // argument is false. Otherwise the player is only moved out of the background.
        boolean audioCapabilitiesChanged = !audioCapabilities.equals(this.audioCapabilities);
        if (videoPlayer == null || audioCapabilitiesChanged) {
            this.audioCapabilities = audioCapabilities;
            preparePlayer();
        } else {
            videoPlayer.setBackgrounded(false);
        }
    }

    // SurfaceHolder.Callback methods

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Re-attaches the player to a newly created surface, such as after the view returns from
        // being hidden.
        if (videoPlayer != null) {
            videoPlayer.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Do nothing.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the player from the surface, waiting until it is done, before the surface is
        // torn down.
        if (videoPlayer != null) {
            videoPlayer.blockingClearSurface();
        }
    }


    /**
     * Stops the time updater and fades out the share button and the controls. It then attaches a
     * one-shot listener to the shared fade-out animation. When the fade ends, that listener posts
     * a call that shows the sponsorship logo in fullscreen if logo data is set, then removes
     * itself. Nothing happens to the views until initializeCustomPlayer has bound bottomControls.
     */
    public void hideControls() {
        try {
            handler.removeCallbacks(currentTimeUpdater);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bottomControls != null) {
            imgShareBtn.startAnimation(out);
            imgShareBtn.setVisibility(GONE);
            frameLayoutPlayer.startAnimation(out);
            frameLayoutPlayer.setVisibility(GONE);
            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (fullScreenLogo != null && inSponsorship != null && outSponsorship != null) {
                                if (fullScreen) {
                                    showImgSponsorship(fullScreenLogo.banner, fullScreenLogo.view, fullScreenLogo.start, fullScreenLogo.duration, inSponsorship, outSponsorship);
                                }
                            }
                            // Removing the listener here keeps later uses of the same animation
                            // from showing the logo again.
                            out.setAnimationListener(null);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


            controlsVisible = false;
        }
    }

    /**
     * Same hiding as hideControls with no animation and no logo, used by the state machine during
     * loading.
     */
    public void hideControlsHard() {
        try {
            handler.removeCallbacks(currentTimeUpdater);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bottomControls != null) {
            imgShareBtn.setVisibility(GONE);
            frameLayoutPlayer.setVisibility(GONE);
            controlsVisible = false;
        }
    }

    /**
     * Starts false, so the first tap on the video area shows the controls.
     */
    boolean controlsVisible;


    /**
     * Refreshes the buttons, starts the time updater and fades the controls in. It also cancels
     * any pending sponsorship logo so the two never overlap.
     */
    public void showControls() {
        showControlsSegmented();
        frameLayoutPlayer.startAnimation(in);
        frameLayoutPlayer.setVisibility(VISIBLE);
        hideImgSponsorship();
        controlsVisible = true;
    }

    /**
     * Same as showControls without the fade-in.
     */
    public void showControlsHard() {
        showControlsSegmented();
        frameLayoutPlayer.setVisibility(VISIBLE);
        hideImgSponsorship();
        controlsVisible = true;
    }

    public boolean areContolsVisible() {
        return controlsVisible;
    }

    public void setIsFullScreen(boolean b) {
        fullScreen = b;
    }

    /**
     * Tapping the video area toggles the controls with the animated show and hide.
     */
    public void setVideoControls() {
        smartPLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlsVisible) {
                    hideControls();
                } else {
                    showControls();
                }
            }
        });
    }

    /**
     * Removes any tap handler from the video area, so taps do nothing until another handler is
     * set.
     */
    public void setVideoControlsEmpty() {
        smartPLayout.setOnClickListener(null);
    }

    // Updates the elapsed time and seek bar every 300 ms while not dragging
    private Runnable currentTimeUpdater = new Runnable() {
        @SuppressLint("DefaultLocale")
        @Override
        public void run() {

            // Runs every 300 ms while not dragging and a player exists. It stops rescheduling when
            // either condition fails, is restarted by showControlsSegmented or the end of a seek,
            // and hideControls removes it.
            if (!isDragging && videoPlayer != null) {
                long currentPosition = videoPlayer.getCurrentPosition();
                int seconds = (int) (currentPosition / 1000) % 60;
                int minutes = (int) ((currentPosition / (1000 * 60)) % 60);
                int hours = (int) ((currentPosition / (1000 * 60 * 60)) % 24);
                try {
                    if (hours > 0) {
                        txtCurrentTime.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
                    } else {
                        txtCurrentTime.setText(String.format("%02d:%02d", minutes, seconds));
                    }
                } catch (Exception x) {
                }
                try {
                    // Position as a percent of the duration. For example, 45000 of 180000 ms gives
                    // 25. A zero duration throws in the long division, and the exception is
                    // printed.
                    int progress = (int) (100 * videoPlayer.getCurrentPosition() / videoPlayer.getDuration());
                    seekBar.setProgress(progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.postDelayed(this, 300);
            }
        }
    };

    /**
     * Starts the time updater and sets every button for the current state. The HD button is shown
     * only when the video has a urlHD entry, its method is not "dash" and urlHD is not the text
     * "null". Fullscreen switches icons and swaps share for minimize, and play or pause follows
     * getPlayWhenReady. currentVideo and videoPlayer must both be set.
     */
    public void showControlsSegmented() {
        try {
            handler.post(currentTimeUpdater);
        } catch (Exception x) {

        }

        if (currentVideo.videoObjectsString.get("urlHD") != null) {
            if (!currentVideo.videoObjectsString.get("method").equals("dash")) {
                if (!currentVideo.videoObjectsString.get("urlHD").equals("null")) {
                    imgPlayerHD.setVisibility(VISIBLE);
                    if (hdcase) {
                        imgPlayerHD.setImageResource(R.drawable.ic_hd_active);
                    } else {
                        imgPlayerHD.setImageResource(R.drawable.ic_hd_passive);
                    }
                } else if (currentVideo.videoObjectsString.get("urlHD") != null) {
                    if (currentVideo.videoObjectsString.get("urlHD").equals("null")) {
                        imgPlayerHD.setVisibility(GONE);
                    }
                }
            } else {
                imgPlayerHD.setVisibility(GONE);
            }
        } else {
            imgPlayerHD.setVisibility(GONE);
        }

        // In fullscreen the share button shows and minimize hides; outside fullscreen minimize
        // shows, and share keeps its current visibility.
        if (fullScreen) {
            imgbtnExitFullscreen.setImageResource(R.drawable.ic_make_portrait);
            imgShareBtn.setVisibility(VISIBLE);
            imgMinimizeBtn.setVisibility(GONE);
            if (hdcase) {
                imgPlayerHD.setImageResource(R.drawable.ic_hd_active);
            } else {
                imgPlayerHD.setImageResource(R.drawable.ic_hd_passive);
            }
        } else {
            imgbtnExitFullscreen.setImageResource(R.drawable.ic_make_fullscreen);
            imgMinimizeBtn.setVisibility(VISIBLE);
        }

        if (videoPlayer.getPlayWhenReady()) {
            imgPause.setVisibility(VISIBLE);
            imgPlay.setVisibility(GONE);
        } else {
            imgPlay.setVisibility(VISIBLE);
            imgPause.setVisibility(GONE);
        }
    }

    /**
     * Detaches the five overlay views from the video area so only its other children remain;
     * addViews puts them back.
     */
    public void removeViewsforPreroll() {
        try {
            smartPLayout.removeView(frameLayoutPreroll);
            smartPLayout.removeView(frameLayoutPlayer);
            smartPLayout.removeView(layoutLoading);
            smartPLayout.removeView(progressBar);
            smartPLayout.removeView(imgBelroto);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-adds the overlays only when at most one child is left, which keeps them from being added
     * twice. The add order sets their stacking, later views drawn on top.
     */
    public void addViews() {
        if (smartPLayout.getChildCount() <= 1) {
            try {
                smartPLayout.addView(frameLayoutPreroll);
                smartPLayout.addView(frameLayoutPlayer);
                smartPLayout.addView(layoutLoading);

                smartPLayout.addView(progressBar);
                smartPLayout.addView(imgBelroto);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Needs a player to exist.
     */
    public void setPlayWhenReady(boolean play) {
        videoPlayer.setPlayWhenReady(play);
    }

    /**
     * Shows the hashtag and makes a tap clear prerollEnded before notifying the listener, so the
     * ad's ENDED then counts as video completion.
     */
    public void showHashtag(String text) {
        layoutHashtag.setVisibility(VISIBLE);
        txtHashtag.setText(text);
        layoutHashtag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                prerollEnded = false;
                if (listener != null) {
                    listener.onHashtagClicked();
                }
            }
        });
    }


    /**
     * Clears the sent flags so the next video's quartiles can fire again and cancels the running
     * quartile timer.
     */
    public void cancelTimerQuartile() {
        firstSent = false;
        secondSent = false;
        thirdSent = false;
        if (timerQuartile != null) {
            timerQuartile.cancel();
        }
    }


    /**
     * Pauses and rewinds the current content, switches to preroll mode and resets the ad flags. It
     * loads the ad URL with the extractor builder, stamps the start time and prepares the player.
     * The first READY after this takes the preroll branch in onStateChanged.
     */
    public void showPreroll(Preroll preroll, String url) {
        pause();
        seekTo(0);
        prerollView = true;
        prerollBuffer = false;
        valueBarShowCalled = false;
        currentAd = preroll;
        frameLayoutPlayer.setVisibility(GONE);
        firstSent = false;
        secondSent = false;
        thirdSent = false;
        contentType = TYPE_OTHER;
        contentUri = Uri.parse(url);
        handler = new Handler();
        start = Calendar.getInstance().getTimeInMillis();
        preparePlayer();
    }


    /**
     * Loads a content video like setVideo, but keeps currentAd and does not load a thumbnail. DASH
     * uses the "url" entry, and other methods use "urlHD" only when isHD and hdcase are both true.
     */
    public void setPrerollVideo(Item.Video video, boolean isHD) {
        try {
            cancelTimerQuartile();

            currentVideo = video;
            videoStarted = true;
            if (video != null) {
                if (video.videoObjectsString.get("method").equals("dash")) {
                    contentType = TYPE_DASH;
                    contentUri = Uri.parse(video.videoObjectsString.get("url"));
                } else {

                    // For example, isHD true with hdcase false still picks the standard URL, so HD
                    // needs hdcase set first, as setHighDefinitionPlayback does.
                    if (isHD) {
                        if (hdcase) {
                            contentUri = Uri.parse(video.videoObjectsString.get("urlHD"));
                            contentType = TYPE_OTHER;
                            hdcase = true;
                        } else {
                            contentUri = Uri.parse(video.videoObjectsString.get("url"));
                            contentType = TYPE_OTHER;
                            hdcase = false;
                        }
                    } else {
                        contentUri = Uri.parse(video.videoObjectsString.get("url"));
                        contentType = TYPE_OTHER;
                        hdcase = false;
                    }
                }

                if (prerollView) {
                    // The assert is checked only when Java assertions are enabled; leaving preroll
                    // mode hides the ad overlay.
                    assert videoPlayer != null;
                    frameLayoutPreroll.setVisibility(GONE);
                    prerollView = false;
                }
                if (videoPlayer != null) {
                    // Stops and rewinds only a player that reports it is playing before the new
                    // content is prepared.
                    if (isPlaying()) {
                        videoPlayer.pause();
                        videoPlayer.stop();
                        videoPlayer.seekTo(0);
                    }
                }
                frameLayoutPlayer.setVisibility(VISIBLE);
                progressBar.setVisibility(VISIBLE);
                frameLayoutPreroll.setVisibility(View.GONE);
                txtCurrentTime.setText("00:00");
                txtVideoLength.setText(video.videoObjectsString.get("duration"));
                // This method sets contentType to TYPE_DASH or TYPE_OTHER just above, so the
                // quartile reset here runs on every call that reaches it.
                if (!(contentType == TYPE_HLS)) {
                    firstSent = false;
                    secondSent = false;
                    thirdSent = false;
                    if (timerQuartile != null) {
                        timerQuartile.cancel();
                    }
                }
                preparePlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears currentAd and loads a content video. The URL choice is the same as in
     * setPrerollVideo, and it ends preroll mode and stops a playing player. It also loads the
     * small thumbnail into the loading layer, resets quartile tracking and prepares the player. A
     * null video does nothing, and any exception is printed.
     */
    public void setVideo(Item.Video video, boolean isHD) {
        currentAd = null;
        try {
            cancelTimerQuartile();

            currentVideo = video;
            videoStarted = true;
            if (video != null) {
                if (video.videoObjectsString.get("method").equals("dash")) {
                    contentType = TYPE_DASH;
                    contentUri = Uri.parse(video.videoObjectsString.get("url"));
                } else {

                    if (isHD) {
                        if (hdcase) {
                            contentUri = Uri.parse(video.videoObjectsString.get("urlHD"));
                            contentType = TYPE_OTHER;
                            hdcase = true;
                        } else {
                            contentUri = Uri.parse(video.videoObjectsString.get("url"));
                            contentType = TYPE_OTHER;
                            hdcase = false;
                        }
                    } else {
                        contentUri = Uri.parse(video.videoObjectsString.get("url"));
                        contentType = TYPE_OTHER;
                        hdcase = false;
                    }
                }




                if (prerollView) {
                    assert videoPlayer != null;
                    frameLayoutPreroll.setVisibility(GONE);
                    prerollView = false;
                }
                if (videoPlayer != null) {
                    if (isPlaying()) {
                        videoPlayer.pause();
                        videoPlayer.stop();
                        videoPlayer.seekTo(0);
                    }
                }
                // Glide loads the thumbnail as a bitmap and sets it as the loading layer's
                // background; READY later hides that layer.
                Glide.with(context)
                        .load(video.videoObjectsString.get("thumbnailS"))
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                Drawable d = new BitmapDrawable(context.getResources(), resource);
                                layoutLoading.setBackground(d);
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        layoutLoading.setVisibility(VISIBLE);
                                    }
                                });
                            }
                        });
                frameLayoutPlayer.setVisibility(VISIBLE);
                progressBar.setVisibility(VISIBLE);
                frameLayoutPreroll.setVisibility(View.GONE);
                txtCurrentTime.setText("00:00");
                txtVideoLength.setText(video.videoObjectsString.get("duration"));
                if (!(contentType == TYPE_HLS)) {
                    firstSent = false;
                    secondSent = false;
                    thirdSent = false;
                    if (timerQuartile != null) {
                        timerQuartile.cancel();
                    }
                }
                preparePlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to live HLS playback. The given string is parsed directly as the stream URI and
     * kept in liveUrl, and preroll mode ends.
     */
    public void setLiveVideo(String videoId) {
        frameLayoutPreroll.setVisibility(GONE);
        frameLayoutPlayer.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        prerollView = false;
        contentType = TYPE_HLS;
        contentUri = Uri.parse(videoId);
        liveUrl = videoId;
        preparePlayer();
    }



    /**
     * Returns false when no player exists, otherwise the player's own boolean state.
     */
    public boolean isPlaying() {

        boolean returnValue = false;
        if (videoPlayer != null) {
            returnValue = videoPlayer.getState();
        }
        return returnValue;
    }


    /**
     * Records the HD choice, pauses and shows the spinner, and limits taps to hiding the controls.
     * It then reloads the current video through setVideo, which uses hdcase to pick the URL, and
     * seeks back to the saved position. For example, switching at 42317 ms reloads and seeks to
     * 42317.
     */
    public void setHighDefinitionPlayback(boolean on) {
        hdcase = on;
        progressBar.setVisibility(VISIBLE);
        videoPlayer.pause();

        smartPLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideControls();
            }
        });

        if (hdcase) {
            // The position is saved before the reload and cast to int ms, so it must be read
            // before setVideo prepares the new source.
            int currentPlayBackPos = (int) videoPlayer.getCurrentPosition();
            contentUri = Uri.parse(currentVideo.videoObjectsString.get("urlHD"));
            contentType = TYPE_OTHER;
            setVideo(currentVideo, true);
            imgPlayerHD.setImageResource(R.drawable.ic_hd_active);
            videoPlayer.seekTo(currentPlayBackPos);
        } else {
            int currentPlayBackPos = (int) videoPlayer.getCurrentPosition();
            contentUri = Uri.parse(currentVideo.videoObjectsString.get("url"));
            contentType = TYPE_OTHER;
            preparePlayer();
            setVideo(currentVideo, true);
            imgPlayerHD.setImageResource(R.drawable.ic_hd_passive);
            videoPlayer.seekTo(currentPlayBackPos);
        }

    }

    /**
     * Returns the ad set by showPreroll or setCurrentAd, or null after setVideo.
     */
    public Preroll getCurrentAd() {
        return currentAd;
    }


}

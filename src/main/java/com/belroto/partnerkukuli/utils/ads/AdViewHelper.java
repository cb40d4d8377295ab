/*
 * Tracks how long one banner AdView has been on screen across pauses and resumes, decides from
 * that whether it has expired, and loads a replacement through AdGoogleLoader. Each constructor
 * stores the views, ad parameters and exactly one adapter listener, and reads the ad unit's
 * refresh interval from local storage. The timing relies on startAd marking the ad as shown, and
 * on pauseAd and resumeAd bracketing the periods it is visible. isExpired reads the resulting
 * time, and reloadExpiredAd acts only when the ad is inactive. The active flag, lastResumeTime and
 * adShownDuration form the state these methods share.
 */
package com.belroto.partnerkukuli.utils.ads;

import android.content.Context;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.adapters.LeaderboardPointTableAdapter;
import com.belroto.partnerkukuli.adapters.ListFragmentVideoListAdapter;
import com.belroto.partnerkukuli.adapters.PlaylistModeAdapter;
import com.belroto.partnerkukuli.adapters.SocialFeedAdapter;
import com.belroto.partnerkukuli.adapters.SurveyAdapter;
import com.belroto.partnerkukuli.adapters.WallAdapter;

import java.util.Date;

public class AdViewHelper {

    /**
     * Fallback lifetime in milliseconds (30 seconds), used whenever the stored refresh time is
     * zero or negative.
     */
    private static final long AD_DURATION = 30000;
    private static final String LOG_TAG = AdViewHelper.class.getSimpleName();

    private Context context;
    /**
     * True between startAd or resumeAd and the next pauseAd or destroyAd; it keeps repeated pause
     * or resume calls from counting the same time twice.
     */
    private boolean active = false;
    private AdView adView;
    /**
     * Refresh interval in milliseconds. Every constructor replaces the -1 start value with the
     * stored value, and a missing entry becomes 0, which selects AD_DURATION.
     */
    private long refreshTime = -1;
    /**
     * Wall-clock milliseconds at the last start, resume or reload; only meaningful for measuring
     * the current active stretch.
     */
    private long lastResumeTime;
    /**
     * Milliseconds the ad was visible in finished active stretches, not counting the stretch now
     * running.
     */
    private long adShownDuration;
    private RelativeLayout containerLayout;
    private RelativeLayout layout;
    private ProgressBar progressBar;
    private AdGoogleLoader.ListenerType listenerType;
    private AdGoogleLoader.Size size;
    private String adUnitId;
    private String impression;
    private String click;
    private int position;
    private String tag;
    private WallAdapter.Listener wallAdapterListener;
    private SocialFeedAdapter.Listener socialFeedAdapterListener;
    private ListFragmentVideoListAdapter.Listener listFragmentVideoListAdapterListener;
    private PlaylistModeAdapter.Listener playlistModeAdapterListener;
    private SurveyAdapter.Listener surveyAdapterListener;
    private LeaderboardPointTableAdapter.Listener leaderboardPointTableListener;

    /**
     * The six constructors store the same fields but take them in different orders. For example,
     * this one takes click before impression while the HOMEPAGE constructor takes impression
     * before click, so arguments must follow each signature exactly.
     */
    public AdViewHelper(RelativeLayout containerLayout, ProgressBar progressBar, RelativeLayout layout, Context context, String tag, AdView adView, int position, String click, String impression, String adUnitId, AdGoogleLoader.Size size, AdGoogleLoader.ListenerType listenerType, SurveyAdapter.Listener surveyAdapterListener) {
        this.containerLayout = containerLayout;
        this.progressBar = progressBar;
        this.layout = layout;
        this.context = context;
        this.tag = tag;
        this.adView = adView;
        this.position = position;
        this.click = click;
        this.impression = impression;
        this.adUnitId = adUnitId;
        this.size = size;
        this.listenerType = listenerType;
        this.surveyAdapterListener = surveyAdapterListener;

        // The stored value is in seconds and is scaled to milliseconds under the key adUnitId plus
        // "-refreshTime"; for example, 45 becomes 45000 ms.
        refreshTime = ((PartnerApplication) context.getApplicationContext()).getLocalStorage().getInt(adUnitId + "-refreshTime", 0) * 1000;
    }

    public AdViewHelper(RelativeLayout containerLayout, ProgressBar progressBar, RelativeLayout layout, Context context, String tag, AdView adView, AdGoogleLoader.ListenerType listenerType, AdGoogleLoader.Size size, String adUnitId, String click, String impression, int position, LeaderboardPointTableAdapter.Listener leaderboardPointTableListener) {
        this.containerLayout = containerLayout;
        this.progressBar = progressBar;
        this.layout = layout;
        this.context = context;
        this.tag = tag;
        this.adView = adView;
        this.listenerType = listenerType;
        this.size = size;
        this.adUnitId = adUnitId;
        this.click = click;
        this.impression = impression;
        this.position = position;
        this.leaderboardPointTableListener = leaderboardPointTableListener;

        refreshTime = ((PartnerApplication) context.getApplicationContext()).getLocalStorage().getInt(adUnitId + "-refreshTime", 0) * 1000;
    }

    public AdViewHelper(RelativeLayout containerLayout, ProgressBar progressBar, RelativeLayout layout, Context context, PlaylistModeAdapter.Listener playlistModeAdapterListener, int position, String click, String impression, String adUnitId, AdGoogleLoader.Size size, AdGoogleLoader.ListenerType listenerType, String tag, AdView adView) {
        this.containerLayout = containerLayout;
        this.progressBar = progressBar;
        this.layout = layout;
        this.context = context;
        this.playlistModeAdapterListener = playlistModeAdapterListener;
        this.position = position;
        this.click = click;
        this.impression = impression;
        this.adUnitId = adUnitId;
        this.size = size;
        this.listenerType = listenerType;
        this.tag = tag;
        this.adView = adView;

        refreshTime = ((PartnerApplication) context.getApplicationContext()).getLocalStorage().getInt(adUnitId + "-refreshTime", 0) * 1000;
    }

    public AdViewHelper(RelativeLayout containerLayout, ProgressBar progressBar, RelativeLayout layout, Context context, AdGoogleLoader.ListenerType listenerType, AdGoogleLoader.Size size, String adUnitId, String impression, String click, int position, String tag, AdView adView, ListFragmentVideoListAdapter.Listener listFragmentVideoListAdapterListener) {
        this.containerLayout = containerLayout;
        this.progressBar = progressBar;
        this.layout = layout;
        this.context = context;
        this.listenerType = listenerType;
        this.size = size;
        this.adUnitId = adUnitId;
        this.impression = impression;
        this.click = click;
        this.position = position;
        this.tag = tag;
        this.adView = adView;
        this.listFragmentVideoListAdapterListener = listFragmentVideoListAdapterListener;

        refreshTime = ((PartnerApplication) context.getApplicationContext()).getLocalStorage().getInt(adUnitId + "-refreshTime", 0) * 1000;
    }

    public AdViewHelper(RelativeLayout containerLayout, ProgressBar progressBar, RelativeLayout layout, Context context, String tag, AdView adView, AdGoogleLoader.ListenerType listenerType, AdGoogleLoader.Size size, String adUnitId, String impression, String click, int position, SocialFeedAdapter.Listener socialFeedAdapterListener) {
        this.containerLayout = containerLayout;
        this.progressBar = progressBar;
        this.layout = layout;
        this.context = context;
        this.tag = tag;
        this.adView = adView;
        this.listenerType = listenerType;
        this.size = size;
        this.adUnitId = adUnitId;
        this.impression = impression;
        this.click = click;
        this.position = position;
        this.socialFeedAdapterListener = socialFeedAdapterListener;

        refreshTime = ((PartnerApplication) context.getApplicationContext()).getLocalStorage().getInt(adUnitId + "-refreshTime", 0) * 1000;
    }

    public AdViewHelper(RelativeLayout containerLayout, ProgressBar progressBar, RelativeLayout layout, Context context, AdGoogleLoader.ListenerType listenerType, AdGoogleLoader.Size size, String adUnitId, String impression, String click, int position, AdView adView, String tag, WallAdapter.Listener wallAdapterListener) {
        this.containerLayout = containerLayout;
        this.progressBar = progressBar;
        this.layout = layout;
        this.context = context;
        this.listenerType = listenerType;
        this.size = size;
        this.adUnitId = adUnitId;
        this.impression = impression;
        this.click = click;
        this.position = position;
        this.adView = adView;
        this.tag = tag;
        this.wallAdapterListener = wallAdapterListener;

        refreshTime = ((PartnerApplication) context.getApplicationContext()).getLocalStorage().getInt(adUnitId + "-refreshTime", 0) * 1000;
    }

    /**
     * Closes the current active stretch. Resumed at 1000 and paused at 11000, it adds 10000 ms to
     * adShownDuration.
     */
    public void pauseAd() {
        if (active) {
            active = false;
            adView.pause();
            long currentTime = new Date().getTime();
            adShownDuration += (currentTime - lastResumeTime);
            Log.d(LOG_TAG + "_" + tag, "Ad paused, time: " + currentTime + ", ad shown duration: " + adShownDuration + " ms");
        }
    }

    public void resumeAd() {
        if (!active) {
            active = true;
            adView.resume();
            // Only the resume moment is recorded; the time since it is added to adShownDuration at
            // the next pauseAd.
            lastResumeTime = new Date().getTime();

            Log.d(LOG_TAG + "_" + tag, "Ad resumed, last resume time: " + lastResumeTime + ", ad shown duration: " + adShownDuration + " ms");
        }
    }

    /**
     * The ad view is destroyed without adding the running stretch to adShownDuration, and active
     * is cleared, so a later reloadExpiredAd is not blocked.
     */
    public void destroyAd() {
        adView.destroy();
        active = false;
    }

    /**
     * Loads a fresh ad through the listener this helper was created with, if the ad is not active.
     */
    public void reloadExpiredAd() {
        if (!active) {
            // The counters are reset before the new load so the replacement ad starts from zero
            // shown time.
            adShownDuration = 0;
            lastResumeTime = new Date().getTime();
            AdGoogleLoader adGoogleLoader = null;
            // Every constructor sets exactly one listener, so this chain finds that one. It builds
            // the matching AdGoogleLoader, or none if the listener passed in was null.
            if (wallAdapterListener != null) {
                adGoogleLoader = new AdGoogleLoader(context, wallAdapterListener);
            } else if (socialFeedAdapterListener != null) {
                adGoogleLoader = new AdGoogleLoader(context, socialFeedAdapterListener);
            } else if (playlistModeAdapterListener != null) {
                adGoogleLoader = new AdGoogleLoader(context, playlistModeAdapterListener);
            } else if (surveyAdapterListener != null) {
                adGoogleLoader = new AdGoogleLoader(context, surveyAdapterListener);
            } else if (leaderboardPointTableListener != null) {
                adGoogleLoader = new AdGoogleLoader(context, leaderboardPointTableListener);
            } else if (listFragmentVideoListAdapterListener != null) {
                adGoogleLoader = new AdGoogleLoader(context, listFragmentVideoListAdapterListener);
            }

            // The new load reuses the views, size, ad unit and tracking URLs this helper was built
            // with. Active is not set here; that happens in startAd.
            if (adView != null && adGoogleLoader != null) {
                adGoogleLoader.loadAd(layout, containerLayout, progressBar, listenerType, size, adUnitId, impression, click, position);
            }
        }
    }

    /**
     * An ad is expired once its shown time reaches the server refresh time, or AD_DURATION if none is set.
     */
    public boolean isExpired() {
        boolean expired = true;
        long currentTime = new Date().getTime();
        // While active, the running stretch counts too. For example, with no refresh time, 20000
        // ms already shown and a resume 12000 ms ago, 32000 reaches AD_DURATION and the ad is
        // expired.
        if (active) {
            if (refreshTime <= 0) {
                if (currentTime - lastResumeTime + adShownDuration < AD_DURATION) {
                    expired = false;
                }
            } else {
                if (currentTime - lastResumeTime + adShownDuration < refreshTime) {
                    expired = false;
                }
            }
        } else {
            // While paused, only finished stretches count, so a paused ad cannot become expired
            // just by waiting.
            if (refreshTime <= 0) {
                if (adShownDuration < AD_DURATION) {
                    expired = false;
                }
            } else {
                if (adShownDuration < refreshTime) {
                    expired = false;
                }
            }
        }
        return expired;
    }

    /**
     * adShownDuration is left untouched here; the reset happens in reloadExpiredAd before the new
     * ad loads.
     */
    public void startAd() {
        long currentTime = new Date().getTime();
        lastResumeTime = currentTime;
        active = true;
        if (refreshTime <= 0) {
            Log.d(LOG_TAG + "_" + tag, "No Refresh");
        } else {
            Log.d(LOG_TAG + "_" + tag, "AdServer Refresh: " + refreshTime);
        }
        Log.d(LOG_TAG + "_" + tag, "Ad started, time: " + currentTime);
    }

}

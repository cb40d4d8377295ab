package com.belroto.partnerkukuli;

import android.app.Application;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Events;
import com.belroto.core.models.Item;
import com.belroto.partnerkukuli.models.LiveDetails;
import com.belroto.partnerkukuli.utils.Utils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.OkHttpClient;

/**
 * The application: it keeps the services every screen shares (storage, HTTP client, utils, the
 * cookie store and the ad zone map) and the state of what is playing.
 */
public class PartnerApplication extends Application {

    /**
     * The zone labels AdManager reads, each mapped to its key in the ad server's zones document.
     */
    private static final String[] AD_ZONES = {"Banner320x50", "FullScreenLogo", "Banner300x250", "GoogleBanner300x250",
            "GoogleBanner300x250Bottom", "Banner320x100", "LeaderboardBanner", "GoogleNativeAd", "GoogleBanner320x50",
            "LiveBrandMessage", "GoogleBanner320x100Repeat", "GoogleBanner320x100", "Interstitial", "SponsorBanner",
            "SponsorSplash", "Cover", "ContentBranding", "Companion", "StickyBanner", "Masthead", "Postroll", "Preroll"};

    private LocalStorage localStorage;
    private OkHttpClient client;
    private Utils utils;
    private final HashMap<String, HashMap<String, Cookie>> cookies = new HashMap<>();
    private final HashMap<String, String> adZoneIds = new HashMap<>();
    private final Events events = new Events();
    private Item.Playlist currentPlaylist = new Item.Playlist();
    private Item.Video video;
    private int position;
    private LiveDetails liveDetails;

    @Override
    public void onCreate() {
        super.onCreate();
        localStorage = new LocalStorage(this);
        client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
        utils = new Utils(this, localStorage);
        for (String zone : AD_ZONES) {
            adZoneIds.put(zone, zone.toLowerCase());
        }
    }

    public LocalStorage getLocalStorage() {
        return localStorage;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public Utils getUtils() {
        return utils;
    }

    public HashMap<String, HashMap<String, Cookie>> getCookies() {
        return cookies;
    }

    public HashMap<String, String> getAdZoneIds() {
        return adZoneIds;
    }

    public Events getEvents() {
        return events;
    }

    public Item.Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public void setCurrentPlaylist(Item.Playlist currentPlaylist) {
        this.currentPlaylist = currentPlaylist != null ? currentPlaylist : new Item.Playlist();
    }

    public Item.Video getVideo() {
        return video;
    }

    public void setVideo(Item.Video video) {
        this.video = video;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public LiveDetails getLiveDetails() {
        return liveDetails;
    }

    public void setLiveDetails(LiveDetails liveDetails) {
        this.liveDetails = liveDetails;
    }
}

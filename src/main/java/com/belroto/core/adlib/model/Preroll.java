package com.belroto.core.adlib.model;

import com.belroto.core.dblib.LocalStorage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A video ad read from a VAST document (or an IMA tag), played before the content or, with
 * isPostroll, after it. The send* methods fire the matching tracking URLs as GETs on OkHttp's own
 * threads, so they may be called on the main thread; a bad URL is skipped.
 */
public class Preroll {
    public List<String> impressions = new ArrayList<>();
    public List<String> creativeView = new ArrayList<>();
    public List<String> starts = new ArrayList<>();
    public List<String> firstQuartiles = new ArrayList<>();
    public List<String> midpoints = new ArrayList<>();
    public List<String> thirdQuartiles = new ArrayList<>();
    public List<String> completes = new ArrayList<>();
    public List<String> skips = new ArrayList<>();
    public List<String> clickTrackings = new ArrayList<>();
    /** Nielsen measurement URLs; sendNielsen adds the advertising id and the opt-in flag. */
    public List<String> nielsens = new ArrayList<>();
    /** Landing page of a click, null for none. */
    public String clickThrough;
    /** The VAST duration as written (HH:MM:SS or HH:MM:SS.mmm); miliDuration is it in ms. */
    public String duration;
    public long miliDuration;
    /** Video URL, null when the document has none (the ad cannot be shown). */
    public String mediaFile;
    /** Whole seconds before skip is offered; "" for the player's default, null when not skippable. */
    public String skipOffset;
    /** Set for a sponsorship ad, which plays without a countdown; null for a normal ad. */
    public String sponsorship;
    public String hashtag = "";
    public String hashtag_text;
    public String hashtag_click;
    /** Tracking page loaded in a hidden WebView, null for none. */
    public String iFrameResource;
    /** HTML page shown under the player while the ad plays, "" for none. */
    public String iFrameResourceExtensions = "";
    /** The IMA ad tag URL when isImaAd is set. */
    public String imaString;
    /** Milliseconds during which list clicks are ignored; 0 for none. */
    public int blocking;
    public boolean isExtended;
    public boolean isImaAd;
    public boolean isNielsen;
    public boolean isPostroll;

    private final OkHttpClient okHttpClient;
    private final HashMap<String, HashMap<String, Cookie>> cookies;

    private static final Callback DISCARD = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
        }

        @Override
        public void onResponse(Call call, Response response) {
            response.close();
        }
    };

    public Preroll(OkHttpClient okHttpClient, LocalStorage localStorage, HashMap<String, HashMap<String, Cookie>> cookies) {
        this.okHttpClient = okHttpClient;
        this.cookies = cookies;
    }

    /**
     * A GET of url carrying the stored, unexpired cookies of its host. Throws
     * IllegalArgumentException for a malformed URL.
     */
    public static Request request(String url, HashMap<String, HashMap<String, Cookie>> cookies) {
        HttpUrl httpUrl = HttpUrl.get(url.trim());
        Request.Builder builder = new Request.Builder().url(httpUrl);
        HashMap<String, Cookie> hostCookies = cookies == null ? null : cookies.get(httpUrl.host());
        if (hostCookies != null) {
            for (Cookie cookie : hostCookies.values()) {
                if (cookie.expiresAt() > System.currentTimeMillis())
                    builder.addHeader("Cookie", cookie.name() + "=" + cookie.value());
            }
        }
        return builder.build();
    }

    private void send(List<String> urls) {
        if (urls == null)
            return;
        for (String url : urls) {
            try {
                okHttpClient.newCall(request(url, cookies)).enqueue(DISCARD);
            } catch (RuntimeException e) {
                // A malformed tracking URL must not stop the ad.
                e.printStackTrace();
            }
        }
    }

    public void sendImpression() {
        send(impressions);
    }

    public void sendCreativeView() {
        send(creativeView);
    }

    public void sendStart() {
        send(starts);
    }

    public void sendFirstQuartile() {
        send(firstQuartiles);
    }

    public void sendMidpoint() {
        send(midpoints);
    }

    public void sendThirdQuartile() {
        send(thirdQuartiles);
    }

    public void sendComplete() {
        send(completes);
    }

    public void sendClickTrackings() {
        send(clickTrackings);
    }

    /** Sends each Nielsen URL with "aid=<advertisingId>&optin=<1|0>" added to its query. */
    public void sendNielsen(String advertisingId, boolean optIn) {
        List<String> urls = new ArrayList<>();
        try {
            for (String url : nielsens)
                urls.add(url.trim() + (url.contains("?") ? "&" : "?") + "aid="
                        + URLEncoder.encode(advertisingId == null ? "" : advertisingId, "UTF-8")
                        + "&optin=" + (optIn ? 1 : 0));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        send(urls);
    }
}

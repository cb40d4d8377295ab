/*
 * Requests one page view's worth of ads from the ad server, turns the JSON reply into ad model
 * objects and passes them to a registered Listener. checkVast builds a pageview URL from the
 * section, ids, device figures from AdvertisementInfo and the stored cookies, then sends it
 * asynchronously with OkHttp. The callback merges returned cookies back into the shared cookie
 * map, fires each zone's impression URL and fills objects_. Video zones are handed to VastParser
 * or ImaVastParser, and completed() waits until each of them has answered.
 * executeInitialInformationRequests reports app and device details with blocking calls, and
 * handleCompanion opens an app, store page or Instagram profile named by a Companion ad.
 */
package com.belroto.core.adlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belroto.core.adlib.model.Banner300x250;
import com.belroto.core.adlib.model.Banner320x100;
import com.belroto.core.adlib.model.Banner320x50;
import com.belroto.core.adlib.model.Companion;
import com.belroto.core.adlib.model.ContentBranding;
import com.belroto.core.adlib.model.CoverPhoto;
import com.belroto.core.adlib.model.FullScreenLogo;
import com.belroto.core.adlib.model.GoogleBanner300x250;
import com.belroto.core.adlib.model.GoogleBanner300x250Bottom;
import com.belroto.core.adlib.model.GoogleBanner320x100;
import com.belroto.core.adlib.model.GoogleBanner320x100Repeat;
import com.belroto.core.adlib.model.GoogleBanner320x50;
import com.belroto.core.adlib.model.GoogleNativeAd;
import com.belroto.core.adlib.model.GoogleStickyBanner320x50;
import com.belroto.core.adlib.model.Interstitial;
import com.belroto.core.adlib.model.LeaderboardBanner;
import com.belroto.core.adlib.model.LiveBrandMessage;
import com.belroto.core.adlib.model.Masthead;
import com.belroto.core.adlib.model.Postroll;
import com.belroto.core.adlib.model.Preroll;
import com.belroto.core.adlib.model.SponsorBanner;
import com.belroto.core.adlib.model.SponsorSplash;
import com.belroto.core.adlib.parser.ImaVastParser;
import com.belroto.core.adlib.parser.VastParser;
import com.belroto.core.adlib.task.AdvertisementInfo;
import com.belroto.core.dblib.LocalStorage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-request state (objects_, videoAdCount, videoAdFound, start, end, total) lives in instance
 * fields that each checkVast call resets, so two overlapping checkVast calls on one instance share
 * and overwrite that state. mContext and time are static and are shared by every instance.
 */
public class AdManager {
    // Setting read once: a run points the ads at another server with this system property.
    private static final String AD_URL = System.getProperty("partner.ad.url", "https://ng.virgul.com/");
    /**
     * Ads gathered for the current request. Zone handlers add to it synchronously, and parser
     * callbacks add to it later. The same list object, not a copy, is what completed() gives to
     * the listener.
     */
    private ArrayList<Object> objects_ = new ArrayList();
    /**
     * Set when a Postroll or Preroll zone is present. If it is still false after all zones are
     * read, completed() is called at once instead of from a parser callback.
     */
    private boolean videoAdFound = false;
    /**
     * Number of video zones whose parser has not answered yet. It is 0, 1 or 2 after counting, and
     * each successful parser response lowers it by one.
     */
    private int videoAdCount = 0;
    /**
     * Static, so every AdManager uses the context given to whichever instance was constructed
     * last.
     */
    private static Context mContext;
    /**
     * Cookies keyed first by host, then by cookie name. The same map is given to both VAST
     * parsers. checkVast drops expired entries from it, and the response callback merges newly set
     * cookies into it.
     */
    HashMap<String, HashMap<String, Cookie>> cookies;
    /**
     * start is taken when the request is built, and end when the response arrives. total = end -
     * start is the figure reported through adDataLoad.
     */
    long start, end, total;
    /**
     * Public and static: holds the adTime passed to the latest checkVast call on any instance.
     */
    public static int time = 0;
    /**
     * Sent as 0 or 1 in the et parameter, depending on what AdvertisementInfo reports about
     * charging.
     */
    int isPluggedIn = 0;
    OkHttpClient okHttpClient;
    Activity activity;
    /**
     * Maps ad kind names such as "Banner320x50", "Cover" or "Preroll" to the zone keys looked up
     * in the response's "zones" object.
     */
    HashMap<String, String> zoneIds;
    /**
     * Source of the stored VIRGUL_ID, and target for each Google banner's refreshTime.
     */
    LocalStorage localStorage;
    /**
     * host decides which URL form checkVast builds. The adId field is used only for the "home",
     * "video" and "live" hosts.
     */
    String host, adId;
    /**
     * Supplies carrier, battery, storage, network class and device text for the et parameter.
     */
    public AdvertisementInfo advertisementInfo;

    /**
     * Only stores its collaborators; no request is sent until checkVast or
     * executeInitialInformationRequests is called. The context overwrites the static mContext for
     * every instance.
     */
    public AdManager(String host, String adId, Context context, OkHttpClient okHttpClient,
                     Activity activity, LocalStorage localStorage, HashMap<String, HashMap<String, Cookie>> cookies, HashMap<String, String> zoneIds) {
        this.cookies = cookies;
        this.okHttpClient = okHttpClient;
        this.activity = activity;
        this.localStorage = localStorage;
        this.adId = adId;
        this.host = host;
        this.zoneIds = zoneIds;
        mContext = context;
        // Built after mContext is assigned, so it uses the context passed to this constructor.
        advertisementInfo = new AdvertisementInfo(mContext);

    }

    /**
     * Returns right after queueing the request. Results arrive later on OkHttp's callback thread
     * through the listener. The adId parameter shadows the field of the same name. adId must be
     * non-null when host is not one of the three fixed values, and embedId must always be
     * non-null, since equals is called on both. userId may be null, in which case no info
     * parameter is sent.
     */
    public void checkVast(final String adId, String section, String version, String userId, int adTime, String embedId, String appversion) {

        videoAdCount = 0;
        videoAdFound = false;
        // Clearing empties the list object that an earlier completed() handed to the listener. A
        // fresh list is then assigned for this request.
        objects_.clear();
        objects_ = new ArrayList<>();
        // Stored only in the static field; nothing in this class reads it back.
        time = adTime;
        start = Calendar.getInstance().getTimeInMillis();

        String adUrl;
        // For any host other than home, video or live, the adId parameter is used. The three fixed
        // hosts use the adId field instead, glued straight onto "belroto" with no separator.
        if (!host.equals("home") && !host.equals("video") && !host.equals("live")) {
            // An empty adId falls back to the plain value. Example: section "news", version "3.1",
            // adId "" gives AD_URL +
            // "pageview?scm=https&c=app_pi_android_news&v=belroto&r=belroto_pi_android:3.1&w=0&ref=direct".
            if (adId.equals("")) {
                adUrl = AD_URL + "pageview?scm=https&c=app_pi_android_" +
                        section + "&v=belroto&r=belroto_pi_android:" + version + "&w=0&ref=direct";
            } else {
                // Playlist ids keep an "belroto/" prefix, while other ids are sent bare.
                if (adId.contains("playlist"))
                    adUrl = AD_URL + "pageview?scm=https&c=app_pi_android_" +
                            section + "&v=belroto/" + adId + "&r=belroto_pi_android:" + version + "&w=0&ref=direct";
                else
                    adUrl = AD_URL + "pageview?scm=https&c=app_pi_android_" +
                            section + "&v=" + adId + "&r=belroto_pi_android:" + version + "&w=0&ref=direct";
            }

        } else if (host.equals("home")) {
            // Example: adId field "123" gives v=belroto123. The adId parameter is ignored on this
            // path.
            adUrl = AD_URL + "pageview?scm=https&c=app_pi_android_" +
                    section + "&v=belroto" + this.adId + "&r=belroto_pi_android:" + version + "&w=0&ref=direct";

        } else {
            // Reached for "video" and "live" and builds exactly the same URL as the "home" branch.
            adUrl = AD_URL + "pageview?scm=https&c=app_pi_android_" +
                    section + "&v=belroto" + this.adId + "&r=belroto_pi_android:" + version + "&w=0&ref=direct";
        }


        // The current epoch milliseconds make the URL differ from one request to the next.
        adUrl = adUrl + "&mt=" + new Date().getTime();

        // Sends the caller's user id joined to the device's ANDROID_ID, as info=<userId>@<android
        // id>.
        if (userId != null) {
            adUrl = adUrl + "&info=" + userId + "@" + Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

        }

        if (advertisementInfo.isPluggedIn())
            isPluggedIn = 1;

        try
        {
        // API 18 and above use the *18 storage getters, and older releases use the plain ones.
        // Both build the same layout:
        // carrier@battery@plugged@internalTotal-internalFree:externalTotal-externalFree@networkClass@deviceInfo.
        // Carrier and device text are URL-encoded as ISO-8859-1. The battery value is cast to int,
        // which drops the fraction, so 87.9 is sent as 87.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            adUrl = adUrl + "&et=" + URLEncoder.encode(advertisementInfo.getCarrierName(), "ISO-8859-1") + "@" + (int)advertisementInfo.getBatteryLevel() +
                    "@" + isPluggedIn + "@" + advertisementInfo.getTotalInternalStorage18() + "-" + advertisementInfo.getAvailableInternalStorage18()
                    + ":" + advertisementInfo.getTotalExternalStorage18() + "-" + advertisementInfo.getAvailableExternalStorage18() + "@" + advertisementInfo.getNetworkClass()
                    + "@" + URLEncoder.encode(advertisementInfo.getFullDeviceInfo(), "ISO-8859-1");
        } else {
                adUrl = adUrl + "&et=" + URLEncoder.encode(advertisementInfo.getCarrierName(), "ISO-8859-1") + "@" + (int)advertisementInfo.getBatteryLevel() +
                        "@" + isPluggedIn + "@" + advertisementInfo.getTotalInternalStorage() + "-" + advertisementInfo.getAvailableInternalStorage()
                        + ":" + advertisementInfo.getTotalExternalStorage() + "-" + advertisementInfo.getAvailableExternalStorage() + "@" + advertisementInfo.getNetworkClass()
                        + "@" + URLEncoder.encode(advertisementInfo.getFullDeviceInfo(), "ISO-8859-1");
        }

        } catch (UnsupportedEncodingException e) {
            // If encoding throws, the assignment never happens, so the URL simply carries no et
            // parameter.
            e.printStackTrace();
        }

        // userId is appended only when a non-empty VIRGUL_ID has been stored.
        if (!localStorage.getString("VIRGUL_ID", "").equals(""))
            adUrl = adUrl + "&userId=" + localStorage.getString("VIRGUL_ID", "");



        adUrl = adUrl + "&appVer="+appversion;


        // pi is added only for a non-empty embedId.
        if (!embedId.equals(""))
            adUrl = adUrl+ "&pi=" + embedId;

        // Create request for remote resource.
        Request.Builder builder = new Request.Builder();

        try {
            List<String> urls = new ArrayList<>();
            if (cookies != null) {

                if (cookies != null) {
                    // Host keys are copied into a list before the loop so that entries can later
                    // be removed from the maps without iterating over them directly.
                    for (String url : cookies.keySet())
                        urls.add(url);

                }

                for (int i = 0; i < urls.size(); i++) {
                    HashMap<String, Cookie> hostCookies = cookies.get(urls.get(i));
                    // Cookie names are copied for the same reason: expired cookies are removed
                    // from hostCookies inside the loop that walks these names.
                    List<String> names = new ArrayList<>();

                    for (String name : hostCookies.keySet())
                        names.add(name);

                    for (int j = 0; j < names.size(); j++) {
                        // getTimeInMillis is epoch-based, so the GMT zone does not change the
                        // value. It is compared directly with OkHttp's expiresAt, which is also in
                        // epoch milliseconds.
                        long timestamp = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
                        // Cookies whose expiresAt equals either of these two fixed values skip the
                        // expiry test and are always sent. Any other cookie that has already
                        // expired is removed from the shared map and not sent. Cookies from every
                        // stored host are attached, each as its own Cookie header, whatever host
                        // adUrl points to.
                        if (!(String.valueOf(hostCookies.get(names.get(j)).expiresAt()).equals("253402300799999") || String.valueOf(hostCookies.get(names.get(j)).expiresAt()).equals("7258118399000"))) {
                            if (hostCookies.get(names.get(j)).expiresAt() < timestamp)
                                hostCookies.remove(names.get(j));
                            else
                                builder.addHeader("Cookie", hostCookies.get(names.get(j)).name() + "=" + hostCookies.get(names.get(j)).value());
                        } else
                            builder.addHeader("Cookie", hostCookies.get(names.get(j)).name() + "=" + hostCookies.get(names.get(j)).value());
                    }
                }

            }

        } catch (Exception e) {
            // Any exception here, such as a host entry with a null map, is logged, and the request
            // still goes out with whatever Cookie headers were added before it.
            e.printStackTrace();
        }

        final Request request = builder.url(adUrl).build();

        // OkHttp runs these callbacks on its own worker thread, so every listener method is called
        // off the main thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures go to onFailure. onError is kept for failures while reading
                // the ad response.
                if (listener != null)
                    listener.onFailure();
            }


            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // Cookies are parsed against the URL of the final request, so they are stored
                // under the host that actually answered, even after a redirect.
                List<Cookie> cook = Cookie.parseAll(response.request().url(), response.headers());

                if (cookies != null) {
                    HashMap<String, Cookie> hostCookies;
                    if (cookies != null && cook != null) {

                        // New cookies replace stored ones with the same name, and other cookies
                        // already stored for that host are kept.
                        if (cookies.containsKey(response.request().url().host()))
                            hostCookies = cookies.get(response.request().url().host());
                        else
                            hostCookies = new HashMap<>();

                        for (int i = 0; i < cook.size(); i++) {
                            hostCookies.put(cook.get(i).name(), cook.get(i));
                        }
                        // Putting the map back makes sure a map created for a new host ends up in
                        // the shared cookie map.
                        cookies.put(response.request().url().host(), hostCookies);
                    }
                }

                // Example: start at 1000 ms and end at 1350 ms give adDataLoad(350).
                end = Calendar.getInstance().getTimeInMillis();
                total = end - start;
                String body = response.body().string();
                response.body().close();

                // Reported before any parsing, so the listener gets the timing even when the body
                // later fails to parse.
                if (listener != null)
                    listener.adDataLoad(total);

                // This is a plain text search. A body without the text "zones" counts as no ads
                // and ends in completed() with an empty list. A body that contains the text but is
                // not valid JSON throws and leads to error().
                if (body.contains("zones")) {
                    try {
                        JSONObject jsonObj = (new JSONObject(body)).getJSONObject("zones");

                        // Each zone follows the same steps: look up its key, call its adview URL
                        // synchronously if present, build the model and add it. The order of these
                        // blocks is the order of objects_, and video ads are appended only later,
                        // when their parsers answer.
                        if (jsonObj.has(zoneIds.get("Banner320x50"))) {
                            JSONObject json = jsonObj.getJSONObject(zoneIds.get("Banner320x50"));

                            // The adview call blocks the callback thread. An IOException from it
                            // drops into the catch below, so error() is called and none of the
                            // remaining zones are read.
                            if (json.has("adview"))
                                okHttpClient.newCall((new Request.Builder()).url(json.getString("adview")).build()).execute().body().close();

                            Banner320x50 ad = new Banner320x50();
                            // getString throws when a required field is missing, which aborts the
                            // whole response with error(), even if other zones are fine.
                            ad.url = json.getString("url");
                            objects_.add(ad);
                        }


                        // All five fields are required. A missing one aborts parsing like any
                        // other required field.
                        if (jsonObj.has(zoneIds.get("FullScreenLogo"))) {
                            JSONObject json = jsonObj.getJSONObject(zoneIds.get("FullScreenLogo"));

                            if (json.has("adview"))
                                okHttpClient.newCall((new Request.Builder()).url(json.getString("adview")).build()).execute().body().close();

                            FullScreenLogo ad = new FullScreenLogo();
                            ad.banner = json.getString("banner");
                            ad.view = json.getString("view");
                            ad.type = json.getString("type");
                            ad.start = json.getString("start");
                            ad.duration = json.getString("duration");
                            objects_.add(ad);
                        }

                        if (jsonObj.has(zoneIds.get("Banner300x250"))) {
                            JSONObject json = jsonObj.getJSONObject(zoneIds.get("Banner300x250"));

                            if (json.has("adview"))
                                okHttpClient.newCall((new Request.Builder()).url(json.getString("adview")).build()).execute().body().close();

                            Banner300x250 ad = new Banner300x250();
                            ad.url = json.getString("url");
                            objects_.add(ad);
                        }

                        // click, view and code are required. refreshTime is optional and is also
                        // saved under code + "-refreshTime", so code "abc" with refreshTime 30 is
                        // stored as "abc-refreshTime" = 30.
                        if (jsonObj.has(zoneIds.get("GoogleBanner300x250"))) {
                            JSONObject json = jsonObj.getJSONObject(zoneIds.get("GoogleBanner300x250"));

                            if (json.has("adview"))
                                okHttpClient.newCall((new Request.Builder()).url(json.getString("adview")).build()).execute().body().close();

                            GoogleBanner300x250 ad = new GoogleBanner300x250();
                            ad.click_url = json.getString("click");
                            ad.imp_url = json.getString("view");
                            ad.ad_id = json.getString("code");
                            if (json.has("refreshTime")) {
                                ad.refreshTime = json.getInt("refreshTime");
                                localStorage.save(ad.ad_id + "-refreshTime", json.getInt("refreshTime"));
                            }
                            objects_.add(ad);
                        }

                        if (jsonObj.has(zoneIds.get("GoogleBanner300x250Bottom"))) {
                            JSONObject json = jsonObj.getJSONObject(zoneIds.get("GoogleBanner300x250Bottom"));

                            if (json.has("adview"))
                                okHttpClient.newCall((new Request.Builder()).url(json.getString("adview")).build()).execute().body().close();

                            GoogleBanner300x250Bottom ad = new GoogleBanner300x250Bottom();
                            ad.click_url = json.getString("click");
                            ad.imp_url = json.getString("view");
                            ad.ad_id = json.getString("code");
                            if (json.has("refreshTime")) {
                                ad.refreshTime = json.getInt("refreshTime");
                                localStorage.save(ad.ad_id + "-refreshTime", json.getInt("refreshTime"));
                            }
                            objects_.add(ad);
                        }

                        if (jsonObj.has(zoneIds.get("Banner320x100"))) {
                            JSONObject json = jsonObj.getJSONObject(zoneIds.get("Banner320x100"));

                            if (json.has("adview"))
                                okHttpClient.newCall((new Request.Builder()).url(json.getString("adview")).build()).execute().body().close();

                            Banner320x100 ad = new Banner320x100();
                            ad.url = json.getString("url");
                            objects_.add(ad);
                        }

                        // banner, view and type are required. click and redirection are set only
                        // when present; otherwise they keep the model's default.
                        if (jsonObj.has(zoneIds.get("LeaderboardBanner"))) {
                            JSONObject json = jsonObj.getJSONObject(zoneIds.get("LeaderboardBanner"));

                            if (json.has("adview"))
                                okHttpClient.newCall((new Request.Builder()).url(json.getString("adview")).build()).execute().body().close();

                            LeaderboardBanner ad = new LeaderboardBanner();
                            ad.banner = json.getString("banner");

                            ad.view = json.getString("view");
                            ad.type = json.getString("type");
                            if (json.has("click"))
                                ad.click = json.getString("click");
                            if (json.has("redirection"))
                                ad.redirection = json.getString("redirection");
                            objects_.add(ad);
                        }

                        // Same fields as the Google banners, but without any refreshTime handling.
                        if (jsonObj.has(zoneIds.get("GoogleNativeAd"))) {
                            JSONObject json = jsonObj.getJSONObject(zoneIds.get("GoogleNativeAd"));

                            if (json.has("adview"))
                                okHttpClient.newCall((new Request.Builder()).url(json.getString("adview")).build()).execute().body().close();

                            GoogleNativeAd ad = new GoogleNativeAd();
                            ad.click_url = json.getString("click");
                            ad.imp_url = json.getString("view");
                            ad.ad_id = json.getString("code");
                            objects_.add(ad);
                        }

                        if (jsonObj.has(zoneIds.get("GoogleBanner320x50"))) {
                            JSONObject json = jsonObj.getJSONObject(zoneIds.get("GoogleBanner320x50"));

                            if (json.has("adview"))
                                okHttpClient.newCall((new Request.Builder()).url(json.getString("adview")).build()).execute().body().close();

                            GoogleBanner320x50 ad = new GoogleBanner320x50();
                            ad.click_url = json.getString("click");
                            ad.imp_url = json.getString("view");
                            ad.ad_id = json.getString("code");
                            if (json.has("refreshTime")) {
                                ad.refreshTime = json.getInt("refreshTime");
                                localStorage.save(ad.ad_id + "-refreshTime", json.getInt("refreshTime"));
                            }
                            objects_.add(ad);
                        }

                        if (jsonObj.has(zoneIds.get("LiveBrandMessage"))) {
                            JSONObject json = jsonObj.getJSONObject(zoneIds.get("LiveBrandMessage"));

                            if (json.has("adview"))
                                okHttpClient.newCall((new Request.Builder()).url(json.getString("adview")).build()).execute().body().close();

                            LiveBrandMessage ad = new LiveBrandMessage();
                            ad.banner = json.getString("banner");
                            ad.view = json.getString("view");
                            ad.type = json.getString("type");
                            objects_.add(ad);
                        }

                        if (jsonObj.has(zoneIds.get("GoogleBanner320x100Repeat"))) {
                            JSONObject json = jsonObj.getJSONObject(zoneIds.get("GoogleBanner320x100Repeat"));

                            if (json.has("adview"))
                                okHttpClient.newCall((new Request.Builder()).url(json.getString("adview")).build()).execute().body().close();

                            GoogleBanner320x100Repeat ad = new GoogleBanner320x100Repeat();
                            ad.click_url = json.getString("click");
                            ad.imp_url = json.getString("view");
                            ad.ad_id = json.getString("code");
                            if (json.has("refreshTime")) {
                                ad.refreshTime = json.getInt("refreshTime");
                                localStorage.save(ad.ad_id + "-refreshTime", json.getInt("refreshTime"));
                            }
                            objects_.add(ad);
                        }

                        if (jsonObj.has(zoneIds.get("GoogleBanner320x100"))) {
                            JSONObject json = jsonObj.getJSONObject(zoneIds.get("GoogleBanner320x100"));

                            if (json.has("adview"))
                                okHttpClient.newCall((new Request.Builder()).url(json.getString("adview")).build()).execute().body().close();

                            GoogleBanner320x100 ad = new GoogleBanner320x100();
                            ad.click_url = json.getString("click");
                            ad.imp_url = json.getString("view");
                            ad.ad_id = json.getString("code");
                            if (json.has("refreshTime")) {
                                ad.refreshTime = json.getInt("refreshTime");
                                localStorage.save(ad.ad_id + "-refreshTime", json.getInt("refreshTime"));
                            }
                            objects_.add(ad);
                        }

                        // Unlike the other zones, the adview URL is not called here. It is stored
                        // on the Interstitial through setAdview instead.
                        if (jsonObj.has(zoneIds.get("Interstitial"))) {
                            JSONObject json = jsonObj.getJSONObject(zoneIds.get("Interstitial"));

                            Interstitial ad = new Interstitial(json.getString("code"),
                                    json.getString("view"),
                                    json.getString("click"));
                            if (json.has("adview"))
                                ad.setAdview(json.getString("adview"));
                            objects_.add(ad);
                        }

                        if (jsonObj.has(zoneIds.get("SponsorBanner"))) {
                            JSONObject json = jsonObj.getJSONObject(zoneIds.get("SponsorBanner"));

                            if (json.has("adview"))
                                okHttpClient.newCall((new Request.Builder()).url(json.getString("adview")).build()).execute().body().close();

                            SponsorBanner ad = new SponsorBanner();
                            ad.banner = json.getString("banner");
                            ad.view = json.getString("view");
                            ad.type = json.getString("type");
                            if (json.has("click"))
                                ad.click = json.getString("click");
                            if (json.has("redirection"))
                                ad.redirection = json.getString("redirection");
                            objects_.add(ad);
                        }

                        // message falls back to a fixed default text when absent. duration is
                        // required.
                        if (jsonObj.has(zoneIds.get("SponsorSplash"))) {
                            JSONObject json = jsonObj.getJSONObject(zoneIds.get("SponsorSplash"));

                            if (json.has("adview"))
                                okHttpClient.newCall((new Request.Builder()).url(json.getString("adview")).build()).execute().body().close();

                            SponsorSplash ad = new SponsorSplash();
                            ad.banner = json.getString("banner");
                            ad.view = json.getString("view");
                            ad.type = json.getString("type");
                            if (json.has("message"))
                                ad.message = json.getString("message");
                            else
                                ad.message = "Yükleniyor...";
                            ad.duration = json.getString("duration");
                            objects_.add(ad);
                        }

                        // Looked up under the "Cover" key, and produces a CoverPhoto model.
                        if (jsonObj.has(zoneIds.get("Cover"))) {
                            JSONObject json = jsonObj.getJSONObject(zoneIds.get("Cover"));

                            if (json.has("adview"))
                                okHttpClient.newCall((new Request.Builder()).url(json.getString("adview")).build()).execute().body().close();

                            CoverPhoto ad = new CoverPhoto();
                            ad.banner = json.getString("banner");
                            ad.view = json.getString("view");
                            ad.type = json.getString("type");
                            if (json.has("redirection"))
                                ad.redirection = json.getString("redirection");
                            if (json.has("click"))
                                ad.click = json.getString("click");
                            objects_.add(ad);
                        }

                        if (jsonObj.has(zoneIds.get("ContentBranding"))) {
                            JSONObject json = jsonObj.getJSONObject(zoneIds.get("ContentBranding"));

                            if (json.has("adview"))
                                okHttpClient.newCall((new Request.Builder()).url(json.getString("adview")).build()).execute().body().close();

                            ContentBranding ad = new ContentBranding();
                            ad.url = json.getString("url");

                            // When present, the text "null" is turned into an empty string, and
                            // any other value is copied. When the key is absent, close keeps the
                            // model's default.
                            if (json.has("close")) {
                                if (!json.getString("close").equals("null"))
                                    ad.close = json.getString("close");
                                else
                                    ad.close = "";
                            }
                            objects_.add(ad);
                        }

                        if (jsonObj.has(zoneIds.get("Companion"))) {
                            JSONObject json = jsonObj.getJSONObject(zoneIds.get("Companion"));

                            if (json.has("adview"))
                                okHttpClient.newCall((new Request.Builder()).url(json.getString("adview")).build()).execute().body().close();
                            Companion ad = new Companion();
                            ad.url = json.getString("url");
                            ad.companion = json.getString("companion");
                            objects_.add(ad);
                        }

                        // The "StickyBanner" zone produces a GoogleStickyBanner320x50 and saves
                        // its refreshTime the same way as the other Google banners.
                        if (jsonObj.has(zoneIds.get("StickyBanner"))) {
                            JSONObject json = jsonObj.getJSONObject(zoneIds.get("StickyBanner"));

                            if (json.has("adview"))
                                okHttpClient.newCall((new Request.Builder()).url(json.getString("adview")).build()).execute().body().close();

                            GoogleStickyBanner320x50 ad = new GoogleStickyBanner320x50();
                            ad.click_url = json.getString("click");
                            ad.imp_url = json.getString("view");
                            ad.ad_id = json.getString("code");
                            if (json.has("refreshTime")) {
                                ad.refreshTime = json.getInt("refreshTime");
                                localStorage.save(ad.ad_id + "-refreshTime", json.getInt("refreshTime"));
                            }
                            objects_.add(ad);
                        }

                        // All eleven fields are required. A missing one aborts the response with
                        // error().
                        if (jsonObj.has(zoneIds.get("Masthead"))) {
                            JSONObject json = jsonObj.getJSONObject(zoneIds.get("Masthead"));

                            if (json.has("adview"))
                                okHttpClient.newCall(new Request.Builder().url(json.getString("adview")).build()).execute().body().close();

                            Masthead ad = new Masthead();
                            ad.title = json.getString("title");
                            ad.duration = json.getString("duration");
                            ad.count = json.getString("count");
                            ad.link = json.getString("link");
                            ad.click = json.getString("click");
                            ad.thumbnail = json.getString("thumbnail");
                            ad.vast = json.getString("vast");
                            ad.video_id = json.getString("video_id");
                            ad.view = json.getString("view");
                            ad.hashtag = json.getString("hashtag");
                            ad.account = json.getString("account");
                            objects_.add(ad);
                        }

                        // Both video zones are counted before either parser starts, so completed()
                        // fires once, after the last of them is parsed.
                        if (jsonObj.has(zoneIds.get("Postroll")))
                            videoAdCount++;
                        if (jsonObj.has(zoneIds.get("Preroll")))
                            videoAdCount++;

                        if (jsonObj.has(zoneIds.get("Postroll"))) {
                            // Set before parsing starts, so the check after the zones does not
                            // call completed() ahead of the parser responses.
                            videoAdFound = true;

                            JSONObject object = jsonObj.getJSONObject(zoneIds.get("Postroll"));

                            if (object.has("adview"))
                                okHttpClient.newCall(new Request.Builder().url(object.getString("adview")).build()).execute().body().close();

                            // vasts is required, and only its first entry is used below.
                            final JSONArray vasts = object.getJSONArray("vasts");

                            if (vasts.length() > 0)
                                start = Calendar.getInstance().getTimeInMillis();

                            // An empty vasts array throws here and leads to error(). A provider of
                            // exactly "ima" selects ImaVastParser, and any other value selects
                            // VastParser.
                            if (!(vasts.getJSONObject(0).getString("provider").equals("ima"))) {

                                // The parser gets the same client, storage and cookie map, so
                                // cookies it stores are seen by later requests.
                                VastParser parser = new VastParser(activity, okHttpClient, localStorage, cookies);
                                parser.setResponseListener(new VastParser.ResponseListener() {
                                    @Override
                                    @SuppressLint("SetJavaScriptEnabled")
                                    public void onResponse(Preroll preRoll) {
                                        // VastParser answers with a Preroll, so its fields are
                                        // copied one by one into a new Postroll.
                                        Postroll postroll = new Postroll(okHttpClient);
                                        postroll.clickThrough = preRoll.clickThrough;
                                        postroll.clickTrackings = preRoll.clickTrackings;
                                        postroll.completes = preRoll.completes;
                                        postroll.creativeView = preRoll.creativeView;
                                        postroll.duration = preRoll.duration;
                                        postroll.hashtag = preRoll.hashtag;
                                        postroll.firstQuartiles = preRoll.firstQuartiles;
                                        postroll.iFrameResource = preRoll.iFrameResource;
                                        postroll.iFrameResourceExtensions = preRoll.iFrameResourceExtensions;
                                        postroll.impressions = preRoll.impressions;
                                        postroll.isExtended = preRoll.isExtended;
                                        postroll.mediaFile = preRoll.mediaFile;
                                        postroll.midpoints = preRoll.midpoints;
                                        postroll.miliDuration = preRoll.miliDuration;
                                        postroll.skips = preRoll.skips;
                                        postroll.skipOffset = preRoll.skipOffset;
                                        postroll.starts = preRoll.starts;
                                        postroll.sponsorship = preRoll.sponsorship;
                                        postroll.thirdQuartiles = preRoll.thirdQuartiles;
                                        postroll.hashtag_text = preRoll.hashtag_text;
                                        postroll.hashtag_click = preRoll.hashtag_click;

                                        try {
                                            // Only the exact string "1" sets the flag; any other
                                            // value or a missing key leaves it false.
                                            if (vasts.getJSONObject(0).has("nielsen"))
                                                if (vasts.getJSONObject(0).getString("nielsen").equals("1"))
                                                    postroll.isNielsen = true;

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // Added from the parser callback, so it comes after every
                                        // synchronously handled zone in objects_.
                                        objects_.add(postroll);
                                        if (postroll.iFrameResource != null) {
                                            String data = postroll.iFrameResource;
                                            // Loads the iframe resource URL with JavaScript
                                            // enabled. The page is loaded, but this code does not
                                            // show it in any view.
                                            WebView mWebView = new WebView(mContext);
                                            mWebView.getSettings().setJavaScriptEnabled(true);
                                            mWebView.loadUrl(data);
                                            mWebView.setWebViewClient(new WebViewClient() {

                                                @Override
                                                public void onLoadResource(WebView view, String url) {
                                                }
                                            });
                                        }
                                        // The count is decremented once per successful parse.
                                        // completed() fires when the last video zone is parsed.
                                        videoAdCount--;
                                        // Example: with both video zones present the count starts
                                        // at 2. The first success brings it to 1, and the second
                                        // to 0, which calls completed().
                                        if (videoAdCount <= 0)
                                            completed();
                                    }

                                    @Override
                                    public void onError(Exception exception) {
                                        // The count is not lowered on error. If one of two video
                                        // parsers fails and the other succeeds, the count stays at
                                        // 1, so the listener gets onError and never onResponse.
                                        error();
                                    }
                                });
                                parser.parse(vasts.getJSONObject(0).getString("vast"));
                            } else {
                                ImaVastParser parser = new ImaVastParser(activity, okHttpClient, localStorage, cookies);
                                parser.setResponseListener(new ImaVastParser.ResponseListener() {
                                    @Override
                                    public void onResponse(Preroll preRoll) {
                                        Postroll postroll = new Postroll(okHttpClient);
                                        // The IMA variant carries only the IMA string, the flag
                                        // marking it as IMA and the tracking lists. No media file
                                        // or click fields are copied.
                                        postroll.isImaAd = true;
                                        postroll.imaString = preRoll.imaString;
                                        postroll.impressions = preRoll.impressions;
                                        postroll.starts = preRoll.starts;
                                        postroll.firstQuartiles = preRoll.firstQuartiles;
                                        postroll.midpoints = preRoll.midpoints;
                                        postroll.thirdQuartiles = preRoll.thirdQuartiles;
                                        postroll.completes = preRoll.completes;

                                        try {
                                            if (vasts.getJSONObject(0).has("nielsen"))
                                                if (vasts.getJSONObject(0).getString("nielsen").equals("1"))
                                                    postroll.isNielsen = true;

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        objects_.add(postroll);
                                        videoAdCount--;
                                        if (videoAdCount <= 0)
                                            completed();
                                    }

                                    @Override
                                    public void onError(Exception exception) {
                                        error();
                                    }
                                });

                                parser.parse(vasts.getJSONObject(0).getString("vast"));
                            }
                        }

                        // Handled like the Postroll zone, but the parser's Preroll is added to
                        // objects_ as it is, with no copy.
                        if (jsonObj.has(zoneIds.get("Preroll"))) {
                            videoAdFound = true;
                            JSONObject object = jsonObj.getJSONObject(zoneIds.get("Preroll"));

                            if (object.has("adview"))
                                okHttpClient.newCall(new Request.Builder().url(object.getString("adview")).build()).execute().body().close();

                            final JSONArray vasts = object.getJSONArray("vasts");

                            if (vasts.length() > 0)
                                start = Calendar.getInstance().getTimeInMillis();
                            // An empty vasts array throws here too. A provider of "ima" chooses
                            // ImaVastParser, and any other value chooses VastParser.
                            if (!(vasts.getJSONObject(0).getString("provider").equals("ima"))) {

                                VastParser parser = new VastParser(activity, okHttpClient, localStorage, cookies);
                                parser.setResponseListener(new VastParser.ResponseListener() {
                                    @Override
                                    @SuppressLint("SetJavaScriptEnabled")
                                    public void onResponse(Preroll preRoll) {
                                        try {
                                            if (vasts.getJSONObject(0).has("nielsen"))
                                                if (vasts.getJSONObject(0).getString("nielsen").equals("1"))
                                                    preRoll.isNielsen = true;

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // Added when the parser answers, after the synchronous
                                        // zones and in whatever order the video parsers respond.
                                        objects_.add(preRoll);
                                        if (preRoll.iFrameResource != null) {
                                            String data = preRoll.iFrameResource;
                                            WebView mWebView = new WebView(mContext);
                                            mWebView.getSettings().setJavaScriptEnabled(true);
                                            mWebView.loadUrl(data);
                                            mWebView.setWebViewClient(new WebViewClient() {

                                                @Override
                                                public void onLoadResource(WebView view, String url) {
                                                }
                                            });
                                        }
                                        videoAdCount--;
                                        // Same countdown shared with the Postroll callbacks.
                                        // Whichever parser answers last triggers completed().
                                        if (videoAdCount <= 0)
                                            completed();
                                    }

                                    @Override
                                    public void onError(Exception exception) {
                                        error();
                                    }
                                });
                                parser.parse(vasts.getJSONObject(0).getString("vast"));
                            } else {
                                ImaVastParser parser = new ImaVastParser(activity, okHttpClient, localStorage, cookies);
                                parser.setResponseListener(new ImaVastParser.ResponseListener() {
                                    @Override
                                    public void onResponse(Preroll preRoll) {

                                        try {
                                            if (vasts.getJSONObject(0).has("nielsen"))
                                                if (vasts.getJSONObject(0).getString("nielsen").equals("1"))
                                                    preRoll.isNielsen = true;

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        objects_.add(preRoll);
                                        videoAdCount--;
                                        if (videoAdCount <= 0)
                                            completed();
                                    }

                                    @Override
                                    public void onError(Exception exception) {
                                        // As with Postroll, the count is not lowered on error, so
                                        // a later successful video parser cannot reach zero and
                                        // call completed().
                                        error();
                                    }
                                });

                                parser.parse(vasts.getJSONObject(0).getString("vast"));
                            }
                        }

                        // When there is no video zone, the ads gathered above are delivered right
                        // away.
                        if (!videoAdFound)
                            completed();
                    } catch (Exception exception) {
                        // Any JSON, network or other exception while reading zones ends here. Ads
                        // added before the failure stay in objects_ but are not delivered by this
                        // path.
                        exception.printStackTrace();
                        error();
                    }
                } else {
                    // No "zones" text in the body: the listener gets the list emptied at the start
                    // of checkVast.
                    completed();
                }

            }
        });

    }

    /**
     * Passes the live objects_ list itself. The next checkVast call clears that same list object.
     */
    public void completed() {
        if (listener != null)
            listener.onResponse(objects_);
    }

    /**
     * Signals a failure while reading the response or a video parser error. Does nothing when no
     * listener is set.
     */
    public void error() {
        if (listener != null)
            listener.onError();
    }

    /**
     * Sends four blocking GET requests to the app endpoint, in this order: OS version, app
     * version, device id, device info. Because execute blocks, this must run off the main thread,
     * where Android rejects network calls. The first IOException stops the remaining requests.
     */
    public void executeInitialInformationRequests() {

        String appVersionUrl = "";
        String osVersionUrl = "";
        String deviceIdUrl = "";
        String deviceInfoUrl = "";
        try {
            // Each URL has the form app?t=android&b=<key>:<value>&userId=. Example: an OS release
            // of "13" gives b=aOsVer:13.
            deviceIdUrl = AD_URL + "app?t=android&b=aDeviceId:" + URLEncoder.encode(Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID), "ISO-8859-1") + "&userId=";
            // Uses the package's versionName, URL-encoded as ISO-8859-1.
            appVersionUrl = AD_URL + "app?t=android&b=aAppNameVer:belroto_" + URLEncoder.encode(getAppVersion(), "ISO-8859-1") + "&userId=";
            osVersionUrl = AD_URL + "app?t=android&b=aOsVer:" + URLEncoder.encode(android.os.Build.VERSION.RELEASE, "ISO-8859-1") + "&userId=";
            deviceInfoUrl = AD_URL + "app?t=android&b=aDeviceInfo:" + URLEncoder.encode(android.os.Build.MANUFACTURER + "_" + android.os.Build.MODEL, "ISO-8859-1") + "&userId=";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // An empty version name is replaced by the bare app name, with no trailing underscore.
        if (getAppVersion().equals(""))
            appVersionUrl = AD_URL + "app?t=android&b=aAppNameVer:belroto&userId=";

        // A stored VIRGUL_ID fills the trailing userId= of all four URLs. Without one, userId is
        // sent empty.
        if (!localStorage.getString("VIRGUL_ID", "").equals("")) {
            osVersionUrl = osVersionUrl + localStorage.getString("VIRGUL_ID", "");
            appVersionUrl = appVersionUrl + localStorage.getString("VIRGUL_ID", "");
            deviceIdUrl = deviceIdUrl + localStorage.getString("VIRGUL_ID", "");
            deviceInfoUrl = deviceInfoUrl + localStorage.getString("VIRGUL_ID", "");
        }

        Request request = new Request.Builder().url(osVersionUrl).build();
        Request request2 = new Request.Builder().url(appVersionUrl).build();
        Request request3 = new Request.Builder().url(deviceIdUrl).build();
        Request request4 = new Request.Builder().url(deviceInfoUrl).build();

        try {
            // Each response body is closed right away, since only the request itself matters.
            okHttpClient.newCall(request).execute().body().close();
            okHttpClient.newCall(request2).execute().body().close();
            okHttpClient.newCall(request3).execute().body().close();
            okHttpClient.newCall(request4).execute().body().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the versionName of this app's own package, or "" when the package lookup throws
     * NameNotFoundException.
     */
    public String getAppVersion() {
        String versionName = "";
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Acts on the companion text. If it contains "app", the part starting four characters after
     * "app" is treated as a package name, so "app:com.foo" gives "com.foo". Otherwise, if it
     * contains "instagram", the part ten characters after it is a user name, so "instagram:user"
     * gives "user". The "app" test runs first, so "instagram:happyuser" takes the app branch. A
     * null companion does nothing.
     */
    public void handleCompanion(Companion companion) {
        if (companion.companion != null) {
            if (companion.companion.contains("app")) {
                String application = companion.companion.substring(companion.companion.indexOf("app") + 4, companion.companion.length());

                try {
                    Intent LaunchIntent = mContext.getPackageManager()
                            .getLaunchIntentForPackage(application);
                    if (LaunchIntent != null) {
                        LaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        mContext.startActivity(LaunchIntent);
                    } else {
                        try {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + application)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + application)));
                        }
                    }
                } catch (android.content.ActivityNotFoundException anfe) {
                    // Reached when launching the installed app finds no activity. The same two
                    // store links are then tried in the same order.
                    try {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + application)));
                    } catch (android.content.ActivityNotFoundException anfe2) {
                        anfe.printStackTrace();
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + application)));
                    }
                }

            } else if (companion.companion.contains("instagram")) {
                String userName = companion.companion.substring(companion.companion.indexOf("instagram") + 10, companion.companion.length());
                Uri uri = Uri.parse("https://instagram.com/_u/" + userName);
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                // Limits the link to the Instagram app. If the app is missing, startActivity
                // throws and the web profile URL is opened instead.
                likeIng.setPackage("com.instagram.android");

                try {
                    mContext.startActivity(likeIng);
                } catch (android.content.ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/" + userName)));
                }
            }
        }
    }

    /**
     * Holds a single listener. Until one is set, every result, error and timing report is silently
     * dropped.
     */
    private Listener listener;

    /**
     * onResponse gets the mixed list of ad models. onError covers response parsing and video
     * parser failures. onFailure covers transport failures. adDataLoad gets the request round-trip
     * time in milliseconds.
     */
    public interface Listener {
        public void onResponse(ArrayList<Object> response);

        public void onError();

        public void onFailure();

        public void adDataLoad(long millis);
    }

    /**
     * Replaces any earlier listener. The callbacks read this field when they fire, so a listener
     * set after checkVast but before the response arrives still receives the results.
     */
    public void setRequestListener(Listener listener) {
        this.listener = listener;
    }

}

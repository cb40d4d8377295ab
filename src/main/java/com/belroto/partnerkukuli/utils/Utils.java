package com.belroto.partnerkukuli.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.graphics.drawable.ColorDrawable;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Events;
import com.belroto.core.models.Item;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.utils.ads.AdWebViewLoader;
import com.belroto.partnerkukuli.utils.network.SingleRequestClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Helpers shared by the screens: colours, web links, the app's version, and the stats helpers that
 * build their hits from the channel settings and fire them through SingleRequestClient.
 */
public class Utils {

    public interface Listener {
        void onRefreshDone();
    }

    private final Context context;
    private final LocalStorage localStorage;
    private Listener listener;
    private final GoogleAnalytics googleAnalytics = new GoogleAnalytics();
    private final Nstat nstat = new Nstat();
    private final Gemius gemius = new Gemius();
    private final ComScore comScore = new ComScore();
    private AdWebViewLoader adWebViewLoader;

    public Utils(Context context, LocalStorage localStorage) {
        this.context = context.getApplicationContext();
        this.localStorage = localStorage;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Called once fresh channel settings are stored.
     */
    public void refreshDone() {
        if (listener != null) listener.onRefreshDone();
    }

    /**
     * Derives the theme colours from the channel colour and keeps them for the screens.
     */
    public void applyChannelColor(String color) {
        try {
            Theme.DARK_VIBRANT_BACKGROUND = darken(Color.parseColor(color), 0.6f);
            localStorage.save("Theme.DARK_VIBRANT_BACKGROUND", Theme.DARK_VIBRANT_BACKGROUND);
        } catch (RuntimeException e) {
            // a missing or bad colour keeps the current theme
        }
    }

    private static int darken(int color, float factor) {
        return Color.rgb((int) (Color.red(color) * factor), (int) (Color.green(color) * factor), (int) (Color.blue(color) * factor));
    }

    private int channelColor() {
        try {
            return Color.parseColor(localStorage.getString("color", ""));
        } catch (RuntimeException e) {
            return Theme.DARK_VIBRANT_BACKGROUND;
        }
    }

    /**
     * The video screen: dark bars.
     */
    public void colorComponentsDark(Activity activity) {
        colorBars(activity, Theme.DARK_VIBRANT_BACKGROUND, darken(Theme.DARK_VIBRANT_BACKGROUND, 0.8f));
    }

    /**
     * The other screens: the channel colour on the tool bar, a darker one on the status bar.
     */
    public void colorComponentsNormal(Activity activity) {
        colorBars(activity, channelColor(), darken(channelColor(), 0.8f));
    }

    private void colorBars(Activity activity, int toolbar, int statusBar) {
        if (Build.VERSION.SDK_INT >= 21) activity.getWindow().setStatusBarColor(statusBar);
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) actionBar.setBackgroundDrawable(new ColorDrawable(toolbar));
        }
    }

    public void openWebView(String url, Activity activity) {
        if (url == null || url.equals("")) return;
        if (!url.startsWith("http://") && !url.startsWith("https://")) url = "http://" + url;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads an image through the app's client; null when it can't be had. Call it off the main
     * thread.
     */
    public Bitmap getBitmapFromUrl(String url) {
        try {
            Response response = ((PartnerApplication) context).getClient().newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (!response.isSuccessful()) return null;
                InputStream in = response.body().byteStream();
                return BitmapFactory.decodeStream(in);
            } finally {
                response.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public int getAppVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The prefix of the stats keys of this app: platform and version.
     */
    public String getPlayerBase() {
        return "android-" + getAppVersionCode() + ":";
    }

    /**
     * The loader of the HTML ad banners, one per Utils, made on first use.
     */
    public AdWebViewLoader getAdWebViewLoader() {
        if (adWebViewLoader == null) adWebViewLoader = new AdWebViewLoader();
        return adWebViewLoader;
    }

    public GoogleAnalytics getGoogleAnalytics() {
        return googleAnalytics;
    }

    public Nstat getNstat() {
        return nstat;
    }

    public Gemius getGemius() {
        return gemius;
    }

    public ComScore getComScore() {
        return comScore;
    }

    /**
     * Groups the digits of a whole number by thousands: "1234567" gives "1.234.567". Text that is
     * not a whole number is given back as it is.
     */
    public static String formatNumber(String number) {
        if (number == null || !number.matches("-?\\d+")) return number;
        boolean negative = number.startsWith("-");
        String digits = negative ? number.substring(1) : number;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) out.append('.');
            out.append(digits.charAt(i));
        }
        return (negative ? "-" : "") + out;
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder out = new StringBuilder();
            for (byte b : digest) out.append(String.format(Locale.US, "%02x", b));
            return out.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Lower-cases the text and encodes it for a URL.
     */
    public String lowerCaseEncode(String text) {
        return encode(text == null ? "" : text.toLowerCase(Locale.US));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    private String clientId() {
        String id = localStorage.getString("stats.clientId", "");
        if (id.equals("")) {
            id = UUID.randomUUID().toString();
            localStorage.save("stats.clientId", id);
        }
        return id;
    }

    /**
     * Fires a stats hit; a hit whose host the channel didn't set is not sent.
     */
    private void send(String url) {
        if (url != null) new SingleRequestClient(context).execute(url);
    }

    /**
     * Screen and event hits to the channel's analytics collector (settings.analytics.url with its
     * tracking id settings.analytics.id).
     */
    public class GoogleAnalytics {

        private String hit(String type, String params) {
            String base = localStorage.getString("settings.analytics.url", "");
            if (base.equals("")) return null;
            return base + "?v=1&tid=" + encode(localStorage.getString("settings.analytics.id", "")) + "&cid=" + clientId() + "&t=" + type + params;
        }

        public void sendEventAnalytics(String category, String action) {
            send(hit("event", "&ec=" + encode(category) + "&ea=" + encode(action)));
        }

        public void sendScreenAnalyticsPage(String page) {
            send(hit("screenview", "&cd=" + encode(page)));
        }

        public void sendScreenAnalyticsRandom(String screen, String source) {
            send(hit("screenview", "&cd=" + encode(screen) + "&cs=" + encode(source)));
        }
    }

    /**
     * The channel's own video stats: timings are kept in Events, and each event URL carries them
     * with the video's stats params (type, skiptime, streamtime).
     */
    public class Nstat {

        public void EventsSet(String key, Item.Video video, long ms) {
            Events events = ((PartnerApplication) context).getEvents();
            events.timings.put(key, ms);
        }

        public String getEventUrl(String channelId, String eventName, Item.Video video, Events events) {
            String base = localStorage.getString("settings.stats.url", "");
            if (base.equals("")) return null;
            StringBuilder url = new StringBuilder(base).append("?c=").append(encode(channelId)).append("&e=").append(encode(eventName))
                    .append("&s=").append(events.sessionId).append("&p=").append(encode(getPlayerBase()));
            if (video != null) {
                url.append("&v=").append(encode(video.videoObjectsString.get("id")));
                for (String key : new String[]{"type", "skiptime", "streamtime"}) {
                    if (video.paramsObject.get(key) != null) url.append('&').append(key).append('=').append(encode(video.paramsObject.get(key)));
                }
            }
            for (String key : events.timings.keySet()) {
                url.append('&').append(key).append('=').append(events.timings.get(key));
            }
            return url.toString();
        }
    }

    /**
     * Audience hits (settings.gemius.url): one for the main page, one for the others.
     */
    public class Gemius {

        private void track(String page) {
            String base = localStorage.getString("settings.gemius.url", "");
            if (!base.equals("")) send(base + "?id=" + encode(localStorage.getString("settings.gemius.id", "")) + "&page=" + page + "&cid=" + clientId());
        }

        public void sendGemiusMainTrack() {
            track("main");
        }

        public void sendGemiusSecondTrack() {
            track("second");
        }
    }

    /**
     * The comScore page-view URL of a video (settings.comscore.url).
     */
    public class ComScore {

        public String comScoreUrl(String title) throws IOException {
            String base = localStorage.getString("settings.comscore.url", "");
            if (base.equals("")) throw new IOException("no comScore collector set");
            return base + "?c1=2&c2=" + encode(localStorage.getString("settings.comscore.id", "")) + "&ns_site=" + encode(localStorage.getString("channelname", "")) + "&name=" + encode(title);
        }
    }
}

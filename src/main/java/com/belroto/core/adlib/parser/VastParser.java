/*
 * Fetches a VAST document over OkHttp and turns it into a Preroll, handing the result to a
 * listener on the main thread. parse builds the request with Preroll.request, so the stored
 * cookies of the host go along, and enqueues it. OkHttp's callback thread then reads the body
 * through read, which subclasses override, and readInto, which walks the XML once and fills the
 * Preroll. Every outcome of parse, success or failure, goes through answer, which posts to the
 * main looper and looks up the listener only then. newPreroll gives each Preroll this parser's
 * client and cookie map, so its tracking calls send the same cookies.
 */
package com.belroto.core.adlib.parser;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.belroto.core.adlib.model.Preroll;
import com.belroto.core.dblib.LocalStorage;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Reads a VAST document into a Preroll: the media file (an mp4 one when there is a choice),
 * Duration, the Linear skipoffset, Impression, the Tracking events, ClickThrough, ClickTracking,
 * the first IFrameResource, and these Extension types: hashtag, hashtag_text, hashtag_click,
 * sponsorship, iFrameResource (to iFrameResourceExtensions), blocking (ms), extended and nielsen.
 * parse fetches the document off the main thread; the listener answers on the main thread.
 */
public class VastParser {

    /**
     * onResponse gets the filled Preroll and onError the exception that ended the fetch or the
     * parse; both run on the main thread.
     */
    public interface ResponseListener {
        void onResponse(Preroll preRoll);

        void onError(Exception exception);
    }

    private final OkHttpClient okHttpClient;
    private final LocalStorage localStorage;
    private final HashMap<String, HashMap<String, Cookie>> cookies;
    private ResponseListener listener;

    /**
     * The client, storage and cookie map are kept only to build requests and new Prerolls.
     */
    public VastParser(Activity activity, OkHttpClient okHttpClient, LocalStorage localStorage, HashMap<String, HashMap<String, Cookie>> cookies) {
        this.okHttpClient = okHttpClient;
        this.localStorage = localStorage;
        this.cookies = cookies;
    }

    /** The listener in place when the answer arrives gets it. */
    public void setResponseListener(ResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches vastUrl with the stored cookies of its host. A network failure, an HTTP error, a
     * document that is not well-formed VAST or a bad Duration answers onError.
     */
    public void parse(final String vastUrl) {
        // Made on the calling thread but bound to the main looper, so answer can post there from
        // OkHttp's worker threads, whichever thread called parse.
        final Handler main = new Handler(Looper.getMainLooper());
        try {
            // Preroll.request throws IllegalArgumentException right here for a malformed URL; the
            // catch below still routes it through answer, so the listener is never called from
            // inside parse itself.
            okHttpClient.newCall(Preroll.request(vastUrl, cookies)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    answer(main, null, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // Non-2xx answers become an error instead of parsing whatever body the
                        // server sent with them.
                        if (!response.isSuccessful())
                            throw new IOException("VAST request answered " + response.code());
                        // read is overridden by ImaVastParser, which also needs vastUrl;
                        // body().string() loads the whole document before parsing, and any parse
                        // or number error lands in the catch below.
                        answer(main, read(vastUrl, response.body().string()), null);
                    } catch (Exception e) {
                        answer(main, null, e);
                    } finally {
                        // Closed in finally so the connection is released even when reading or
                        // parsing throws.
                        response.close();
                    }
                }
            });
        } catch (RuntimeException e) {
            answer(main, null, e);
        }
    }

    /**
     * An error wins over a preroll; every caller passes exactly one of the two.
     */
    private void answer(Handler main, final Preroll preroll, final Exception error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // A null listener drops the answer; nothing is kept for a listener set later.
                if (listener == null)
                    return;
                if (error != null)
                    listener.onError(error);
                else
                    listener.onResponse(preroll);
            }
        });
    }

    /**
     * Package-private so ImaVastParser can start over with a fresh Preroll that shares this
     * parser's client and cookies.
     */
    Preroll newPreroll() {
        return new Preroll(okHttpClient, localStorage, cookies);
    }

    /**
     * The base parser ignores vastUrl and the wrapper's tag URI, keeping only what readInto
     * filled.
     */
    Preroll read(String vastUrl, String xml) throws XmlPullParserException, IOException {
        Preroll preroll = newPreroll();
        readInto(preroll, xml);
        return preroll;
    }

    /** Fills preroll from the document and returns its wrapper's VASTAdTagURI, null for none. */
    static String readInto(Preroll preroll, String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // skipOffset stays raw until the end, because a percentage needs Duration, which comes
        // after Linear's start tag.
        String skipOffset = null;
        String wrapperTag = null;
        boolean mp4 = false;
        boolean vast = false;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG)
                continue;
            String tag = parser.getName();
            // The first start tag must be VAST, so an HTML error page or other XML fails at once
            // and reaches onError.
            if (!vast && !tag.equals("VAST"))
                throw new XmlPullParserException("Not a VAST document: " + tag);
            vast = true;
            switch (tag) {
                case "Linear":
                    // With several Linear elements, the last one's skipoffset, or its absence,
                    // wins.
                    skipOffset = parser.getAttributeValue(null, "skipoffset");
                    break;
                case "Impression":
                    add(preroll.impressions, text(parser));
                    break;
                case "Tracking":
                    String trackingEvent = parser.getAttributeValue(null, "event");
                    // A missing event attribute becomes "" because switching on a null String
                    // throws; events with no list are dropped by add.
                    add(trackings(preroll, trackingEvent == null ? "" : trackingEvent), text(parser));
                    break;
                case "ClickThrough":
                    preroll.clickThrough = text(parser);
                    break;
                case "ClickTracking":
                    add(preroll.clickTrackings, text(parser));
                    break;
                case "Duration":
                    preroll.duration = text(parser);
                    // For example "00:00:30" gives 30000; a malformed value throws
                    // NumberFormatException and the whole parse answers onError.
                    preroll.miliDuration = millis(preroll.duration);
                    break;
                case "MediaFile":
                    boolean isMp4 = "video/mp4".equals(parser.getAttributeValue(null, "type"));
                    String file = text(parser);
                    // The first file is kept unless a video/mp4 one comes while the kept one is
                    // not mp4: for webm, mp4, mp4 the first mp4 wins.
                    if (preroll.mediaFile == null || (isMp4 && !mp4)) {
                        preroll.mediaFile = file;
                        mp4 = isMp4;
                    }
                    break;
                case "IFrameResource":
                    if (preroll.iFrameResource == null)
                        preroll.iFrameResource = text(parser);
                    break;
                case "VASTAdTagURI":
                    // A later VASTAdTagURI replaces an earlier one; subclasses get it as
                    // readInto's return value.
                    wrapperTag = text(parser);
                    break;
                case "Extension":
                    extension(preroll, parser);
                    break;
            }
        }
        // Reached when the document held no element at all.
        if (!vast)
            throw new XmlPullParserException("Empty VAST document");

        // Turned into whole seconds, truncated: null stays null (not skippable), blank becomes "",
        // "25%" of a 30000 ms Duration gives 30000 * 25 / 100 / 1000 = 7.5, so "7", and
        // "00:00:05.700" gives 5700 / 1000, so "5".
        if (skipOffset == null || skipOffset.trim().equals(""))
            preroll.skipOffset = skipOffset == null ? null : "";
        else if (skipOffset.trim().endsWith("%"))
            preroll.skipOffset = String.valueOf((long) (preroll.miliDuration
                    * Double.parseDouble(skipOffset.trim().replace("%", "")) / 100 / 1000));
        else
            preroll.skipOffset = String.valueOf(millis(skipOffset) / 1000);
        return wrapperTag;
    }

    /**
     * Only the type attribute picks the field; an untyped or unknown extension consumes nothing
     * here, so the main loop goes on through its child elements.
     */
    private static void extension(Preroll preroll, XmlPullParser parser) throws XmlPullParserException, IOException {
        String type = parser.getAttributeValue(null, "type");
        if (type == null)
            return;
        switch (type) {
            case "hashtag":
                preroll.hashtag = text(parser);
                break;
            case "hashtag_text":
                preroll.hashtag_text = text(parser);
                break;
            case "hashtag_click":
                preroll.hashtag_click = text(parser);
                break;
            case "sponsorship":
                preroll.sponsorship = text(parser);
                break;
            case "iFrameResource":
                preroll.iFrameResourceExtensions = text(parser);
                break;
            case "blocking":
                // A non-number throws NumberFormatException and fails the whole parse.
                preroll.blocking = Integer.parseInt(text(parser));
                break;
            case "extended":
                // Boolean.parseBoolean gives true only for "true" in any letter case; anything
                // else is false.
                preroll.isExtended = Boolean.parseBoolean(text(parser));
                break;
            case "nielsen":
                // Each nielsen extension adds one URL; sendNielsen later appends the id and opt-in
                // to each.
                add(preroll.nielsens, text(parser));
                break;
        }
    }

    /**
     * Events without a list here, such as pause, return null and are dropped by add.
     */
    private static List<String> trackings(Preroll preroll, String event) {
        switch (event) {
            case "creativeView":
                return preroll.creativeView;
            case "start":
                return preroll.starts;
            case "firstQuartile":
                return preroll.firstQuartiles;
            case "midpoint":
                return preroll.midpoints;
            case "thirdQuartile":
                return preroll.thirdQuartiles;
            case "complete":
                return preroll.completes;
            case "skip":
                return preroll.skips;
            default:
                return null;
        }
    }

    private static void add(List<String> list, String url) {
        // Empty URLs are dropped, and a null list means the event is not kept.
        if (list != null && !url.equals(""))
            list.add(url);
    }

    private static String text(XmlPullParser parser) throws XmlPullParserException, IOException {
        // nextText throws XmlPullParserException when the element holds child elements, so each
        // handled element must be text-only (CDATA counts); trimming removes whitespace around
        // URLs.
        return parser.nextText().trim();
    }

    /** "HH:MM:SS" or "HH:MM:SS.mmm" in milliseconds. */
    private static long millis(String time) {
        // Hours and minutes must be integers, seconds may be fractional: "00:01:02.500" is (0 *
        // 3600 + 1 * 60 + 2.5) * 1000 = 62500; any count of parts but three throws.
        String[] parts = time.trim().split(":");
        if (parts.length != 3)
            throw new NumberFormatException("Not a VAST time: " + time);
        return Math.round((Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
                + Double.parseDouble(parts[2])) * 1000);
    }
}

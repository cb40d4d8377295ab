/*
 * Tests VastParser against a loopback JDK HttpServer that serves the XML documents stored in
 * documents. startServer binds to a free port, records every requested path in hits, and answers
 * 200 with the mapped document, or with no body for an unknown path. parse builds a parser for an
 * activity that has not been set up, with a new OkHttpClient, LocalStorage and an empty cookie
 * map. It then polls until the listener sets answer or error. The first test checks every field
 * read from a linear inline ad and that a quartile call sends exactly one GET; the second checks
 * that malformed XML ends in onError.
 */
package com.belroto.core.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.belroto.core.adlib.model.Preroll;
import com.belroto.core.adlib.parser.VastParser;
import com.belroto.core.dblib.LocalStorage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Cookie;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class VastParserTest {

    private HttpServer server;
    private String base;
    private final HashMap<String, String> documents = new HashMap<>();
    /**
     * Copy-on-write, because the handler appends from server threads while the test thread reads
     * and compares the list.
     */
    private final List<String> hits = new CopyOnWriteArrayList<>();
    private Preroll answer;
    private Exception error;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                hits.add(path);
                byte[] body = (documents.containsKey(path) ? documents.get(path) : "").getBytes(StandardCharsets.UTF_8);
                // For HttpServer a length of -1 means no body follows, while 0 would mean a
                // chunked body of unknown length, so empty answers must use -1.
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // Built from the port actually bound. The documents embed this base, so their tracking
        // URLs also point back at this server and show up in hits.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Stops at once, with no grace delay, so each test gets a fresh server and port.
        server.stop(0);
    }

    private void parse(String path) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        VastParser parser = new VastParser(activity, new OkHttpClient(), new LocalStorage(activity),
                new HashMap<String, HashMap<String, Cookie>>());
        parser.setResponseListener(new VastParser.ResponseListener() {
            @Override
            public void onResponse(Preroll preRoll) {
                answer = preRoll;
            }

            @Override
            public void onError(Exception exception) {
                error = exception;
            }
        });
        parser.parse(base + path);
        // Waits at most 200 × 25 ms = 5 s and stops as soon as either callback has fired. Idling
        // the main looper lets any callback posted to it run.
        for (int i = 0; i < 200 && answer == null && error == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void readsLinearAdWithSkipOffsetAndTrackingsAndSendsThem() throws Exception {
        // The impression sits in CDATA with surrounding spaces and must come back trimmed.
        // skipoffset "00:00:05" must become "5". The duration 00:00:15.500 must become 15 × 1000 +
        // 500 = 15500 ms. Of the two media files, the webm one comes first, but the mp4 one is
        // expected.
        documents.put("/vast.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<VAST version=\"3.0\"><Ad id=\"1\"><InLine>\n"
                + "<Impression><![CDATA[ " + base + "/t/impression ]]></Impression>\n"
                + "<Creatives><Creative><Linear skipoffset=\"00:00:05\">\n"
                + "<Duration>00:00:15.500</Duration>\n"
                + "<TrackingEvents>\n"
                + "<Tracking event=\"creativeView\">" + base + "/t/creativeView</Tracking>\n"
                + "<Tracking event=\"start\">" + base + "/t/start</Tracking>\n"
                + "<Tracking event=\"firstQuartile\">" + base + "/t/q1</Tracking>\n"
                + "<Tracking event=\"midpoint\">" + base + "/t/mid</Tracking>\n"
                + "<Tracking event=\"thirdQuartile\">" + base + "/t/q3</Tracking>\n"
                + "<Tracking event=\"complete\">" + base + "/t/complete</Tracking>\n"
                + "</TrackingEvents>\n"
                + "<VideoClicks><ClickThrough>https://example.com/landing</ClickThrough>"
                + "<ClickTracking>" + base + "/t/click</ClickTracking></VideoClicks>\n"
                + "<MediaFiles><MediaFile type=\"video/webm\">https://example.com/ad.webm</MediaFile>"
                + "<MediaFile type=\"video/mp4\"><![CDATA[https://example.com/ad.mp4]]></MediaFile></MediaFiles>\n"
                + "</Linear></Creative></Creatives>\n"
                + "<Extensions><Extension type=\"hashtag\">#kukuli</Extension></Extensions>\n"
                + "</InLine></Ad></VAST>");

        parse("/vast.xml");

        assertNull(error);
        assertNotNull(answer);
        assertEquals("https://example.com/ad.mp4", answer.mediaFile);
        assertEquals("00:00:15.500", answer.duration);
        assertEquals(15500, answer.miliDuration);
        assertEquals("5", answer.skipOffset);
        assertEquals(Arrays.asList(base + "/t/impression"), answer.impressions);
        assertEquals(Arrays.asList(base + "/t/creativeView"), answer.creativeView);
        assertEquals(Arrays.asList(base + "/t/start"), answer.starts);
        assertEquals(Arrays.asList(base + "/t/q1"), answer.firstQuartiles);
        assertEquals(Arrays.asList(base + "/t/mid"), answer.midpoints);
        assertEquals(Arrays.asList(base + "/t/q3"), answer.thirdQuartiles);
        assertEquals(Arrays.asList(base + "/t/complete"), answer.completes);
        assertEquals("https://example.com/landing", answer.clickThrough);
        assertEquals(Arrays.asList(base + "/t/click"), answer.clickTrackings);
        assertEquals("#kukuli", answer.hashtag);

        // A tracking call returns at once; the GET arrives from OkHttp's own thread.
        answer.sendFirstQuartile();
        for (int i = 0; i < 200 && !hits.contains("/t/q1"); i++)
            Thread.sleep(25);
        // The list must be exactly these two paths, so parsing itself sends none of the trackings
        // (not even the impression), and sendFirstQuartile sends only its own URL.
        assertEquals(Arrays.asList("/vast.xml", "/t/q1"), hits);
    }

    @Test
    public void reportsBrokenDocumentAsError() throws Exception {
        // Impression is never closed before </InLine>, so the tags mismatch.
        documents.put("/broken.xml", "<VAST version=\"3.0\"><Ad><InLine><Impression>x</InLine></VAST>");

        parse("/broken.xml");

        // A broken document must yield no partial Preroll, only an XmlPullParserException.
        assertNull(answer);
        assertTrue(error instanceof XmlPullParserException);
    }
}

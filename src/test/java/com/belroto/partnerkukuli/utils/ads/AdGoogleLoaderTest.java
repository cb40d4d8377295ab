/*
 * Runs AdGoogleLoader against the replacement server with two list rows. One row has an ad unit id
 * and one has an empty id. A listener records each loaded or failed report by position. The test
 * waits until both reports have arrived and one tracking request has been made, then checks the
 * view tree and that request.
 */
package com.belroto.partnerkukuli.utils.ads;

import static com.belroto.partnerkukuli.ServerSupport.server;
import static com.belroto.partnerkukuli.ServerSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belroto.partnerkukuli.adapters.ListFragmentVideoListAdapter;
import com.belroto.server.ServerReplacement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdGoogleLoaderTest {

    @Test
    public void listRowReportsLoadedOrFailedByTheAdUnitId() {
        ServerReplacement server = server();
        // A set-up activity gives the loader and the views a real context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> reports = new ArrayList<>();
        AdGoogleLoader loader = new AdGoogleLoader(activity, new ListFragmentVideoListAdapter.Listener() {
            @Override
            public void onAdLoaded(int position) {
                reports.add("loaded " + position);
            }

            @Override
            public void onAdFailed(int position) {
                reports.add("failed " + position);
            }

            // The test reports only load results, so click and end-of-view callbacks do nothing.
            @Override
            public void onItemClicked(String type, int position) {
            }

            @Override
            public void onBannerClick(String redirection, String clickUrl) {
            }

            @Override
            public void onAtTheEndOfView() {
            }
        });
        RelativeLayout container = new RelativeLayout(activity);
        ProgressBar progressBar = new ProgressBar(activity);
        container.addView(progressBar);
        RelativeLayout layout = new RelativeLayout(activity);
        // Each row's view and click URLs share this base and differ only in the e parameter, which
        // tells the requests apart.
        String track = server.base() + "ad/track?e=";

        loader.loadAd(AdGoogleLoader.ListenerType.HOMEPAGE, AdGoogleLoader.Size.MEDIUM_RECTANGLE, container, progressBar, layout,
                "ca-app-pub-0000/home-mpu", track + "row-view", track + "row-click", 2);
        // An empty ad unit id at position 9 is expected to fail, so its none-view and none-click
        // URLs must never be requested.
        loader.loadAd(AdGoogleLoader.ListenerType.HOMEPAGE, AdGoogleLoader.Size.MEDIUM_RECTANGLE, new RelativeLayout(activity),
                new ProgressBar(activity), new RelativeLayout(activity), "", track + "none-view", track + "none-click", 9);
        // Reports and tracking arrive asynchronously; waiting for exactly one track request also
        // lets a stray second one fail the count.
        waitFor(() -> reports.size() == 2 && server.requests("track").size() == 1);

        assertEquals("[loaded 2, failed 9]", reports.toString());
        // the loaded row drops its spinner and shows the ad; only its impression is sent
        assertEquals(-1, container.indexOfChild(progressBar));
        assertEquals(1, layout.getChildCount());
        // The single tracked value being row-view shows it is row 2's impression, not a click.
        assertEquals("row-view", server.requests("track").get(0).param("e", ""));
    }
}

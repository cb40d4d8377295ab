/*
 * Robolectric tests for the main activity's video list pages: home (page 0), a playlist (page 6)
 * and most watched (page 7). Each is a ListViewFragment whose playlist objects mix Item.Video
 * entries with masthead, survey, ad and live banner items. Tests count only videos through
 * videos(), and they scroll to the last object to bring the next page in. They check the requests'
 * sort, page or id parameters and pull lists to refresh them. pull is package-visible so that
 * TimelinePagesTest uses the same gesture.
 */
package com.belroto.partnerkukuli.activities;

import static com.belroto.partnerkukuli.ServerSupport.server;
import static com.belroto.partnerkukuli.ServerSupport.waitFor;
import static com.belroto.partnerkukuli.activities.MainActivityTest.page;
import static com.belroto.partnerkukuli.activities.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.belroto.core.adlib.model.GoogleBanner300x250;
import com.belroto.core.models.Item;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.fragments.ListViewFragment;
import com.belroto.server.ServerReplacement;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;

/** The video list pages: home (page 0), a playlist (page 6) and the most watched videos (page 7). */
@RunWith(RobolectricTestRunner.class)
public class VideoListPagesTest {

    private ServerReplacement server;

    @Before
    public void setUp() {
        server = server();
    }

    private static ListViewFragment list(int index) {
        return (ListViewFragment) page(index);
    }

    /**
     * Counts only Item.Video entries, so ads and banners mixed into the list don't change the
     * expected 15 or 20.
     */
    private static int videos(ListViewFragment list) {
        int count = 0;
        for (Object item : list.playlist.objects) if (item instanceof Item.Video) count++;
        return count;
    }

    private static String title(Object video) {
        return ((Item.Video) video).videoObjectsString.get("title");
    }

    /** The requests for the channel's videos in the given order. */
    private List<ServerReplacement.Request> videoRequests(String sort) {
        List<ServerReplacement.Request> list = new ArrayList<>();
        // Keeps the getChannelVideos requests whose sort parameter equals the given one; a request
        // with no sort counts as "".
        for (ServerReplacement.Request r : server.requests("getChannelVideos")) if (r.param("sort", "").equals(sort)) list.add(r);
        return list;
    }

    private static String firstVideoTitle(ListViewFragment list) {
        // Skips leading ads and banners, and returns null when the list holds no video.
        for (Object item : list.playlist.objects) if (item instanceof Item.Video) return title(item);
        return null;
    }

    private static void scrollToEnd(ListViewFragment list) {
        // Scrolling to the last object, whatever its type, is what brings the next page in.
        list.recyclerView.scrollToPosition(list.playlist.objects.size() - 1);
    }

    /** A finger dragging the list down from its top. */
    private static void pull(ListViewFragment list) {
        pull(list.getView().findViewById(R.id.swipeRefreshLayout));
    }

    /**
     * A down at y 20, then fifteen moves 40 px apart down to y 600, then an up at y 600, with
     * event times advancing along with y; each event goes straight to the given layout.
     */
    static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 600; y += 40)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    @Test
    public void theHomePageShowsTheChannelsVideosAndTheNextPageArrivesAtTheEnd() {
        start(new Intent());
        ListViewFragment home = list(0);
        // the first fetch, then the reload once the home ads are in
        waitFor(() -> videoRequests("latest").size() == 2 && videos(home) == 15 && home.playlist.objects.get(0) instanceof Item.AdMasthead);
        // Below the masthead come a survey banner and then an ad banner, before the first video.
        assertTrue(home.playlist.objects.get(1) instanceof Item.SurveyBanner);
        assertTrue(home.playlist.objects.get(2) instanceof Item.AdBanner);
        assertEquals("Kukuli ile Renkler", firstVideoTitle(home));
        assertEquals("Kukuli yeni bölüm", ((TextView) home.recyclerView.getChildAt(0).findViewById(R.id.txtMastheadTitle)).getText().toString());

        scrollToEnd(home);
        // Page two adds 5 videos, and it is asked for by the third latest request.
        waitFor(() -> videos(home) == 20);
        assertEquals("2", videoRequests("latest").get(2).param("page", ""));
    }

    @Test
    public void aPlaylistPagePagesByItsCursorAndOpensATappedVideo() {
        start(new Intent());
        ListViewFragment playlist = list(6);
        waitFor(() -> videos(playlist) == 15);
        assertEquals("Kukuli ve Müzik", title(playlist.playlist.objects.get(0)));

        scrollToEnd(playlist);
        waitFor(() -> videos(playlist) == 18);
        // The next page is asked for with id "pl1.15" rather than a page number, and adds 3
        // videos, the 18th at index 17.
        assertEquals("pl1.15", server.requests("getChannelPlaylist").get(1).param("id", ""));
        assertEquals("Kukuli Denizde", title(playlist.playlist.objects.get(17)));

        playlist.recyclerView.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 is v2; the tap stores it, its position 1 and the whole 18-object list in the
        // application, then opens VideoActivity with playlist "true".
        playlist.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        PartnerApplication app = (PartnerApplication) RuntimeEnvironment.getApplication();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("true", opened.getStringExtra("playlist"));
        assertEquals("v2", app.getVideo().videoObjectsString.get("id"));
        assertEquals(1, app.getPosition());
        assertEquals(18, app.getCurrentPlaylist().objects.size());
    }

    @Test
    public void aShownPlaylistTakesItsAdsOnTheMainThread() throws Exception {
        start(new Intent());
        ListViewFragment playlist = list(6);
        waitFor(() -> videos(playlist) == 15);
        // Showing the page is what makes the playlist fetch its ads.
        MainActivity.viewPager.setCurrentItem(6);
        // the ads' answer comes on OkHttp's thread: the list stays as it is until the main looper runs
        int rows = playlist.playlist.objects.size();
        Dispatcher calls = ((PartnerApplication) RuntimeEnvironment.getApplication()).getClient().dispatcher();
        while (calls.runningCallsCount() + calls.queuedCallsCount() > 0) Thread.sleep(10);
        // No row was added while the main looper was not run.
        assertEquals(rows, playlist.playlist.objects.size());
        // Once the looper runs, a 300x250 banner takes index 2 and its bound row has a
        // containerLayout.
        waitFor(() -> playlist.playlist.objects.get(2) instanceof GoogleBanner300x250 && playlist.recyclerView.findViewHolderForAdapterPosition(2) != null);
        assertNotNull(playlist.recyclerView.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.containerLayout));
    }

    @Test
    public void pullingTheHomePageReloadsItsAdsAndItsList() throws Exception {
        start(new Intent());
        ListViewFragment home = list(0);
        waitFor(() -> videoRequests("latest").size() == 2 && videos(home) == 15 && home.playlist.objects.get(0) instanceof Item.AdMasthead);
        Object masthead = home.playlist.objects.get(0);
        // Renaming v1 in the server state shows whether the list really reloaded.
        ServerReplacement.find(server.state().getJSONArray("videos"), "v1").put("title", "Kukuli ile Renkler (yeni)");

        pull(home);
        // the ads' new answer heads the reloaded list
        waitFor(() -> "Kukuli ile Renkler (yeni)".equals(firstVideoTitle(home)));
        // The pull makes exactly one more latest request, a new masthead object heads the list,
        // and the refresh indicator stops.
        assertEquals(3, videoRequests("latest").size());
        assertTrue(home.playlist.objects.get(0) instanceof Item.AdMasthead);
        assertNotSame(masthead, home.playlist.objects.get(0));
        assertFalse(((PullRefreshLayout) home.getView().findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }

    @Test
    public void theLiveBannerAppearsWhileTheLiveEventIsActiveAndGoesWhenItEnds() throws Exception {
        JSONObject live = server.state().getJSONObject("live");
        live.put("status", "active");
        // With area none, the live banner stays out of every list while the event is active.
        live.getJSONObject("banner").put("area", "none");
        start(new Intent());
        ListViewFragment playlist = list(6);
        PartnerApplication app = (PartnerApplication) RuntimeEnvironment.getApplication();
        // the playlist's own refresh brings the event, shown nowhere
        waitFor(() -> videos(playlist) == 15);
        pull(playlist);
        waitFor(() -> !((PullRefreshLayout) playlist.getView().findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        assertFalse(playlist.playlist.objects.get(0) instanceof Item.LiveBanner);

        // the banner now shows everywhere: another list's refresh brings the news, the live check adds it
        live.getJSONObject("banner").put("area", "all");
        // Pulling page 7 fetches the new live state, and the playlist on page 6 gets the banner
        // without a refresh of its own.
        pull(list(7));
        waitFor(() -> playlist.playlist.objects.get(0) instanceof Item.LiveBanner);
        assertEquals("Kukuli şu an canlı yayında!", ((Item.LiveBanner) playlist.playlist.objects.get(0)).message);
        // The live menu item is shown along with the banner.
        assertTrue(MainActivity.liveItem.isVisible());

        playlist.recyclerView.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        playlist.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The looper is advanced 200 ms before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("active", opened.getStringExtra("streamStatus"));

        // Once the event has ended, a pull removes the banner, keeps the 15 videos and hides the
        // live menu item.
        live.put("status", "ended");
        pull(playlist);
        waitFor(() -> !(playlist.playlist.objects.get(0) instanceof Item.LiveBanner) && videos(playlist) == 15);
        assertFalse(MainActivity.liveItem.isVisible());
    }
}

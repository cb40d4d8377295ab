/*
 * Robolectric tests for the main activity's timeline page (index 4) and promotion page (index 5),
 * run against a server replacement whose recorded requests are checked and whose state is edited
 * to change later answers. Each test starts the activity through MainActivityTest.start and
 * reaches a page's fragment with MainActivityTest.page. Tests wait on list counts rather than
 * fixed delays, because rows arrive from network answers. Paging is checked by selecting the last
 * of 15 rows and expecting 17, so the second page holds two events. Pulls reuse
 * VideoListPagesTest.pull to drive the refresh gesture.
 */
package com.belroto.partnerkukuli.activities;

import static com.belroto.partnerkukuli.ServerSupport.server;
import static com.belroto.partnerkukuli.ServerSupport.waitFor;
import static com.belroto.partnerkukuli.activities.MainActivityTest.page;
import static com.belroto.partnerkukuli.activities.MainActivityTest.start;
import static com.belroto.partnerkukuli.activities.VideoListPagesTest.pull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.belroto.partnerkukuli.R;
import com.belroto.server.ServerReplacement;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The event timeline (menu page 4, also opened by a "calendar" push) and the other apps (page 5). */
@RunWith(RobolectricTestRunner.class)
public class TimelinePagesTest {

    /**
     * A new one is made for each test in setUp; requests(name) lists what the app sent to one
     * endpoint, and state() is edited by tests before the answers they affect.
     */
    private ServerReplacement server;

    @Before
    public void setUp() {
        server = server();
    }

    /**
     * Returns the timeline's list only once it has more than one child row, so callers can read
     * rows 0 and 1 directly; the view is looked up on each call, so it follows the page's current
     * view.
     */
    private static ListView timeline() {
        ListView list = (ListView) page(4).getView().findViewById(R.id.listViewEventTimeline);
        waitFor(() -> list.getChildCount() > 1);
        return list;
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aCalendarPushOpensTheTimelineAndTheNextPageArrivesAtTheEnd() {
        // The "calendar" extra, holding an event id, must make the activity open on page index 4
        // rather than on the first page.
        start(new Intent().putExtra("calendar", "e1"));
        assertEquals(4, MainActivity.viewPager.getCurrentItem());
        ListView list = timeline();
        assertEquals("Canlı yayın: Yeni yıl özel", text(list.getChildAt(0), R.id.txtEventName));
        // The first page holds 15 events from a single request, so the last row index is 14.
        assertEquals(15, list.getCount());
        assertEquals(1, server.requests("getChannelCalendarEvents").size());
        // Selecting row 14 must bring the next page, whose request's page parameter is "2",
        // growing the list from 15 to 17.
        list.setSelection(14);
        waitFor(() -> list.getCount() == 17);
        assertEquals("2", server.requests("getChannelCalendarEvents").get(1).params.get("page"));
    }

    @Test
    public void afterAPullTheEndOfTheTimelineBringsTheNextPageAgain() {
        start(new Intent());
        ListView list = timeline();
        list.setSelection(14);
        // the second page is short: the last one
        waitFor(() -> list.getCount() == 17);
        // The pull is made from the top, and the wait confirms that row 0 is really the first
        // visible one before the gesture starts.
        list.setSelection(0);
        waitFor(() -> list.getFirstVisiblePosition() == 0);
        pull(page(4).getView().findViewById(R.id.swipeRefreshLayout));
        // The refresh replaces the 17 rows with page one's 15, and the next selection of row 14
        // must fetch page two again, so the pull resets the paging.
        waitFor(() -> list.getCount() == 15);
        list.setSelection(14);
        waitFor(() -> list.getCount() == 17);
    }

    @Test
    public void aTimelineShownAnewAfterPagingStartsFromItsFirstPage() {
        MainActivity activity = start(new Intent());
        ListView list = timeline();
        list.setSelection(14);
        waitFor(() -> list.getCount() == 17);
        // the page's view goes and is made anew, as on a return from the back stack
        Fragment timeline = page(4);
        // Detach and attach with commitNow run at once, destroying and rebuilding the fragment's
        // view while the same fragment instance stays.
        activity.getSupportFragmentManager().beginTransaction().detach(timeline).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(timeline).commitNow();
        // The list is looked up on the rebuilt view, because the ListView found before the detach
        // is no longer the one shown.
        ListView shown = (ListView) timeline.getView().findViewById(R.id.listViewEventTimeline);
        // Only 15 rows are expected, not the 17 seen before paging, and the first row is the first
        // event again.
        waitFor(() -> shown.getCount() == 15);
        assertEquals("Canlı yayın: Yeni yıl özel", text(shown.getChildAt(0), R.id.txtEventName));
    }

    @Test
    public void quickTapsOnAnEventsLikeFlipItsStoredStateEachTime() throws Exception {
        start(new Intent());
        // The second row's like toggle is stored under key "e2" in MainActivity.localStorage.
        TextView likes = (TextView) timeline().getChildAt(1).findViewById(R.id.txtEventLikes);
        likes.performClick();
        // Each click flips the stored value at once, with no waiting between taps: "1" after the
        // first, then back to the default "" after the second.
        assertEquals("1", MainActivity.localStorage.getString("e2", ""));
        likes.performClick();
        assertEquals("", MainActivity.localStorage.getString("e2", ""));
    }

    @Test
    public void addToCalendarStartsTheInsertScreenWithTheEventsTimes() {
        start(new Intent());
        timeline().getChildAt(0).findViewById(R.id.txtAddToCalendar).performClick();
        // Robolectric records the started intent on the application's shadow instead of opening a
        // calendar app.
        Intent insert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        // Begin and end are epoch milliseconds from the first event; the end lies 5,400,000 ms
        // after the begin.
        assertEquals(1799600400000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(1799605800000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Canlı yayın: Yeni yıl özel", insert.getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void thePromotionPageListsTheAndroidAppsAndATapOpensTheStorePage() {
        start(new Intent());
        // Two bound children mean both apps from the server are shown.
        RecyclerView apps = (RecyclerView) page(5).getView().findViewById(R.id.recyclerView);
        waitFor(() -> apps.getChildCount() == 2);
        assertEquals("Kukuli Müzik", text(apps.getChildAt(1), R.id.txtAppName));
        // Child 1 is the second app; child 0's rating line joins rating, star and review count
        // into one string.
        assertEquals("4.6 ★ (1.250 değerlendirme)", text(apps.getChildAt(0), R.id.txtAppRating));
        apps.getChildAt(0).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.belroto.kukulioyun", store.getDataString());
    }

    @Test
    public void pullingThePromotionPageOnceTheAppsAreGoneEmptiesIt() throws Exception {
        start(new Intent());
        RecyclerView apps = (RecyclerView) page(5).getView().findViewById(R.id.recyclerView);
        waitFor(() -> apps.getChildCount() == 2);
        // Emptying the server's app list means the refreshed answer has no apps at all.
        server.state().put("apps", new JSONArray());
        PullRefreshLayout layout = (PullRefreshLayout) page(5).getView().findViewById(R.id.swipeRefreshLayout);
        pull(layout);
        // Once the refresh indicator stops, the answer has been handled, and the list must be
        // empty rather than keeping the old two rows.
        waitFor(() -> !layout.isRefreshing());
        assertEquals(0, apps.getChildCount());
    }
}

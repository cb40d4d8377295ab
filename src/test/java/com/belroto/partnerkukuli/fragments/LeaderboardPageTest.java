/*
 * Robolectric tests drive LeaderboardFragment, page 10 of MainActivity, against the replacement
 * server. open starts the activity, moves to page 10 and waits on the fragment's timeline field.
 * The row, user and text helpers then scroll, wait for binding and read the row texts. Sign-in
 * state written to storage before open decides which bottom bar shows. The server's recorded
 * getLeaderboard and getLeaderboardActivities requests are checked for their parameters.
 */
package com.belroto.partnerkukuli.fragments;

import static com.belroto.partnerkukuli.ServerSupport.server;
import static com.belroto.partnerkukuli.ServerSupport.waitFor;
import static com.belroto.partnerkukuli.activities.MainActivityTest.page;
import static com.belroto.partnerkukuli.activities.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.activities.MainActivity;
import com.belroto.server.ServerReplacement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The leaderboard page (menu page 10, also opened by a "leaderboard" push). */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardPageTest {

    private ServerReplacement server;
    private LocalStorage localStorage;
    private MainActivity activity;
    private LeaderboardFragment leaderboard;

    @Before
    public void setUp() {
        server = server();
        localStorage = ((PartnerApplication) RuntimeEnvironment.getApplication()).getLocalStorage();
    }

    /** Shows the page (opened by the intent, or chosen) and waits for its week and month rankings. */
    private void open(Intent intent) {
        activity = start(intent);
        // The page is selected even when the intent already opened it, so every test reaches it
        // the same way.
        MainActivity.viewPager.setCurrentItem(10);
        leaderboard = (LeaderboardFragment) page(10);
        // The fragment's timeline field reaching 4 is taken as the sign that both rankings are in.
        waitFor(() -> leaderboard.timeline == 4);
    }

    private RecyclerView list(int id) {
        return (RecyclerView) leaderboard.getView().findViewById(id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** "position name points" of a user row. */
    private static String user(RecyclerView list, int position) {
        View row = row(list, position);
        // For example "1 Zeynep 610 puan": position, name and points text joined by single spaces.
        return text(row, R.id.txtPosition) + " " + text(row, R.id.txtName) + " " + text(row, R.id.txtPoints);
    }

    @Test
    public void theWeekRankingListsTheUsersByPointsAndTheMonthTabReRanksThem() {
        open(new Intent());
        RecyclerView rankings = list(R.id.recyclerViewUserRankings);
        // the banner, the tabs, then the first 14 of the 22 users
        assertEquals(16, rankings.getAdapter().getItemCount());
        // The server counts the banner's view under the page's placement key once the banner row
        // is shown.
        waitFor(() -> server.state().getJSONObject("ads").getJSONObject("counts").optInt("leaderboard-leaderboardbanner-view") > 0);
        // Rows 0 and 1 are the banner and the tabs, so row 2 holds rank 1.
        assertEquals("1 Zeynep 610 puan", user(rankings, 2));
        assertEquals("2 Mehmet 520 puan", user(rankings, 3));
        assertEquals("5 Ayşe 340 puan", user(rankings, 6));

        // Row 1 holds the tabs; the month tab fetches again with timeline "month", the second
        // getLeaderboard request.
        row(rankings, 1).findViewById(R.id.txtMonth).performClick();
        // Month points above 999 show a dot as the thousands separator.
        assertEquals("1 Ayşe 1.210 puan", user(rankings, 2));
        assertEquals("2 Deniz 1.100 puan", user(rankings, 3));
        assertEquals("month", server.requests("getLeaderboard").get(1).param("timeline", ""));
    }

    @Test
    public void theNextPageOfTheRankingArrivesAtTheEnd() {
        open(new Intent());
        RecyclerView rankings = list(R.id.recyclerViewUserRankings);
        // Position 15 is the last of the 16 rows; reaching it asks for page 2, the third
        // getLeaderboard request after week and month.
        rankings.scrollToPosition(15);
        // 24 rows: the 2 header rows plus all 22 users.
        waitFor(() -> rankings.getAdapter().getItemCount() == 24);
        assertEquals("2", server.requests("getLeaderboard").get(2).param("page", ""));
        // Rank 15 sits at row 16 because of the two header rows.
        assertEquals("15 Arda 160 puan", user(rankings, 16));
        assertEquals("22 Yağmur 30 puan", user(rankings, 23));
    }

    @Test
    public void aSignedInUserSeesTheirPositionAndPointsAndSharesTheirRank() {
        localStorage.save("belroto_user_id", "u1");
        localStorage.save("belroto_user_name", "Ayşe");
        open(new Intent().putExtra("leaderboard", "week"));
        View bar = leaderboard.getView().findViewById(R.id.layoutBottomUserRankingsUserDetails);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, leaderboard.getView().findViewById(R.id.layoutBottomUserRankingsLogin).getVisibility());
        // The bar shows the same rank 5 that the signed-in user holds in the week list.
        assertEquals("#5", text(bar, R.id.txtUserRankingsMyPosition));
        assertEquals("Ayşe", text(bar, R.id.txtUserRankingsMyName));
        assertEquals("340 puan", text(bar, R.id.txtUserRankingsMyPoints));

        // shareHandler starts a chooser; the wrapped intent carries the share text with the rank.
        leaderboard.shareHandler();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Kukuli Takipçi Ligi'nde bu hafta 5. sıradayım!",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void signedOutTheBarOffersSignIn() {
        open(new Intent());
        View bar = leaderboard.getView().findViewById(R.id.layoutBottomUserRankingsLogin);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, leaderboard.getView().findViewById(R.id.layoutBottomUserRankingsUserDetails).getVisibility());
        assertEquals("Ligdeki yerini görmek için giriş yap", text(bar, R.id.txtUserRankingsLogin));
        bar.findViewById(R.id.textLogin).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The sign-in dialog lists three choices.
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
    }

    @Test
    public void thePointsTableListsHowPointsAreEarned() {
        open(new Intent());
        TextView button = (TextView) leaderboard.getView().findViewById(R.id.txtViewButton);
        // The button switches to the points table and becomes the share button; back returns to
        // the rankings and restores its text.
        button.performClick();
        assertEquals(View.VISIBLE, leaderboard.getView().findViewById(R.id.layoutPointTable).getVisibility());
        assertEquals("Sıralamamı paylaş", button.getText().toString());
        RecyclerView table = list(R.id.recyclerViewPointTable);
        // five ways, then the page's 300x250 ad
        assertEquals(6, table.getAdapter().getItemCount());
        assertEquals("Bir video izle +10 puan", text(row(table, 0), R.id.txtDescription) + " " + text(row(table, 0), R.id.txtPoints));
        // The activities request sends the app's language string as lang.
        assertEquals(activity.getString(R.string.language), server.requests("getLeaderboardActivities").get(0).param("lang", ""));
        // Tapping a row opens a dialog titled with that way of earning points.
        row(table, 1).performClick();
        assertEquals("Duvar paylaşımı", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(row(table, 5).findViewById(R.id.webViewBanner) != null);

        activity.onBackPressed();
        assertEquals(View.VISIBLE, leaderboard.getView().findViewById(R.id.layoutUserRankings).getVisibility());
        assertEquals("Nasıl puan kazanırım?", button.getText().toString());
    }
}

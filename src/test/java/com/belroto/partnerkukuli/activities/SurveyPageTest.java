/*
 * Opens the app on a poll by passing a poll extra to MainActivityTest.start, then checks the
 * survey page and the poll banner on the home page. openPoll expects the pager to move to
 * MainActivity.surveyPositionMain and waits until four rows of the survey list are laid out; text
 * reads a view's text in one of those laid-out rows. A vote is a click on a row's mainLayout; the
 * tests then watch for the stored choice, the server's vote count, the shown percentages and the
 * banner leaving the home ListViewFragment's list.
 */
package com.belroto.partnerkukuli.activities;

import static com.belroto.partnerkukuli.ServerSupport.server;
import static com.belroto.partnerkukuli.ServerSupport.waitFor;
import static com.belroto.partnerkukuli.activities.MainActivityTest.page;
import static com.belroto.partnerkukuli.activities.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belroto.core.models.Item;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.fragments.ListViewFragment;
import com.belroto.server.ServerReplacement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurveyPageTest {

    private ServerReplacement server;

    @Before
    public void setUp() {
        server = server();
    }

    private static RecyclerView openPoll() {
        start(new Intent().putExtra("poll", "p1"));
        assertEquals(MainActivity.surveyPositionMain, MainActivity.viewPager.getCurrentItem());
        final RecyclerView list = (RecyclerView) page(MainActivity.surveyPositionMain).getView().findViewById(R.id.recyclerView);
        // getChildAt indexes laid-out children, which match adapter rows while the list is
        // unscrolled.
        waitFor(() -> list.getChildCount() == 4);
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static boolean pollBanner(ListViewFragment home) {
        // True while any Item.SurveyBanner remains in the home list.
        for (Object item : home.playlist.objects) if (item instanceof Item.SurveyBanner) return true;
        return false;
    }

    @Test
    public void thePollPageShowsTheAnswersAndAVoteRaisesTheChosenShareAndRemovesTheHomeBanner() throws Exception {
        RecyclerView list = openPoll();
        final ListViewFragment home = (ListViewFragment) page(0);
        // the masthead heads the home list, the poll banner below it
        waitFor(() -> home.playlist.objects.size() > 1 && home.playlist.objects.get(0) instanceof Item.AdMasthead
                && home.playlist.objects.get(1) instanceof Item.SurveyBanner);
        assertEquals("Kukuli Masal", text(list, 1, R.id.txtSurveyItem));
        // Percentages stay hidden until a vote is made.
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.txtPercentage).getVisibility());

        list.getChildAt(1).findViewById(R.id.mainLayout).performClick();
        // The chosen answer is saved in local storage under the poll's key.
        waitFor(() -> "a2".equals(MainActivity.localStorage.getString("survey_voted_p1", "")));
        waitFor(() -> "%50".equals(text(list, 1, R.id.txtPercentage)));
        // Both rows show %50 after the vote.
        assertEquals("%50", text(list, 0, R.id.txtPercentage));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.txtPercentage).getVisibility());
        // The server's second answer now counts two votes.
        assertEquals(2, server.state().getJSONObject("poll").getJSONArray("answers").getJSONObject(1).getInt("votes"));
        waitFor(() -> !pollBanner(home));
    }

    @Test
    public void theChosenAnswerTakesNoMoreTaps() {
        RecyclerView list = openPoll();
        list.getChildAt(1).findViewById(R.id.mainLayout).performClick();
        // the answers come again, each row bound anew
        waitFor(() -> "%50".equals(text(list, 1, R.id.txtPercentage)));
        // The chosen row no longer takes clicks.
        assertFalse(list.getChildAt(1).findViewById(R.id.mainLayout).isClickable());
    }
}

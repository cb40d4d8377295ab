/*
 * Opens ProfileActivity for a user id and checks its list: a Profile header row first, then the
 * user's wall posts, paged by scrolling, and deletion of a post on one's own profile. open passes
 * the id under ProfileActivity.KEY_USER_ID, postIds reads the Wall.Normal rows from the activity's
 * objects, and row scrolls the RecyclerView until a position is bound so its views can be read or
 * clicked. The server's state and request log confirm the paging parameters and the deletion.
 */
package com.belroto.partnerkukuli.activities;

import static com.belroto.partnerkukuli.ServerSupport.server;
import static com.belroto.partnerkukuli.ServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.models.Profile;
import com.belroto.partnerkukuli.models.Wall;
import com.belroto.server.ServerReplacement;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** A user's profile: the header and the user's wall posts. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private ServerReplacement server;
    private LocalStorage localStorage;
    private ProfileActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        server = server();
        localStorage = ((PartnerApplication) RuntimeEnvironment.getApplication()).getLocalStorage();
    }

    private void open(String userId) {
        activity = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra(ProfileActivity.KEY_USER_ID, userId)).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    /**
     * Skips the header row, so index 0 is the first post.
     */
    private ArrayList<String> postIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (Object row : activity.objects) if (row instanceof Wall.Normal) ids.add(((Wall.Normal) row).getId());
        return ids;
    }

    private View row(int position) {
        // RecyclerView binds only rows near the visible area, so the list is scrolled before the
        // holder is read.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aProfileShowsTheUsersPostsAndPagesOn() throws Exception {
        // Mehmet's 9 posts and 12 older ones: two pages
        JSONArray wall = server.state().getJSONArray("wall");
        // Each added post is one second older than the last: wp101 has 1767000000 − 1, wp112 has
        // 1767000000 − 12.
        for (int i = 1; i <= 12; i++)
            wall.put(new JSONObject().put("id", "wp" + (100 + i)).put("user", "u2").put("message", "Eski gönderi " + i)
                    .put("sentAtTs", 1767000000 - i).put("likedBy", new JSONArray()).put("hatedBy", new JSONArray())
                    .put("comments", new JSONArray()).put("status", "active"));
        open("u2");
        // 15 is the first page: the user's 9 existing posts and wp101 to wp106.
        waitFor(() -> postIds().size() == 15);
        assertEquals("Mehmet", ((TextView) activity.findViewById(R.id.txtProfileActivityTitle)).getText().toString());
        assertTrue(activity.objects.get(0) instanceof Profile);
        assertEquals("Mehmet", ((TextView) row(0).findViewById(R.id.txtName)).getText().toString());
        // No session is stored, so another user's profile shows no coin balance.
        assertEquals(View.GONE, row(0).findViewById(R.id.txtCoin).getVisibility());
        assertEquals("wp1", postIds().get(0));
        assertEquals("wp3", postIds().get(1));

        // Position 15 is the first page's last post, since the header takes row 0; binding it
        // requests the next page.
        row(15);
        waitFor(() -> postIds().size() == 21);
        // wp112, with the smallest sentAtTs, ends the list.
        assertEquals("wp112", postIds().get(20));
        // The second request's lastTs is wp106's sentAtTs, 1767000000 − 6, the oldest post on the
        // first page.
        assertEquals("1766999994", server.requests("getChannelWall").get(1).param("lastTs", ""));
        assertEquals("u2", server.requests("getChannelWall").get(1).param("user", ""));
    }

    @Test
    public void deletingAPostOnOnesOwnProfileRemovesIt() throws Exception {
        // A session for u1 with a stored name and balance, so u1's own profile shows the coin row
        // and delete controls.
        localStorage.save("belroto_user_id", "u1");
        localStorage.save("belroto_user_accessToken", "at-u1");
        localStorage.save("belroto_user_name", "Ayşe");
        localStorage.save("belroto_user_balance", "120");
        open("u1");
        waitFor(() -> postIds().size() == 9);
        // The coin text is profile_coin filled with the stored balance.
        assertEquals(activity.getString(R.string.profile_coin, "120"), ((TextView) row(0).findViewById(R.id.txtCoin)).getText().toString());

        // Row 1 is the first post, wp2, just under the header.
        row(1).findViewById(R.id.txtDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once wp2 is gone, wp4 becomes the first post.
        waitFor(() -> postIds().get(0).equals("wp4"));
        waitFor(() -> ServerReplacement.find(server.state().getJSONArray("wall"), "wp2") == null);
    }
}

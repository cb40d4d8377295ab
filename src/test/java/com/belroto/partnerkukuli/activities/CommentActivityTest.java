/*
 * Drives CommentActivity under Robolectric against the ServerReplacement from ServerSupport,
 * checking how a post's comments load, page, are sent, answered and deleted. Each test builds its
 * own activity through open, which passes a post id with the comments type and the wall as origin.
 * Loading finishes off the test's thread, so every check first polls with waitFor until the
 * activity's objects list or the RecyclerView reaches the awaited state. The tests then read the
 * server's state and request log to confirm what the activity sent. signIn, where used, runs
 * before open, and setUp runs before both.
 */
package com.belroto.partnerkukuli.activities;

import static com.belroto.partnerkukuli.ServerSupport.server;
import static com.belroto.partnerkukuli.ServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.models.Comment;
import com.belroto.partnerkukuli.models.SocialFeedItem;
import com.belroto.partnerkukuli.models.Wall;
import com.belroto.server.ServerReplacement;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** A wall post's comments (wp4 has 19, wp2 one), as the wall opens them. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    /**
     * Made fresh in setUp; state() holds the backend data the tests edit before opening and read
     * after acting, and requests(name) lists the calls of that name in order.
     */
    private ServerReplacement server;
    private LocalStorage localStorage;
    private CommentActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        server = server();
        // The application's own store, so anything saved here is what the activity reads.
        localStorage = ((PartnerApplication) RuntimeEnvironment.getApplication()).getLocalStorage();
        // stored by the channel's settings at the app's start
        localStorage.save("color", "#C62828");
    }

    /**
     * Saves the user id and access token pair that these tests treat as a signed-in session; each
     * test that signs in calls it before open.
     */
    private void signIn() {
        localStorage.save("belroto_user_id", "u1");
        localStorage.save("belroto_user_accessToken", "at-u1");
    }

    private void open(String postId) {
        // The post id goes under "id", and "from" marks the wall as the opener; the feed test
        // below shows another origin.
        Intent intent = new Intent().putExtra("id", postId).putExtra("type", "comments").putExtra("from", "wall");
        // setup() runs create, start and resume, so the views exist and the first page request has
        // begun when this returns.
        activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    /**
     * Keeps only Comment.Normal rows, so the post row and header are skipped and index 0 is always
     * the first comment shown.
     */
    private ArrayList<String> texts() {
        ArrayList<String> texts = new ArrayList<>();
        for (Object row : activity.objects) if (row instanceof Comment.Normal) texts.add(((Comment.Normal) row).getComment());
        return texts;
    }

    /**
     * Throws on an empty list, which is why the send test's wait checks isEmpty first.
     */
    private Object last() {
        return activity.objects.get(activity.objects.size() - 1);
    }

    private void send(String text) {
        ((EditText) activity.findViewById(R.id.editTextMessaging)).setText(text);
        activity.findViewById(R.id.txtSendButton).performClick();
    }

    @Test
    public void commentsLoadOldestToNewestAndAnOlderPageArrivesOnScrollingUp() throws Exception {
        // wp4 has 19 comments; the first page holds the newest 15 ("Yorum 5" to "Yorum 19"), and
        // no post row appears while older comments remain.
        open("wp4");
        // Waits for laid-out children too, since findLastVisibleItemPosition has nothing to report
        // before layout.
        waitFor(() -> texts().size() == 15 && list.getChildCount() > 0);
        assertEquals("Yorum 5", texts().get(0));
        assertEquals("Yorum 19", texts().get(14));
        assertFalse(activity.objects.get(0) instanceof Wall.Normal);
        // Position 14 is the last of the 15 rows, so the list opens scrolled to the newest
        // comment.
        assertEquals(14, ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingOverlay).getVisibility());

        list.scrollToPosition(0);
        // Reaching the top fetches the 4 older comments; the post row and header only appear once
        // no older page is left.
        waitFor(() -> activity.objects.get(0) instanceof Wall.Normal);
        assertEquals("wp4", ((Wall.Normal) activity.objects.get(0)).getId());
        assertTrue(activity.objects.get(1) instanceof Comment.Header);
        assertEquals(19, texts().size());
        for (int i = 0; i < 19; i++) assertEquals("Yorum " + (i + 1), texts().get(i));
        // Index 1 is the second comments request, the one sent by scrolling up, and its lastTs
        // must match the expected value.
        assertEquals("1767189500", server.requests("getChannelWallPostComments").get(1).param("lastTs", ""));
    }

    @Test
    public void aPostOfFourteenCommentsShowsThemOnceUnderItsPostRow() throws Exception {
        // Dropping the first five leaves 14 comments, fewer than a full page, starting at "Yorum
        // 6".
        JSONArray comments = ServerReplacement.find(server.state().getJSONArray("wall"), "wp4").getJSONArray("comments");
        for (int i = 0; i < 5; i++) comments.remove(0);
        open("wp4");
        waitFor(() -> texts().size() == 14 && list.getChildCount() > 0);
        // scrolling up asks for the page past the end, which is empty
        list.scrollToPosition(0);
        waitFor(() -> activity.objects.get(0) instanceof Wall.Normal);
        assertTrue(activity.objects.get(1) instanceof Comment.Header);
        // Still 14 after the empty page: nothing was added and nothing was repeated.
        assertEquals(14, texts().size());
        assertEquals("Yorum 6", texts().get(0));
    }

    @Test
    public void aSignedInCommentAppearsAtTheBottom() throws Exception {
        signIn();
        // wp2 opens as three rows: its post row, the header and its one comment.
        open("wp2");
        waitFor(() -> activity.objects.size() == 3);
        send("Harika bir bölüm");

        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        // Position 3 is the new comment's row after the post, the header and the old comment, so
        // the list scrolled to it.
        waitFor(() -> !activity.objects.isEmpty() && last() instanceof Comment.Normal && ((Comment.Normal) last()).getComment().equals("Harika bir bölüm")
                && rows.findLastVisibleItemPosition() == 3);
        // The new row carries the signed-in user's name, not the text of the input.
        assertEquals("Ayşe", ((Comment.Normal) last()).getUserName());
        assertEquals("Katılıyorum!", texts().get(0));
        assertEquals("", ((EditText) activity.findViewById(R.id.editTextMessaging)).getText().toString());
        // The server now holds the old comment and the new one.
        assertEquals(2, ServerReplacement.find(server.state().getJSONArray("wall"), "wp2").getJSONArray("comments").length());
    }

    @Test
    public void aSignedOutCommentAsksForSignInWhichFacebookSavesAndMarks() throws Exception {
        // The static flag is cleared and no session is stored, so sending must go through sign-in
        // first.
        MainActivity.isLogin = false;
        open("wp2");
        waitFor(() -> activity.objects.size() == 3);
        send("Harika bir bölüm");
        // The dialog lists sign-in choices; the provider check below shows item 1 leads to a
        // Facebook account.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The id is saved only after the sign-in round trip finishes.
        waitFor(() -> !localStorage.getString("belroto_user_id", "").isEmpty());
        assertEquals("facebook", ServerReplacement.find(server.state().getJSONArray("users"), localStorage.getString("belroto_user_id", "")).getString("provider"));
        // the sign-in skips the next interstitial
        assertTrue(MainActivity.isLogin);
    }

    @Test
    public void aCommentUnderTwoCharactersIsRefusedWithItsToast() {
        signIn();
        open("wp2");
        waitFor(() -> activity.objects.size() == 3);
        // One character is below the two-character minimum.
        send("a");
        assertEquals(activity.getString(R.string.enter_valid_message), ShadowToast.getTextOfLatestToast());
        // No save request means the length check runs before any network call.
        assertEquals(0, server.requests("saveChannelWallPostComment").size());
    }

    @Test
    public void aReplyToAnotherUsersCommentAfterAReplyMentionsThatUser() {
        open("wp4");
        // Waits for the row's view holder because clicks need a bound view.
        waitFor(() -> texts().size() == 15 && list.findViewHolderForAdapterPosition(14) != null);
        // Without a post row yet, adapter positions equal comment indexes: 14 is the newest
        // comment, 13 the one before it.
        list.findViewHolderForAdapterPosition(14).itemView.findViewById(R.id.txtReply).performClick();
        list.findViewHolderForAdapterPosition(13).itemView.findViewById(R.id.txtReply).performClick();
        // The second reply replaces the first: the input holds only the name of row 13's author
        // plus a trailing space.
        assertEquals("Mehmet ", ((EditText) activity.findViewById(R.id.editTextMessaging)).getText().toString());
        assertEquals("u2", activity.mentionedUserId);
    }

    @Test
    public void deletingOnesOwnCommentRemovesIt() throws Exception {
        signIn();
        open("wp4");
        waitFor(() -> texts().size() == 15 && list.findViewHolderForAdapterPosition(14) != null);
        // Row 13 belongs to another user, so its delete control is hidden while the signed-in
        // user's own row 14 shows it.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(13).itemView.findViewById(R.id.txtDelete).getVisibility());
        list.findViewHolderForAdapterPosition(14).itemView.findViewById(R.id.txtDelete).performClick();
        // The confirm dialog has its own txtDelete view, which carries out the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDelete).performClick();

        // No wait here: the row leaves the local list as soon as the dialog is confirmed, before
        // the server answers.
        assertEquals("Yorum 18", texts().get(texts().size() - 1));
        JSONArray comments = ServerReplacement.find(server.state().getJSONArray("wall"), "wp4").getJSONArray("comments");
        // The server's copy shrinks to 18 only after its request completes, so this one is
        // awaited.
        waitFor(() -> comments.length() == 18);
        assertEquals("c418", comments.getJSONObject(17).getString("id"));
    }

    @Test
    public void aFeedPostsPushOpensItsComments() {
        // A push for a social feed item makes MainActivity start another screen rather than show
        // the item itself.
        MainActivity main = MainActivityTest.start(new Intent().putExtra("socialFeed", "sf1").putExtra("service", "twitter"));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("socialfeed", intent.getStringExtra("from"));
        // Robolectric records started activities without launching them, so the recorded intent is
        // launched here by hand.
        activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        waitFor(() -> activity.objects.size() == 3);
        // For a feed post the first row is the SocialFeedItem instead of a wall post.
        assertEquals("Yeni bölüm bu akşam saat 19.00'da!", ((SocialFeedItem) activity.objects.get(0)).getContent());
        assertEquals("Sabırsızlıkla bekliyoruz!", texts().get(0));
    }
}

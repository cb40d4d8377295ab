/*
 * Robolectric tests drive the wall page of MainActivity against a local replacement server,
 * checking what the adapter holds, what the rows show, what LocalStorage keeps and which requests
 * and state the server records. setUp fetches the server and the app's storage and clears
 * MainActivity.currentAddedPostId. Tests that post or buy first sign in through storage, then
 * openWall starts the activity with a "wall" extra. openWall sets the list and adapter fields that
 * postIds and row read, so those helpers must only run after it. The posting helper answers the
 * text dialog and the content picker by hand. The shop helpers put items into server state before
 * the shop dialog is opened.
 */
package com.belroto.partnerkukuli.activities;

import static com.belroto.partnerkukuli.ServerSupport.server;
import static com.belroto.partnerkukuli.ServerSupport.waitFor;
import static com.belroto.partnerkukuli.activities.MainActivityTest.page;
import static com.belroto.partnerkukuli.activities.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belroto.core.adlib.model.GoogleBanner300x250;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.adapters.WallAdapter;
import com.belroto.partnerkukuli.fragments.WallFragment;
import com.belroto.partnerkukuli.models.Wall;
import com.belroto.server.ServerReplacement;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;

/** The wall page (menu page 9, also opened by a "wall" push). */
@RunWith(RobolectricTestRunner.class)
public class WallPageTest {

    private ServerReplacement server;
    private LocalStorage localStorage;
    /**
     * Set by openWall, like list and adapter; null until then.
     */
    private MainActivity activity;
    private RecyclerView list;
    private WallAdapter adapter;

    @Before
    public void setUp() {
        server = server();
        // This is the application's own storage, so values saved here are the ones the app's code
        // reads, and values the app saves can be checked here.
        localStorage = ((PartnerApplication) RuntimeEnvironment.getApplication()).getLocalStorage();
        // a new process's: no video post added yet
        MainActivity.currentAddedPostId = "";
    }

    /**
     * Signs in by writing a user id and an access token straight into storage, the keys the app
     * reads; no login dialog is used.
     */
    private void signIn() {
        localStorage.save("belroto_user_id", "u1");
        localStorage.save("belroto_user_accessToken", "at-u1");
    }

    /** Opens the wall by its push and waits for its first page and its banner. */
    private void openWall() {
        // The "wall" extra makes the activity open on page 9 rather than its first page, which the
        // next assertion checks.
        activity = start(new Intent().putExtra("wall", "1"));
        int index = 9;
        assertEquals(index, MainActivity.viewPager.getCurrentItem());
        WallFragment wall = (WallFragment) page(index);
        list = (RecyclerView) wall.getView().findViewById(R.id.recyclerView);
        adapter = (WallAdapter) list.getAdapter();
        // The wait needs more than the posts: the banner must be at index 3 and at least three
        // rows laid out, so tests that read rows 0 to 2 find them bound.
        waitFor(() -> adapter.objects.size() > 3 && adapter.objects.get(3) instanceof GoogleBanner300x250 && list.getChildCount() > 2);
    }

    /**
     * Only Wall.Normal rows count, in adapter order, so the header, banners and upload rows are
     * skipped.
     */
    private ArrayList<String> postIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (Object row : adapter.objects) if (row instanceof Wall.Normal) ids.add(((Wall.Normal) row).getId());
        return ids;
    }

    /**
     * Scrolls first because a RecyclerView binds only the rows near the visible area; the wait
     * covers the layout pass that follows the scroll.
     */
    private View row(int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theWallShowsTheServersPostsUnderItsHeaderAndTheNextPageAtTheEnd() throws Exception {
        openWall();
        // Index 0 is the header; the banner sits at index 3, among the posts.
        assertTrue(adapter.objects.get(0) instanceof Wall.Header);
        assertEquals("#kukuli", ((TextView) row(0).findViewById(R.id.txtHashtag)).getText().toString());
        // The first page holds 15 of the 18 posts the server state starts with.
        assertEquals(15, postIds().size());
        assertEquals("wp1", postIds().get(0));
        assertEquals("Mehmet: Katılıyorum!", ((TextView) row(2).findViewById(R.id.txtComment)).getText().toString());
        // A width above zero shows that the comment-count drawable has bounds, not just that it is
        // set.
        assertTrue(((TextView) row(2).findViewById(R.id.txtComments)).getCompoundDrawables()[0].getBounds().width() > 0);

        // Scrolling to the last row starts the next-page fetch, which adds the remaining three
        // posts, wp16 to wp18.
        list.scrollToPosition(adapter.getItemCount() - 1);
        waitFor(() -> postIds().size() == 18);
        assertEquals("wp18", postIds().get(17));
        JSONArray wall = server.state().getJSONArray("wall");
        // The last getChannelWall request asks with lastTs equal to the sentAtTs of the 15th post
        // in server state (index 14), so paging resumes after the last post shown.
        assertEquals(wall.getJSONObject(14).getString("sentAtTs"), server.requests("getChannelWall").get(server.requests("getChannelWall").size() - 1).param("lastTs", ""));
    }

    @Test
    public void aVideoPostPlaysAgainWhenTheWallIsShownAgainAndPausesWhenItsRowGoes() {
        // the host's media: every stream plays, and a call in a wrong state breaks its player as on a phone
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        openWall();
        // Index 4 is the row just after the banner, the post whose player the test follows.
        Wall.Normal video = (Wall.Normal) adapter.objects.get(4);
        // scrolled down until the video post, the last row shown, plays
        waitFor(() -> {
            // Small 30-pixel steps bring the row into view gradually, until its player starts.
            list.scrollBy(0, 30);
            return video.getMediaPlayer() != null && video.getMediaPlayer().isPlaying();
        });
        // A tap on the video area turns its sound on.
        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.videoLayout).performClick();
        assertTrue(video.isSoundOn());

        // Moving to page 8 hides the wall, which must pause the player; back on page 9, a
        // one-pixel scroll is enough to start it again.
        MainActivity.viewPager.setCurrentItem(8);
        assertFalse(video.getMediaPlayer().isPlaying());
        MainActivity.viewPager.setCurrentItem(9);
        list.scrollBy(0, 1);
        assertTrue(video.getMediaPlayer().isPlaying());

        // Scrolling to row 12 takes row 4 out of view, which pauses it.
        row(12);
        assertFalse(video.getMediaPlayer().isPlaying());
    }

    @Test
    public void aSignedInTextPostAppearsAtTheTop() throws Exception {
        signIn();
        openWall();
        // Row 0 is the header; its message button opens the text dialog.
        row(0).findViewById(R.id.clickMessageLayout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Merhaba duvar");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // below the pinned post
        waitFor(() -> postIds().get(1).equals(server.state().getJSONArray("wall").getJSONObject(0).getString("id")));
        // Adapter index 2 is postIds index 1, because the header comes first.
        Wall.Normal post = (Wall.Normal) adapter.objects.get(2);
        // The app appends " #kukuli", the hashtag the header shows; the name comes from the
        // signed-in user's record on the server.
        assertEquals("Merhaba duvar #kukuli", post.getMessage());
        assertEquals("Ayşe", post.getName());
        // 18 posts plus the new one.
        assertEquals(19, server.state().getJSONArray("wall").length());
    }

    /** Writes the post's text, then answers the system picker with a file of the given bytes. */
    private void postWithFile(int action, byte[] bytes) throws Exception {
        // action is the id of the header's photo or video button.
        row(0).findViewById(action).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Kukuli dansı");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker is opened only after the dialog's text is accepted, so the test waits for it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picked file is written to the cache directory and returned as a file Uri. The name
        // "picked" must match the Uri the still-uploading test registers its slow stream under.
        File file = new File(activity.getCacheDir(), "picked");
        Files.write(file.toPath(), bytes);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void aPickedPhotoIsUploadedAndPosted() throws Exception {
        signIn();
        openWall();
        postWithFile(R.id.clickPhotoLayout, new byte[]{1, 2, 3});
        // 16 posts: the 15 first-page posts plus the photo post.
        waitFor(() -> postIds().size() == 16);
        Wall.Normal post = (Wall.Normal) adapter.objects.get(2);
        assertEquals("Kukuli dansı #kukuli", post.getMessage());
        // The image is the server's upload address with the id of the first upload, up1.
        assertEquals(server.base() + "upload?id=up1", post.getImage());
        // A size of 3 matches the three bytes handed to the picker.
        assertEquals(3, server.state().getJSONArray("uploads").getJSONObject(0).getInt("size"));
    }

    @Test
    public void aVideoUploadedInTheBackgroundIsPostedAndItsUploadingRowDroppedThenShownOnceActive() throws Exception {
        // The channel setting is changed before openWall, so it is in place when the app fetches
        // the channel.
        server.state().getJSONObject("channel").getJSONObject("settings").put("settings.wall.video.duration", "1");
        signIn();
        openWall();
        postWithFile(R.id.clickVideoLayout, new byte[]{4, 5, 6, 7});
        // currentAddedPostId takes the new post's id, wp19, once the server has stored the post.
        waitFor(() -> MainActivity.currentAddedPostId.equals("wp19"));
        JSONObject post = server.state().getJSONArray("wall").getJSONObject(0);
        assertEquals("Kukuli dansı #kukuli", post.getString("message"));
        assertEquals(server.base() + "upload?id=up1", post.getString("video"));
        // The VideoHeader row at index 1 marks the upload in progress. Once it is gone, the first
        // page's 15 posts are back, with wp1 still first and the new post not yet among them.
        waitFor(() -> !(adapter.objects.get(1) instanceof Wall.VideoHeader));
        assertEquals(15, postIds().size());
        assertEquals("wp1", postIds().get(0));

        // shown again, the wall polls the video's state (each second) until it is active, then is fetched again and takes taps
        MainActivity.viewPager.setCurrentItem(8);
        MainActivity.viewPager.setCurrentItem(9);
        waitFor(() -> !MainActivity.isVideoAdded);
        // The tap is repeated until the latest dialog carries the wall_write title, which is the
        // message dialog opening.
        waitFor(() -> {
            row(0).findViewById(R.id.clickMessageLayout).performClick();
            return activity.getString(R.string.wall_write).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        });
        assertTrue(postIds().contains("wp19"));
    }

    @Test
    public void aVideoStillUploadingWhenTheWallIsFetchedAgainIsPostedOnce() throws Exception {
        server.state().getJSONObject("channel").getJSONObject("settings").put("settings.wall.video.duration", "1");
        signIn();
        openWall();
        // the picked video is sent only once the wall has been fetched again
        CountDownLatch fetchedAgain = new CountDownLatch(1);
        shadowOf(activity.getContentResolver()).registerInputStream(Uri.fromFile(new File(activity.getCacheDir(), "picked")),
                new FilterInputStream(new ByteArrayInputStream(new byte[]{4, 5, 6, 7})) {
                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        try {
                            fetchedAgain.await();
                        } catch (InterruptedException e) {
                            // An interruption becomes an IOException, the only checked exception
                            // read may throw.
                            throw new IOException(e);
                        }
                        return super.read(b, off, len);
                    }
                });
        // The file is written empty, because reads of this Uri come from the stream registered
        // above.
        postWithFile(R.id.clickVideoLayout, new byte[0]);
        waitFor(() -> adapter.objects.get(1) instanceof Wall.VideoHeader);
        // The request count is taken before the page is shown again, so the wait below sees the
        // new fetch.
        int fetches = server.requests("getChannelWall").size();
        MainActivity.viewPager.setCurrentItem(8);
        MainActivity.viewPager.setCurrentItem(9);
        // answered and handled, while only the upload waits
        OkHttpClient client = ((PartnerApplication) RuntimeEnvironment.getApplication()).getClient();
        waitFor(() -> server.requests("getChannelWall").size() > fetches && client.dispatcher().runningCallsCount() == 1);
        // Idling the main looper runs the refetch's handling before the upload is released.
        shadowOf(Looper.getMainLooper()).idle();
        // Releasing the latch lets the blocked reads, and with them the upload, finish.
        fetchedAgain.countDown();

        waitFor(() -> MainActivity.isVideoAdded && !(adapter.objects.get(1) instanceof Wall.VideoHeader));
        // shown again once the video is active, two seconds on
        MainActivity.viewPager.setCurrentItem(8);
        MainActivity.viewPager.setCurrentItem(9);
        waitFor(() -> !MainActivity.isVideoAdded);
        // 19 posts in server state: only one post was added, despite the refetch during the
        // upload.
        assertEquals(19, server.state().getJSONArray("wall").length());
    }

    @Test
    public void quickTapsOnLikeAndHateChangeTheCountAndTheStoredStateEachTime() throws Exception {
        signIn();
        openWall();
        View row = row(2);
        // Each tap is handled at once, and the stored flag under "wp2_like" switches between "1"
        // and empty.
        row.findViewById(R.id.txtLikes).performClick();
        assertEquals("1", localStorage.getString("wp2_like", ""));
        row.findViewById(R.id.txtLikes).performClick();
        assertEquals("", localStorage.getString("wp2_like", ""));
        row.findViewById(R.id.txtHates).performClick();
        assertEquals("1", localStorage.getString("wp2_hate", ""));
        Wall.Normal post = (Wall.Normal) adapter.objects.get(2);
        // After the like was undone and a hate added, the post counts show 0 likes and 1 hate.
        assertEquals("0", post.getLikes());
        assertEquals("1", post.getHates());
    }

    @Test
    public void deletingOnesOwnPostRemovesIt() throws Exception {
        signIn();
        openWall();
        // Row 1, the pinned post, shows no delete; row 2 (wp2) is the signed-in user's own.
        assertEquals(View.GONE, row(1).findViewById(R.id.txtDelete).getVisibility());
        row(2).findViewById(R.id.txtDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> !postIds().contains("wp2"));
        // wp3 moves up to sit right after wp1.
        assertEquals("wp3", postIds().get(1));
        waitFor(() -> ServerReplacement.find(server.state().getJSONArray("wall"), "wp2") == null);
        // 18 posts less the deleted one.
        assertEquals(17, server.state().getJSONArray("wall").length());
    }

    private static JSONObject item(String id, String currency, String cost) throws Exception {
        // The image is the four-letter string "null", not a JSON null.
        return new JSONObject().put("id", id).put("name", "Rozet " + id).put("image", "null").put("currency", currency).put("cost", cost);
    }

    /** Opens the shop's list, signed in with a balance of 120. */
    private RecyclerView openShop() throws Exception {
        signIn();
        openWall();
        // The wait makes sure the shop is not opened before the user's balance has been stored.
        waitFor(() -> localStorage.getString("belroto_user_balance", "").equals("120"));
        row(0).findViewById(R.id.clickVirtualLayout).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog's custom view is the item list itself.
        return (RecyclerView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    /** Opens the shop on the given items; its list scrolled to the end. */
    private RecyclerView shopScrolledToItsEnd(JSONArray items) throws Exception {
        // Replaces the server's items before the shop asks for them.
        server.state().put("items", items);
        RecyclerView shop = openShop();
        waitFor(() -> shop.getChildCount() > 0);
        // row by row, so the rows gone from view come back for the next items
        while (shop.canScrollVertically(1)) shop.scrollBy(0, 20);
        return shop;
    }

    @Test
    public void buyingAnItemTheBalanceCoversLowersItAndOneItDoesNotIsRefused() throws Exception {
        RecyclerView items = openShop();
        // Three items come from the server's starting items.
        waitFor(() -> items.getChildCount() == 3);

        // The item at row 1 costs more than 120, so the app refuses it itself with a toast. The
        // item at row 0 costs 100, leaving 120 − 100 = 20.
        items.getChildAt(1).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wall_balance_low), ShadowToast.getTextOfLatestToast());
        items.getChildAt(0).performClick();
        waitFor(() -> localStorage.getString("belroto_user_balance", "").equals("20"));
        assertEquals(20, ServerReplacement.find(server.state().getJSONArray("users"), "u1").getInt("balance"));
        // One purchase request: the refused tap sent none.
        assertEquals(1, server.requests("saveChannelItemPurchase").size());

        // the server refuses too, should the stored balance be out of date
        localStorage.save("belroto_user_balance", "999");
        row(0).findViewById(R.id.clickVirtualLayout).performClick();
        waitFor(() -> ((RecyclerView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildCount() == 3);
        ((RecyclerView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(1).performClick();
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.wall_item_refused).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(20, ServerReplacement.find(server.state().getJSONArray("users"), "u1").getInt("balance"));
    }

    @Test
    public void aPostAttemptWhileSignedOutAsksForSignInFirst() throws Exception {
        openWall();
        row(0).findViewById(R.id.clickMessageLayout).performClick();
        ShadowAlertDialog login = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wall_login), login.getTitle().toString());
        // A null custom view means this is a plain list of sign-in choices, not the text-entry
        // dialog.
        assertNull(login.getView());

        // Choosing item 0 signs in. The post that led to the dialog is not sent afterwards.
        login.clickOnItem(0);
        waitFor(() -> !localStorage.getString("belroto_user_id", "").isEmpty());
        assertEquals("standin_user", localStorage.getString("belroto_user_name", ""));
        assertEquals(0, server.requests("saveChannelWallPost").size());
    }

    @Test
    public void aCoinItemsCostWithASeparatorIsShownAndReadAsANumber() throws Exception {
        JSONArray items = new JSONArray().put(item("i1", "coin", "100")).put(item("i2", "coin", "1.500"));
        RecyclerView shop = shopScrolledToItsEnd(items);
        View row = shop.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("1.500", ((TextView) row.findViewById(R.id.txtItemPrice)).getText().toString());
        // Alpha 0.5 marks an item the balance does not cover: "1.500" is read as 1500, which is
        // above 120.
        assertEquals(0.5f, row.getAlpha(), 0);
    }

    @Test
    public void anItemTheBalanceCoversIsNotDimmedInARowThatShowedOneItDoesNot() throws Exception {
        JSONArray items = new JSONArray();
        // Thirty items that cost too much fill enough rows for the last item to be bound into a
        // recycled row that showed a dimmed one.
        for (int i = 0; i < 30; i++) items.put(item("d" + i, "coin", "500"));
        items.put(item("i1", "coin", "100"));
        RecyclerView shop = shopScrolledToItsEnd(items);
        // Full alpha shows that the dimming was reset when the row was rebound.
        assertEquals(1f, shop.findViewHolderForAdapterPosition(30).itemView.getAlpha(), 0);
    }

    @Test
    public void anItemOfAnotherCurrencyShowsNoPriceOrTapOfTheItemItsRowShowedBefore() throws Exception {
        JSONArray items = new JSONArray();
        for (int i = 0; i < 30; i++) items.put(item("d" + i, "coin", "100"));
        items.put(item("g1", "gift", "5"));
        RecyclerView shop = shopScrolledToItsEnd(items);
        // Position 30 is the gift item, bound into a row that showed a coin item.
        View row = shop.findViewHolderForAdapterPosition(30).itemView;
        assertEquals("", ((TextView) row.findViewById(R.id.txtItemPrice)).getText().toString());
        // performClick returns false when no click listener is set, so the earlier item's tap was
        // cleared.
        assertFalse(row.performClick());
    }
}

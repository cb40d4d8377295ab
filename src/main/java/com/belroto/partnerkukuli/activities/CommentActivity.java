/*
 * Shows the comments of one wall post or social-feed post, pages back through older comments, and
 * lets the user post, reply to, like, hate and delete comments. onCreate reads the id, type and
 * from extras and fetches the single post; the fetch callback stores that post and calls
 * refreshComments, which empties the shared objects list and asks for the first page with an empty
 * cursor. Each page callback puts its rows at the top of objects. Once a page holds fewer than 14
 * rows, it also adds a header and the post itself above them, and it keeps the returned cursor in
 * latestTs for the next fetch. onAtTheEndOfView, a CommentAdapter.Listener callback, requests the
 * next page. The adapter's listener is detached while a fetch runs and set again by the page
 * callback. The from extra picks the wall endpoints (for wall and profile) or the feed endpoints,
 * and the analytics category.
 */
package com.belroto.partnerkukuli.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.adapters.CommentAdapter;
import com.belroto.partnerkukuli.models.Comment;
import com.belroto.partnerkukuli.models.SocialFeedItem;
import com.belroto.partnerkukuli.models.Wall;
import com.belroto.partnerkukuli.utils.Theme;
import com.belroto.partnerkukuli.utils.Utils;
import com.belroto.partnerkukuli.utils.login.FacebookLoginHelper;
import com.belroto.partnerkukuli.utils.login.LoginUserInterface;
import com.belroto.partnerkukuli.utils.network.RequestHelper;
import com.belroto.partnerkukuli.utils.network.RequestHelperListener;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

/**
 * Acts as the adapter's listener, so row clicks (like, hate, delete, reply, media) and the
 * end-of-list signal come back into this screen.
 */
public class CommentActivity extends Activity
        implements CommentAdapter.Listener {

    /**
     * The HTTP client, storage and utils are taken from the application object in initialize and
     * shared with the RequestHelper it builds.
     */
    OkHttpClient client;
    LocalStorage localStorage;
    RequestHelper requestHelper;
    Utils utils;

    /**
     * These come from the intent extras id, type and from. from must be non-null, since nearly
     * every handler below calls equals on it or switches on it.
     */
    String postId, type, from;

    /**
     * Paging cursor sent with each comment fetch. An empty value means the first page, and the
     * footer check in the page callbacks relies on this.
     */
    String latestTs = "";
    /**
     * The single list of rows the adapter draws. It holds the post, a Comment.Header, comments and
     * sometimes a Comment.Footer. The callbacks change it in place and then notify the adapter.
     */
    ArrayList<Object> objects = new ArrayList<>();
    /**
     * Set once a page comes back with fewer than 14 rows. It stops onAtTheEndOfView from asking
     * for more, and refreshComments clears it.
     */
    boolean noMoreItems = false;

    RecyclerView recyclerView;
    CommentAdapter commentAdapter;
    RequestHelperListener requestHelperListener;

    LinearLayoutManager linearLayoutManager;
    RelativeLayout layoutTopToolbar, loadingOverlay;

    ImageView imgBack;

    EditText editTextMessaging;
    TextView txtSendButton;
    Dialog dialog;

    /**
     * The post shown at the top of the list. Only one of these two is used, depending on from:
     * wallNormal for wall and profile, socialFeedItem otherwise.
     */
    Wall.Normal wallNormal;
    SocialFeedItem socialFeedItem;

    /**
     * Static so the result handling in onActivityResult and the login dialog share one client.
     * Each onCreate replaces it.
     */
    public static TwitterAuthClient twitterAuthClient;

    /**
     * Request codes that onActivityResult compares against to send login results to Twitter or
     * Facebook handling.
     */
    public final static int REQUEST_TWITTER = 140;
    public final static int REQUEST_FACEBOOK = 5;
    /**
     * deletePos keeps the row index from onDeleteClick until the dialog's delete button uses it.
     * position is the scroll target kept while older pages are prepended.
     */
    int deletePos = 0, position = 0;

    /**
     * Set by onReplyComment and cleared by the text watcher. When set, the user id goes with the
     * saved comment and the name is stripped from the text.
     */
    String mentionedUserId, mentionedUserName;

    /**
     * Called from onCreate and again from onResume. The application services and the RequestHelper
     * are only filled in when still null. Each call builds a new listener object, but only the
     * first one is handed to the helper, because the helper is created once.
     */
    public void initialize() {
        requestHelperListener = new RequestHelperListener() {
            // Handles a page of wall-post comments. It runs on the UI thread because the helper
            // may call back from a network thread.
            @Override
            public void onWallPostCommentsFetched(final ArrayList<Object> list, String latestTs) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hides the overlay that the send button shows while a comment is being
                        // saved.
                        loadingOverlay.setVisibility(View.GONE);
                        // 14 rows is a full page. A shorter page means the oldest comments have
                        // been reached.
                        if (list.size() < 14) noMoreItems = true;
                        if (!list.isEmpty()) {
                            // Each row goes to index 0 in turn, so a page [a, b, c] ends up as c,
                            // b, a above the rows already shown. Rows already in the list are
                            // skipped.
                            for (int i = 0; i < list.size(); i++) {
                                if (!objects.contains(list.get(i))) {
                                    objects.add(0, list.get(i));
                                }
                                // position is 0 until onAtTheEndOfView sets it, so the first load
                                // does not scroll. After that it grows by one for each received
                                // row to keep the user's place. For example, first visible item 3
                                // gives 5, and a full page of 14 moves it to 19.
                                if (position != 0) {
                                    position++;
                                    linearLayoutManager.scrollToPosition(position);
                                }
                                commentAdapter.notifyDataSetChanged();
                            }
                        }

                        // On the last page, the header and the post are put on top. Together with
                        // the final insert below, this gives [post, header, comments...].
                        if (list.size() < 14) {
                            if (objects.size() >= 2) {
                                // After an earlier pass the list starts [post, header], so index 1
                                // already holds a Header. This check keeps a second header from
                                // being added.
                                if (!(objects.get(1) instanceof Comment.Header)) {
                                    objects.add(0, new Comment.Header());
                                }
                                commentAdapter.notifyDataSetChanged();
                                // Also skips a second copy of the post when a header and post are
                                // already on top.
                                if (!(objects.get(0) instanceof Wall.Normal)) {
                                    objects.add(0, wallNormal);
                                }
                                commentAdapter.notifyDataSetChanged();
                            } else {
                                // With zero or one row, the header and post are added without
                                // checks. For example, a post with no comments becomes [post,
                                // header].
                                objects.add(0, new Comment.Header());
                                commentAdapter.notifyDataSetChanged();
                                wallNormal.setUserid("1");
                                objects.add(0, wallNormal);
                                commentAdapter.notifyDataSetChanged();
                            }
                        }

                        // The old cursor is still in place here, so the footer is only added when
                        // the very first page came back empty. That gives [post, header, footer].
                        if (CommentActivity.this.latestTs.equals("") && list.isEmpty()) {
                            objects.add(new Comment.Footer());
                        }

                        // Gives the adapter its listener again, which it lost in refreshComments
                        // or onAtTheEndOfView, so end-of-list paging and clicks work again.
                        if (!objects.isEmpty()) commentAdapter.setListener(CommentActivity.this);

                        // Stored last so the footer check above saw the previous cursor. The next
                        // page request sends this value.
                        CommentActivity.this.latestTs = latestTs;
                    }
                });
            }

            // Same flow as the wall handler, with socialFeedItem as the row on top in place of
            // wallNormal.
            @Override
            public void onFeedPostCommentsFetched(final ArrayList<Object> list, String latestTs) {
                super.onFeedPostCommentsFetched(list, latestTs);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingOverlay.setVisibility(View.GONE);

                        if (list.size() < 14) noMoreItems = true;

                        if (!list.isEmpty()) {
                            for (int i = 0; i < list.size(); i++) {
                                if (!objects.contains(list.get(i))) {
                                    objects.add(0, list.get(i));
                                }
                                if (position != 0) {
                                    position++;
                                    linearLayoutManager.scrollToPosition(position);
                                }
                                commentAdapter.notifyDataSetChanged();
                            }
                        }
                        if (list.size() < 14) {
                            if (objects.size() >= 2) {
                                if (!(objects.get(1) instanceof Comment.Header)) {
                                    objects.add(0, new Comment.Header());
                                }
                                commentAdapter.notifyDataSetChanged();
                                // The check here is by type SocialFeedItem, so the post is only
                                // added when the first row is not already a feed item.
                                if (!(objects.get(0) instanceof SocialFeedItem)) {
                                    objects.add(0, socialFeedItem);
                                }
                                commentAdapter.notifyDataSetChanged();
                            } else {
                                // Unlike the wall branch, no user id is set on the feed post
                                // before it is inserted.
                                objects.add(0, new Comment.Header());
                                commentAdapter.notifyDataSetChanged();
                                objects.add(0, socialFeedItem);
                                commentAdapter.notifyDataSetChanged();
                            }
                        }

                        if (CommentActivity.this.latestTs.equals("") && list.isEmpty()) {
                            objects.add(new Comment.Footer());
                        }

                        if (!objects.isEmpty()) commentAdapter.setListener(CommentActivity.this);

                        CommentActivity.this.latestTs = latestTs;
                    }
                });
            }

            // Stores the newly fetched feed post in the field before refreshing, because the
            // last-page handling inserts that field at the top of the list.
            @Override
            public void onSingleFeedFetched(SocialFeedItem socialFeedItem, boolean isExists) {
                super.onSingleFeedFetched(CommentActivity.this.socialFeedItem, isExists);

                CommentActivity.this.socialFeedItem = socialFeedItem;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshComments();
                    }
                });
            }

            // Replaces wallNormal with the fetched post, then reloads the comments so the new post
            // object becomes the top row.
            @Override
            public void onSingleWallPostFetched(Wall.Normal currentWallNormal) {
                super.onSingleWallPostFetched(wallNormal);

                wallNormal = currentWallNormal;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshComments();
                    }
                });
            }

            // After a comment is saved, the whole list is reloaded from the first page and the
            // keyboard is hidden.
            @Override
            public void onCommentItemAdded() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshComments();
                        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
            }

            // Only records analytics. The row was already removed from objects by the dialog's
            // delete button. Both "socialfeed" and "socialFeed" map to social_feed; any other from
            // value sends nothing.
            @Override
            public void onDeleteFinished() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (from) {
                            case "wall":
                                utils.getGoogleAnalytics().sendEventAnalytics("wall", "comment_deleted");
                                break;
                            case "socialfeed":
                                utils.getGoogleAnalytics().sendEventAnalytics("social_feed", "comment_deleted");
                                break;
                            case "blog":
                                utils.getGoogleAnalytics().sendEventAnalytics("blog", "comment_deleted");
                                break;
                            case "socialFeed":
                                utils.getGoogleAnalytics().sendEventAnalytics("social_feed", "comment_deleted");
                                break;
                        }
                    }
                });
            }
        };

        if (localStorage == null) {
            localStorage = ((PartnerApplication) getApplicationContext()).getLocalStorage();
        }
        if (client == null) {
            client = ((PartnerApplication) getApplicationContext()).getClient();
        }
        if (utils == null) {
            utils = ((PartnerApplication) getApplicationContext()).getUtils();
        }
        if (requestHelper == null) {
            requestHelper = new RequestHelper(this, client, utils, localStorage);
            requestHelper.setListener(requestHelperListener);
        }
    }

    /**
     * Passes login results to the Twitter, Facebook or Google handling, selected by request code.
     * More than one block can run for one result only if the codes overlap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //if the twitter intent was opened, will get the response in this function
        if (requestCode == REQUEST_TWITTER) {
            // Any result other than OK is passed to the Twitter client as RESULT_CANCELED.
            if (resultCode == Activity.RESULT_OK) {
                twitterAuthClient.onActivityResult(requestCode, resultCode, data);
            } else {
                twitterAuthClient.onActivityResult(requestCode, RESULT_CANCELED, data);
            }
        }

        if (requestCode == REQUEST_FACEBOOK && resultCode == Activity.RESULT_OK) {
            // Only a successful Facebook result is passed on. The token is read from storage
            // afterwards and sent to the server only when it is non-empty.
            FacebookLoginHelper.callbackmanager.onActivityResult(requestCode, resultCode, data);

            // login has ended, get the response from preferences
            if (!localStorage.getString("facebook_token", "").equals(""))
                requestHelper.saveFacebookUserAuth(localStorage.getString("facebook_token", ""));
        }

        // Google sign-in result
        if (requestCode == LoginUserInterface.REQUEST_GOOGLE) {
            // A Google result is checked by isSuccess. On success, the account's ID token is saved
            // through the helper.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                assert acct != null;
                requestHelper.saveGoogleUserAuth(acct.getIdToken());
            }
        }
    }

    /**
     * Ad failures are ignored on this screen.
     */
    @Override
    public void onAdFailed(int error) {
    }

    /**
     * Runs when the list reaches its top row. Since older pages are prepended, that is where more
     * comments are loaded.
     */
    @Override
    public void onAtTheEndOfView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A fetch starts only while more pages exist and the list already holds a page of
                // 14 rows or more (a post of exactly 14 comments still needs the empty page).
                if (!noMoreItems && objects.size()>=14) {
                    // Keeps the user's place: two rows past the first visible one, then moved down
                    // by one for each row the page callback receives.
                    position = linearLayoutManager.findFirstVisibleItemPosition() + 2;
                    // Detaching the listener stops more end-of-list calls from starting duplicate
                    // fetches until the page callback sets it again.
                    commentAdapter.setListener(null);

                    switch (from) {
                        case "wall":
                            utils.getGoogleAnalytics().sendEventAnalytics("wall", "wall_comments_up");
                            break;
                        case "profile":
                            utils.getGoogleAnalytics().sendEventAnalytics("profile", "profile_comments_up");

                            break;
                        case "blog":
                            utils.getGoogleAnalytics().sendEventAnalytics("blog", "blog_comments_up");

                            break;
                        default:
                            utils.getGoogleAnalytics().sendEventAnalytics("social_feed", "social_feed_comments_up");
                            break;
                    }
                    // Wall and profile use the wall comment endpoint, and every other from value
                    // uses the feed one. latestTs is the cursor from the previous page.
                    if (from.equals("wall") || from.equals("profile"))
                        requestHelper.fetchChannelWallComments(postId, latestTs);

                    else
                        requestHelper.fetchChannelFeedComments(postId, latestTs);
                }
            }
        });
    }

    /**
     * Hides the keyboard and finishes 300 ms later through a handler on the main thread.
     * super.onBackPressed is not called, so the finish only happens through the delayed runnable.
     */
    @Override
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 300);
    }

    /**
     * Left empty. Comment clicks on the post row do nothing on this screen.
     */
    @Override
    public void onCommentClick(Wall.Normal wall, String from) {

    }

    /**
     * initialize must run before the extras are read, because the fetch below needs requestHelper
     * and localStorage.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment);

        // Adjust-pan keeps the layout size fixed when the keyboard opens and shifts the window so
        // the input stays visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        initialize();

        twitterAuthClient = new TwitterAuthClient();

        // Without extras, postId and from stay null and no post is fetched.
        if (getIntent().getExtras() != null) {

            postId = getIntent().getStringExtra("id");
            type = getIntent().getStringExtra("type");
            from = getIntent().getStringExtra("from");

            // The stored settings flag is a string parsed as a boolean, with "false" when it is
            // missing. It is passed to the single-post fetch whose callback starts the comment
            // load.
            if (from.equals("wall") || from.equals("profile"))
                requestHelper.fetchChannelSingleWallPost(postId, Boolean.parseBoolean(localStorage.getString("settings.wall.comment", "false")));
            else
                requestHelper.fetchChannelSocialFeedSingle(postId, Boolean.parseBoolean(localStorage.getString("settings.socialFeed.comment", "false")), false);
        }

        MainActivity.onBackFromInternal = true;

        imgBack = findViewById(R.id.imgBack);
        layoutTopToolbar = findViewById(R.id.layoutTopToolbar);
        recyclerView = findViewById(R.id.recyclerView);
        editTextMessaging = findViewById(R.id.editTextMessaging);
        txtSendButton = findViewById(R.id.txtSendButton);
        loadingOverlay = findViewById(R.id.loadingOverlay);

        // The adapter reads the same objects list that the callbacks change, so
        // notifyDataSetChanged is enough to show updates.
        commentAdapter = new CommentAdapter(CommentActivity.this, objects, localStorage, utils);
        if (objects != null) {
            linearLayoutManager = new LinearLayoutManager(CommentActivity.this);
            // Stacking from the end opens the list at its bottom. The newest rows stay there while
            // older pages are added above.
            linearLayoutManager.setStackFromEnd(true);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(commentAdapter);
        }

        // "writeComment" focuses the input and opens the keyboard. Any other non-null type only
        // logs a show_comments event, and a null type logs neither.
        if (type != null) {
            if (type.equals("writeComment")) {
                editTextMessaging.setFocusableInTouchMode(true);
                editTextMessaging.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextMessaging, InputMethodManager.SHOW_IMPLICIT);

                switch (from) {
                    case "wall":
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "comment_button_click");
                        break;
                    case "blog":
                        utils.getGoogleAnalytics().sendEventAnalytics("blog", "comment_button_click");
                        break;
                    case "profile":
                        utils.getGoogleAnalytics().sendEventAnalytics("profile", "comment_button_click");
                        break;
                    default:
                        utils.getGoogleAnalytics().sendEventAnalytics("social_feed", "comment_button_click");
                        break;
                }
            } else {
                switch (from) {
                    case "wall":
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "show_comments");
                        break;
                    case "blog":
                        utils.getGoogleAnalytics().sendEventAnalytics("blog", "show_comments");
                        break;
                    case "profile":
                        utils.getGoogleAnalytics().sendEventAnalytics("profile", "show_comments");
                        break;
                    default:
                        utils.getGoogleAnalytics().sendEventAnalytics("social_feed", "show_comments");
                        break;
                }
            }
        }

        utils.getGoogleAnalytics().sendScreenAnalyticsPage("wall/comments");

        // The theme color is shared through a static field. It is reloaded from storage, keeping
        // its current value when nothing is stored, and then used for the send button and mention
        // spans.
        Theme.DARK_VIBRANT_BACKGROUND =
                localStorage.getInt("Theme.DARK_VIBRANT_BACKGROUND", Theme.DARK_VIBRANT_BACKGROUND);
        // Rounded background for the send button, with a corner radius of 10 px in the theme
        // color.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(10);
        shape.setColor(Theme.DARK_VIBRANT_BACKGROUND);
        txtSendButton.setBackground(shape);

        // Back arrow: logs the event for the current from, then hides the keyboard and finishes
        // after the same 300 ms delay as onBackPressed.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (from) {
                    case "wall": {
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "comments_back");
                        break;
                    }
                    case "blog": {
                        utils.getGoogleAnalytics().sendEventAnalytics("blog", "comments_back");
                        break;
                    }
                    case "profile": {
                        utils.getGoogleAnalytics().sendEventAnalytics("profile", "comments_back");
                        break;
                    }
                    default: {
                        utils.getGoogleAnalytics().sendEventAnalytics("social_feed", "comments_back");
                        break;
                    }
                }

                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                final Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);
            }
        });

        // Validates the text, asks for login when no user id is stored, and otherwise saves the
        // comment with the optional mention.
        txtSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (from) {
                    case "wall": {
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "comment/send");
                        break;
                    }
                    case "blog": {
                        utils.getGoogleAnalytics().sendEventAnalytics("blog", "comment/send");
                        break;
                    }
                    case "profile": {
                        utils.getGoogleAnalytics().sendEventAnalytics("profile", "comment/send");
                        break;
                    }
                    default: {
                        utils.getGoogleAnalytics().sendEventAnalytics("social_feed", "comment/send");
                        break;
                    }
                }

                String message = editTextMessaging.getText().toString();
                // The mention name is taken out before the length check and before sending. For
                // example, with mention "Can", "Can hi" becomes "hi" (2 characters, sent) and "Can
                // x" becomes "x" (rejected). A bare mention is always rejected.
                if (mentionedUserId != null) {
                    message = message.replace(mentionedUserName, "").trim();
                }
                if (message.length() < 2) {
                    Toast.makeText(CommentActivity.this, getResources().getString(R.string.enter_valid_message), Toast.LENGTH_LONG).show();
                } else {
                    // An empty stored user id means nobody is logged in, so the social login
                    // dialog is shown and nothing is sent.
                    if (localStorage.getString("belroto_user_id", "").equals(""))
                        LoginUserInterface.show(CommentActivity.this, requestHelper, twitterAuthClient, "Yorum yapmak için\nsosyal medya hesaplarınızı kullanabilirsiniz!", "all", localStorage);
                    else {
                        // The overlay stays up until the next page callback hides it after the
                        // reload.
                        loadingOverlay.setVisibility(View.VISIBLE);
                        requestHelper.savePostComment(postId, message, from, mentionedUserId);
                        // Clearing the box makes the text watcher see length 0, which also drops
                        // the mention.
                        editTextMessaging.setText(null);
                    }
                }
            }
        });

        // Keeps the mention fields in step with the text box.
        editTextMessaging.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty box means no reply target.
                if (charSequence.length() == 0) {
                    mentionedUserId = null;
                    mentionedUserName = null;
                } else if (mentionedUserId != null && mentionedUserName != null &&
                        !charSequence.toString().contains(mentionedUserName)) {
                    // If the user edits away part of the mentioned name, the whole box is cleared
                    // and the mention dropped. The setText call runs this watcher again with
                    // length 0, which only clears the fields again.
                    editTextMessaging.setText("");
                    mentionedUserId = null;
                    mentionedUserName = null;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * The position parameter hides the field of the same name. It is stored in deletePos for the
     * confirm dialog.
     */
    @Override
    public void onDeleteClick(final String id, String from, final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                deletePos = position;

                switch (CommentActivity.this.from) {
                    case "wall": {
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "delete_comment_click");
                        break;
                    }
                    case "blog": {
                        utils.getGoogleAnalytics().sendEventAnalytics("blog", "delete_comment_click");
                        break;
                    }
                    case "profile": {
                        utils.getGoogleAnalytics().sendEventAnalytics("profile", "delete_comment_click");
                        break;
                    }
                    default: {
                        utils.getGoogleAnalytics().sendEventAnalytics("social_feed", "delete_comment_click");
                        break;
                    }
                }

                showWallCommentDeletePopup(id);
            }
        });
    }

    /**
     * A non-empty videoId opens the in-app video screen. Otherwise a non-empty url opens in a web
     * view. When both are empty, nothing happens.
     */
    @Override
    public void onFacebookClick(String url, final String videoId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!videoId.equals("")) {
                    Intent i = new Intent(CommentActivity.this, VideoActivity.class);

                    i.putExtra("isVideoSimilarNeeded", true);
                    i.putExtra("currentIndex", "0");
                    i.putExtra("videoId", videoId);

                    CommentActivity.this.startActivity(i);
                } else if (videoId.equals("") & !url.equals("")) {
                    utils.openWebView(url, CommentActivity.this);
                }
            }
        });
    }

    /**
     * Toggles hate on a comment. A non-empty stored "<id>_hate" value means it is already hated,
     * so "unhate" is sent. The activity's from picks comment-wall or comment-feed, and the row's
     * from is not used.
     */
    @Override
    public void onHateClick(final String id, String from) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id != null) {
                    if (CommentActivity.this.from.equals("wall") || CommentActivity.this.from.equals("profile")) {
                        if (localStorage.getString(id + "_hate", "").equals("")) {
                            requestHelper.hate("comment-wall", "hate", id);
                        } else {
                            requestHelper.hate("comment-wall", "unhate", id);
                        }
                    } else {
                        if (localStorage.getString(id + "_hate", "").equals("")) {
                            requestHelper.hate("comment-feed", "hate", id);
                        } else {
                            requestHelper.hate("comment-feed", "unhate", id);
                        }
                    }
                }
            }
        });
    }

    /**
     * Unlike the Facebook handler, this one also closes the comment screen after opening a video,
     * and opens the url without checking it for empty.
     */
    @Override
    public void onInstagramClick(String url, String videoId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!videoId.equals("")) {
                    Intent i = new Intent(CommentActivity.this, VideoActivity.class);

                    i.putExtra("isVideoSimilarNeeded", true);
                    i.putExtra("currentIndex", "0");
                    i.putExtra("videoId", videoId);

                    CommentActivity.this.startActivity(i);
                    CommentActivity.this.finish();
                } else {
                    utils.openWebView(url, CommentActivity.this);
                }
            }
        });
    }

    @Override
    public void onItemClicked(String type, int position) {
    }

    /**
     * Toggles like using stored "<id>_like" markers. A row from value of "wall" means the post
     * itself, which is liked by postId. Any other value likes the comment id.
     */
    @Override
    public void onLikeClick(final String id, final String from) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (id != null) {
                    if (CommentActivity.this.from.equals("wall") || CommentActivity.this.from.equals("profile")) {
                        // In wall or profile mode, the post row is liked as type "wall" and
                        // comments as "comment-wall".
                        if (from.equals("wall")) {
                            if (localStorage.getString(postId + "_like", "").equals("")) {
                                requestHelper.like("wall", "like", postId, null);
                            } else {
                                requestHelper.like("wall", "unlike", postId, null);
                            }
                        } else {
                            if (localStorage.getString(id + "_like", "").equals("")) {
                                requestHelper.like("comment-wall", "like", id, null);
                            } else {
                                requestHelper.like("comment-wall", "unlike", id, null);
                            }
                        }

                    } else if (from.equals("wall") || CommentActivity.this.from.equals("profile")) {
                        // In this branch the activity's from is neither wall nor profile, so only
                        // the row's from value "wall" reaches here. The post is then liked as type
                        // "feed".
                        if (localStorage.getString(postId + "_like", "").equals("")) {
                            requestHelper.like("feed", "like", postId, null);
                        } else {
                            requestHelper.like("feed", "unlike", postId, null);
                        }
                    } else {
                        if (localStorage.getString(id + "_like", "").equals("")) {
                            requestHelper.like("comment-feed", "like", id, null);
                        } else {
                            requestHelper.like("comment-feed", "unlike", id, null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Later getIntent calls see the new intent. The extras read in onCreate are not loaded again
     * here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Pairs with onEnterForeground in onResume for comScore's foreground tracking.
     */
    @Override
    protected void onPause() {
        super.onPause();
        comScore.onExitForeground();
    }

    @Override
    public void onPinnedItemFound(Wall.Normal wallNormal) {

    }

    /**
     * Puts "name " at the start of the box in the theme color and records whom the reply is for.
     */
    @Override
    public void onReplyComment(String userName, String userId) {

        // The span covers the name and its trailing space. For example, "Can" gives "Can " with
        // the span over 0..4, and the cursor is placed at 4.
        SpannableString mentionText = new SpannableString(userName + " ");
        mentionText.setSpan(new ForegroundColorSpan(Theme.DARK_VIBRANT_BACKGROUND), 0, userName.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The earlier mention is dropped first, so the text watcher keeps the new name in the box.
        mentionedUserId = null;
        editTextMessaging.setText(mentionText);
        editTextMessaging.requestFocus();
        editTextMessaging.setSelection(userName.length() + 1);

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editTextMessaging, InputMethodManager.SHOW_IMPLICIT);

        // Set only after setText, so the watcher ran with no active mention while the new text
        // went in.
        mentionedUserId = userId;
        mentionedUserName = userName;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again after onCreate. Because of the null checks, this mostly reuses what already
        // exists.
        initialize();
        comScore.onEnterForeground();
        utils.colorComponentsNormal(CommentActivity.this);
        utils.getGemius().sendGemiusSecondTrack();
        // Reloads the theme color, which may have changed elsewhere, and paints the top toolbar
        // with it.
        Theme.DARK_VIBRANT_BACKGROUND =
                localStorage.getInt("Theme.DARK_VIBRANT_BACKGROUND", Theme.DARK_VIBRANT_BACKGROUND);
        layoutTopToolbar.setBackgroundColor(Theme.DARK_VIBRANT_BACKGROUND);
    }

    /**
     * A non-empty videoId opens the video screen. Otherwise the url opens in a web view.
     */
    @Override
    public void onTwitterClick(String url, final String videoId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!videoId.equals("")) {
                    Intent i = new Intent(CommentActivity.this, VideoActivity.class);

                    i.putExtra("isVideoSimilarNeeded", true);
                    i.putExtra("currentIndex", "0");
                    i.putExtra("videoId", videoId);

                    CommentActivity.this.startActivity(i);
                } else {
                    utils.openWebView(url, CommentActivity.this);
                }
            }
        });
    }

    /**
     * Same choice as onFacebookClick: video first, then a non-empty url, otherwise nothing.
     */
    @Override
    public void onVideoClick(String url, final String videoId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!videoId.equals("")) {
                    Intent i = new Intent(CommentActivity.this, VideoActivity.class);

                    i.putExtra("isVideoSimilarNeeded", true);
                    i.putExtra("currentIndex", "0");
                    i.putExtra("videoId", videoId);

                    CommentActivity.this.startActivity(i);
                } else if (videoId.equals("") & !url.equals("")) {
                    utils.openWebView(url, CommentActivity.this);
                }
            }
        });
    }

    /**
     * Starts the list over from the first page. It is used after the post is fetched and after a
     * comment is added.
     */
    public void refreshComments() {

        objects.clear();
        noMoreItems = false;

        // Notifying first removes the old rows from the screen. Detaching the listener blocks
        // paging until the first page callback sets it again.
        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
            commentAdapter.setListener(null);
        }
        // The empty cursor marks a first-page fetch, which the page callback uses for its footer
        // check.
        latestTs = "";

        if (from.equals("wall") || from.equals("profile")) requestHelper.fetchChannelWallComments(postId, latestTs);

        else requestHelper.fetchChannelFeedComments(postId, latestTs);
    }

    /**
     * Builds a confirm dialog each time. Only delete changes data, and back just dismisses it.
     */
    public void showWallCommentDeletePopup(final String id) {

        utils.getGoogleAnalytics().sendEventAnalytics("comment", "delete_post_clicked");

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_comment_delete);
        // The transparent window background lets the dialog layout's own shape show through.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtBack = dialog.findViewById(R.id.txtBack);
        TextView txtDelete = dialog.findViewById(R.id.txtDelete);
        // The delete label takes the color stored under "color".
        txtDelete.setTextColor(Color.parseColor(localStorage.getString("color", "")));
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row at deletePos is removed locally before the server delete is sent. The
                // list is not reloaded afterwards, and onDeleteFinished only logs analytics.
                objects.remove(deletePos);
                if (commentAdapter != null) commentAdapter.notifyDataSetChanged();

                if (from.equals("wall") || from.equals("profile")) requestHelper.delete("comment-wall", id);

                else requestHelper.delete("comment-feed", id);

                utils.getGoogleAnalytics().sendEventAnalytics("comment", "post_deleted");

                dialog.dismiss();
            }
        });
        dialog.show();

    }
}

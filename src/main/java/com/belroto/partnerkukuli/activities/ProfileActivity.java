/*
 * Shows a user's profile header followed by their wall posts in a paged RecyclerView, and plays
 * the video of whichever post is scrolled into view. onCreate either builds the Profile from
 * locally stored values, when the stored belroto_user_id matches the requested id, or asks
 * RequestHelper to fetch it; both paths end in reload(true). The wall request returns through
 * onWallFetched, which appends to the shared objects list that ProfileAdapter renders. The adapter
 * calls back through ProfileAdapter.Listener for likes, hates, comments, deletes, pinned clicks
 * and reaching the end, which asks for the next page using the latestTs cursor.
 */
package com.belroto.partnerkukuli.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.comscore.analytics.comScore;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.adapters.ProfileAdapter;
import com.belroto.partnerkukuli.models.Profile;
import com.belroto.partnerkukuli.models.Wall;
import com.belroto.partnerkukuli.utils.Theme;
import com.belroto.partnerkukuli.utils.Utils;
import com.belroto.partnerkukuli.utils.network.RequestHelper;
import com.belroto.partnerkukuli.utils.network.RequestHelperListener;
import com.belroto.partnerkukuli.utils.network.SingleRequestClient;
import com.belroto.partnerkukuli.utils.recyclerview.VerticalSpaceItemDecoration;
import com.belroto.partnerkukuli.utils.wall.WallUserInterface;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

public class ProfileActivity extends AppCompatActivity implements ProfileAdapter.Listener, WallUserInterface.PostList {

    /**
     * Intent extra holding the id of the user whose profile is shown; it is read once in onCreate
     * and sent with both the user fetch and the wall fetches.
     */
    public static final String KEY_USER_ID = "userId";

    LinearLayoutManager linearLayoutManager;
    ProfileAdapter profileAdapter;
    RecyclerView.OnScrollListener recyclerViewOnScrollListener;
    RequestHelper requestHelper;
    RequestHelperListener requestHelperListener;
    LocalStorage localStorage;
    Utils utils;
    OkHttpClient client;
    /**
     * Index of the row awaiting deletion, set in onDeleteClick and used by deleteItemFromList
     * after the popup finishes.
     */
    int deletePosition;
    int currentPosition;
    RecyclerView recyclerView;
    RelativeLayout loadingOverlay;
    ImageView imgBack;
    RelativeLayout layoutTopToolbar;
    PullRefreshLayout swipeRefreshLayout;
    Profile profile;
    TextView activityTitle;

    /**
     * Last Wall.Normal seen at the first and last visible positions; a row of another type, such
     * as the profile header, leaves the previous value in place, so these can refer to an item
     * that is no longer at that edge.
     */
    Wall.Normal wallNormalFirst = null;
    Wall.Normal wallNormalLast = null;
    Wall.Normal wallNormal;
    Wall.Normal wallNormalComment;
    /**
     * Rows shared with ProfileAdapter, which was built over this same list: on a fresh load the
     * Profile header sits at index 0, then the wall items. Changes are made in place and followed
     * by notifyDataSetChanged.
     */
    ArrayList<Object> objects = new ArrayList<>();
    /**
     * Paging cursor from the last onWallFetched; empty means the next response is a first page and
     * gets the header, and reload(false) sends nothing while it is empty.
     */
    String latestTs = "";
    String userId;
    /**
     * Set when a page comes back with fewer than 13 items, stopping onAtTheEndOfView from asking
     * for more until reload(true) clears it.
     */
    boolean noMoreItems = false;

    /** Called by the delete popup once the post is deleted (the popup's confirmation). */
    @Override
    public void deleteItemFromList(){
        // Removes the row index remembered by onDeleteClick; later rows shift up by one.
        objects.remove(deletePosition);
        profileAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAdFailed(int _errorCode) {

    }

    @Override
    public void onAtTheEndOfView() {
        runOnUiThread(() -> {
            // Needs more than 14 rows, header included: a first page of 14 posts gives 15 rows and
            // allows paging, while 13 posts give 14 rows and do not.
            if (!noMoreItems && objects.size() > 14) {
                utils.getGoogleAnalytics().sendEventAnalytics("load_more", "wall");
                reload(false);
            }
        });
    }

    @Override
    public void onCommentClick(Wall.Normal _wallNormal, String _from, int _position) {
        runOnUiThread(() -> {
            // Remembers which post and position opened the comment screen.
            wallNormalComment = _wallNormal;
            currentPosition = _position;
            // CommentActivity receives the origin "profile", the post id, and the adapter's source
            // label as "type".
            Intent intent = new Intent(ProfileActivity.this, CommentActivity.class);
            intent.putExtra("from", "profile");
            intent.putExtra("id", _wallNormal.getId());
            intent.putExtra("type", _from);
            startActivity(intent);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // A missing extra leaves null, which fails the stored-id comparison below and is then
        // passed to fetchUser.
        userId = getIntent().getStringExtra(KEY_USER_ID);

        imgBack = findViewById(R.id.imgBack);
        layoutTopToolbar = findViewById(R.id.layoutTopToolbar);
        recyclerView = findViewById(R.id.recyclerView);
        loadingOverlay = findViewById(R.id.loadingOverlay);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        activityTitle = findViewById(R.id.txtProfileActivityTitle);
        // The overlay stays up until the first onWallFetched hides it.
        loadingOverlay.setVisibility(View.VISIBLE);

        // Starts the video of the visible wall item and pauses the one scrolling away
        recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView _recyclerView, int _dx, int _dy) {
                super.onScrolled(_recyclerView, _dx, _dy);

                runOnUiThread(() -> {
                    // These adapter positions are used directly as indexes into objects.
                    int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

                    // findFirstVisibleItemPosition and findLastVisibleItemPosition return
                    // RecyclerView.NO_POSITION (-1) when nothing is laid out, so both must be
                    // non-negative before indexing.
                    if (firstVisibleItemPosition >= 0 && lastVisibleItemPosition >= 0 && !objects.isEmpty()) {
                        if (objects.get(firstVisibleItemPosition) instanceof Wall.Normal)
                            wallNormalFirst = (Wall.Normal) objects.get(firstVisibleItemPosition);
                        if (objects.get(lastVisibleItemPosition) instanceof Wall.Normal)
                            wallNormalLast = (Wall.Normal) objects.get(lastVisibleItemPosition);
                        try {
                            // Scrolling up (negative dy) favours the top visible row; scrolling
                            // down, or a zero dy, favours the bottom one.
                            if (_dy < 0) {
                                // With a single row on screen, that row plays muted whatever the
                                // direction.
                                if (firstVisibleItemPosition == lastVisibleItemPosition) {
                                    if (wallNormalFirst != null) {
                                        // MediaPlayer.getDuration returns -1 while no duration is
                                        // available, so playback is deferred to the prepared
                                        // callback instead of starting a player that is not ready.
                                        if (wallNormalFirst.mediaPlayer.getDuration() == -1) {
                                            wallNormalFirst.setSoundOn(false);
                                            wallNormalFirst.imgVideoLoading.clearAnimation();
                                            wallNormalFirst.imgVideoLoading.setVisibility(View.GONE);
                                            wallNormalFirst.mediaPlayer.setOnPreparedListener(mp -> mp.start());
                                        } else {
                                            wallNormalFirst.setSoundOn(false);
                                            wallNormalFirst.imgVideoLoading.clearAnimation();
                                            wallNormalFirst.imgVideoLoading.setVisibility(View.GONE);
                                            wallNormalFirst.mediaPlayer.start();
                                        }
                                    }
                                } else {
                                    if (wallNormalFirst != null && wallNormalFirst.mediaPlayer != null) {
                                        wallNormalFirst.setSoundOn(false);
                                        wallNormalFirst.imgVideoLoading.clearAnimation();
                                        wallNormalFirst.imgVideoLoading.setVisibility(View.GONE);

                                        if (wallNormalFirst.mediaPlayer.getDuration() == -1) {
                                            wallNormalFirst.mediaPlayer.setOnPreparedListener(mp -> mp.start());
                                        } else {
                                            wallNormalFirst.imgVideoLoading.clearAnimation();
                                            wallNormalFirst.imgVideoLoading.setVisibility(View.GONE);
                                            wallNormalFirst.mediaPlayer.start();
                                        }
                                    }
                                    // The bottom row is paused only when the top row is a video,
                                    // so scrolling up past an image keeps the lower video playing.
                                    if (wallNormalLast != null && wallNormalFirst != null && wallNormalLast.mediaPlayer != null && wallNormalFirst.isVideo) {
                                        wallNormalLast.setSoundOn(false);
                                        wallNormalLast.imgVideoLoading.clearAnimation();
                                        wallNormalLast.imgVideoLoading.setVisibility(View.GONE);
                                        wallNormalLast.mediaPlayer.pause();
                                    }
                                }
                            } else {
                                if (firstVisibleItemPosition == lastVisibleItemPosition) {
                                    if (wallNormalFirst != null) {
                                        if (wallNormalFirst.mediaPlayer.getDuration() == -1) {
                                            wallNormalFirst.setSoundOn(false);
                                            wallNormalFirst.imgVideoLoading.clearAnimation();
                                            wallNormalFirst.imgVideoLoading.setVisibility(View.GONE);
                                            wallNormalFirst.mediaPlayer.setOnPreparedListener(mp -> mp.start());
                                        } else {
                                            wallNormalFirst.setSoundOn(false);
                                            wallNormalFirst.imgVideoLoading.clearAnimation();
                                            wallNormalFirst.imgVideoLoading.setVisibility(View.GONE);
                                            wallNormalFirst.mediaPlayer.start();
                                        }
                                    }
                                } else {
                                    // Mirrors the upward case: the bottom row starts muted,
                                    // directly or once prepared.
                                    if (wallNormalLast != null && wallNormalLast.mediaPlayer != null) {
                                        if (wallNormalLast.mediaPlayer.getDuration() == -1) {
                                            wallNormalLast.setSoundOn(false);
                                            wallNormalLast.imgVideoLoading.clearAnimation();
                                            wallNormalLast.imgVideoLoading.setVisibility(View.GONE);
                                            wallNormalLast.mediaPlayer.setOnPreparedListener(mp -> mp.start());
                                        } else {
                                            wallNormalLast.setSoundOn(false);
                                            wallNormalLast.imgVideoLoading.clearAnimation();
                                            wallNormalLast.imgVideoLoading.setVisibility(View.GONE);
                                            wallNormalLast.mediaPlayer.start();
                                        }
                                    }
                                    // Pauses the top row's player when the bottom row is a video.
                                    if (wallNormalLast != null && wallNormalFirst != null && wallNormalFirst.mediaPlayer != null && wallNormalLast.isVideo) {
                                        wallNormalLast.setSoundOn(false);
                                        wallNormalFirst.imgVideoLoading.clearAnimation();
                                        wallNormalFirst.imgVideoLoading.setVisibility(View.GONE);
                                        wallNormalFirst.mediaPlayer.pause();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while switching playback is printed, and scrolling
                            // carries on.
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        requestHelperListener = new RequestHelperListener() {
            @Override
            public void onProfileFetched(Profile _profile) {
                super.onProfileFetched(_profile);
                // Stored before the reload so that onWallFetched can insert this object as the
                // header row.
                ProfileActivity.this.profile = _profile;

                runOnUiThread(() -> {
                    activityTitle.setText(_profile.getName());
                    // For other users the wall is requested only after the profile has arrived, so
                    // the header row added on the first page is this fetched profile.
                    reload(true);
                });
            }

            @Override
            public void onWallFetched(ArrayList<Object> _wallTemp, String _latestTs, boolean _refresh) {
                super.onWallFetched(_wallTemp, _latestTs, _refresh);

                runOnUiThread(() -> {
                    // Any response, even an empty page, ends both the first-load overlay and a
                    // pull-to-refresh spinner.
                    loadingOverlay.setVisibility(View.GONE);

                    swipeRefreshLayout.setRefreshing(false);

                    // A page of 12 or fewer items is taken as the last one.
                    if (_wallTemp.size() < 13) {
                        noMoreItems = true;
                    }

                    // The profile header goes first on a fresh load
                    if (latestTs.equals("")) {
                        objects.add(ProfileActivity.this.profile);
                        profileAdapter.notifyDataSetChanged();
                    }

                    if (!_wallTemp.isEmpty()) {
                        for (int i = 0; i < _wallTemp.size(); i++) {
                            // Items already in the list, as judged by their equals, are skipped,
                            // so an overlapping page adds no duplicates.
                            if (!objects.contains(_wallTemp.get(i))) {
                                objects.add(_wallTemp.get(i));
                            }
                            profileAdapter.notifyDataSetChanged();
                        }
                    }

                    // The scroll listener and adapter listener are attached only once rows exist;
                    // reload(true) detaches both again.
                    if (!objects.isEmpty()) {
                        recyclerView.addOnScrollListener(recyclerViewOnScrollListener);
                        profileAdapter.setListener(ProfileActivity.this);
                    }

                    // Saved last so that the header check above still sees the old cursor for this
                    // response.
                    latestTs = _latestTs;
                });
            }
        };

        // Shared instances come from the application; the null checks keep any that are already
        // set.
        if (localStorage == null)
            localStorage = ((PartnerApplication) getApplicationContext()).getLocalStorage();
        if (client == null)
            client = ((PartnerApplication) getApplicationContext()).getClient();
        if (utils == null)
            utils = ((PartnerApplication) getApplicationContext()).getUtils();
        // requestHelperListener is built above first because it is registered here and receives
        // the profile and wall results.
        if (requestHelper == null) {
            requestHelper = new RequestHelper(this, client, utils, localStorage);
            requestHelper.setListener(requestHelperListener);
        }

        profileAdapter = new ProfileAdapter(ProfileActivity.this, objects, localStorage, utils);
        linearLayoutManager = new LinearLayoutManager(this);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Adds a fixed 15-unit vertical gap between rows.
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(15));
        recyclerView.setAdapter(profileAdapter);

        // Pull-to-refresh starts over from the first page, header included.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            utils.getGoogleAnalytics().sendEventAnalytics("swipe_refresh", "profile");
            swipeRefreshLayout.setRefreshing(true);
            reload(true);
        });

        imgBack.setOnClickListener(v -> {
            utils.getGoogleAnalytics().sendEventAnalytics("profile", "back");

            // Finishing is delayed by 300 ms after the tap.
            new Handler().postDelayed(() -> ProfileActivity.this.finish(), 300);

        });
        utils.getGoogleAnalytics().sendScreenAnalyticsPage("profile");

        // Own profile is built from stored data, others are fetched
        if (localStorage.getString("belroto_user_id", "").equals(userId)) {
            // Built from local values; Integer.parseInt throws NumberFormatException if the stored
            // balance is not a whole number.
            profile = new Profile(
                    localStorage.getString("belroto_user_avatar", ""),
                    localStorage.getString("belroto_user_name", ""),
                    Integer.parseInt(localStorage.getString("belroto_user_balance", "0")),
                    localStorage.getInt("user_points_week", 0)
            );
            activityTitle.setText(R.string.txt_profile);
            // The coin view is enabled only on one's own profile and disabled for others below.
            profileAdapter.setViewCoinEnabled(true);
            reload(true);
        } else {
            requestHelper.fetchUser(userId);
            profileAdapter.setViewCoinEnabled(false);
        }
    }

    @Override
    public void onDeleteClick(String _id, String _from, int _position) {
        runOnUiThread(() -> {
            // A video header is a local row only: it is removed at once and
            // MainActivity.isVideoAdded is reset, with no request sent.
            if (objects.get(_position) instanceof Wall.VideoHeader) {
                MainActivity.isVideoAdded = false;
                objects.remove(_position);
                profileAdapter.notifyDataSetChanged();
            } else {
                // Stored here because the delete popup completes later and then removes this
                // index through deleteItemFromList (this activity is its PostList).
                deletePosition = _position;
                utils.getGoogleAnalytics().sendEventAnalytics("profile", "delete_post_click");
                new WallUserInterface(MainActivity.twitterAuthClient)
                        .showWallDeletePopup(
                                ProfileActivity.this,
                                requestHelper,
                                _id);
            }
        });
    }

    @Override
    public void onHateClick(String _id) {
        runOnUiThread(() -> {
            if (_id != null) {
                // An empty stored "<id>_hate" value means the post is not yet hated, so the tap
                // sends "hate"; otherwise it sends "unhate". A null id does nothing.
                if (localStorage.getString(_id + "_hate", "").equals("")) {
                    requestHelper.hate("wall", "hate", _id);
                } else {
                    requestHelper.hate("wall", "unhate", _id);
                }
            }
        });
    }

    @Override
    public void onItemClicked(String _from, int _position) {
        runOnUiThread(() -> {
            // Only clicks from "pinned" act; any other source label has no effect.
            switch (_from) {
                case "pinned":
                    // The row at this position is cast to Wall.Normal, which throws
                    // ClassCastException if it is another type.
                    Wall.Normal pinnedNormal = (Wall.Normal) objects.get(_position);
                    if (pinnedNormal.getRedirection()!=null) {
                        try {
                            MainActivity.resolveScheme(pinnedNormal.getRedirection(), ProfileActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A redirection without "http" also reports the click by requesting the
                        // item's click value; web links do not.
                        if (!pinnedNormal.getRedirection().contains("http")){
                            new SingleRequestClient(ProfileActivity.this).execute(pinnedNormal.click);
                        }
                    }
                    break;
            }
        });
    }

    @Override
    public void onLikeClick(String _id) {
        runOnUiThread(() -> {
            if (_id != null) {
                // An empty stored "<id>_like" value sends "like", any stored value sends "unlike",
                // so each tap toggles the state; a null id does nothing.
                if (localStorage.getString(_id + "_like", "").equals("")) {
                    requestHelper.like("wall", "like", _id, null);
                } else {
                    requestHelper.like("wall", "unlike", _id, null);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onEnterForeground in onResume so comScore sees each time the screen leaves
        // and returns to the foreground.
        comScore.onExitForeground();
    }

    @Override
    public void onPinnedItemFound(Wall.Normal _wallNormal) {
        wallNormal = _wallNormal;
    }

    @Override
    protected void onResume() {
        super.onResume();
        comScore.onEnterForeground();
        utils.colorComponentsNormal(this);
        utils.getGemius().sendGemiusSecondTrack();
        // The theme color is read back from storage, defaulting to the current static value, and
        // applied to the toolbar each time the screen resumes.
        Theme.DARK_VIBRANT_BACKGROUND = localStorage.getInt("Theme.DARK_VIBRANT_BACKGROUND", Theme.DARK_VIBRANT_BACKGROUND);
        layoutTopToolbar.setBackgroundColor(Theme.DARK_VIBRANT_BACKGROUND);
    }

    @Override
    public void onVirtualItemClick() {

    }

    /**
     * Requests one page of the wall. With _refresh true it first empties the list and adapter,
     * detaches both listeners and resets the cursor and end flag, so the response rebuilds the
     * list from the header.
     */
    public void reload(boolean _refresh) {
        if (_refresh) {
            objects.clear();
            noMoreItems = false;

            if (profileAdapter != null) {
                profileAdapter.clear();
                profileAdapter.notifyDataSetChanged();
                // Adapter callbacks stop until onWallFetched attaches this activity again.
                profileAdapter.setListener(null);
            }
            if (recyclerView != null) {
                recyclerView.removeOnScrollListener(recyclerViewOnScrollListener);
            }
            latestTs = "";
        }

        // reload(true) asks for the first page (latestTs was just reset). A call with false asks
        // for the page after the cursor onWallFetched stored, and sends nothing once the last
        // page has left it empty.
        if (_refresh || !latestTs.equals("")) {
            // The comment setting is parsed with Boolean.parseBoolean, so any stored text other
            // than "true", in any case, counts as false.
            requestHelper.fetchChannelWallUser(userId, latestTs, Boolean.parseBoolean(localStorage.getString("settings.wall.comment", "false")), _refresh);
        }
    }
}

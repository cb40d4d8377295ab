/*
 * Shows a leaderboard screen that switches between a point table and weekly or monthly user
 * rankings, with the user's own row or a login prompt at the bottom. Loading is one chain of
 * callbacks. An ad request, sent on resume or on pull-to-refresh, answers through the listener
 * that reload() sets, and that listener calls loadData(). The point-table response then asks for
 * the first week page, and that response asks for the first month page, which attaches the paging
 * listeners. The timeline counter, page counters, fetched and done flags and currentShown are
 * shared by these callbacks and by the tab and load-more listeners, and reload() resets them.
 */
package com.belroto.partnerkukuli.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.belroto.core.adlib.AdManager;
import com.belroto.core.adlib.model.Banner300x250;
import com.belroto.core.adlib.model.GoogleBanner300x250;
import com.belroto.core.adlib.model.GoogleBanner320x100;
import com.belroto.core.adlib.model.GoogleBanner320x50;
import com.belroto.core.adlib.model.Interstitial;
import com.belroto.core.adlib.model.LeaderboardBanner;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Item;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.activities.MainActivity;
import com.belroto.partnerkukuli.adapters.LeaderboardPointTableAdapter;
import com.belroto.partnerkukuli.adapters.LeaderboardUserTimelineAdapter;
import com.belroto.partnerkukuli.models.LeaderboardHeader;
import com.belroto.partnerkukuli.models.LeaderboardUser;
import com.belroto.partnerkukuli.utils.Utils;
import com.belroto.partnerkukuli.utils.ads.AdGoogleInterstitialLoader;
import com.belroto.partnerkukuli.utils.fragment.FragmentLifeCycle;
import com.belroto.partnerkukuli.utils.image.GlideHelper;
import com.belroto.partnerkukuli.utils.login.LoginUserInterface;
import com.belroto.partnerkukuli.utils.network.RequestHelper;
import com.belroto.partnerkukuli.utils.network.RequestHelperListener;
import com.belroto.partnerkukuli.utils.network.SingleRequestClient;
import com.belroto.partnerkukuli.utils.recyclerview.VerticalSpaceItemDecoration;
import com.belroto.partnerkukuli.utils.share.ShareHelper;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

/**
 * Implements the point table adapter's listener so that failed ad rows can be dropped. Implements
 * the host's FragmentLifeCycle so that a resume from the host sends the ad request that starts
 * loading.
 */
public class LeaderboardFragment extends Fragment implements LeaderboardPointTableAdapter.Listener, FragmentLifeCycle {

    // Active Activity for UI and Context
    Activity myActivity;

    // Intent
    public boolean cameFromNotif = false; // Set when the fragment is opened from a notification; the matching tab is shown once loaded
    /**
     * Read only by the second timeline response. "week" and "month" pick a tab there; any other
     * value changes nothing except clearing cameFromNotif.
     */
    public String notifString = ""; // Tab requested by the notification ("week" or "month")

    // RecyclerView
    LeaderboardPointTableAdapter leaderboardPointTableAdapter;

    // RecyclerView Variables
    LeaderboardUserTimelineAdapter weekLeaderboardUserTimelineAdapter, monthLeaderboardUserTimelineAdapter;
    /**
     * Shows leaderboardPointTableItems; its adapter and layout manager are replaced on every
     * activities response.
     */
    RecyclerView recyclerViewPointTable;
    /**
     * Shows either the week list or the month list, whichever adapter was attached last.
     */
    RecyclerView recyclerViewUserRankings;
    /**
     * Rows of the point table, handed to its adapter. The activities response replaces this list,
     * while onAdFailed and reload() remove rows from it by index.
     */
    ArrayList<Object> leaderboardPointTableItems;
    /**
     * The point table's ad rows of the last ad response, added after the rows of each point table
     * that arrives.
     */
    ArrayList<Object> pointTableAds = new ArrayList<>();

    // Ad
    AdManager adManager;
    /**
     * Set from an ad response and kept until another response brings one. reload() does not clear
     * it, so a banner from an earlier response still goes on top of new ranking lists.
     */
    LeaderboardBanner leaderboardBanner;

    // Fragment View
    RelativeLayout loadingLayout;
    /**
     * Refreshing is switched on by the pull listener and off at the end of every timeline
     * response.
     */
    PullRefreshLayout swipeRefreshLayout;
    RelativeLayout layoutPointTable;
    RelativeLayout layoutUserRankings;
    /**
     * One of this row and the next is shown at a time: the login prompt when no user id is stored,
     * and the user's name, points and position otherwise.
     */
    RelativeLayout layoutBottomUserRankingsLogin;
    RelativeLayout layoutBottomUserRankingsUserDetails;
    RelativeLayout mainLayout;
    /**
     * Hidden with INVISIBLE rather than GONE, so the badge keeps its space in the row whether it
     * is shown or not.
     */
    ImageView imgBadge;

    // View Variables
    TextView textLogin;
    TextView txtViewButton;
    TextView txtMainCup;
    TextView txtMainCupSecond;
    TextView txtUserRankingsLogin;
    TextView txtUserRankingsMyName;
    TextView txtUserRankingsMyPoints;
    TextView txtUserRankingsMyPosition;
    /**
     * Built in onViewCreated. shape uses the app color and backs the points button state and the
     * login text; shapeShare uses a fixed color for the share state.
     */
    GradientDrawable shape, shapeShare;
    Utils utils;
    ImageView imgUserRankingsMyImage;

    // SP
    LocalStorage localStorage;

    // Request Helper
    RequestHelper requestHelper;
    /**
     * Replaced on every initialize() call; requestHelper keeps the instance it was given when it
     * was created.
     */
    RequestHelperListener requestHelperListener;

    // Leaderboard Paging
    int pageWeek = 1;
    /**
     * Pages start at 1. reload() resets the week and month counters, and each load-more listener
     * adds one before it requests the next page.
     */
    int pageMonth = 1;
    int pageAll = 1;

    // Leaderboard Loading
    int timeline = 1;
    /**
     * Set when a page brings fewer than 14 users; after that, reaching the end of that list
     * requests nothing. Example: pages of 14, 14 and 6 users stop after the third page.
     */
    boolean weekDoneLoading = false;
    boolean monthDoneLoading = false;
    boolean allDoneLoading = false;

    // Leaderboard entry check
    boolean weekFetched = false;
    /**
     * Cleared by the matching load-more listener. A later timeline response is appended to that
     * tab only while its flag is false, and appending sets the flag again, so each request adds at
     * most one page.
     */
    boolean monthFetched = false;

    /**
     * Taken from the application object in initialize() and passed to both RequestHelper and
     * AdManager.
     */
    OkHttpClient client;
    /**
     * Rows of the week list in the order banner (if any), header, then users. The type is Object
     * because the adapter shows all three kinds. reload() swaps in a new empty list.
     */
    ArrayList<Object> weekLeaderboardUser = new ArrayList<>();
    /**
     * Same layout as the week list, for the month tab.
     */
    ArrayList<Object> monthLeaderboardUser = new ArrayList<>();

    // Rankings Variables
    String currentShown = "week";
    /**
     * This field and the five below are read from the fragment arguments in onViewCreated.
     */
    String pointsTableTitleOne;
    String pointsTableTitleTwo;
    String loginTable;
    /**
     * Parsed with Color.parseColor in onViewCreated and initView, so it must hold a color string
     * that method accepts.
     */
    String appColor;
    String collectPointsButtonText;
    /**
     * Holds a "<position>" placeholder that the share actions replace with the stored week
     * position.
     */
    String shareText;
    /**
     * Stays null when no Activity was attached in onViewCreated; code that applies it checks for
     * null first.
     */
    Typeface tfMedium;
    Typeface tfRegular;

    /**
     * Android re-creates fragments through a public no-argument constructor, so every input comes
     * through the arguments Bundle instead.
     */
    public LeaderboardFragment() {

    }

    /**
     * Wires views and listeners, then calls reload(); the data is loaded once the ad request the
     * host's onFragmentResume() sends has answered (one load chain). Arguments, fonts, shapes and
     * localStorage from onViewCreated must be ready before this runs, since they are applied here.
     */
    private void initView(View view) {
        // Initialize request listener
        initialize();

        // View connections
        mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
        imgBadge = (ImageView) view.findViewById(R.id.imgBadge);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loadingLayout);
        swipeRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        layoutPointTable = (RelativeLayout) view.findViewById(R.id.layoutPointTable);
        layoutUserRankings = (RelativeLayout) view.findViewById(R.id.layoutUserRankings);
        layoutBottomUserRankingsLogin = (RelativeLayout) view.findViewById(R.id.layoutBottomUserRankingsLogin);
        layoutBottomUserRankingsUserDetails = (RelativeLayout) view.findViewById(R.id.layoutBottomUserRankingsUserDetails);
        recyclerViewUserRankings = (RecyclerView) view.findViewById(R.id.recyclerViewUserRankings);
        // Decorations are added only here, not in reload(), so refreshing does not stack spacing
        // on the lists.
        recyclerViewUserRankings.addItemDecoration(new VerticalSpaceItemDecoration(15));
        recyclerViewPointTable = (RecyclerView) view.findViewById(R.id.recyclerViewPointTable);
        recyclerViewPointTable.addItemDecoration(new VerticalSpaceItemDecoration(15));
        // Referencing Views
        txtMainCup = (TextView) view.findViewById(R.id.txtMainCup);
        txtMainCupSecond = (TextView) view.findViewById(R.id.txtMainCupSecond);
        txtUserRankingsLogin = (TextView) view.findViewById(R.id.txtUserRankingsLogin);
        txtUserRankingsMyPosition = (TextView) view.findViewById(R.id.txtUserRankingsMyPosition);
        txtUserRankingsMyName = (TextView) view.findViewById(R.id.txtUserRankingsMyName);
        txtUserRankingsMyPoints = (TextView) view.findViewById(R.id.txtUserRankingsMyPoints);
        textLogin = (TextView) view.findViewById(R.id.textLogin);
        imgUserRankingsMyImage = (ImageView) view.findViewById(R.id.imgUserRankingsMyImage);

        // Starts empty so that reload(), called at the end of this method, has a list to walk
        // before any response has arrived.
        leaderboardPointTableItems = new ArrayList<>();

        // Point Table View Button Text
        txtViewButton = (TextView) view.findViewById(R.id.txtViewButton);

        // Set Fonts
        if (tfMedium != null) {
            // Fonts are applied only when onViewCreated could load them.
            txtViewButton.setTypeface(tfMedium);
            txtUserRankingsLogin.setTypeface(tfMedium);
        }

        // Set Texts
        txtUserRankingsLogin.setText(loginTable);

        // Set Listener
        textLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the login UI with the shared request helper, MainActivity's static auth
                // client, a fixed prompt text, "all" and localStorage.
                if (myActivity != null) {

                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            LoginUserInterface.show(myActivity, requestHelper, MainActivity.twitterAuthClient, "Takipçi Ligi'ni görüntülemek için sosyal medya hesaplarınızı kullanabilirsiniz!", "all", localStorage);
                        }
                    });

                }
            }
        });

        // Set Shapes
        textLogin.setBackground(shape);
        // The same shape object backs both views.
        txtViewButton.setBackground(shape);

        // Set Text
        txtViewButton.setText(collectPointsButtonText);

        // Set Listener
        txtViewButton.setOnClickListener(new View.OnClickListener() {
            // Two-state button, the same as pointTableHandler(). While the table is hidden, a
            // press reveals it and turns the button into a share button; while the table is
            // showing, a press shares. changeTimelineView() puts it back in the first state.
            @Override
            public void onClick(View view) {
                // If points table is not shown, show it; otherwise share
                if (layoutPointTable.getVisibility() == View.GONE) {

                    // Send analytics for points table
                    utils.getGoogleAnalytics().sendEventAnalytics("leaderboard", "get_points_click");

                    // Change Background
                    txtViewButton.setBackground(shapeShare);

                    // Get Resources
                    if (myActivity != null) {
                        // Change text
                        txtViewButton.setText(myActivity.getResources().getString(R.string.shareLeaderboard));
                    }

                    // Show up table
                    layoutPointTable.setVisibility(View.VISIBLE);

                    // Hide user rankings
                    layoutUserRankings.setVisibility(View.GONE);

                } else {

                    // Send Analytics For Point Status
                    utils.getGoogleAnalytics().sendEventAnalytics("leaderboard", "share_click");

                    // Get position
                    String localPos = localStorage.getString("leaderboard_position_week", "");
                    // Edit string
                    String shareTextParsed = shareText.replace("<position>", localPos + ".");
                    // Share
                    ShareHelper.showText(myActivity, shareTextParsed);
                }
            }
        });

        // Color Change
        txtUserRankingsMyPoints.setTextColor(Color.parseColor(appColor));

        // Text Format Change
        if (tfMedium != null) {
            // The cup titles use the same medium font as the button.
            txtMainCup.setTypeface(tfMedium);
            txtMainCupSecond.setTypeface(tfMedium);
        }

        // Set Titles
        txtMainCup.setText(pointsTableTitleOne);
        txtMainCupSecond.setText(pointsTableTitleTwo);

        // Setting SwipeRefreshLayout Listener
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            // A pull resets the state with reload() and then sends a new ad request. Data is
            // fetched only when that request answers, and the spinner is switched off by the next
            // timeline response.
            @Override
            public void onRefresh() {

                // Set Refreshing
                if (myActivity != null) {

                    // Only the spinner, Gemius tracking and analytics are posted here; reload()
                    // and the ad request below run directly in the listener.
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Guards against a view that has not been found yet.
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(true);
                            }

                            // Send Gemius For Pull To Refresh
                            utils.getGemius().sendGemiusSecondTrack();

                            // Send Analytics
                            utils.getGoogleAnalytics().sendEventAnalytics("swipe_refresh", "leaderboard");
                        }
                    });

                }

                // Reload Data
                reload();

                // Ad Request
                if (myActivity != null && adManager != null) {
                    // Sent after reload() so the ad listener set there is already in place. Its
                    // callbacks then call loadData().
                    adManager.checkVast("", "leaderboard", "leaderboard", null, 1, myActivity.getResources().getString(R.string.channel_id), getResources().getString(R.string.ad_api_version));
                }
            }
        });

        // Initialize Reload
        reload();
    }

    /**
     * Called from initView and again from every reload(), and does nothing while no Activity is
     * attached. The request listener and the AdManager are rebuilt on every call. localStorage,
     * client, utils and requestHelper are set only while still null, so each is made once per
     * fragment instance.
     */
    private void initialize() {
        // Check If Context is Null
        if (myActivity != null) {

            // Initialize variables
            requestHelperListener = new RequestHelperListener() {
                @Override
                public void onLeaderboardActivitiesFetched(final ArrayList<Object> list) {
                    // A response that arrives after detach finds myActivity null and is dropped.
                    if (myActivity != null) {

                        // Update UI
                        myActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Getting response data, with the ad rows of the last ad response after it
                                leaderboardPointTableItems = list;
                                // Adds the stored ad rows to the end of the response list itself.
                                // Example: 10 point rows and an ad response with two 300x250
                                // banners give 12 rows, with the banners at index 10 and 11. A
                                // null response leaves the rows null, and no adapter is attached
                                // below.
                                if (list != null) list.addAll(pointTableAds);

                                // Set Adapter
                                leaderboardPointTableAdapter = new LeaderboardPointTableAdapter(myActivity, R.layout.layout_item_leaderboard_point_table, leaderboardPointTableItems, utils, localStorage);

                                // Routes onAdFailed and onAtTheEndOfView of the table back to this
                                // fragment.
                                leaderboardPointTableAdapter.setListener(LeaderboardFragment.this);

                                // Set Adapter
                                if (leaderboardPointTableItems != null) {
                                    // A new layout manager and adapter are set on every activities
                                    // response.
                                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                                    recyclerViewPointTable.setLayoutManager(mLayoutManager);
                                    recyclerViewPointTable.setAdapter(leaderboardPointTableAdapter);
                                }
                                leaderboardPointTableAdapter.notifyDataSetChanged();

                                // Logged Out
                                if (localStorage.getString("belroto_user_id", "").equals("")) {

                                    // The bottom row is chosen here too, from whether a user id is
                                    // stored, before any ranking has arrived.
                                    layoutBottomUserRankingsLogin.setVisibility(View.VISIBLE);
                                    layoutBottomUserRankingsUserDetails.setVisibility(View.GONE);

                                    // Logged In
                                } else {

                                    layoutBottomUserRankingsLogin.setVisibility(View.GONE);
                                    layoutBottomUserRankingsUserDetails.setVisibility(View.VISIBLE);
                                }

                                // Fetch Timeline
                                requestHelper.fetchLeaderboardTimeline("week", pageWeek, localStorage.getString("belroto_user_id", ""));
                            }
                        });
                    }
                }

                // Responses are told apart only by the timeline counter, not by which request they
                // answer. A value of 1 means the first week page and 2 the first month page; any
                // later value is a load-more page. Each request is sent from
                // the previous callback, so the first pages arrive one at a time in the order
                // activities, week, month.
                @Override
                public void onTimelineFetched(final ArrayList<LeaderboardUser> list) {

                    // Initialize Shared Preferences
                    if (myActivity != null && localStorage == null) {
                        // localStorage is normally set by onViewCreated; this creates one only
                        // when a response arrives while it is still null.
                        localStorage = new LocalStorage(myActivity);
                    }

                    // Errors while posting are printed and then ignored.
                    try {

                        if (myActivity != null) {

                            // Update UI
                            myActivity.runOnUiThread(new Runnable() {
                                // Branches on timeline as it stands when run() executes, which is
                                // later than when the response arrived.
                                @Override
                                public void run() {

                                    // Week Tab is Loading
                                    if (timeline == 1) {

                                        // User is NOT Logged In
                                        if (localStorage.getString("belroto_user_id", "").equals("")) {

                                            // Change Bottom Buttons
                                            layoutBottomUserRankingsLogin.setVisibility(View.VISIBLE);
                                            // Login prompt only; the user's own row stays hidden.
                                            layoutBottomUserRankingsUserDetails.setVisibility(View.GONE);

                                            // Logged In
                                        } else {

                                            // The branch above already knows an id is stored, so
                                            // these checks pass. Name, avatar, badge and week
                                            // points are filled from the belroto_user_* keys and
                                            // user_points_week.
                                            if (localStorage != null) {
                                                if (!localStorage.getString("belroto_user_id", "").equals("")) {

                                                    // Set User Name
                                                    txtUserRankingsMyName.setText(localStorage.getString("belroto_user_name", ""));

                                                    // Set User Image
                                                    GlideHelper.loadImage(myActivity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, imgUserRankingsMyImage, localStorage.getString("belroto_user_avatar", ""));

                                                    // Set User Badge
                                                    if (!localStorage.getString("belroto_user_badge", "").equals("")) {
                                                        // The badge is loaded only when a badge URL is
                                                        // stored.
                                                        GlideHelper.loadImage(myActivity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, imgBadge, localStorage.getString("belroto_user_badge", ""));
                                                        imgBadge.setVisibility(View.VISIBLE);
                                                    } else {
                                                        // An empty stored badge hides the image but keeps
                                                        // its space.
                                                        imgBadge.setVisibility(View.INVISIBLE);
                                                    }


                                                    // Set Points
                                                    int userPoints = localStorage.getInt("user_points_week", 0);
                                                    // Example: 1500 stored points become
                                                    // formatNumber("1500"), a space and the points
                                                    // string resource.
                                                    String points = Utils.formatNumber(String.valueOf(userPoints));
                                                    points = points + " " + myActivity.getResources().getString(R.string.points);
                                                    txtUserRankingsMyPoints.setText(points);

                                                    // Change Bottom Buttons
                                                    layoutBottomUserRankingsLogin.setVisibility(View.GONE);
                                                    layoutBottomUserRankingsUserDetails.setVisibility(View.VISIBLE);
                                                }
                                            }
                                            // For any stored id the user's row is shown, whatever
                                            // the checks above decided.
                                            layoutBottomUserRankingsLogin.setVisibility(View.GONE);
                                            layoutBottomUserRankingsUserDetails.setVisibility(View.VISIBLE);

                                        }

                                        // Week is Fetched
                                        weekFetched = true;

                                        // Header
                                        LeaderboardHeader header = new LeaderboardHeader();

                                        // The header row goes in before the users, and the adapter
                                        // shows it as the first row under the banner.
                                        weekLeaderboardUser.add(header);

                                        // First-page users are added without setPosition; only
                                        // pages appended later are numbered with users().
                                        for (int i = 0; i < list.size(); i++) {

                                            weekLeaderboardUser.add(list.get(i));
                                        }

                                        // Done Loading
                                        if (list.size() < 14) {
                                            // Example: a first page of 9 users marks week as done,
                                            // so its list never asks for page 2.
                                            weekDoneLoading = true;
                                        }

                                        // Put banner to the top!
                                        if (leaderboardBanner != null) {
                                            // Inserted at index 0 after the users, so the order is
                                            // banner, header, users; with 14 users the list holds
                                            // 16 rows.
                                            weekLeaderboardUser.add(0, leaderboardBanner);
                                        }

                                        // Set Adapter
                                        weekLeaderboardUserTimelineAdapter = new LeaderboardUserTimelineAdapter(myActivity, R.layout.layout_item_leaderboard_timeline, weekLeaderboardUser, currentShown, utils, localStorage);

                                        // Set Adapter
                                        if (weekLeaderboardUser != null) {
                                            // Only the week list is attached here, so week is the
                                            // tab shown after loading unless a notification asks
                                            // for month.
                                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                                            recyclerViewUserRankings.setLayoutManager(mLayoutManager);
                                            recyclerViewUserRankings.setAdapter(weekLeaderboardUserTimelineAdapter);
                                            weekLeaderboardUserTimelineAdapter.notifyDataSetChanged();
                                            recyclerViewUserRankings.scrollToPosition(0);
                                        }

                                        // Increase timeline
                                        timeline++;

                                        // Fetch Month Timeline
                                        requestHelper.fetchLeaderboardTimeline("month", pageMonth, localStorage.getString("belroto_user_id", ""));

                                        // Month Tab Is Loading
                                    } else if (timeline == 2) {

                                        // Month is Fetched
                                        monthFetched = true;

                                        // Header
                                        LeaderboardHeader header = new LeaderboardHeader();

                                        // Month gets its own header row, the same as week.
                                        monthLeaderboardUser.add(header);

                                        // Month first-page users are also added without
                                        // renumbering.
                                        for (int i = 0; i < list.size(); i++) {

                                            monthLeaderboardUser.add(list.get(i));
                                        }

                                        // Done Loading
                                        if (list.size() < 14) {
                                            // The same threshold of 14 as the week list.
                                            monthDoneLoading = true;
                                        }

                                        // Put banner to the top!
                                        if (leaderboardBanner != null) {
                                            // Same order as week. The month adapter below is built
                                            // but not attached; it is shown only on a month tab
                                            // click or a month notification.
                                            monthLeaderboardUser.add(0, leaderboardBanner);
                                        }

                                        // Set Adapter
                                        monthLeaderboardUserTimelineAdapter = new LeaderboardUserTimelineAdapter(myActivity, R.layout.layout_item_leaderboard_timeline, monthLeaderboardUser, currentShown, utils, localStorage);

                                        // Increase timeline
                                        timeline++;

                                        // Handled once both lists exist, so either tab can be
                                        // shown. cameFromNotif is cleared below, so later loads
                                        // skip this block.
                                        if (cameFromNotif) {
                                            // Only "week" and "month" match; any other value falls
                                            // through without changing the view.
                                            switch (notifString) {
                                                case "week":
                                                    // The week adapter is rebuilt and attached again
                                                    // with a fresh layout manager, replacing the one
                                                    // attached by the first response.
                                                    currentShown = "week";

                                                    // Set Adapter
                                                    weekLeaderboardUserTimelineAdapter = new LeaderboardUserTimelineAdapter(myActivity, R.layout.layout_item_leaderboard_timeline, weekLeaderboardUser, currentShown, utils, localStorage);

                                                    // Set Adapter
                                                    if (weekLeaderboardUser != null) {
                                                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                                                        // The week list is laid out from the top, as on
                                                        // every other path.
                                                        mLayoutManager.setStackFromEnd(false);
                                                        recyclerViewUserRankings.setLayoutManager(mLayoutManager);
                                                        recyclerViewUserRankings.setAdapter(weekLeaderboardUserTimelineAdapter);
                                                        weekLeaderboardUserTimelineAdapter.notifyDataSetChanged();
                                                        recyclerViewUserRankings.scrollToPosition(0);
                                                    }

                                                    // Set User Points
                                                    if (!localStorage.getString("belroto_user_id", "").equals("")) {
                                                        // This path reads the week points from the int stored
                                                        // under user_points_week and the position as a string,
                                                        // "0" when missing. The position is shown with a "#" prefix.
                                                        String points = Utils.formatNumber(String.valueOf(localStorage.getInt("user_points_week", 0)));
                                                        // Example: 320 stored week points become
                                                        // formatNumber("320"), a space and the points string
                                                        // resource.
                                                        String pointsText = points + " " + myActivity.getResources().getString(R.string.points);

                                                        // Set Position
                                                        String pos = "#" + Utils.formatNumber(localStorage.getString("leaderboard_position_week", "0"));

                                                        // This path is the only one in the fragment that
                                                        // fills txtUserRankingsMyPosition.
                                                        txtUserRankingsMyPoints.setText(pointsText);
                                                        txtUserRankingsMyPosition.setText(pos);
                                                    }
                                                    break;
                                                case "month":
                                                    // Does the same as a month header click in
                                                    // onClickHandler, except that it sends no analytics
                                                    // event and sets no listeners here.
                                                    currentShown = "month";

                                                    // Set Adapter
                                                    monthLeaderboardUserTimelineAdapter = new LeaderboardUserTimelineAdapter(myActivity, R.layout.layout_item_leaderboard_timeline, monthLeaderboardUser, currentShown, utils, localStorage);

                                                    // Set Adapter
                                                    if (monthLeaderboardUser != null) {
                                                        // Replaces the week adapter that the first response
                                                        // attached.
                                                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                                                        recyclerViewUserRankings.setLayoutManager(mLayoutManager);
                                                        recyclerViewUserRankings.setAdapter(monthLeaderboardUserTimelineAdapter);
                                                        monthLeaderboardUserTimelineAdapter.notifyDataSetChanged();
                                                    }

                                                    // Set User Points
                                                    if (!localStorage.getString("belroto_user_id", "").equals("")) {
                                                        // Month points come from user_points_month; the
                                                        // position text is left as it was.
                                                        int userPoints = localStorage.getInt("user_points_month", 0);
                                                        String points = Utils.formatNumber(String.valueOf(userPoints));
                                                        String pointsText = points + " " + myActivity.getResources().getString(R.string.points);
                                                        txtUserRankingsMyPoints.setText(pointsText);
                                                    }
                                                    break;
                                            }

                                            // Set false for reopening the list
                                            cameFromNotif = false;
                                        }

                                        // Event Listeners
                                        timeline++;
                                        // Both adapters exist only from this point: week from the
                                        // first response and month from this one. After the two
                                        // increments in this branch timeline is 4, so every later
                                        // response goes to the append branch below.
                                        setListeners();

                                        // Not Week or Month Timeline. Can be the same one from multiple calls
                                    } else {
                                        // Appends only to a tab whose fetched flag was cleared by
                                        // its load-more listener and that is still the shown tab.
                                        // While both flags are true, as right after the first two
                                        // pages, any extra response is dropped here.
                                        if (!weekFetched && currentShown.equals("week")) {

                                            // An empty page appends nothing and leaves the
                                            // listeners detached, so no further end-of-list
                                            // request is sent. It still counts as done below,
                                            // because 0 is under 14.
                                            if (list.size() > 0) {
                                                for (int i = 0; i < list.size(); i++) {
                                                    // Each appended user is numbered after the users
                                                    // before it; the header and banner rows don't count.
                                                    // Example: banner, header and 14 users, so the next
                                                    // two users get positions 15 and 16.
                                                    list.get(i).setPosition(users(weekLeaderboardUser) + 1);
                                                    weekLeaderboardUser.add(list.get(i));
                                                    // The adapter is refreshed after each user is added.
                                                    weekLeaderboardUserTimelineAdapter.notifyDataSetChanged();
                                                }

                                                // Event Listeners
                                                setListeners();
                                            }

                                            // A page of 14 or more keeps paging on; the next
                                            // end-of-list event asks for page pageWeek + 1.
                                            if (list.size() < 14) {
                                                weekDoneLoading = true;
                                            }

                                            // Week is Fetched & layout hasn't changed
                                            weekFetched = true;

                                        } else if (!monthFetched && currentShown.equals("month")) {

                                            if (list.size() > 0) {
                                                for (int i = 0; i < list.size(); i++) {
                                                    // Numbered from the month list's own user count,
                                                    // independent of the week list.
                                                    list.get(i).setPosition(users(monthLeaderboardUser) + 1);
                                                    monthLeaderboardUser.add(list.get(i));
                                                    monthLeaderboardUserTimelineAdapter.notifyDataSetChanged();
                                                }

                                                // Event Listeners
                                                setListeners();
                                            }

                                            if (list.size() < 14) {
                                                // Example: a third month page of 4 users stops month
                                                // paging.
                                                monthDoneLoading = true;
                                            }

                                            // Month is Fetched & layout hasn't changed
                                            monthFetched = true;
                                        }
                                    }

                                    // Hide Refreshing
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Printed and ignored; the UI is left as it was.
                        e.printStackTrace();
                    }
                }
            };

            // The objects below come from the application object, so myActivity's application
            // context must be a PartnerApplication, or the cast throws.
            if (myActivity != null) {

                // Initialize Shared Preferences
                if (localStorage == null) {
                    PartnerApplication partnerApplication = (PartnerApplication) myActivity.getApplicationContext();
                    localStorage = partnerApplication.getLocalStorage();
                }

                // Initialize Client
                if (client == null) {
                    PartnerApplication partnerApplication = (PartnerApplication) myActivity.getApplicationContext();
                    client = partnerApplication.getClient();
                }

                // Initialize Utils
                if (utils == null) {
                    PartnerApplication partnerApplication = (PartnerApplication) myActivity.getApplicationContext();
                    utils = partnerApplication.getUtils();
                }

                // Initialize Request Helper
                if (requestHelper == null) {
                    // Made only once, with the listener built on that first call. Later calls
                    // replace the requestHelperListener field but do not pass the new object to
                    // the helper. The listeners read fragment fields, so the first one still acts
                    // on current state.
                    requestHelper = new RequestHelper(myActivity, client, utils, localStorage);
                    requestHelper.setListener(requestHelperListener);
                }

                // Three cases by stored keys. With no VNET_AD stored, host and ad value are empty.
                // With VNET_HOST equal to "home", "home" is passed. Otherwise both stored values
                // are passed as they are. A new AdManager is built on each call, so the listener
                // that reload() sets afterwards goes on the new one.
                if (localStorage.getString("VNET_AD", "").equals("")) {
                    adManager = new AdManager("", "", myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(), ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds());
                } else if (localStorage.getString("VNET_HOST", "").equals("home")) {
                    adManager = new AdManager("home", localStorage.getString("VNET_AD", ""), myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(), ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds());
                } else {
                    adManager = new AdManager(localStorage.getString("VNET_HOST", ""), localStorage.getString("VNET_AD", ""), myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(), ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds());
                }
            }
        }
    }

    /**
     * Puts the screen back in its first state: the button shows the points text on the app-color
     * shape, and the rankings replace the table. Does nothing until initView has found the views.
     */
    public void changeTimelineView() {
        // Check If Views Are Not Null
        if (txtViewButton != null && layoutPointTable != null && layoutUserRankings != null) {

            // Change Button Background
            txtViewButton.setBackground(shape);

            // Change Text
            txtViewButton.setText(collectPointsButtonText);

            // Hide Points Table
            layoutPointTable.setVisibility(View.GONE);

            // Show Timeline View
            layoutUserRankings.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE counts as not visible, and the result is false before the view exists.
     */
    public boolean isPointTableVisible() {
        if (layoutPointTable != null) {
            if (layoutPointTable.getVisibility() == View.VISIBLE) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Reads the stored badge URL at call time. localStorage and imgBadge must already be set,
     * since neither is checked for null.
     */
    public void loadBadge() {

        // Set Badge
        if (!localStorage.getString("belroto_user_badge", "").equals("") && myActivity != null) {
            GlideHelper.loadImage(myActivity, GlideHelper.SourceType.URL, GlideHelper.Transformation.NONE, imgBadge, localStorage.getString("belroto_user_badge", ""));
            imgBadge.setVisibility(View.VISIBLE);
        } else {
            imgBadge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts the data chain: the activities response builds the point table and asks for the first
     * week page. Every outcome of the ad request set in reload() calls this, so requestHelper must
     * already exist.
     */
    public void loadData() {

        // Load Leaderboard
        requestHelper.fetchLeaderboardActivities();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the caller must be on a thread that
     * has one. The refresh runs on a later turn of that loop, after the caller's current work.
     */
    public void notifyAllLists() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {

                if (weekLeaderboardUserTimelineAdapter != null) {
                    weekLeaderboardUserTimelineAdapter.notifyDataSetChanged();
                }

                if (monthLeaderboardUserTimelineAdapter != null) {
                    monthLeaderboardUserTimelineAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * position indexes leaderboardPointTableItems as the adapter reports it. Only Google banner
     * rows, or Item.AdBanner rows flagged isGoogleAd, are removed. A position out of range throws
     * inside the try and is only printed.
     */
    @Override
    public void onAdFailed(final int position) {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // Remove Item
                        if (leaderboardPointTableItems.get(position) instanceof GoogleBanner300x250
                                || leaderboardPointTableItems.get(position) instanceof GoogleBanner320x50
                                || leaderboardPointTableItems.get(position) instanceof GoogleBanner320x100) {
                            // Removing shifts later rows up by one; the whole adapter is
                            // refreshed.
                            leaderboardPointTableItems.remove(position);
                            leaderboardPointTableAdapter.notifyDataSetChanged();
                        } else if (leaderboardPointTableItems.get(position) instanceof Item.AdBanner) {
                            if (((Item.AdBanner) leaderboardPointTableItems.get(position)).isGoogleAd) {
                                leaderboardPointTableItems.remove(position);
                                leaderboardPointTableAdapter.notifyDataSetChanged();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The point table has no paging, so reaching its end does nothing.
     */
    @Override
    public void onAtTheEndOfView() {

    }

    /**
     * Any Activity context is kept, and every UI callback checks myActivity and skips its work
     * while it is null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Taking the active Activity context
        if (context instanceof Activity) {
            myActivity = (Activity) context;
        }
    }

    /**
     * Called from a header click in either ranking adapter with "week" or "month". Clicking the
     * tab already shown only re-attaches listeners. A switch attaches a new adapter built with the
     * new currentShown and shows that period's stored points. Both adapters must exist, because
     * setListeners() runs at the end in every case.
     */
    public void onClickHandler(String clickViewName) {
        switch (clickViewName) {
            case "week":
                // Week and month have the same steps, each with its own list, adapter, points key
                // and analytics label.
                if (!currentShown.equals("week")) {
                    currentShown = "week";

                    // Send Analytics
                    utils.getGoogleAnalytics().sendEventAnalytics("leaderboard", "this_week_click");

                    // Set Adapter
                    if (myActivity != null) {
                        // A new adapter is made so that it gets the new currentShown, which is
                        // passed through the constructor.
                        weekLeaderboardUserTimelineAdapter = new LeaderboardUserTimelineAdapter(myActivity, R.layout.layout_item_leaderboard_timeline, weekLeaderboardUser, currentShown, utils, localStorage);

                        // Set Adapter
                        if (weekLeaderboardUser != null) {
                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                            recyclerViewUserRankings.setLayoutManager(mLayoutManager);
                            recyclerViewUserRankings.setAdapter(weekLeaderboardUserTimelineAdapter);
                            weekLeaderboardUserTimelineAdapter.notifyDataSetChanged();
                        }
                    }

                    // Update Other Adapters
                    notifyAllLists();

                    // Set User Points
                    if (!localStorage.getString("belroto_user_id", "").equals("")) {
                        // Week points come from user_points_week, the same key the first week
                        // response used.
                        int userPoints = localStorage.getInt("user_points_week", 0);
                        String points = Utils.formatNumber(String.valueOf(userPoints));
                        String pointsText = points + " " + myActivity.getResources().getString(R.string.points);
                        txtUserRankingsMyPoints.setText(pointsText);
                    }
                }
                break;
            case "month":
                if (!currentShown.equals("month")) {
                    currentShown = "month";

                    // Send Analytics
                    utils.getGoogleAnalytics().sendEventAnalytics("leaderboard", "this_month_click");

                    // Set Adapter
                    if (myActivity != null) {
                        monthLeaderboardUserTimelineAdapter = new LeaderboardUserTimelineAdapter(myActivity, R.layout.layout_item_leaderboard_timeline, monthLeaderboardUser, currentShown, utils, localStorage);

                        // Set Adapter
                        if (monthLeaderboardUser != null) {
                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                            recyclerViewUserRankings.setLayoutManager(mLayoutManager);
                            recyclerViewUserRankings.setAdapter(monthLeaderboardUserTimelineAdapter);
                            monthLeaderboardUserTimelineAdapter.notifyDataSetChanged();
                        }
                    }

                    // Update Other Adapters
                    notifyAllLists();

                    // Set User Points
                    if (!localStorage.getString("belroto_user_id", "").equals("")) {
                        // Month points come from user_points_month.
                        int userPoints = localStorage.getInt("user_points_month", 0);
                        String points = Utils.formatNumber(String.valueOf(userPoints));
                        String pointsText = points + " " + myActivity.getResources().getString(R.string.points);
                        txtUserRankingsMyPoints.setText(pointsText);
                    }
                }
                break;
        }

        // Check Listeners
        setListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates without attaching; the fragment manager adds the returned view to the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_leaderboard, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing myActivity makes responses that arrive later skip their UI work.
        myActivity = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Same clearing as in onDestroy, for whichever of the two runs first.
        myActivity = null;
    }

    /**
     * Nothing is paused; requests already sent still finish and are dropped only once myActivity
     * has been cleared.
     */
    @Override
    public void onFragmentPause() {

    }

    /**
     * Called by the host on each resume, and each call sends a new ad request that ends in
     * loadData(). After a finished load, timeline is past 2 and both fetched flags are set, so the
     * week page that follows is dropped. Only the point table is rebuilt.
     */
    @Override
    public void onFragmentResume() {

        // Set Padding
        setPaddingforSticky();

        // Ad Request
        if (myActivity != null && adManager != null) {
            adManager.checkVast("", "leaderboard", "leaderboard", null, 1, myActivity.getResources().getString(R.string.channel_id), getResources().getString(R.string.ad_api_version));
        }
    }

    /**
     * getArguments() is not checked for null, so the fragment must be created with an arguments
     * Bundle. A missing key gives null for that text.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get Params
        collectPointsButtonText = getArguments().getString("collectPointsButtonText");
        loginTable = getArguments().getString("loginTitle");
        pointsTableTitleOne = getArguments().getString("pointsTableTitleOne");
        pointsTableTitleTwo = getArguments().getString("pointsTableTitleTwo");
        appColor = getArguments().getString("color");
        shareText = getArguments().getString("shareText");

        // Set Typeface
        try {
            if (myActivity != null) {
                // tfRegular is loaded here along with tfMedium.
                tfMedium = Typeface.createFromAsset(myActivity.getAssets(), "fonts/Roboto-Medium.ttf");
                tfRegular = Typeface.createFromAsset(myActivity.getAssets(), "fonts/Roboto-Regular.ttf");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Points Table Button Background
        shape = new GradientDrawable();
        // GradientDrawable takes the radius in pixels, not dp.
        shape.setCornerRadius(8);
        shape.setColor(Color.parseColor(appColor));

        // Points Table Button Background For "Share" Background Color
        shapeShare = new GradientDrawable();
        shapeShare.setCornerRadius(8);
        shapeShare.setColor(Color.parseColor("#037AC9"));

        // Initializing shared preferences
        if (myActivity != null) {
            // A new LocalStorage is made here, so initialize() keeps it instead of taking the
            // application's instance.
            localStorage = new LocalStorage(myActivity);
        }

        // Initiating View
        initView(view);
        // Runs after initView, because it needs both RecyclerViews.
        setPaddingforSticky();

    }

    /**
     * Same two-state behavior as the button's click listener, callable from outside. It is guarded
     * by myActivity, and layoutPointTable must already be set.
     */
    public void pointTableHandler() {
        // Check If Context is Null
        if (myActivity != null) {
            // If points table is not shown, show it; otherwise share
            if (layoutPointTable.getVisibility() == View.GONE) {

                // Send analytics for points table
                utils.getGoogleAnalytics().sendEventAnalytics("leaderboard", "get_points_click");

                // Change Background
                txtViewButton.setBackground(shapeShare);

                // Get Resources
                if (myActivity != null) {
                    // Change text
                    txtViewButton.setText(myActivity.getResources().getString(R.string.shareLeaderboard));
                }

                // Show up table
                layoutPointTable.setVisibility(View.VISIBLE);

                // Hide user rankings
                layoutUserRankings.setVisibility(View.GONE);

            } else {

                // Send Analytics For Point Status
                utils.getGoogleAnalytics().sendEventAnalytics("leaderboard", "share_click");

                // Get position
                String localPos = localStorage.getString("leaderboard_position_week", "");
                // Edit string
                String shareTextParsed = shareText.replace("<position>", localPos + ".");
                // Share
                ShareHelper.showText(myActivity, shareTextParsed);
            }
        }
    }

    /**
     * Returns loading to its start: timeline 1, page 1 and cleared flags for both tabs, empty
     * lists, week shown, and the ranking adapters cut off from load-more events. It fetches
     * nothing; data comes only when an ad request answers the listener set at the end. The adapter
     * fields still point at the old adapters until the first responses replace them.
     */
    public void reload() {

        // Initialize All Variables
        initialize();

        // Change Leaderboard State
        currentShown = "week";

        // Empty Event Listeners
        setEmptyListeners();

        // Update All Adapters
        notifyAllLists();

        // Timelines
        timeline = 1;

        // Weeks and Months
        weekFetched = false;
        // Both fetched flags are cleared, so the first responses are handled by the first-page
        // branches, which do not check these flags.
        monthFetched = false;

        // Done Loading
        weekDoneLoading = false;
        // Paging can start again for both tabs.
        monthDoneLoading = false;

        // Paging
        pageWeek = 1;
        // The next week and month requests ask for page 1.
        pageMonth = 1;

        // ArrayList resetting
        weekLeaderboardUser = new ArrayList<>();
        // New lists rather than cleared ones.
        monthLeaderboardUser = new ArrayList<>();

        // Removes ad banners left from the previous load before the ad response adds new ones.
        // Removing at i shifts the following items down by one, so i steps back to check the item
        // that took its place.
        try {

            // Remove Objects
            for (int i = 0; i < leaderboardPointTableItems.size(); i++) {

                if (leaderboardPointTableItems.get(i) instanceof GoogleBanner300x250) {
                    // Example: rows [A, B300, G300, C]. At i=1, B300 is removed and i steps back
                    // to 0; then at i=1 G300 is removed, leaving [A, C].
                    leaderboardPointTableItems.remove(i--);
                } else if (leaderboardPointTableItems.get(i) instanceof Banner300x250) {
                    leaderboardPointTableItems.remove(i--);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Context Checking & Object Initialization
        if (myActivity != null) {

            // Initializing shared preferences
            if (localStorage == null) {
                // Covers the case where localStorage is still null at this point.
                localStorage = new LocalStorage(myActivity);
            }

            // Only when initialize() did not create one.
            if (adManager == null) {
                if (localStorage.getString("VNET_AD", "").equals("")) {
                    adManager = new AdManager("", "", myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(), ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds());
                } else if (localStorage.getString("VNET_HOST", "").equals("home")) {
                    adManager = new AdManager("home", localStorage.getString("VNET_AD", ""), myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(), ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds());
                } else {
                    adManager = new AdManager(localStorage.getString("VNET_HOST", ""), localStorage.getString("VNET_AD", ""), myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(), ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds());
                }
            }
        }

        // Set Ad Listener
        adManager.setRequestListener(new AdManager.Listener() {
            // Not used to trigger loading; only the three callbacks below call loadData().
            @Override
            public void adDataLoad(long l) {

            }

            @Override
            public void onError() {
                // Data still loads when the ad request fails, just without new ad rows;
                // pointTableAds keeps the rows of the last response.
                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Load Data
                            loadData();

                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                // Same outcome as onError.
                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Load Data
                            loadData();

                        }
                    });
                }
            }

            @Override
            public void onResponse(ArrayList<Object> data) {
                // pointTableAds is replaced at once with this new list, so a response with no ad
                // rows clears the previous ones. leaderboardBanner is replaced only when the
                // response carries one.
                ArrayList<Object> ads = new ArrayList<>();
                pointTableAds = ads;
                // data must not be null, since size() is called on it; both branches end in
                // loadData().
                if (data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {

                        // Add to Adapter
                        if (data.get(i) instanceof LeaderboardBanner) {

                            // If several banners arrive, the last one is kept.
                            leaderboardBanner = (LeaderboardBanner) data.get(i);
                        }

                        // Banner300x250 and GoogleBanner300x250 rows keep their order from the
                        // response.
                        if (data.get(i) instanceof Banner300x250) {

                            // Ad banners are kept apart and put after the point table rows
                            // when those arrive (loadData below).
                            ads.add(data.get(i));
                        }

                        if (data.get(i) instanceof GoogleBanner300x250) {

                            ads.add(data.get(i));
                        }

                        // Load Interstitial
                        if (data.get(i) instanceof Interstitial) {
                            // An interstitial is requested only while the loader holds none, so
                            // another one in the same or a later response is ignored meanwhile.
                            if (AdGoogleInterstitialLoader.getmInterstitialAd() == null) {
                                final Interstitial interstitial = (Interstitial) data.get(i);

                                if (myActivity != null) {
                                    myActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Loading runs on the UI thread.
                                            AdGoogleInterstitialLoader.requestAndLoad(myActivity, interstitial);
                                        }
                                    });
                                }
                            }
                        }
                    }

                    // Load Data
                    if (myActivity != null) {
                        // One loadData() call per response, after all items have been sorted.
                        myActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Load Data
                                loadData();

                            }
                        });
                    }

                } else {
                    if (myActivity != null) {
                        myActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Load Data
                                loadData();

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The number of users among the rows (the banner and header rows left out).
     */
    private static int users(ArrayList<Object> rows) {
        // Example: rows banner, header and 3 users give 3.
        int n = 0;
        for (Object row : rows) if (row instanceof LeaderboardUser) n++;
        return n;
    }

    /**
     * Smooth-scrolls both lists, including the hidden one, so whichever is shown next starts at
     * the top.
     */
    public void scrollToTop() {
        // Check for Context
        if (myActivity != null) {

            // Scroll
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerViewPointTable.smoothScrollToPosition(0);
                    recyclerViewUserRankings.smoothScrollToPosition(0);
                }
            });
        }
    }

    /**
     * Detaching both listeners stops header clicks and end-of-list events until setListeners()
     * runs again. reload() and each load-more call it, so no second page request is sent while one
     * is pending.
     */
    public void setEmptyListeners() {
        // Set Listeners
        if (monthLeaderboardUserTimelineAdapter != null) {

            // The check matters before the first month response, when the adapter does not exist
            // yet.
            monthLeaderboardUserTimelineAdapter.setListener(null);
        }
        if (weekLeaderboardUserTimelineAdapter != null) {

            weekLeaderboardUserTimelineAdapter.setListener(null);
        }
    }

    /**
     * Both adapters must exist, and the month one is built only by the second timeline response.
     * Each listener sends header clicks to onClickHandler, asks for its own tab's next page at the
     * end of the list, and opens banners.
     */
    public void setListeners() {

        // Attaching Listeners
        monthLeaderboardUserTimelineAdapter.setListener(new LeaderboardUserTimelineAdapter.Listener() {
            @Override
            public void onHeaderClick(String clickViewName) {

                // Handle Actions
                onClickHandler(clickViewName);
            }

            @Override
            public void onAtTheEndOfView() {

                // Example: with pageMonth 2, this asks for page 3 and clears monthFetched so the
                // response is appended to the month list. A tab marked done sends nothing, but its
                // listener stays attached.
                if (!monthDoneLoading) {

                    // Increase Paging
                    pageMonth++;

                    // Set Month as Not Fetched
                    monthFetched = false;

                    // Set Current Shown
                    currentShown = "month";

                    // Update Adapters
                    notifyAllLists();

                    // Remove Listeners
                    setEmptyListeners();

                    // Send Analytics Event For LoadMore
                    utils.getGoogleAnalytics().sendEventAnalytics("load_more", "leaderboard");

                    // Load New
                    requestHelper.fetchLeaderboardTimeline("month", pageMonth, localStorage.getString("belroto_user_id", ""));
                }
            }

            @Override
            public void onBannerClick(final String redirection, final String url) {
                // MainActivity resolves the redirection first; an error there is printed, and the
                // request below still goes out.
                if (myActivity != null) {

                    // Resolve Clicked Banner
                    try {
                        MainActivity.resolveScheme(redirection, myActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // For redirections without "http" in them, the url is requested once
                            // with SingleRequestClient; redirections that contain "http" skip that
                            // request.
                            if (!redirection.contains("http")) {
                                SingleRequestClient clickRequestClient = new SingleRequestClient(myActivity);
                                clickRequestClient.execute(url);
                            }
                        }
                    });
                }
            }
        });

        // Week Listener
        weekLeaderboardUserTimelineAdapter.setListener(new LeaderboardUserTimelineAdapter.Listener() {
            @Override
            public void onHeaderClick(String clickViewName) {

                // Handle Actions
                onClickHandler(clickViewName);
            }

            @Override
            public void onAtTheEndOfView() {

                // Example: with pageWeek 1, this asks for page 2 and clears weekFetched so the
                // response is appended to the week list.
                if (!weekDoneLoading) {

                    // Increase Paging
                    pageWeek++;

                    // Set Week as Not Fetched
                    weekFetched = false;

                    // Set Current Shown
                    currentShown = "week";

                    // Update Adapters
                    notifyAllLists();

                    // Remove Listeners
                    setEmptyListeners();

                    // Send Analytics Event For LoadMore
                    utils.getGoogleAnalytics().sendEventAnalytics("load_more", "leaderboard");

                    // Load New
                    requestHelper.fetchLeaderboardTimeline("week", pageWeek, localStorage.getString("belroto_user_id", ""));
                }
            }

            @Override
            public void onBannerClick(final String redirection, final String url) {
                // Same handling as a banner click in the month list.
                if (myActivity != null) {

                    // Resolve Clicked Banner
                    try {
                        MainActivity.resolveScheme(redirection, myActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (!redirection.contains("http")) {
                                SingleRequestClient clickRequestClient = new SingleRequestClient(myActivity);
                                clickRequestClient.execute(url);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sets bottom padding to the sticky ad view's current height while the sticky banner exists,
     * and 0 otherwise. The RecyclerViews must already be set, so call it after initView. A height
     * read before that view is laid out is 0.
     */
    public void setPaddingforSticky() {
        if (MainActivity.googleStickyBanner320x50 != null) {
            // MainActivity.adViewSticky must be non-null whenever the sticky banner is.
            recyclerViewPointTable.setPadding(0, 0, 0, MainActivity.adViewSticky.getHeight());
            recyclerViewPointTable.invalidate();
            recyclerViewPointTable.refreshDrawableState();

            recyclerViewUserRankings.setPadding(0, 0, 0, MainActivity.adViewSticky.getHeight());
            recyclerViewUserRankings.invalidate();
            recyclerViewUserRankings.refreshDrawableState();

        } else {
            // With no sticky banner, both lists go back to zero bottom padding.
            recyclerViewPointTable.setPadding(0, 0, 0, 0);
            recyclerViewPointTable.invalidate();
            recyclerViewPointTable.refreshDrawableState();

            recyclerViewUserRankings.setPadding(0, 0, 0, 0);
            recyclerViewUserRankings.invalidate();
            recyclerViewUserRankings.refreshDrawableState();

        }
    }

    /**
     * Shares without changing the view, and uses the week position whichever tab is shown.
     * Example: a stored position "7" turns "<position>" into "7."; with no stored position it
     * becomes "." alone.
     */
    public void shareHandler() {
        // Check for Context
        if (myActivity != null) {
            // Send Analytics For Point Status
            utils.getGoogleAnalytics().sendEventAnalytics("leaderboard", "share_click");

            // Get position
            String localPos = localStorage.getString("leaderboard_position_week", "");
            // Edit string
            String shareTextParsed = shareText.replace("<position>", localPos + ".");
            // Share
            ShareHelper.showText(myActivity, shareTextParsed);
        }
    }
}

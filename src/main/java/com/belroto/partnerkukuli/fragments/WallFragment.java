/*
 * Shows a channel's wall as a scrolling list that mixes a header row, posts, an upload-status row
 * and banner ads, and keeps that list in step with the server. The shared objects list is the
 * adapter's data: pages from RequestHelper arrive in onWallFetched, which merges them by post id,
 * places the banners, and reattaches the scroll and row listeners that reload(true) removed. A
 * full reload fetches once AdManager answers, while reload(false) asks for the page after
 * latestTs. Scrolling drives ad pause and resume, muted autoplay of the nearest video and the
 * sticky top bar. A Timer polls a just-added video's status until it turns active or fails, and
 * initialize builds the helpers only after onAttach has supplied an Activity.
 */
package com.belroto.partnerkukuli.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baoyz.widget.PullRefreshLayout;
import com.belroto.core.adlib.AdManager;
import com.belroto.core.adlib.model.GoogleBanner300x250;
import com.belroto.core.adlib.model.GoogleBanner300x250Bottom;
import com.belroto.core.adlib.model.GoogleBanner320x100;
import com.belroto.core.adlib.model.GoogleBanner320x50;
import com.belroto.core.adlib.model.Interstitial;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Item;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.activities.CommentActivity;
import com.belroto.partnerkukuli.activities.MainActivity;
import com.belroto.partnerkukuli.adapters.WallAdapter;
import com.belroto.partnerkukuli.models.Wall;
import com.belroto.partnerkukuli.utils.Utils;
import com.belroto.partnerkukuli.utils.ads.AdGoogleInterstitialLoader;
import com.belroto.partnerkukuli.utils.ads.AdViewHelper;
import com.belroto.partnerkukuli.utils.fragment.FragmentLifeCycle;
import com.belroto.partnerkukuli.utils.network.RequestHelper;
import com.belroto.partnerkukuli.utils.network.RequestHelperListener;
import com.belroto.partnerkukuli.utils.network.SingleRequestClient;
import com.belroto.partnerkukuli.utils.recyclerview.VerticalSpaceItemDecoration;
import com.belroto.partnerkukuli.utils.wall.WallUserInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;

/**
 * Receives row events from WallAdapter (clicks, likes, deletes, ad load results, end of list) and
 * the host's resume and pause calls. Nearly all of these read or change the shared objects list
 * and post that work to the UI thread.
 */
public class WallFragment extends Fragment implements WallAdapter.Listener, FragmentLifeCycle {

    //Google Ad Objects
    GoogleBanner300x250 googleBanner300x250;
    /**
     * Latest banner objects taken from an AdManager response. They stay null until a response
     * carries one, and onWallFetched inserts them only when they are non-null and the fragment is
     * visible.
     */
    GoogleBanner300x250Bottom googleBanner300x250Second;

    /**
     * Client, utils and localStorage come from the application object in initialize and are
     * fetched only while still null, so a recreated view reuses them.
     */
    OkHttpClient client;
    Utils utils;
    LocalStorage localStorage;
    /**
     * Adapter data in display order. After the first refresh, index 0 is the Wall.Header, index 1
     * may hold a pinned post or a Wall.VideoHeader, and banners sit between posts. Each structural
     * change is followed by notifyDataSetChanged, because the adapter holds this same list.
     */
    ArrayList<Object> objects = new ArrayList<>();
    /**
     * Maps a post id to the newest Wall.Normal seen for it. Membership decides whether a fetched
     * post is new, and the stored value later replaces an on-screen row whose date differs.
     */
    HashMap<String, Wall.Normal> objectIds = new HashMap<>();
    WallAdapter wallAdapter;
    LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerView;
    RecyclerView.OnScrollListener recyclerViewOnScrollListener;
    PullRefreshLayout swipeRefreshLayout;
    RequestHelper requestHelper;
    AdManager adManager;
    RequestHelperListener requestHelperListener;
    Activity myActivity;
    /**
     * Set when a page holds fewer than 13 objects; it stops onAtTheEndOfView from asking for more
     * until reload(true) clears it.
     */
    boolean noMoreItems = false;
    /**
     * Row index chosen in onDeleteClick and removed later by deleteItemFromList.
     */
    int deletePosition;
    /**
     * True once the matching banner sits in objects. The ad response handler clears both flags
     * when it strips the banners, which lets the next visible refresh place them again.
     */
    boolean googleBannerAdded = false;
    boolean googleBannerSecondAdded = false;
    /**
     * Polls the status of MainActivity.currentAddedPostId. It is non-null only while a poll is
     * scheduled, so each place that cancels it also nulls it, which lets a later refresh start a
     * new one.
     */
    Timer timerVideoStatusCheck;
    /**
     * Paging cursor from the last fetch response. reload(false) sends it, while full reloads send
     * an empty string.
     */
    String latestTs = "";
    /**
     * Last status and sent time delivered to onVideoStatusChanged.
     */
    String videoStatus;
    String videoSentAt;

    //Layout RelativeLayout
    RelativeLayout clickMessageLayout;
    RelativeLayout clickPhotoLayout;
    RelativeLayout clickVideoLayout;
    RelativeLayout clickVirtualMessageLayout;
    RelativeLayout clickVirtualPhotoLayout;
    RelativeLayout clickVirtualVideoLayout;
    RelativeLayout clickVirtualLayout;
    LinearLayout topLayout;
    LinearLayout topVirtualLayout;
    RelativeLayout mainLayout;

    //Pinned
    Wall.Normal wallNormal;

    //Comment
    Wall.Normal wallNormalComment;
    /**
     * Index of the row whose comments were opened. setWallNormalComment writes back to this index,
     * so it has to still point at that post when the comment screen returns.
     */
    int currentPosition;

    //First Last Videos
    Wall.Normal wallNormalFirst = null;
    /**
     * Last Wall.Normal seen at the first and last visible positions during scrolling. They are not
     * cleared when a non-post row takes that position, so they can refer to a row that is no
     * longer on screen.
     */
    Wall.Normal wallNormalLast = null;

    //Fragment Visibility
    boolean visible;

    //************ CYCLE METHODS ************ //

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation only; the views are looked up in onViewCreated through initView.
        View view = inflater.inflate(R.layout.layout_fragment_wall, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here. initView builds the helpers and adapter that setPaddingforSticky and
        // reload use, and reload(true) installs the ad listener before any later ad check answers.
        initView(view);
        setPaddingforSticky();
        reload(true);
        // The first page is fetched directly rather than after an ad answer, so the wall appears
        // before any ad check runs. Boolean.parseBoolean is true only for "true" in any case, so a
        // missing settings.wall.comment key means false. A later ad answer refreshes again, and
        // the merge by id keeps posts from doubling.
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestHelper.fetchChannelWall("", Boolean.parseBoolean(localStorage.getString("settings.wall.comment", "false")), true);
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept. UI callbacks check myActivity, so responses that
        // arrive after onDetach or onDestroy are dropped.
        if (context instanceof Activity) {
            myActivity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        myActivity = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        myActivity = null;
        // The added video's status polling ends with the page; a new page polls again.
        if (timerVideoStatusCheck != null) {
            timerVideoStatusCheck.cancel();
            timerVideoStatusCheck = null;
        }
    }

    private void initialize() {

        // A single listener instance is bound to this fragment's RequestHelper and receives its
        // wall pages, video status results and delete callbacks.
        requestHelperListener = new RequestHelperListener() {
            @Override
            public void onWallFetched(final ArrayList<Object> tempObjects, final String nextLastTs, final boolean refresh) {
                super.onWallFetched(tempObjects, nextLastTs, refresh);
                // The merge below runs on the UI thread because it touches objects and the
                // adapter, and it is skipped entirely once the fragment has no Activity.
                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each page response ends the refresh spinner, whether it came from
                            // pull-to-refresh, an ad answer or paging.
                            swipeRefreshLayout.setRefreshing(false);

                            // A full page is treated as 13 objects. A response of 12 marks the end
                            // of the wall; a response of 13 or more keeps paging enabled.
                            if (tempObjects.size() < 13) {
                                noMoreItems = true;
                            }

                            if (refresh) {

                                // Header text is read from settings on every refresh, though the
                                // header is added only when the list is empty.
                                Wall.Header header = new Wall.Header(localStorage.getString("settings.wall.hashtag", ""), localStorage.getString("settings.wall.message", ""));

                                // First load: every post in the page is indexed by id, the header
                                // goes to index 0, and the page follows it in response order.
                                if (objects.isEmpty()) {

                                    for (int i = 0; i < tempObjects.size(); i++) {
                                        if (tempObjects.get(i) instanceof Wall.Normal) {
                                            objectIds.put(((Wall.Normal) tempObjects.get(i)).getId(), ((Wall.Normal) tempObjects.get(i)));
                                        }
                                    }

                                    objects.add(header);
                                    wallAdapter.notifyDataSetChanged();

                                    // An empty first page still leaves the header row, so after
                                    // the first refresh the list holds at least one row and the
                                    // listeners get reattached below.
                                    if (!tempObjects.isEmpty()) {
                                        objects.addAll(tempObjects);
                                        if (wallAdapter != null) {
                                            wallAdapter.notifyDataSetChanged();
                                        }
                                    }

                                } else {

                                    // On a later refresh, new posts are walked from the end and
                                    // each one is inserted at the top slot, which keeps response
                                    // order. Example with new posts a, b over [H, x]: b goes in
                                    // first, giving [H, b, x], then a, giving [H, a, b, x].
                                    for (int i = tempObjects.size() - 1; i >= 0; i--) {
                                        if (tempObjects.get(i) instanceof Wall.Normal) {
                                            if (!objectIds.containsKey(((Wall.Normal) tempObjects.get(i)).getId())) {
                                                // The top slot is index 1, or index 2 when a pinned
                                                // post or a Wall.VideoHeader occupies index 1, so
                                                // those rows stay directly below the header.
                                                if (objects.size() > 1 && objects.get(1) instanceof Wall.Normal) {
                                                    if (((Wall.Normal) objects.get(1)).isPinned()) {
                                                        objects.add(2, tempObjects.get(i));
                                                    } else {
                                                        objects.add(1, tempObjects.get(i));
                                                    }
                                                } else if (objects.size() > 1 && objects.get(1) instanceof Wall.VideoHeader) {
                                                    objects.add(2, tempObjects.get(i));
                                                } else {
                                                    objects.add(1, tempObjects.get(i));
                                                }
                                                objectIds.put(((Wall.Normal) tempObjects.get(i)).getId(), ((Wall.Normal) tempObjects.get(i)));
                                                if (wallAdapter != null) {
                                                    wallAdapter.notifyDataSetChanged();
                                                }
                                            } else {
                                                // Known posts are not added again. The map still
                                                // takes the fresh copy, so the date check near the
                                                // end can swap it into the list.
                                                objectIds.put(((Wall.Normal) tempObjects.get(i)).getId(), ((Wall.Normal) tempObjects.get(i)));
                                            }
                                        }
                                    }

                                }

                                // Banners are placed only while the fragment is on screen. A
                                // refresh while hidden leaves them out until a later visible
                                // refresh.
                                if (visible) {

                                    if (!googleBannerAdded) {
                                        // The first banner goes at index 3, after the header and
                                        // two posts. A list of fewer than 4 rows gets it appended
                                        // instead, and only when no GoogleBanner300x250 row is
                                        // already present.
                                        if (objects.size() >= 4) {
                                            if (!(objects.get(3) instanceof GoogleBanner300x250) && googleBanner300x250 != null) {
                                                objects.add(3, googleBanner300x250);
                                                if (wallAdapter != null) {
                                                    wallAdapter.notifyDataSetChanged();
                                                }
                                                googleBannerAdded = true;
                                            }
                                        } else {
                                            boolean googleBannerExist = false;
                                            for (int i = 0; i < objects.size(); i++) {
                                                if (objects.get(i) instanceof GoogleBanner300x250) {
                                                    googleBannerExist = true;
                                                }
                                            }
                                            if (!googleBannerExist && googleBanner300x250 != null) {
                                                objects.add(googleBanner300x250);
                                                if (wallAdapter != null) {
                                                    wallAdapter.notifyDataSetChanged();
                                                }
                                                googleBannerAdded = true;
                                            }
                                        }
                                    }

                                    if (!googleBannerSecondAdded) {
                                        // The second banner goes at index 16 when the list is
                                        // longer than 16, and is appended when the list has
                                        // exactly 16 rows. Shorter lists get it appended only when
                                        // no row is a GoogleBanner300x250. Example: with 20 rows
                                        // it lands at index 16 and the old row 16 moves to 17.
                                        if (objects.size() >= 16) {
                                            if (objects.size() > 16) {
                                                if (!(objects.get(16) instanceof GoogleBanner300x250) && googleBanner300x250Second != null) {
                                                    objects.add(16, googleBanner300x250Second);
                                                    if (wallAdapter != null) {
                                                        wallAdapter.notifyDataSetChanged();
                                                    }
                                                    googleBannerSecondAdded = true;
                                                }
                                            } else {
                                                if (googleBanner300x250Second != null) {
                                                    objects.add(googleBanner300x250Second);
                                                    if (wallAdapter != null) {
                                                        wallAdapter.notifyDataSetChanged();
                                                    }
                                                    googleBannerSecondAdded = true;
                                                }
                                            }
                                        } else {
                                            boolean googleBannerSecondExist = false;
                                            for (int i = 0; i < objects.size(); i++) {
                                                if (objects.get(i) instanceof GoogleBanner300x250) {
                                                    googleBannerSecondExist = true;
                                                }
                                            }
                                            if (!googleBannerSecondExist && googleBanner300x250Second != null) {
                                                objects.add(googleBanner300x250Second);
                                                if (wallAdapter != null) {
                                                    wallAdapter.notifyDataSetChanged();
                                                }
                                                googleBannerSecondAdded = true;
                                            }
                                        }
                                    }

                                }

                                // While a just-added video is pending, one Timer polls its status:
                                // first at once, then every settings.wall.video.duration seconds.
                                // The default "30" gives a period of 30000 ms. Results come back
                                // through onVideoStatusChanged.
                                if (MainActivity.isVideoAdded) {

                                    if (timerVideoStatusCheck == null) {
                                        timerVideoStatusCheck = new Timer();
                                        timerVideoStatusCheck.scheduleAtFixedRate(new TimerTask() {
                                            @Override
                                            public void run() {
                                                // Runs on the Timer's own thread, and
                                                // MainActivity.currentAddedPostId is read fresh on
                                                // each tick.
                                                requestHelper.fetchChannelWallVideoStatus(MainActivity.currentAddedPostId);
                                            }
                                        }, 0, Integer.parseInt(localStorage.getString("settings.wall.video.duration", "30")) * 1000);
                                    }

                                }

                                // While a video upload runs in the background, a watcher checks it
                                // every 500 ms from a Timer thread. Until an uploaded URL exists,
                                // it shows an uploading row at index 1. After that it removes the
                                // row, flips the flags so that status polling takes over, and
                                // saves the wall item with the current text plus the hashtag.
                                if (MainActivity.isVideoUploadingBackground) {
                                    Timer timer = new Timer();
                                    timer.scheduleAtFixedRate(new TimerTask() {
                                        @Override
                                        public void run() {
                                            // another refresh's watcher has already posted the video
                                            if (!MainActivity.isVideoUploadingBackground) {
                                                cancel();
                                                return;
                                            }
                                            // A null URL from the shared helper keeps the watcher
                                            // in its waiting branch.
                                            if (MainActivity.requestHelper.getUploadedVideoUrl() == null) {
                                                if (myActivity != null) {
                                                    myActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The uploading row is added only when the list has
                                                            // more than 2 rows and index 1 is not already a
                                                            // Wall.VideoHeader, so repeated ticks do not stack
                                                            // rows.
                                                            if (!objects.isEmpty() && objects.size() > 2) {
                                                                if (!(objects.get(1) instanceof Wall.VideoHeader)) {
                                                                    objects.add(1, new Wall.VideoHeader(localStorage.getString("belroto_user_name", ""), localStorage.getString("belroto_user_avatar", ""), "Videonuz yükleniyor!", "", true));
                                                                    wallAdapter.notifyDataSetChanged();
                                                                }
                                                            }
                                                        }
                                                    });
                                                }
                                            } else {
                                                if (myActivity != null) {
                                                    myActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (!objects.isEmpty() && objects.size() > 2) {
                                                                if (objects.get(1) instanceof Wall.VideoHeader) {
                                                                    objects.remove(1);
                                                                    wallAdapter.notifyDataSetChanged();
                                                                }
                                                            }
                                                        }
                                                    });
                                                }
                                                // The flags flip before saveWallItem is called, so
                                                // any other watcher cancels on its next tick and the
                                                // next refresh starts status polling for the saved
                                                // post.
                                                try {
                                                    MainActivity.isVideoAdded = true;
                                                    MainActivity.isVideoUploadingBackground = false;
                                                    MainActivity.requestHelper.saveWallItem(MainActivity.requestHelper.getUploadedVideoUrl(), null, MainActivity.currentWallText + " " + localStorage.getString("settings.wall.hashtag", ""), localStorage.getString("belroto_user_accessToken", ""), localStorage.getString("belroto_user_id", ""), localStorage.getString("settings.wall.id", ""));
                                                    // The text is cleared only when saveWallItem returns
                                                    // without throwing.
                                                    MainActivity.currentWallText = "";
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    // Stops this watcher whether or not the save threw.
                                                    cancel();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }, 0, 500);
                                }

                            } else {
                                // When paging, posts already indexed are skipped and every other
                                // object in the page is appended as it is.
                                if (!tempObjects.isEmpty()) {
                                    for (int i = 0; i < tempObjects.size(); i++) {
                                        if (tempObjects.get(i) instanceof Wall.Normal) {
                                            if (!objectIds.containsKey(((Wall.Normal) tempObjects.get(i)).getId())) {
                                                objects.add(tempObjects.get(i));
                                                objectIds.put(((Wall.Normal) tempObjects.get(i)).getId(), ((Wall.Normal) tempObjects.get(i)));
                                                wallAdapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            objects.add(tempObjects.get(i));
                                            wallAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }

                            // Date check: any post row whose date differs from the map's copy for
                            // its id is replaced by that copy. This is how a refresh updates posts
                            // that are already on screen.
                            if (!objects.isEmpty()) {
                                for (int i = 0; i < objects.size(); i++) {
                                    if (objects.get(i) instanceof Wall.Normal) {
                                        if (objectIds.containsKey(((Wall.Normal) objects.get(i)).getId())) {
                                            if (!((Wall.Normal) objects.get(i)).getDate().equals(objectIds.get(((Wall.Normal) objects.get(i)).getId()).getDate())) {
                                                objects.set(i, objectIds.get(((Wall.Normal) objects.get(i)).getId()));
                                            }
                                        }
                                    }
                                }
                                // Because the listeners are reattached only here, a fetch that
                                // leaves the list empty keeps scrolling and row clicks without
                                // handlers until a later fetch fills it.
                                recyclerView.addOnScrollListener(recyclerViewOnScrollListener);
                                wallAdapter.notifyDataSetChanged();
                                wallAdapter.setListener(WallFragment.this);
                            }

                            // The last response's cursor is the one that reload(false) sends for
                            // the next page.
                            latestTs = nextLastTs;
                        }
                    });
                }
            }

            @Override
            public void onVideoStatusChanged(final String status, final String sentAt) {
                super.onVideoStatusChanged(status, sentAt);
                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stored even when the list has one row or fewer; in that case no row
                            // changes.
                            videoStatus = status;
                            videoSentAt = sentAt;
                            if (objects.size() > 1) {
                                // Only three statuses change the list, and any other value leaves
                                // it alone. "inprogress" and "error" put a Wall.VideoHeader at
                                // index 1, replacing an existing one so the text and time stay
                                // current.
                                switch (status) {
                                    case "inprogress":
                                        if (!(objects.get(1) instanceof Wall.VideoHeader)) {
                                            objects.add(1, new Wall.VideoHeader(localStorage.getString("belroto_user_name", ""), localStorage.getString("belroto_user_avatar", ""), "Videonuz hazırlanıyor!", sentAt, true));
                                            wallAdapter.notifyDataSetChanged();
                                        } else {
                                            objects.set(1, new Wall.VideoHeader(localStorage.getString("belroto_user_name", ""), localStorage.getString("belroto_user_avatar", ""), "Videonuz hazırlanıyor!", sentAt, true));
                                            wallAdapter.notifyDataSetChanged();
                                        }
                                        break;
                                    // On error the row is built with false as its last argument
                                    // instead of true, and status polling stops.
                                    case "error":
                                        if (!(objects.get(1) instanceof Wall.VideoHeader)) {
                                            objects.add(1, new Wall.VideoHeader(localStorage.getString("belroto_user_name", ""), localStorage.getString("belroto_user_avatar", ""), "Video yüklenirken bir hata oluştu!", sentAt, false));
                                            wallAdapter.notifyDataSetChanged();
                                        } else {
                                            objects.set(1, new Wall.VideoHeader(localStorage.getString("belroto_user_name", ""), localStorage.getString("belroto_user_avatar", ""), "Video yüklenirken bir hata oluştu!", sentAt, false));
                                            wallAdapter.notifyDataSetChanged();
                                        }
                                        if (myActivity != null) {
                                            myActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (timerVideoStatusCheck != null) {
                                                        timerVideoStatusCheck.cancel();
                                                        timerVideoStatusCheck = null;
                                                    }
                                                }
                                            });
                                        }
                                        break;
                                    // On "active" the pending flag is cleared, polling stops, the
                                    // progress rows are removed, and the wall is refreshed through
                                    // the ad path.
                                    case "active":
                                        if (myActivity != null) {
                                            myActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    MainActivity.isVideoAdded = false;

                                                    if (timerVideoStatusCheck != null) {
                                                        timerVideoStatusCheck.cancel();
                                                        timerVideoStatusCheck = null;
                                                    }

                                                    for (int i = 0; i < objects.size(); i++) {
                                                        if (objects.get(i) instanceof Wall.VideoHeader) {
                                                            objects.remove(i);
                                                            if (wallAdapter != null) {
                                                                wallAdapter.notifyDataSetChanged();
                                                            }
                                                        }
                                                    }

                                                    // reload(true) has to run before checkVast, because
                                                    // it installs the listener that receives checkVast's
                                                    // answer.
                                                    reload(true);
                                                    // reload(true) fetches the wall once the wall's ads answer
                                                    adManager.checkVast("", "wall", "wall", null, 1, myActivity.getResources().getString(R.string.channel_id), myActivity.getResources().getString(R.string.ad_api_version));

                                                }
                                            });
                                        }
                                        break;
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onDeleteFinished() {
                super.onDeleteFinished();
            }

        };

        // Helpers are built only when an Activity is attached; without one, requestHelper and
        // adManager stay null.
        if (myActivity != null) {

            if (localStorage == null)
                localStorage = ((PartnerApplication) myActivity.getApplicationContext()).getLocalStorage();

            if (client == null)
                client = ((PartnerApplication) myActivity.getApplicationContext()).getClient();

            if (utils == null)
                utils = ((PartnerApplication) myActivity.getApplicationContext()).getUtils();

            // One RequestHelper is kept per fragment instance and bound to the listener above, so
            // its responses reach this fragment's onWallFetched and onVideoStatusChanged.
            if (requestHelper == null) {
                requestHelper = new RequestHelper(myActivity, client, utils, localStorage);
                requestHelper.setListener(requestHelperListener);
            }

            if (myActivity != null) {

                // The AdManager's first two arguments come from VNET_HOST and VNET_AD. When
                // VNET_AD is empty, both are passed as empty strings; otherwise VNET_AD is passed
                // with the stored host.
                if (localStorage.getString("VNET_AD", "").equals("")) {
                    adManager = new AdManager("", "", myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(), ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds());
                } else {
                    if (localStorage.getString("VNET_HOST", "").equals("home")) {
                        adManager = new AdManager("home", localStorage.getString("VNET_AD", ""), myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(), ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds());
                    } else {
                        adManager = new AdManager(localStorage.getString("VNET_HOST", ""), localStorage.getString("VNET_AD", ""), myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(), ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds());
                    }
                }

            }

        }

    }

    /**
     * initialize must run first, because the adapter and handlers below use the localStorage,
     * utils and requestHelper it sets. The adapter gets this same objects list, so later changes
     * only need a notify.
     */
    private void initView(View view) {
        initialize();

        if (myActivity != null) {
            wallAdapter = new WallAdapter(myActivity, objects, localStorage, utils);
            mainLayout = view.findViewById(R.id.mainLayout);
            linearLayoutManager = new LinearLayoutManager(myActivity);
            recyclerView = view.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(15));
            recyclerView.setAdapter(wallAdapter);
        }

        // Built here but attached to the RecyclerView only in onWallFetched.
        recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll callbacks arrive on the UI thread, so runOnUiThread runs this body at
                // once.
                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both values are adapter indexes, or -1 when no row is laid out,
                            // which the next check rejects.
                            int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
                            int lastVisible = linearLayoutManager.findLastVisibleItemPosition();

                            if (firstVisible >= 0 && lastVisible >= 0) {
                                if (!objects.isEmpty()) {

                                    AdViewHelper helper;

                                    // Positions index objects directly, since the adapter is built
                                    // on the same list.
                                    if (objects.get(firstVisible) instanceof Wall.Normal) {
                                        wallNormalFirst = (Wall.Normal) objects.get(firstVisible);
                                    }
                                    if (objects.get(lastVisible) instanceof Wall.Normal) {
                                        wallNormalLast = (Wall.Normal) objects.get(lastVisible);
                                    }

                                    // When the first visible row is the last row, only that row's
                                    // ad is resumed, or reloaded if it has expired. Otherwise ads
                                    // outside the visible range are paused and each visible one is
                                    // resumed or reloaded. Example: with 20 rows and rows 5 to 7
                                    // visible, rows 0 to 4 and 8 to 19 are paused and rows 5 to 7
                                    // are resumed.
                                    if (firstVisible == objects.size() - 1) {
                                        helper = wallAdapter.getAdViewHelperForPosition(objects.size() - 1);
                                        if (helper != null) {
                                            if (helper.isExpired()) {
                                                helper.reloadExpiredAd();
                                            } else {
                                                helper.resumeAd();
                                            }
                                        }
                                    } else {
                                        // The last row's ad is paused first; if it is also
                                        // visible, the loop below resumes it.
                                        helper = wallAdapter.getAdViewHelperForPosition(objects.size() - 1);
                                        if (helper != null) {
                                            helper.pauseAd();
                                        }
                                        for (int i = 0; i < firstVisible; i++) {
                                            helper = wallAdapter.getAdViewHelperForPosition(i);
                                            if (helper != null) {
                                                helper.pauseAd();
                                            }
                                        }
                                        for (int i = firstVisible; i <= lastVisible; i++) {
                                            helper = wallAdapter.getAdViewHelperForPosition(i);
                                            if (helper != null) {
                                                if (helper.isExpired()) {
                                                    helper.reloadExpiredAd();
                                                } else {
                                                    helper.resumeAd();
                                                }
                                            }
                                        }
                                        for (int i = lastVisible + 1; i < objects.size(); i++) {
                                            helper = wallAdapter.getAdViewHelperForPosition(i);
                                            if (helper != null) {
                                                helper.pauseAd();
                                            }
                                        }
                                    }

                                    // Autoplay is muted and follows the scroll direction.
                                    // Scrolling up (dy < 0) starts the first visible post, and
                                    // scrolling down or a zero dy starts the last one. With two or
                                    // more rows visible, the other post's player is paused.
                                    try {
                                        if (dy < 0) {
                                            if (firstVisible == lastVisible) {
                                                if (wallNormalFirst != null) {
                                                    // getDuration() is -1 while the player has no
                                                    // duration yet, so the start is deferred to
                                                    // onPrepared; otherwise playback starts right away.
                                                    if (wallNormalFirst.mediaPlayer.getDuration() == -1) {
                                                        wallNormalFirst.setSoundOn(false);
                                                        wallNormalFirst.imgVideoLoading.clearAnimation();
                                                        wallNormalFirst.imgVideoLoading.setVisibility(View.GONE);
                                                        wallNormalFirst.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                            @Override
                                                            public void onPrepared(MediaPlayer mediaPlayer) {
                                                                mediaPlayer.start();
                                                            }
                                                        });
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
                                                        wallNormalFirst.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                            @Override
                                                            public void onPrepared(MediaPlayer mediaPlayer) {
                                                                mediaPlayer.start();
                                                            }
                                                        });
                                                    } else {
                                                        wallNormalFirst.imgVideoLoading.clearAnimation();
                                                        wallNormalFirst.imgVideoLoading.setVisibility(View.GONE);
                                                        wallNormalFirst.mediaPlayer.start();
                                                    }

                                                }

                                                // The last post's player is paused only when the
                                                // first post is a video, so a text post at the top
                                                // leaves the lower clip running.
                                                if (wallNormalLast != null && wallNormalFirst != null && wallNormalLast.mediaPlayer != null && wallNormalFirst.isVideo) {
                                                    wallNormalLast.setSoundOn(false);
                                                    wallNormalLast.imgVideoLoading.clearAnimation();
                                                    wallNormalLast.imgVideoLoading.setVisibility(View.GONE);
                                                    wallNormalLast.mediaPlayer.pause();
                                                }
                                            }
                                        } else {
                                            if (firstVisible == lastVisible) {
                                                if (wallNormalFirst != null) {
                                                    if (wallNormalFirst.mediaPlayer.getDuration() == -1) {
                                                        wallNormalFirst.setSoundOn(false);
                                                        wallNormalFirst.imgVideoLoading.clearAnimation();
                                                        wallNormalFirst.imgVideoLoading.setVisibility(View.GONE);
                                                        wallNormalFirst.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                            @Override
                                                            public void onPrepared(MediaPlayer mediaPlayer) {
                                                                mediaPlayer.start();
                                                            }
                                                        });
                                                    } else {
                                                        wallNormalFirst.setSoundOn(false);
                                                        wallNormalFirst.imgVideoLoading.clearAnimation();
                                                        wallNormalFirst.imgVideoLoading.setVisibility(View.GONE);
                                                        wallNormalFirst.mediaPlayer.start();
                                                    }
                                                }
                                            } else {
                                                if (wallNormalLast != null && wallNormalLast.mediaPlayer != null) {
                                                    if (wallNormalLast.mediaPlayer.getDuration() == -1) {
                                                        wallNormalLast.setSoundOn(false);
                                                        wallNormalLast.imgVideoLoading.clearAnimation();
                                                        wallNormalLast.imgVideoLoading.setVisibility(View.GONE);
                                                        wallNormalLast.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                            @Override
                                                            public void onPrepared(MediaPlayer mediaPlayer) {
                                                                mediaPlayer.start();
                                                            }
                                                        });
                                                    } else {
                                                        wallNormalLast.setSoundOn(false);
                                                        wallNormalLast.imgVideoLoading.clearAnimation();
                                                        wallNormalLast.imgVideoLoading.setVisibility(View.GONE);
                                                        wallNormalLast.mediaPlayer.start();
                                                    }
                                                }
                                                // Mirror of the upward case: the first post's player
                                                // pauses only when the last post is a video.
                                                if (wallNormalLast != null && wallNormalFirst != null && wallNormalFirst.mediaPlayer != null && wallNormalLast.isVideo) {
                                                    wallNormalLast.setSoundOn(false);
                                                    wallNormalFirst.imgVideoLoading.clearAnimation();
                                                    wallNormalFirst.imgVideoLoading.setVisibility(View.GONE);
                                                    wallNormalFirst.mediaPlayer.pause();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The top bar is shown once row 0, the header, has scrolled
                                    // out of view, and hidden when it comes back. The virtual-item
                                    // bar is used unless settings.virtualItem.status or
                                    // settings.virtualItem.wall is "false".
                                    if (!objects.isEmpty()) {//If objects is not empty
                                        if (firstVisible != 0) {
                                            if (!localStorage.getString("settings.virtualItem.status", "").equals("false") && !localStorage.getString("settings.virtualItem.wall", "").equals("false")) {
                                                topVirtualLayout.setVisibility(View.VISIBLE);
                                            } else {
                                                topLayout.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            if (!localStorage.getString("settings.virtualItem.status", "").equals("false") && !localStorage.getString("settings.virtualItem.wall", "").equals("false")) {
                                                topVirtualLayout.setVisibility(View.GONE);
                                            } else {
                                                topLayout.setVisibility(View.GONE);
                                            }
                                        }
                                        // The video button is hidden whenever settings.wall.video
                                        // is "false", and a missing key counts as "false".
                                        if (localStorage.getString("settings.wall.video", "false").equals("false")) {
                                            clickVideoLayout.setVisibility(View.GONE);
                                        }
                                    }

                                }

                            }
                        }
                    });
                }
            }
        };

        // These lookups run even when no Activity is attached, and initializeActions below then
        // needs localStorage to be set.
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        clickPhotoLayout = view.findViewById(R.id.clickPhotoLayout);
        clickVideoLayout = view.findViewById(R.id.clickVideoLayout);
        clickMessageLayout = view.findViewById(R.id.clickMessageLayout);
        clickVirtualPhotoLayout = view.findViewById(R.id.clickVirtualPhotoLayout);
        clickVirtualVideoLayout = view.findViewById(R.id.clickVirtualVideoLayout);
        clickVirtualLayout = view.findViewById(R.id.clickVirtualLayout);
        clickVirtualMessageLayout = view.findViewById(R.id.clickVirtualMessageLayout);
        topLayout = view.findViewById(R.id.topLayout);
        topVirtualLayout = view.findViewById(R.id.topVirtualLayout);

        // Both bars start hidden, and scrolling decides which one appears.
        topLayout.setVisibility(View.GONE);
        topVirtualLayout.setVisibility(View.GONE);

        initializeActions();

    }

    public void initializeActions() {
        // The same virtual-item test used in onScrolled picks which bar's buttons get click
        // handlers, so the bar that is never shown has none. Handlers are set once per view, so a
        // later change to these settings does not rewire them.
        if (!localStorage.getString("settings.virtualItem.status", "").equals("false") && !localStorage.getString("settings.virtualItem.wall", "").equals("false")) {
            clickVirtualMessageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myActivity != null) {
                        // A new WallUserInterface is built on each click from MainActivity's auth
                        // client; the message, video and photo buttons pass this fragment's
                        // requestHelper.
                        WallUserInterface wallUserInterface = new WallUserInterface(MainActivity.twitterAuthClient);
                        wallUserInterface.onClickMessage(myActivity, requestHelper);
                    }
                }
            });

            clickVirtualVideoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myActivity != null) {
                        WallUserInterface wallUserInterface = new WallUserInterface(MainActivity.twitterAuthClient);
                        wallUserInterface.onClickVideo(myActivity, requestHelper);
                    }
                }
            });

            clickVirtualPhotoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myActivity != null) {
                        WallUserInterface wallUserInterface = new WallUserInterface(MainActivity.twitterAuthClient);
                        wallUserInterface.onClickPhoto(myActivity, requestHelper);
                    }
                }
            });

            clickVirtualLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myActivity != null) {
                        WallUserInterface wallUserInterface = new WallUserInterface(MainActivity.twitterAuthClient);
                        // Only the virtual button passes MainActivity's shared requestHelper
                        // instead of this fragment's.
                        wallUserInterface.onClickVirtual(myActivity, MainActivity.requestHelper);
                    }
                }
            });
        } else {
            clickMessageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myActivity != null) {
                        WallUserInterface wallUserInterface = new WallUserInterface(MainActivity.twitterAuthClient);
                        wallUserInterface.onClickMessage(myActivity, requestHelper);
                    }
                }
            });

            clickPhotoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myActivity != null) {
                        WallUserInterface wallUserInterface = new WallUserInterface(MainActivity.twitterAuthClient);
                        wallUserInterface.onClickPhoto(myActivity, requestHelper);
                    }
                }
            });

            clickVideoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myActivity != null) {
                        WallUserInterface wallUserInterface = new WallUserInterface(MainActivity.twitterAuthClient);
                        wallUserInterface.onClickVideo(myActivity, requestHelper);
                    }
                }
            });
        }


        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Pull-to-refresh hides both top bars, records a tracking hit and an
                            // analytics event, then runs a full reload followed by an ad check.
                            // The check's answer reaches the listener that reload just installed,
                            // and that listener fetches the new page.
                            swipeRefreshLayout.setRefreshing(true);
                            topLayout.setVisibility(View.GONE);
                            topVirtualLayout.setVisibility(View.GONE);
                            utils.getGemius().sendGemiusSecondTrack();
                            utils.getGoogleAnalytics().sendEventAnalytics("swipe_refresh", "wall");
                            reload(true);
                            if (latestTs != null && adManager != null && myActivity != null) {
                                adManager.checkVast("", "wall", "wall", null, 1, myActivity.getResources().getString(R.string.channel_id), getResources().getString(R.string.ad_api_version));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * refresh true is a full reload: noMoreItems is reset, the scroll and adapter listeners are
     * detached until onWallFetched re-attaches them, and the wall is fetched from AdManager's
     * callbacks. refresh false requests the next page from latestTs.
     */
    public void reload(final boolean refresh) {
        // The spinner is shown here only for an empty list, because pull-to-refresh has already
        // shown it.
        if (refresh) {
            if (objects.isEmpty()) {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(true);
                }
            }
            noMoreItems = false;
            if (wallAdapter != null) {
                wallAdapter.setListener(null);
            }
            if (recyclerView != null) {
                recyclerView.removeOnScrollListener(recyclerViewOnScrollListener);
            }

            // Builds the AdManager here if initialize did not, using the same host and ad choice.
            if (adManager == null && myActivity != null) {
                if (localStorage.getString("VNET_AD", "").equals("")) {
                    adManager = new AdManager("", "", myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(), ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds());
                } else {
                    if (localStorage.getString("VNET_HOST", "").equals("home")) {
                        adManager = new AdManager("home", localStorage.getString("VNET_AD", ""), myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(), ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds());
                    } else {
                        adManager = new AdManager(localStorage.getString("VNET_HOST", ""), localStorage.getString("VNET_AD", ""), myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(), ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds());
                    }
                }
            }

            // All three outcomes (response, error, failure) fetch the wall, so the feed loads even
            // when no ads come back. refresh is passed on to fetchChannelWall.
            adManager.setRequestListener(new AdManager.Listener() {
                @Override
                public void onResponse(ArrayList<Object> responseAds) {
                    // Banners left over from the previous round are stripped and their flags
                    // cleared, so onWallFetched can place the ones from this response. This is
                    // queued on the UI thread ahead of the fetch below.
                    if (myActivity != null) myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < objects.size(); i++) {
                                if (objects.get(i) instanceof GoogleBanner300x250) {
                                    objects.remove(i);
                                    googleBannerAdded = false;
                                    if (wallAdapter != null) {
                                        wallAdapter.notifyDataSetChanged();
                                    }
                                } else if (objects.get(i) instanceof GoogleBanner300x250Bottom) {
                                    objects.remove(i);
                                    googleBannerSecondAdded = false;
                                    if (wallAdapter != null) {
                                        wallAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    });

                    // Only the last banner of each type in the response is kept. An empty response
                    // leaves the previous banner objects in the fields, so they can still be
                    // placed again.
                    if (responseAds.size() > 0) {
                        for (int i = 0; i < responseAds.size(); i++) {
                            if (responseAds.get(i) instanceof GoogleBanner300x250) {
                                googleBanner300x250 = (GoogleBanner300x250) responseAds.get(i);
                            }
                            if (responseAds.get(i) instanceof GoogleBanner300x250Bottom) {
                                googleBanner300x250Second = (GoogleBanner300x250Bottom) responseAds.get(i);
                            }
                            if (responseAds.get(i) instanceof Interstitial) {
                                // An interstitial is requested only while
                                // AdGoogleInterstitialLoader holds none, and the request is made
                                // on the UI thread.
                                if (AdGoogleInterstitialLoader.getmInterstitialAd() == null) {
                                    final Interstitial interstitial = (Interstitial) responseAds.get(i);
                                    if (myActivity != null) {
                                        myActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AdGoogleInterstitialLoader.requestAndLoad(myActivity, interstitial);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                        // Both branches fetch the first page with the same arguments; the ad
                        // content only changes what onWallFetched has to insert.
                        if (myActivity != null) {
                            myActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    requestHelper.fetchChannelWall("", Boolean.parseBoolean(localStorage.getString("settings.wall.comment", "false")), refresh);
                                }
                            });
                        }
                    } else {
                        if (myActivity != null) {
                            myActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    requestHelper.fetchChannelWall("", Boolean.parseBoolean(localStorage.getString("settings.wall.comment", "false")), refresh);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError() {
                    if (myActivity != null) {
                        myActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestHelper.fetchChannelWall("", Boolean.parseBoolean(localStorage.getString("settings.wall.comment", "false")), refresh);
                            }
                        });
                    }
                }

                @Override
                public void onFailure() {
                    if (myActivity != null) {
                        myActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                requestHelper.fetchChannelWall("", Boolean.parseBoolean(localStorage.getString("settings.wall.comment", "false")), refresh);
                            }
                        });
                    }
                }

                // AdManager's load timing is not used here.
                @Override
                public void adDataLoad(long duration) {
                }

            });

        } else {
            // Paging: the page after latestTs is fetched without an ad round-trip.
            if (myActivity != null) {
                myActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestHelper.fetchChannelWall(latestTs, Boolean.parseBoolean(localStorage.getString("settings.wall.comment", "false")), refresh);
                    }
                });
            }
        }
    }

    //************ HELPER METHODS ************ //
    @SuppressLint("SetJavaScriptEnabled")
    public void sendView() {
        // Only a pinned post flagged as sponsored is reported: its view value is loaded into
        // MainActivity's shared ad WebView with background colour #EEEEEE. wallNormal comes from
        // onPinnedItemFound, so nothing happens before the adapter reports a pinned post.
        if (wallNormal != null) {
            if (wallNormal.sponsored) {
                try {
                    if (myActivity != null) {
                        utils.getAdWebViewLoader().loadWebView(myActivity, MainActivity.adWebView, wallNormal.getView(), "#EEEEEE");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setPaddingforSticky() {
        // When MainActivity has a sticky banner, the list gets bottom padding equal to that banner
        // view's height so the last rows can scroll above it; otherwise the padding is removed.
        // getHeight() returns 0 until that view has been laid out.
        if (MainActivity.googleStickyBanner320x50 != null) {
            recyclerView.setPadding(0, 0, 0, MainActivity.adViewSticky.getHeight());
            recyclerView.invalidate();
            recyclerView.refreshDrawableState();
        } else {
            recyclerView.setPadding(0, 0, 0, 0);
            recyclerView.invalidate();
            recyclerView.refreshDrawableState();
        }
    }

    //************ LISTENERS ************ //
    @Override
    public void onVirtualItemClick() {
        // Uses MainActivity's shared requestHelper, as the virtual top button does.
        WallUserInterface wallUserInterface = new WallUserInterface(MainActivity.twitterAuthClient);
        wallUserInterface.onClickVirtual(myActivity, MainActivity.requestHelper);
    }

    @Override
    public void onItemClicked(final String clickOn, final int position) {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unrecognised clickOn values are ignored. The "pinned" case expects the row
                    // at position to be a Wall.Normal.
                    switch (clickOn) {
                        case "clickMessage":
                            if (myActivity != null) {
                                WallUserInterface wallUserInterface = new WallUserInterface(MainActivity.twitterAuthClient);
                                wallUserInterface.onClickMessage(myActivity, requestHelper);
                            }
                            break;
                        case "clickPhoto":
                            if (myActivity != null) {
                                WallUserInterface wallUserInterface = new WallUserInterface(MainActivity.twitterAuthClient);
                                wallUserInterface.onClickPhoto(myActivity, requestHelper);
                            }
                            break;
                        case "clickVideo":
                            if (myActivity != null) {
                                WallUserInterface wallUserInterface = new WallUserInterface(MainActivity.twitterAuthClient);
                                wallUserInterface.onClickVideo(myActivity, requestHelper);
                            }
                            break;
                        case "pinned":
                            Wall.Normal wallNormal = (Wall.Normal) objects.get(position);
                            // The redirection is resolved first, and a failure there is printed
                            // without stopping the rest. If the redirection contains no "http",
                            // the post's click value is also sent through SingleRequestClient.
                            if (wallNormal.getRedirection() != null && myActivity != null) {
                                try {
                                    MainActivity.resolveScheme(wallNormal.getRedirection(), myActivity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!wallNormal.getRedirection().contains("http")) {
                                    SingleRequestClient singleRequestClient = new SingleRequestClient(myActivity);
                                    singleRequestClient.execute(wallNormal.click);
                                }
                            }

                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onHateClick(final String id) {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (id != null) {
                        // Toggles by a local flag: an empty id + "_hate" entry sends "hate", and
                        // any other value sends "unhate". For id "42" the key is "42_hate". A null
                        // id does nothing.
                        if (localStorage.getString(id + "_hate", "").equals("")) {
                            MainActivity.requestHelper.hate("wall", "hate", id);
                        } else {
                            MainActivity.requestHelper.hate("wall", "unhate", id);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onLikeClick(final String id) {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (id != null) {
                        // Same toggle as onHateClick, keyed on id + "_like", with null as the last
                        // argument to like.
                        if (localStorage.getString(id + "_like", "").equals("")) {
                            MainActivity.requestHelper.like("wall", "like", id, null);
                        } else {
                            MainActivity.requestHelper.like("wall", "unlike", id, null);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onCommentClick(final Wall.Normal normal, final String type, final int position) {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The row and its index are kept so setWallNormalComment can put the updated
                    // item back after CommentActivity. The "type" extra carries the type argument,
                    // while "id" carries the post's own id.
                    wallNormalComment = normal;
                    currentPosition = position;
                    Intent intent = new Intent(myActivity, CommentActivity.class);
                    intent.putExtra("from", "wall");
                    intent.putExtra("id", normal.getId());
                    intent.putExtra("type", type);
                    myActivity.startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onDeleteClick(final String id, String type, final int position) {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A Wall.VideoHeader row is local only: it is removed at once, the pending
                    // flag is cleared and polling stops, with no server call. Any other row keeps
                    // its index for deleteItemFromList and goes through the delete popup, which
                    // receives this fragment.
                    if (objects.get(position) instanceof Wall.VideoHeader) {
                        MainActivity.isVideoAdded = false;
                        objects.remove(position);
                        wallAdapter.notifyDataSetChanged();
                        if (timerVideoStatusCheck != null) {
                            timerVideoStatusCheck.cancel();
                            timerVideoStatusCheck = null;
                        }
                    } else {
                        deletePosition = position;
                        utils.getGoogleAnalytics().sendEventAnalytics("wall", "delete_post_click");
                        WallUserInterface wallUserInterface = new WallUserInterface(MainActivity.twitterAuthClient);
                        wallUserInterface.showWallDeletePopup(myActivity, requestHelper, WallFragment.this, id);
                    }
                }
            });
        }
    }

    @Override
    public void onAtTheEndOfView() {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The list must have more than 14 rows before paging. Example: header, 13
                    // posts and one banner make 15 rows, which allows it. Header plus 12 posts do
                    // not, and a 12-post page would already have set noMoreItems.
                    if (!noMoreItems && objects.size() > 14) {
                        utils.getGoogleAnalytics().sendEventAnalytics("load_more", "wall");
                        reload(false);
                    }
                }
            });
        }
    }

    @Override
    public void onAdFailed(final int position) {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Failed banners of these three types are dropped; an Item.AdBanner is
                        // dropped only when its isGoogleAd flag is set. A position that no longer
                        // exists throws, and the exception is printed.
                        if (objects.get(position) instanceof GoogleBanner300x250 || objects.get(position) instanceof GoogleBanner320x50 || objects.get(position) instanceof GoogleBanner320x100) {
                            objects.remove(position);
                            wallAdapter.notifyDataSetChanged();
                        } else if (objects.get(position) instanceof Item.AdBanner) {
                            if (((Item.AdBanner) objects.get(position)).isGoogleAd == true) {
                                objects.remove(position);
                                wallAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onAdLoaded(final int position) {
        // A freshly loaded ad is started and then paused right away when its row is outside the
        // visible range, so only on-screen ads keep running.
        int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
        int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
        AdViewHelper helper = wallAdapter.getAdViewHelperForPosition(position);

        boolean isPositionVisible = (firstVisible <= position && lastVisible >= position);

        if (helper != null) {
            helper.startAd();
            if (isPositionVisible == false) {
                helper.pauseAd();
            }
        }
    }

    @Override
    public void onPinnedItemFound(Wall.Normal wallNormal) {
        // Kept for sendView, which reports it when it is sponsored.
        this.wallNormal = wallNormal;
    }

    public Wall.Normal getWallNormalComment() {
        return wallNormalComment;
    }

    /**
     * Replaces the row at currentPosition, set by the last onCommentClick, with the updated post
     * and redraws the list on the UI thread.
     */
    public void setWallNormalComment(final Wall.Normal wallNormalComment) {
        this.wallNormalComment = wallNormalComment;
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    objects.set(currentPosition, wallNormalComment);
                    wallAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * pause() is used rather than stop(), since a stopped MediaPlayer would need prepare() again
     * before the scroll's start() plays it. Each pause has its own try, so a failure on the first
     * player still lets the second one pause.
     */
    public void muteVideos() {
        try {
            if (wallNormalFirst != null && wallNormalFirst.isVideo && wallNormalFirst.mediaPlayer != null) {
                try {
                    wallNormalFirst.mediaPlayer.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (wallNormalLast != null && wallNormalLast.isVideo && wallNormalLast.mediaPlayer != null) {
                try {
                    wallNormalLast.mediaPlayer.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFragmentResume() {
        // Setting visible lets the next onWallFetched place banners. The ad check below is
        // answered through the listener installed by reload(true), and that listener fetches the
        // wall again.
        visible = true;
        setPaddingforSticky();
        if (linearLayoutManager != null) {
            int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisible = linearLayoutManager.findLastVisibleItemPosition();

            if (wallAdapter != null) {
                // Only the ads of visible rows are resumed; off-screen ads stay paused until
                // scrolling reaches them.
                for (int i = firstVisible; i <= lastVisible; i++) {
                    AdViewHelper helper = wallAdapter.getAdViewHelperForPosition(i);
                    if (helper != null) {
                        helper.resumeAd();
                    }
                }
            }

            if (adManager != null) {
                adManager.checkVast("", "wall", "wall", null, 1, myActivity.getResources().getString(R.string.channel_id), getResources().getString(R.string.ad_api_version));
            }
        }

    }

    @Override
    public void onFragmentPause() {
        // Clearing visible keeps refreshes that arrive while hidden from placing banners.
        visible = false;
        if (linearLayoutManager != null) {
            int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisible = linearLayoutManager.findLastVisibleItemPosition();

            if (wallAdapter != null) {
                for (int i = firstVisible; i <= lastVisible; i++) {
                    AdViewHelper helper = wallAdapter.getAdViewHelperForPosition(i);
                    if (helper != null) {
                        helper.pauseAd();
                    }
                }
                wallAdapter.invalidateAdsIfNeeded();
            }
        }
    }

    public void scrollToTop() {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posted to the UI thread, so callers on any thread can use it.
                    recyclerView.smoothScrollToPosition(0);
                }
            });
        }
    }

    public void cancelVideoLayout() {
        try {
            // Same cleanup as the "active" status, without a refresh: the pending flag is cleared,
            // polling stops and Wall.VideoHeader rows are removed. The list changes on the calling
            // thread, and only the notify is posted through getActivity().
            MainActivity.isVideoAdded = false;
            if (timerVideoStatusCheck != null) {
                timerVideoStatusCheck.cancel();
                timerVideoStatusCheck = null;
            }
            for (int i = 0; i < objects.size(); i++) {
                if (objects.get(i) instanceof Wall.VideoHeader) {
                    objects.remove(i);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (wallAdapter != null) {
                                    wallAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteItemFromList() {
        // Expects deletePosition, set in onDeleteClick, to still index the post chosen there.
        objects.remove(deletePosition);
        wallAdapter.notifyDataSetChanged();
    }

}

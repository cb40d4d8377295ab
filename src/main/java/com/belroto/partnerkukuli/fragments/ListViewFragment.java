/*
 * Shows one scrollable list of videos, a live banner, a survey banner and ad items, filled through
 * RequestHelper in one of two modes chosen by the menuType argument. Widget lists ("videosWidget",
 * "mostWatchedWeeklyVideosWidget") are paged by a page number; every other menuType is a user list
 * followed through a "next" link. onViewCreated must run initialize first, because it builds the
 * RequestHelper and its listener. It then sets up the view, reads the arguments, starts a
 * two-second live-state poll and issues the first fetch. Each fetch callback edits
 * playlist.objects on the UI thread, and the adapter renders that same list. Live state, the
 * current playlist and the ad items are shared with other screens through PartnerApplication and
 * static MainActivity fields.
 */
package com.belroto.partnerkukuli.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baoyz.widget.PullRefreshLayout;
import com.belroto.core.adlib.AdManager;
import com.belroto.core.adlib.model.GoogleBanner300x250;
import com.belroto.core.adlib.model.GoogleBanner300x250Bottom;
import com.belroto.core.adlib.model.GoogleNativeAd;
import com.belroto.core.adlib.ui.AdBrowserActivity;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.core.models.Item;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.activities.LiveActivity;
import com.belroto.partnerkukuli.activities.MainActivity;
import com.belroto.partnerkukuli.activities.VideoActivity;
import com.belroto.partnerkukuli.adapters.ListFragmentVideoListAdapter;
import com.belroto.partnerkukuli.models.LiveDetails;
import com.belroto.partnerkukuli.utils.Utils;
import com.belroto.partnerkukuli.utils.ads.AdViewHelper;
import com.belroto.partnerkukuli.utils.fragment.FragmentLifeCycle;
import com.belroto.partnerkukuli.utils.network.RequestHelper;
import com.belroto.partnerkukuli.utils.network.RequestHelperListener;
import com.belroto.partnerkukuli.utils.network.SingleRequestClient;
import com.belroto.partnerkukuli.utils.recyclerview.VerticalSpaceItemDecoration;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;

/**
 * A support Fragment that receives row events from ListFragmentVideoListAdapter (clicks, ad loaded
 * or failed, end of list reached). Through FragmentLifeCycle it also gets onFragmentPause and
 * onFragmentResume, which drive the visible flag and the pausing and resuming of ads.
 */
public class ListViewFragment extends Fragment implements ListFragmentVideoListAdapter.Listener , FragmentLifeCycle {

    /**
     * Argument key whose value onCreate copies into adCategory, which reloadPlaylistAds then
     * passes to AdManager.checkVast.
     */
    public static final String KEY_AD_CATEGORY = "adCategory";
    public LinearLayout mainLayout;
    public RecyclerView recyclerView;
    /**
     * The list model shown by the adapter. onViewCreated creates it, and the fetch callbacks
     * refill it. The adapter is built on playlist.objects itself, so every insert or remove here
     * must be followed by a notify call on the UI thread.
     */
    public Item.Playlist playlist;
    /**
     * Ids of the Item.Video entries in a widget list, taken from videoObjectsString "id". Later
     * pages use them to skip videos already shown.
     */
    public ArrayList<String> videoIds = new ArrayList<>();
    /**
     * When this equals "anasayfa", the list is the home list: it may get the survey banner, uses
     * refreshAds and MainActivity.reloadAds, and skips reloadPlaylistAds. Any other value,
     * including "", takes the playlist-ads path.
     */
    public String homepage = "";
    public ListFragmentVideoListAdapter adapter;
    /**
     * Widget page number. loadLists and the initial state set it to 1, and onAtTheEndOfView
     * increments it. onWidgetPlaylistFetched replaces the list when page is 1 and appends to it
     * for any other value.
     */
    int page = 1;
    LinearLayoutManager linearLayoutManager;
    Utils utils;
    LocalStorage localStorage;
    /**
     * Created in onViewCreated and cancelled in onDestroyView, so each view gets its own
     * two-second poll.
     */
    Timer internalTimer;
    Listener listener;
    PullRefreshLayout swipeRefreshLayout;
    OkHttpClient client;
    RequestHelperListener requestHelperListener;
    RequestHelper requestHelper;
    /**
     * Created once, on the first reloadPlaylistAds call for a non-home list. Every later call
     * reuses it and only calls checkVast again.
     */
    AdManager adManager;
    /**
     * Set in onAttach and cleared in both onDetach and onDestroy. Network, timer and ad callbacks
     * can arrive after either of these, which is why nearly every method checks it for null first.
     */
    Activity myActivity;
    /**
     * Built fresh on each masthead video click, holding only the Item.Video entries of the current
     * list.
     */
    Item.Playlist adMastheadPlaylist;
    /**
     * True between onFragmentResume and onFragmentPause. AdManager results are inserted into the
     * list only while this is true.
     */
    boolean visible;
    String adCategory;
    /**
     * Written by the timer's background part when the live banner area moved between states that
     * need the list redrawn. The UI part reads it and resets it once it has handled the change.
     */
    boolean bannerChanged = false;
    String menuType = "";
    String id = "";
    String bannerAvatar = "";
    String bannerName = "";
    /**
     * Last seen "area" banner value, compared against "none", "home" and "all". The timer
     * overwrites it on every tick.
     */
    String bannerArea = "";
    String liveStatus = "";
    /**
     * The "id" argument. In user mode, a callback whose playlistInitReceived equals this is
     * treated as a first page, and any other value as a "next" page.
     */
    String playlistInitial = "";
    String pollId;
    /**
     * Each flag marks one ad slot as filled: position 2 and position 9. Pull-to-refresh resets
     * both on non-home lists so that reloadPlaylistAds can fill them again.
     */
    boolean googleBannerAdded = false;
    boolean googleBannerSecondAdded = false;

    /**
     * Does nothing when myActivity is null, which leaves every view field null. onViewCreated
     * relies on this having set recyclerView and swipeRefreshLayout.
     */
    private void initView(View view) {
        if (myActivity != null) {
            mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
            swipeRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            linearLayoutManager = new LinearLayoutManager(myActivity);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(15));
            // On every scroll, ad rows above the first visible row are paused, visible ad rows are
            // resumed (or reloaded if expired), and ad rows below are paused. Example: with 12
            // items and rows 3 to 6 visible, rows 0 to 2 and 7 to 11 are paused and rows 3 to 6
            // resumed.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int first = linearLayoutManager.findFirstVisibleItemPosition();
                    int last = linearLayoutManager.findLastVisibleItemPosition();

                    for (int i = 0; i < first; ++i) {
                        AdViewHelper helper = adapter.getAdViewHelperForPosition(i);
                        if (helper != null) {
                            helper.pauseAd();
                        }
                    }
                    for (int i = first; i <= last; ++i) {
                        AdViewHelper helper = adapter.getAdViewHelperForPosition(i);
                        if (helper != null) {
                            if (helper.isExpired()) {
                                helper.reloadExpiredAd();
                            } else {
                                helper.resumeAd();
                            }
                        }
                    }
                    // The upper bound is the live size of playlist.objects, so this loop covers
                    // items that were added since the last scroll.
                    for (int i = last + 1; i < playlist.objects.size(); ++i) {
                        AdViewHelper helper = adapter.getAdViewHelperForPosition(i);
                        if (helper != null) {
                            helper.pauseAd();
                        }
                    }

                }
            });
        }

    }

    public String getHomepage() {
        return homepage;
    }

    /**
     * Builds the RequestHelperListener, then takes localStorage, client and utils from
     * PartnerApplication, filling only fields that are still null. The listener object is rebuilt
     * on each call. An existing requestHelper keeps the listener it was given when it was created.
     */
    public void initialize() {
        requestHelperListener = new RequestHelperListener() {

            @Override
            public void onLiveEventsFetched(final LiveDetails liveDetailsReceived) {
                if (myActivity != null) {
                myActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception here is printed and swallowed, so loadLists does not run
                        // if an earlier step throws.
                        try {
                            ((PartnerApplication) myActivity.getApplicationContext()).setLiveDetails(liveDetailsReceived);

                            if (((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails() != null) {
                                if (((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("area") != null) {
                                    bannerArea = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("area");
                                }

                                if (((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getStatus() != null) {
                                    liveStatus = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getStatus();
                                }

                                if (((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getStatus().equals("active")) {
                                    if (!MainActivity.liveItem.isVisible()) {
                                        MainActivity.liveItem.setVisible(true);
                                    }
                                }
                            }

                            loadLists();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                }
            }

            @Override
            public void onUserPlaylistFetched(final Item.Playlist fetchedPlaylist, final String playlistInitReceived) {
                try {
                    if (myActivity != null) {
                        myActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                if (!fetchedPlaylist.objects.isEmpty()) {
                                    if (playlistInitial.equals(playlistInitReceived)) {
                                        if (playlist == null) {
                                            playlist = fetchedPlaylist;
                                        } else {
                                            // The contents are swapped inside the existing list
                                            // object rather than replacing the field, because the
                                            // adapter was built on this same list.
                                            playlist.objects.clear();
                                            playlist.objects.addAll(fetchedPlaylist.objects);
                                            playlist.playlistObjects.put("next", fetchedPlaylist.playlistObjects.get("next"));
                                        }
                                        if (((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails() != null) {
                                            if (((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues() != null) {
                                                // In user lists with an active stream, area "none"
                                                // or "home" removes a live banner from the top. Any
                                                // other area inserts a new LiveBanner at index 0,
                                                // built from the banner arguments and the current
                                                // LiveDetails.
                                                if (liveStatus.equals("active")) {
                                                    if (bannerArea.equals("none") || bannerArea.equals("home")) {
                                                        if (playlist.objects.get(0) instanceof Item.LiveBanner) {
                                                            playlist.objects.remove(0);
                                                        }
                                                    } else {
                                                        Item.LiveBanner liveBanner = new Item.LiveBanner();
                                                        liveBanner.avatar = bannerAvatar;
                                                        liveBanner.name = bannerName;
                                                        liveBanner.viewers = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getViewers();
                                                        liveBanner.message = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("text");
                                                        liveBanner.color = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("color");
                                                        liveBanner.url = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("hls");
                                                        playlist.objects.add(0, liveBanner);
                                                    }
                                                }
                                            }
                                        }

                                        // When the stream is not active, the live menu item is
                                        // hidden and a live banner at the top is dropped, whatever
                                        // the area branch above did.
                                        if (((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails() != null) {
                                            if (!((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getStatus().equals("active")) {
                                                MainActivity.liveItem.setVisible(false);
                                                if (playlist.objects.get(0) instanceof Item.LiveBanner) {
                                                    playlist.objects.remove(0);
                                                }
                                            }
                                        }

                                        // The code is already on the UI thread here, so
                                        // runOnUiThread runs this Runnable immediately. The
                                        // adapter is created on the first non-empty first page and
                                        // only notified afterwards.
                                        if (myActivity != null) {
                                            myActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    if (adapter == null) {
                                                        adapter = new ListFragmentVideoListAdapter(playlist.objects, myActivity, localStorage, utils);
                                                        adapter.setListener(ListViewFragment.this);
                                                        recyclerView.setAdapter(adapter);
                                                    } else {
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }
                                            });
                                        }
                                    } else {
                                        // Next-page branch: the "next" link moves forward, and
                                        // each fetched item not already in the list (by equals) is
                                        // appended, with the adapter notified after each one. This
                                        // branch uses the adapter created by an earlier first
                                        // page.
                                        playlist.playlistObjects.put("next", fetchedPlaylist.playlistObjects.get("next"));
                                        for (int i = 0; i < fetchedPlaylist.objects.size(); i++) {
                                            if (!playlist.objects.contains(fetchedPlaylist.objects.get(i))) {
                                                playlist.objects.add(fetchedPlaylist.objects.get(i));
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    }

                                    //reloading playlist ads
                                    if (!googleBannerAdded || !googleBannerSecondAdded) {
                                        reloadPlaylistAds();
                                    }

                                    if (listener != null) {
                                        listener.onRefreshDone();
                                    }

                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onWidgetPlaylistFetched(final Item.Playlist fetchedPlaylist) {
                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                swipeRefreshLayout.setRefreshing(false);
                                if (!fetchedPlaylist.objects.isEmpty()) {
                                    if (page == 1) {
                                        if (playlist == null) {
                                            playlist = fetchedPlaylist;
                                            // When no playlist exists yet, the fetched one is
                                            // adopted and its video ids are recorded.
                                            for (int i = 0; i < fetchedPlaylist.objects.size(); i++) {
                                                if (fetchedPlaylist.objects.get(i) instanceof Item.Video) {
                                                    videoIds.add(((Item.Video) fetchedPlaylist.objects.get(i)).videoObjectsString.get("id"));
                                                }
                                            }
                                        } else {
                                            playlist.objects.clear();
                                            videoIds.clear();
                                            playlist.objects.addAll(fetchedPlaylist.objects);
                                            for (int i = 0; i < fetchedPlaylist.objects.size(); i++) {
                                                if (fetchedPlaylist.objects.get(i) instanceof Item.Video) {
                                                    if (!videoIds.contains(((Item.Video) fetchedPlaylist.objects.get(i)).videoObjectsString.get("id"))) {
                                                        videoIds.add(((Item.Video) fetchedPlaylist.objects.get(i)).videoObjectsString.get("id"));
                                                    }
                                                }
                                            }
                                        }

                                        // Widget lists differ from user lists here: with an active
                                        // stream, every area except "none" inserts the live
                                        // banner, including "home". When the stream is not active,
                                        // the live item is hidden and a top banner is removed.
                                        if (((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails() != null) {
                                            if (((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues() != null) {
                                                if (liveStatus.equals("active")) {
                                                    if (!bannerArea.equals("none")) {
                                                        Item.LiveBanner liveBanner = new Item.LiveBanner();
                                                        liveBanner.avatar = bannerAvatar;
                                                        liveBanner.name = bannerName;
                                                        liveBanner.viewers = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getViewers();
                                                        liveBanner.message = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("text");
                                                        liveBanner.color = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("color");
                                                        liveBanner.url = ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("hls");
                                                        playlist.objects.add(0, liveBanner);
                                                    } else {
                                                        if (playlist.objects.get(0) instanceof Item.LiveBanner) {
                                                            playlist.objects.remove(0);
                                                        }
                                                    }
                                                } else {
                                                    MainActivity.liveItem.setVisible(false);
                                                    if (playlist.objects.get(0) instanceof Item.LiveBanner) {
                                                        playlist.objects.remove(0);
                                                    }
                                                }
                                            }
                                        }

                                        if (((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails() != null) {
                                            if (!((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getStatus().equals("active")) {
                                                MainActivity.liveItem.setVisible(false);
                                                if (playlist.objects.get(0) instanceof Item.LiveBanner) {
                                                    playlist.objects.remove(0);
                                                }
                                            }
                                        }


                                        // Only the home list gets a survey banner. It goes at
                                        // index 0 when "settings.poll" is "true", the top item is
                                        // not a LiveBanner, pollId is set, no "survey_voted_"
                                        // entry exists for that id, and "settings.poll.banner" is
                                        // "all" or "home" (defaulting to "all"). For example,
                                        // pollId 42 looks up "survey_voted_42".
                                        if (homepage.equals("anasayfa")) {
                                            if (localStorage != null) {
                                                if (!localStorage.getString("settings.poll", "").equals("")) {
                                                    //show, hide survey banner

                                                    if (localStorage.getString("settings.poll", "false").equals("true")
                                                            && !(playlist.objects.get(0) instanceof Item.LiveBanner)) {
                                                        //add survey banner
                                                        if (pollId != null) {
                                                            if (localStorage.getString("survey_voted_" + pollId, "").equals("")) {
                                                                //only where the poll banner is allowed
                                                                if (localStorage.getString("settings.poll.banner", "all").equals("all")
                                                                        || localStorage.getString("settings.poll.banner", "all").equals("home")) {
                                                                    Item.SurveyBanner surveyBanner = new Item.SurveyBanner();
                                                                    surveyBanner.avatar = bannerAvatar;
                                                                    surveyBanner.name = bannerName;
                                                                    surveyBanner.startedAt = localStorage.getString("settings.poll.startedAt", "");
                                                                    surveyBanner.viewers = localStorage.getString("settings.poll.votes", "0");
                                                                    surveyBanner.message = localStorage.getString("settings.poll.question", "");
                                                                    surveyBanner.color = localStorage.getString("color", "#EF5E24");
                                                                    playlist.objects.add(0, surveyBanner);
                                                                }
                                                            }
                                                        }

                                                    }
                                                }
                                            }
                                        }


                                        // refreshAds runs after the banners are placed, so its
                                        // masthead and banners are positioned relative to the
                                        // final first-page list. For widget lists, it is also
                                        // where the adapter is first created.
                                        refreshAds();
                                    } else {
                                        // Later pages append only Item.Video entries whose id is
                                        // new. Non-video items in a later page are never added.
                                        for (int i = 0; i < fetchedPlaylist.objects.size(); i++) {
                                            if (fetchedPlaylist.objects.get(i) instanceof Item.Video) {
                                                if (!videoIds.contains(((Item.Video) fetchedPlaylist.objects.get(i)).videoObjectsString.get("id"))) {
                                                    videoIds.add(((Item.Video) fetchedPlaylist.objects.get(i)).videoObjectsString.get("id"));
                                                    playlist.objects.add(fetchedPlaylist.objects.get(i));
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                assert localStorage != null;
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        };

        // These fields are filled only once per fragment instance. A RequestHelper built here
        // receives the listener created just above.
        if (myActivity != null) {
            if (localStorage == null) {
                localStorage = ((PartnerApplication) myActivity.getApplicationContext()).getLocalStorage();
            }
            if (client == null) {
                client = ((PartnerApplication) myActivity.getApplicationContext()).getClient();
            }
            if (utils == null) {
                utils = ((PartnerApplication) myActivity.getApplicationContext()).getUtils();
            }
            if (requestHelper == null) {
                requestHelper = new RequestHelper(myActivity, client, utils, localStorage);
                requestHelper.setListener(requestHelperListener);
            }
        }

    }


    /**
     * Repeats the first-page fetch for the current mode and creates requestHelper if it is
     * missing. Widget mode resets page to 1 so that the answer replaces the list instead of
     * appending. playlist must already exist, because isUserList is set right after the request is
     * sent.
     */
    public void loadLists() {
        if (myActivity != null) {
            if (requestHelper == null) {
                requestHelper = new RequestHelper(myActivity, client, utils, localStorage);
                requestHelper.setListener(requestHelperListener);
            }
            if (menuType.equals("videosWidget") || menuType.equals("mostWatchedWeeklyVideosWidget")) {
                page = 1;
                requestHelper.fetchWidgetListData(playlistInitial, page);
                playlist.isUserList = false;
            } else {
                requestHelper.fetchUserListData(playlistInitial);
                playlist.isUserList = true;
            }
        }
    }

    @Override
    public void onAdFailed(final int position) {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if ((playlist.objects.get(position) instanceof Item.AdBanner && ((Item.AdBanner) playlist.objects.get(position)).isGoogleAd) || playlist.objects.get(position) instanceof GoogleNativeAd) {
                            playlist.objects.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onAdLoaded(int position) {
        int first = linearLayoutManager.findFirstVisibleItemPosition();
        int last = linearLayoutManager.findLastVisibleItemPosition();
        AdViewHelper helper = adapter.getAdViewHelperForPosition(position);
        boolean isVisible = (first <= position && last >= position);

        if (helper != null) {
            helper.startAd();

            if (!isVisible) {
                helper.pauseAd();
            }
        }
    }

    @Override
    public void onAtTheEndOfView() {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setPaddingforSticky();
                    if (menuType.equals("playlist")) {
                        if (playlist.playlistObjects.get("next") != null && !playlist.playlistObjects.get("next").equals("null")) {
                            utils.getGoogleAnalytics().sendEventAnalytics("load_more", "playlist" + "_" + MainActivity.pagePosition);
                            requestHelper.fetchUserListData(playlist.playlistObjects.get("next"));
                        }
                    } else {
                        // page is incremented before the fetch, so the answer arrives with page
                        // greater than 1 and is appended.
                        page++;
                        if (MainActivity.pagePosition == 0) {
                            utils.getGoogleAnalytics().sendEventAnalytics("load_more", "homepage");
                            requestHelper.fetchWidgetListData(getArguments().getString("id"), page);
                        } else {
                            utils.getGoogleAnalytics().sendEventAnalytics("load_more", "playlist" + "_" + MainActivity.pagePosition);
                            requestHelper.fetchWidgetListData(getArguments().getString("id"), page);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            myActivity = (Activity) context;
        }
    }

    @Override
    public void onBannerClick(final String redirection, final String type) {
        if (myActivity != null) {
            MainActivity.resolveScheme(redirection, myActivity);

            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!redirection.contains("http")) {
                        SingleRequestClient singleRequestClient = new SingleRequestClient(myActivity);
                        singleRequestClient.execute(type);
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adCategory = getArguments().getString(KEY_AD_CATEGORY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_list, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        myActivity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The live check's timer belongs to the view; the next view starts its own.
        internalTimer.cancel();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        myActivity = null;
    }

    @Override
    public void onFragmentPause() {
        visible = false;
        if (linearLayoutManager != null) {
            int first = linearLayoutManager.findFirstVisibleItemPosition();
            int last = linearLayoutManager.findLastVisibleItemPosition();

            if (adapter != null) {
                for (int i = first; i <= last; ++i) {
                    AdViewHelper helper = adapter.getAdViewHelperForPosition(i);
                    if (helper != null) {
                        helper.pauseAd();
                    }
                }
            }
        }

        if (adapter != null) {
            adapter.invalidateAdsIfNeeded();
        }
    }

    @Override
    public void onFragmentResume() {
        visible = true;
        setPaddingforSticky();


        if (homepage == null) {
            homepage = "";
        }

        if (!homepage.equals("anasayfa")) {
            reloadPlaylistAds();
        }

        if (linearLayoutManager != null) {
            int first = linearLayoutManager.findFirstVisibleItemPosition();
            int last = linearLayoutManager.findLastVisibleItemPosition();

            if (adapter != null) {
                for (int i = first; i <= last; ++i) {
                    AdViewHelper helper = adapter.getAdViewHelperForPosition(i);
                    if (helper != null) {
                        helper.resumeAd();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }

    @Override
    public void onItemClicked(String type, int position) {
        switch (type) {
            case "video":
                Item.Video video = (Item.Video) playlist.objects.get(position);
                if (MainActivity.pagePosition == 0) {
                    utils.getGoogleAnalytics().sendEventAnalytics("video", "homepage_click" + "/video_" + video.videoObjectsString.get("id") + "/video_pos_" + position);
                    utils.getGoogleAnalytics().sendScreenAnalyticsRandom("video_start", "homepage");
                } else {
                    utils.getGoogleAnalytics().sendScreenAnalyticsRandom("video_start", "playlist" + "_" + MainActivity.pagePosition);
                    utils.getGoogleAnalytics().sendEventAnalytics("video", "playlist" + "_" + MainActivity.pagePosition + "_click" + "/generatedlist" + "/" + playlist.playlistObjects.get("id") + "/video_" + video.videoObjectsString.get("id") + "/video_pos_" + position);
                }
                if (myActivity != null) {
                    // VideoActivity receives a separate list copied from this one, so later
                    // inserts here do not change it. GoogleBanner300x250 and
                    // GoogleBanner300x250Bottom entries are taken out of the copy only.
                    Item.Playlist sentPlaylist = new Item.Playlist();
                    sentPlaylist.isUserList = playlist.isUserList;
                    sentPlaylist.objects = new ArrayList<>();
                    sentPlaylist.objects.addAll(playlist.objects);
                    sentPlaylist.playlistObjects.putAll(playlist.playlistObjects);

                    for (int i = 0; i < sentPlaylist.objects.size(); i++) {
                        if (sentPlaylist.objects.get(i) instanceof GoogleBanner300x250 || sentPlaylist.objects.get(i) instanceof GoogleBanner300x250Bottom) {
                            sentPlaylist.objects.remove(i);
                        }
                    }

                    Intent videoIntent = new Intent(myActivity, VideoActivity.class);
                    // The chosen video, the list copy and the clicked position are handed over
                    // through PartnerApplication, not the Intent. The extra only marks that a
                    // playlist is present.
                    videoIntent.putExtra("playlist", "true");

                    ((PartnerApplication) myActivity.getApplicationContext()).setCurrentPlaylist(sentPlaylist);
                    ((PartnerApplication) myActivity.getApplicationContext()).setVideo(video);
                    ((PartnerApplication) myActivity.getApplicationContext()).setPosition(position);
                    myActivity.startActivity(videoIntent);

                }
                break;
            // When LiveDetails exist, the host is told to show its live loading view. After 100
            // ms, LiveActivity starts with the whole object, status and ttl of LiveDetails. When
            // "belroto_user_id" is stored, an "lbLive" event URL is also requested first.
            case "liveBanner":
                if (myActivity != null) {
                myActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails() != null) {
                            if (listener != null) {
                                listener.onLayoutLiveLoadingShow();
                            }

                            // Handler() is created inside a UI-thread Runnable, so the delayed
                            // start also runs on the main thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (MainActivity.pagePosition == 0) {
                                        utils.getGoogleAnalytics().sendEventAnalytics("live", "banner_homepage");
                                    } else {
                                        utils.getGoogleAnalytics().sendEventAnalytics("live", "banner_playlist" + "_" + MainActivity.pagePosition);
                                    }
                                    Intent intent = new Intent(myActivity, LiveActivity.class);
                                    intent.putExtra("wholeObject", ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getWholeObject());
                                    intent.putExtra("streamStatus", ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getStatus());
                                    intent.putExtra("ttl", ((PartnerApplication) myActivity.getApplicationContext()).getLiveDetails().getTtl());
                                    if (!localStorage.getString("belroto_user_id", "").equals("")) {
                                        SingleRequestClient singleRequestClient = new SingleRequestClient(myActivity);
                                        singleRequestClient.execute(utils.getNstat().getEventUrl(getResources().getString(R.string.channel_id), "lbLive", null, ((PartnerApplication) myActivity.getApplicationContext()).getEvents()));
                                    }
                                    startActivity(intent);
                                }
                            }, 100);
                        }
                    }
                });
                }
                break;

            case "adBanner":

                break;

            // Refills PartnerApplication's current playlist in place with only the videos of this
            // list, then opens VideoActivity at index "0" with the masthead's video_id.
            case "adMastheadVideo":
                if (myActivity != null) {
                myActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adMastheadPlaylist = new Item.Playlist();

                        for (int i = 0; i < playlist.objects.size(); i++) {
                            if (playlist.objects.get(i) instanceof Item.Video) {
                                adMastheadPlaylist.objects.add(playlist.objects.get(i));
                            }
                        }

                        Intent intent = new Intent(myActivity, VideoActivity.class);
                        intent.putExtra("currentIndex", "0");
                        intent.putExtra("mastheadPlaylist", "true");
                        intent.putExtra("videoId", MainActivity.adMasthead.video_id);


                        ((PartnerApplication) myActivity.getApplicationContext()).getCurrentPlaylist().playlistObjects.clear();
                        ((PartnerApplication) myActivity.getApplicationContext()).getCurrentPlaylist().objects.clear();
                        ((PartnerApplication) myActivity.getApplicationContext()).getCurrentPlaylist().playlistObjects.putAll(adMastheadPlaylist.playlistObjects);
                        ((PartnerApplication) myActivity.getApplicationContext()).getCurrentPlaylist().objects.addAll(adMastheadPlaylist.objects);
                        ((PartnerApplication) myActivity.getApplicationContext()).getCurrentPlaylist().isUserList = adMastheadPlaylist.isUserList;


                        myActivity.startActivity(intent);
                    }
                });
                }
                break;

            // Opens AdBrowserActivity on the click URL of MainActivity.adMasthead.
            case "adMastheadLink":
                if (myActivity != null) {
                myActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent adIntent = new Intent(myActivity, AdBrowserActivity.class);
                        adIntent.putExtra("url", MainActivity.adMasthead.click);
                        startActivity(adIntent);
                    }
                });
                }
                break;

            // Switches the main pager to the page index stored in MainActivity.surveyPositionMain.
            case "surveyBanner":
                if (myActivity != null) {
                myActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.viewPager.setCurrentItem(MainActivity.surveyPositionMain);
                    }
                });
                }

                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialize();
        initView(view);
        this.setPaddingforSticky();


        if (homepage == null) {
            homepage = "";
        }

        // Each new view starts from an empty playlist holding only the "id" and "title" taken from
        // the arguments.
        playlist = new Item.Playlist();
        playlist.playlistObjects.put("id", getArguments().getString("id"));
        id = getArguments().getString("id");
        playlist.playlistObjects.put("title", getArguments().getString("title"));
        bannerAvatar = getArguments().getString("bannerAvatar");
        bannerName = getArguments().getString("bannerName");
        menuType = getArguments().getString("menuType");
        playlistInitial = getArguments().getString("id");
        // Defaults to "", so a missing argument makes this a non-home list.
        homepage = getArguments().getString("homepage", "");
        pollId = getArguments().getString("pollId");

        //internal timer to listen if live active or not every 2 seconds
        internalTimer = new Timer();
        // The task runs on the Timer's own thread immediately and then every 2000 ms. It decides
        // off the UI thread whether the banner area changed, then adds or removes the live banner
        // on the UI thread.
        internalTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                final Activity myActivity = ListViewFragment.this.myActivity;
                try {
                    if (myActivity != null) {
                        if (((PartnerApplication) ListViewFragment.this.myActivity.getApplicationContext()).getLiveDetails() != null) {
                            String newArea = ((PartnerApplication) ListViewFragment.this.myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("area");
                            liveStatus = ((PartnerApplication) ListViewFragment.this.myActivity.getApplicationContext()).getLiveDetails().getStatus();

                            if (ListViewFragment.this.myActivity != null) {
                                if (homepage != null) {
                                    // A change is flagged in four cases: the home list with area
                                    // "home" or "all" after "none"; a non-home list with area
                                    // "all" after "none"; or any area different from a previous
                                    // "all" or "home". Example: a non-home list going from "all"
                                    // to "none" matches only the last case and is flagged.
                                    if (homepage.equals("anasayfa") && ((PartnerApplication) ListViewFragment.this.myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("area").equals("home")) {
                                        if (bannerArea.equals("none")) {
                                            bannerChanged = true;
                                        }
                                    } else if (homepage.equals("anasayfa") && ((PartnerApplication) ListViewFragment.this.myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("area").equals("all")) {
                                        if (bannerArea.equals("none")) {
                                            bannerChanged = true;
                                        }
                                    } else if (!homepage.equals("anasayfa") && ((PartnerApplication) ListViewFragment.this.myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("area").equals("all")) {
                                        if (bannerArea.equals("none")) {
                                            bannerChanged = true;
                                        }
                                    } else if (!newArea.equals(bannerArea) && (bannerArea.equals("all") || bannerArea.equals("home"))) {
                                        bannerChanged = true;
                                    }
                                } else {
                                    if (((PartnerApplication) ListViewFragment.this.myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("area").equals("all")) {
                                        if (bannerArea.equals("none") || bannerArea.equals("home")) {
                                            bannerChanged = true;
                                        }
                                    } else {
                                        if (bannerArea.equals("all")) {
                                            bannerChanged = true;
                                        }
                                    }
                                }
                                // bannerArea is updated on every tick, so each transition is
                                // flagged only once.
                                bannerArea = newArea;

                                ListViewFragment.this.myActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Nothing happens for an empty list or when no change was
                                        // flagged.
                                        if (playlist.objects.size() > 0 && bannerChanged) {
                                            // User lists insert the banner only for an active
                                            // stream whose area is neither "none" nor "home", and
                                            // then refresh the ads around it. The inactive-status
                                            // check that follows removes a top banner and hides
                                            // the live item.
                                            if (!menuType.equals("videosWidget") && !menuType.equals("mostWatchedWeeklyVideosWidget")) {
                                                if (((PartnerApplication) ListViewFragment.this.myActivity.getApplicationContext()).getLiveDetails() != null
                                                        && ((PartnerApplication) ListViewFragment.this.myActivity.getApplicationContext()).getLiveDetails().getBannerValues() != null
                                                        & liveStatus.equals("active")
                                                        && !bannerArea.equals("none")
                                                        && !bannerArea.equals("home")) {
                                                    Item.LiveBanner liveBanner = new Item.LiveBanner();
                                                    liveBanner.avatar = bannerAvatar;
                                                    liveBanner.name = bannerName;
                                                    liveBanner.viewers = ((PartnerApplication) ListViewFragment.this.myActivity.getApplicationContext()).getLiveDetails().getViewers();
                                                    liveBanner.message = ((PartnerApplication) ListViewFragment.this.myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("text");
                                                    liveBanner.color = ((PartnerApplication) ListViewFragment.this.myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("color");
                                                    liveBanner.url = ((PartnerApplication) ListViewFragment.this.myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("hls");
                                                    playlist.objects.add(0, liveBanner);

                                                    refreshAds();
                                                }
                                                if (((PartnerApplication) ListViewFragment.this.myActivity.getApplicationContext()).getLiveDetails() != null) {
                                                    if (!((PartnerApplication) ListViewFragment.this.myActivity.getApplicationContext()).getLiveDetails().getStatus().equals("active")) {
                                                        MainActivity.liveItem.setVisible(false);
                                                        if (playlist.objects.get(0) instanceof Item.LiveBanner) {
                                                            playlist.objects.remove(0);
                                                        }
                                                    }
                                                }
                                                // In this branch the flag is always reset. In the
                                                // widget branch below, it is reset only when banner
                                                // values exist.
                                                bannerChanged = false;
                                                playlist.isUserList = true;
                                            } else {
                                                // Widget lists insert the banner for an active
                                                // stream with any area except "none". Otherwise they
                                                // hide the live item and drop a top LiveBanner.
                                                if (((PartnerApplication) ListViewFragment.this.myActivity.getApplicationContext()).getLiveDetails() != null) {
                                                    if (((PartnerApplication) ListViewFragment.this.myActivity.getApplicationContext()).getLiveDetails().getBannerValues() != null) {
                                                        if (liveStatus.equals("active") && !bannerArea.equals("none")) {
                                                            Item.LiveBanner liveBanner = new Item.LiveBanner();
                                                            liveBanner.avatar = bannerAvatar;
                                                            liveBanner.name = bannerName;
                                                            liveBanner.viewers = ((PartnerApplication) ListViewFragment.this.myActivity.getApplicationContext()).getLiveDetails().getViewers();
                                                            liveBanner.message = ((PartnerApplication) ListViewFragment.this.myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("text");
                                                            liveBanner.color = ((PartnerApplication) ListViewFragment.this.myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("color");
                                                            liveBanner.url = ((PartnerApplication) ListViewFragment.this.myActivity.getApplicationContext()).getLiveDetails().getBannerValues().get("hls");
                                                            playlist.objects.add(0, liveBanner);

                                                            refreshAds();
                                                        } else {
                                                            MainActivity.liveItem.setVisible(false);
                                                            if (playlist.objects.get(0) instanceof Item.LiveBanner) {
                                                                playlist.objects.remove(0);
                                                            }
                                                        }
                                                        bannerChanged = false;
                                                        playlist.isUserList = false;
                                                    }
                                                }
                                            }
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
        }, 0, 2000);


        // First fetch of the view, using the same mode choice as loadLists, with page still at its
        // current value.
        if (menuType.equals("videosWidget") || menuType.equals("mostWatchedWeeklyVideosWidget")) {
            requestHelper.fetchWidgetListData(playlistInitial, page);
            playlist.isUserList = false;
        } else {
            requestHelper.fetchUserListData(playlistInitial);
            playlist.isUserList = true;
        }

        // On pull-to-refresh, non-home lists clear both ad-slot flags and call reload. The home
        // list asks MainActivity.reloadAds instead.
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (myActivity != null) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(true);
                            }
                            if (MainActivity.pagePosition == 0) {
                                utils.getGoogleAnalytics().sendEventAnalytics("swipe_refresh", "homepage");
                            } else {
                                utils.getGoogleAnalytics().sendEventAnalytics("swipe_refresh", "playlist" + "_" + MainActivity.pagePosition);
                            }

                            if (homepage == null) {
                                homepage = "";
                            }

                            if (!homepage.equals("anasayfa")) {
                                googleBannerAdded = false;
                                googleBannerSecondAdded = false;
                                reload();
                            } else {
                                MainActivity.reloadAds(myActivity);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * On the UI thread, this invalidates the adapter's ads and takes out Item.AdMasthead and
     * Item.AdBanner entries. It then inserts MainActivity.adMasthead at 0, adBanner at 2 and
     * adBannerSecond at 9. Example: 12 plain items become 13, then 14, then 15, with the second
     * banner landing at index 9.
     */
    public void refreshAds() {

        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (adapter != null) {
                            adapter.invalidateAdsIfNeeded();
                        }
                        if (playlist != null && playlist.objects != null) {
                            if (playlist.objects.size() != 0) {
                                for (int i = 0; i < playlist.objects.size(); i++) {
                                    if (playlist.objects.get(i) instanceof Item.AdMasthead || playlist.objects.get(i) instanceof Item.AdBanner) {
                                        playlist.objects.remove(i);
                                    }
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                // A LiveBanner at the top takes the masthead's place and also
                                // clears the shared MainActivity.adMasthead, so later calls insert
                                // no masthead either.
                                if (MainActivity.adMasthead != null) {
                                    if (playlist.objects.get(0) instanceof Item.LiveBanner) {
                                        MainActivity.adMasthead = null;
                                    } else {
                                        playlist.objects.add(0, MainActivity.adMasthead);
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                                // With 2 or fewer items, adBanner is appended at the end instead
                                // of at index 2.
                                if (MainActivity.adBanner != null) {
                                    if (playlist != null) {
                                        if (playlist.objects != null) {
                                            if (playlist.objects.size() > 2) {
                                                playlist.objects.add(2, MainActivity.adBanner);
                                                if (adapter != null) {
                                                    adapter.notifyDataSetChanged();
                                                }
                                            } else {
                                                {
                                                    playlist.objects.add(MainActivity.adBanner);
                                                    if (adapter != null) {
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }


                                // The second banner is inserted only when more than 9 items are
                                // listed. Otherwise it is left out for this pass.
                                if (MainActivity.adBannerSecond != null) {
                                    if (playlist != null) {
                                        if (playlist.objects != null) {
                                            if (playlist.objects.size() > 9) {
                                                playlist.objects.add(9, MainActivity.adBannerSecond);
                                                if (adapter != null) {
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // When called on the UI thread, the Runnable above has already run. The adapter is created
        // here if it does not exist yet, on the list as it stands at that point.
        if (myActivity != null) {
            if (adapter == null) {
                adapter = new ListFragmentVideoListAdapter(playlist.objects, myActivity, localStorage, utils);
                adapter.setListener(this);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Sends the main Gemius track for the home list and the second track otherwise, then asks
     * requestHelper for live details.
     */
    public void reload() {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (homepage != null) {
                        if (homepage.equals("anasayfa")) {
                            utils.getGemius().sendGemiusMainTrack();
                        } else {
                            utils.getGemius().sendGemiusSecondTrack();
                        }
                    } else {
                        utils.getGemius().sendGemiusSecondTrack();
                    }
                }
            });
        }
        if (requestHelper != null) {
            requestHelper.fetchLiveDetails(false);
        }
    }

    /**
     * Works only for non-home lists. The AdManager is built once, with host and ad values from
     * localStorage: both "" when "VNET_AD" is empty, host "home" when "VNET_HOST" is "home", and
     * otherwise the stored host. Each call then sends checkVast for "playlist/" plus
     * playlistInitial.
     */
    public void reloadPlaylistAds() {
        if (homepage == null) {
            homepage = "";
        }
        if (!homepage.equals("anasayfa") && adManager == null) {
            if (myActivity != null) {
                if (localStorage.getString("VNET_AD", "").equals("")) {
                    adManager = new AdManager("", "", myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(), ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds());
                } else {
                    if (localStorage.getString("VNET_HOST", "").equals("home")) {
                        adManager = new AdManager("home", localStorage.getString("VNET_AD", ""), myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(), ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds());
                    } else {
                        adManager = new AdManager(localStorage.getString("VNET_HOST", ""), localStorage.getString("VNET_AD", ""), myActivity, client, myActivity, localStorage, ((PartnerApplication) myActivity.getApplicationContext()).getCookies(), ((PartnerApplication) myActivity.getApplicationContext()).getAdZoneIds());
                    }
                }

                adManager.setRequestListener(new AdManager.Listener() {
                    @Override
                    public void adDataLoad(long adDataLoadTime) {

                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onResponse(final ArrayList<Object> vastResult) {
                        // AdManager answers on OkHttp's thread: the list the adapter shows
                        // changes on the UI thread, and the adapter is told at once.
                        if (myActivity == null) return;
                        myActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Set when a native ad is handled in this response, so that a
                                // GoogleBanner300x250 in the same response does not also take the
                                // slot.
                                boolean nativeAdAdded = false;
                                for (int i = 0; i < vastResult.size(); i++) {

                                    // A native ad goes to index 2, first removing a
                                    // GoogleBanner300x250 found there, or to the end of a list
                                    // with 2 or fewer items. Both the slot flag and nativeAdAdded
                                    // are set even if a native ad already held the slot.
                                    if (vastResult.get(i) instanceof GoogleNativeAd) {
                                        if (playlist != null && playlist.objects != null) {
                                            if (visible) {
                                                if (!googleBannerAdded) {
                                                    if (playlist.objects.size() > 2) {

                                                        if (playlist.objects.get(2) instanceof GoogleBanner300x250) {
                                                            playlist.objects.remove(2);
                                                        }

                                                        if (!(playlist.objects.get(2) instanceof GoogleNativeAd)) {
                                                            playlist.objects.add(2, vastResult.get(i));
                                                            googleBannerAdded = true;
                                                        }

                                                    } else {
                                                        if (playlist.objects.get(playlist.objects.size() - 1) instanceof GoogleBanner300x250) {
                                                            playlist.objects.remove(playlist.objects.size() - 1);
                                                        }
                                                        if (!(playlist.objects.get(playlist.objects.size() - 1) instanceof GoogleNativeAd)) {
                                                            playlist.objects.add(vastResult.get(i));
                                                            googleBannerAdded = true;
                                                        }
                                                    }
                                                    userPlaylistAdRefresh();
                                                    nativeAdAdded = true;
                                                }
                                            }
                                        }
                                    }

                                    // Fallback for when no native ad was placed: a
                                    // GoogleBanner300x250 goes to index 2, or to the end of a
                                    // short list, unless one is already there.
                                    if (!googleBannerAdded) {
                                        if (vastResult.get(i) instanceof GoogleBanner300x250) {
                                            if (playlist != null && playlist.objects != null) {
                                                if (visible) {
                                                    if (!nativeAdAdded) {
                                                        if (playlist.objects.size() > 2) {
                                                            if (!(playlist.objects.get(2) instanceof GoogleBanner300x250)) {
                                                                playlist.objects.add(2, vastResult.get(i));
                                                                googleBannerAdded = true;
                                                                userPlaylistAdRefresh();
                                                            }
                                                        } else {
                                                            if (!(playlist.objects.get(playlist.objects.size() - 1) instanceof GoogleBanner300x250)) {
                                                                playlist.objects.add(vastResult.get(i));
                                                                googleBannerAdded = true;
                                                                userPlaylistAdRefresh();
                                                            }
                                                        }

                                                    }

                                                }
                                            }
                                        }
                                    }

                                    // The bottom banner is inserted only when more than 9 items
                                    // are listed. Otherwise its flag stays false, so a later
                                    // reloadPlaylistAds call can try again.
                                    if (!googleBannerSecondAdded) {
                                        if (vastResult.get(i) instanceof GoogleBanner300x250Bottom) {
                                            if (playlist != null && playlist.objects != null) {
                                                if (visible) {
                                                    if (playlist.objects.size() > 9) {
                                                        playlist.objects.add(9, vastResult.get(i));
                                                        googleBannerSecondAdded = true;
                                                        userPlaylistAdRefresh();
                                                    }
                                                }
                                            }

                                        }

                                    }
                                }
                            }
                        });
                    }

                });
            }
        }
        if (!homepage.equals("anasayfa")) {
            adManager.checkVast("playlist" + "/" + playlistInitial, adCategory, "anasayfa", null, 1, myActivity.getResources().getString(R.string.channel_id), getResources().getString(R.string.ad_api_version));
        }

    }

    /**
     * Does nothing until a "survey_voted_" entry exists for pollId. After that, the survey banner
     * is removed wherever it stands (refreshAds puts the masthead above it).
     */
    public void removeSurveyBanner() {
        if (localStorage.getString("survey_voted_" + pollId, "").equals("")) {
            return;
        }

        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread and notifies the adapter after each removal.
                    for (int i = 0; i < playlist.objects.size(); i++) {
                        if (playlist.objects.get(i) instanceof Item.SurveyBanner) {
                            playlist.objects.remove(i);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }

    }

    /**
     * Smooth-scrolls the list to its first row on the UI thread.
     */
    public void scrollToTop() {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(0);
                }
            });
        }
    }

    /**
     * The host is told when the live banner starts opening LiveActivity, and after each non-empty
     * user-list fetch. Widget-list fetches do not call onRefreshDone.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * When MainActivity.googleStickyBanner320x50 exists, the bottom padding is set to the current
     * height of MainActivity.adViewSticky; otherwise it is 0. getHeight returns 0 until that view
     * has been laid out.
     */
    public void setPaddingforSticky() {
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

    /**
     * Tells the adapter at once that the list changed; called on the UI thread right after the
     * change, so that no layout pass binds a row to an item of another kind.
     */
    public void userPlaylistAdRefresh() {
        if (myActivity != null) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Implemented by the host. onLayoutLiveLoadingShow comes 100 ms before LiveActivity starts,
     * and onRefreshDone comes after a user list is filled.
     */
    public interface Listener {
        void onLayoutLiveLoadingShow();

        void onRefreshDone();
    }
}

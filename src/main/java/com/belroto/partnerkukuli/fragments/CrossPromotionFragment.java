/*
 * Shows a list of promoted apps fetched over the network, and opens the tapped app or its store
 * page. onAttach keeps the hosting Activity, and onViewCreated runs initView. initView calls
 * initialize to build the RequestHelper and its listener from application-wide objects, binds the
 * views and the adapter, then starts the first fetch. Answers come back through the listener and
 * are merged into crossPromotionItems on the UI thread. Pull-to-refresh goes through reload, which
 * clears that list and fetches again. myActivity is cleared in onDetach and onDestroy, and reload,
 * scrollToTop, onStoreClick and onAtTheEndOfView do nothing while it is null.
 */
package com.belroto.partnerkukuli.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baoyz.widget.PullRefreshLayout;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.activities.MainActivity;
import com.belroto.partnerkukuli.adapters.CrossPromotionAdapter;
import com.belroto.partnerkukuli.models.CrossPromotion;
import com.belroto.partnerkukuli.utils.Utils;
import com.belroto.partnerkukuli.utils.network.RequestHelper;
import com.belroto.partnerkukuli.utils.network.RequestHelperListener;
import com.belroto.partnerkukuli.utils.recyclerview.VerticalSpaceItemDecoration;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

/***
 * {@link Fragment} child class for our recycler view
 * This is class contains CrossPromotions as list in itself
 *
 */
public class CrossPromotionFragment extends Fragment implements CrossPromotionAdapter.Listener
{
    // Application Level Variables
    LocalStorage localStorage;
    /**
     * Taken from PartnerApplication by initialize, only while still null, so it keeps the first
     * instance for the fragment's life.
     */
    Utils utils;
    OkHttpClient client;
    /**
     * Created once by initialize with the listener of that call. Later calls build a new listener
     * but leave this helper and its first listener in place. That listener still works, because it
     * reads this fragment's fields when it runs, so it fills the current list.
     */
    RequestHelper requestHelper;

    // UI
    Activity myActivity;
    RecyclerView recyclerView;
    CrossPromotionAdapter crossPromotionAdapter;
    /**
     * Handed to the adapter when it is built. Rows are added and cleared in place on the UI
     * thread, and the adapter is notified after each change.
     */
    ArrayList<Object> crossPromotionItems;
    PullRefreshLayout swipeRefreshLayout;
    RequestHelperListener requestHelperListener;
    LinearLayout mainLayout;

    // Variables
    int page = 1;
    /**
     * Set to true by the listener on every answer, and nothing in this class sets it back to
     * false. After the first answer, the end-of-list callback fetches nothing, even after a
     * reload.
     */
    boolean noMoreItems = false;

    /**
     * Initializes view for the fragment
     *
     * @param view View to provide
     */
    private void initView(View view)
    {
        // initialize must run first: it creates requestHelper, which the fetch at the end of this
        // block needs, and it only does so when myActivity is set.
        initialize();
        // Initialize UI Components
        {
            mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
            swipeRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

            // A new list each time the view is made, so rows from an earlier view are not carried
            // over.
            crossPromotionItems = new ArrayList<>();
            // Without an activity no adapter is built, and setAdapter below gets null, so the list
            // shows no rows.
            if (myActivity != null)
            {
                crossPromotionAdapter = new CrossPromotionAdapter(myActivity, crossPromotionItems, localStorage, utils);
                crossPromotionAdapter.setListener(this);
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(myActivity));
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(15));
            recyclerView.setAdapter(crossPromotionAdapter);

            swipeRefreshLayout.setBackgroundColor(Color.TRANSPARENT);
            // Pull-to-refresh shows the spinner and calls reload. The listener turns the spinner
            // off when the answer arrives.
            swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    if (myActivity != null)
                    {
                        myActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // reload posts its own runnable, so the clear and the fetch run
                                // after this one returns.
                                if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(true);
                                reload();
                            }
                        });
                    }
                }
            });

            // Start fetching CrossPromotion
            requestHelper.fetchCrossPromotions();
        }
    }

    /**
     * Control for PackageManager
     *
     * @param packageName    Name of the package to control
     * @param packageManager See official documentation of Android Package Manager
     * @return true if the package is installed
     */
    private boolean isPackageInstalled(String packageName, PackageManager packageManager)
    {
        // found starts true, and only a NameNotFoundException turns it false. The package info
        // that is returned is not used; only whether the call throws matters.
        boolean found = true;
        try
        {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException E)
        {
            found = false;
        }
        return found;
    }

    /**
     * Builds the response listener, then fills the application-wide fields that are still null.
     * Without an activity it does nothing, and requestHelper stays null.
     */
    public void initialize()
    {
        if (myActivity != null)
        {
            requestHelperListener = new RequestHelperListener()
            {
                @Override
                public void onCrossPromotionFetched(final ArrayList<CrossPromotion> crossPromotions)
                {
                    super.onCrossPromotionFetched(crossPromotions);
                    // The endpoint is not paged: one answer holds every app, so the end of the
                    // list asks for nothing more.
                    noMoreItems = true;

                    // The fragment may be detached before the answer arrives. In that case the
                    // answer is dropped and the spinner is left as it was.
                    if (myActivity != null)
                    {
                        myActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
                                // A null or empty answer only stops the spinner and leaves the
                                // list as it is.
                                if (crossPromotions != null && !crossPromotions.isEmpty())
                                    for (int i = 0; i < crossPromotions.size(); i++)
                                    {
                                        // The duplicate check uses CrossPromotion equality. If the
                                        // list holds A and B and the answer is A, B, C, only C is
                                        // added. The adapter is still notified once for each of
                                        // the three entries, including the two that were skipped.
                                        if (!crossPromotionItems.contains(crossPromotions.get(i)))
                                            crossPromotionItems.add(crossPromotions.get(i));
                                        crossPromotionAdapter.notifyDataSetChanged();
                                    }

                            }
                        });
                    }
                }
            };

            // Initialize application level variables
            if (myActivity != null)
            {
                if (localStorage == null)
                    localStorage = ((PartnerApplication) myActivity.getApplicationContext()).getLocalStorage();
                if (client == null)
                    client = ((PartnerApplication) myActivity.getApplicationContext()).getClient();
                if (utils == null)
                    utils = ((PartnerApplication) myActivity.getApplicationContext()).getUtils();
                if (requestHelper == null)
                {
                    requestHelper = new RequestHelper(myActivity, client, utils, localStorage);
                    requestHelper.setListener(requestHelperListener);
                }
            }
        }
    }

    /**
     * Called by the adapter when the user reaches the end of the list. Because noMoreItems is set
     * on the first answer, a new fetch happens only before any answer has come.
     */
    @Override
    public void onAtTheEndOfView()
    {
        if (myActivity != null)
        {
            myActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!noMoreItems)
                    {
                        page++;
                        requestHelper.fetchCrossPromotions();
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // myActivity is set only when the context is an Activity, so a non-Activity host leaves
        // every activity-guarded action inert.
        if (context instanceof Activity) myActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.layout_fragment_cross_promotion, container, false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Also cleared in onDetach. Any runnable or listener callback that runs after this finds
        // null and skips its work.
        myActivity = null;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        myActivity = null;
    }

    /**
     * Opens the app when it is installed, otherwise its store page. Each branch sends an analytics
     * event with the title, the position and the action taken.
     */
    @Override
    public void onStoreClick(final String title, final int position, final String packageName)
    {
        if (myActivity != null)
        {
            myActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    PackageManager packageManager = myActivity.getPackageManager();
                    boolean isInstalled = isPackageInstalled(packageName, packageManager);

                    if (isInstalled)
                    {
                        // The label is the encoded title, the position and the action. For
                        // position 3, the label ends in "/3/open".
                        utils.getGoogleAnalytics().sendEventAnalytics("suggested_apps", utils.lowerCaseEncode(title) + "/" + position + "/open");

                        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                        startActivity(intent);
                    } else
                    {
                        utils.getGoogleAnalytics().sendEventAnalytics("suggested_apps", utils.lowerCaseEncode(title) + "/" + position + "/download");
                        try
                        {
                            // The market scheme is opened by an installed store app. If no
                            // activity can handle it, startActivity throws
                            // ActivityNotFoundException and the same page is opened at its web
                            // address instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException anfe)
                        {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        setPaddingforSticky();
    }

    /**
     * Runs on the UI thread, and only while attached. The spinner started by pull-to-refresh is
     * stopped by the listener once the new answer is merged.
     */
    public void reload()
    {
        if (myActivity != null)
        {
            myActivity.runOnUiThread(new Runnable()

            {
                @Override
                public void run()
                {
                    // The list is cleared first so the same promotions can be added again;
                    // otherwise the duplicate check would skip them all. The adapter is told at
                    // once, so the list shows no row that is gone.
                    if (crossPromotionItems != null) crossPromotionItems.clear();
                    crossPromotionAdapter.notifyDataSetChanged();
                    // The page count goes back to the start. noMoreItems is not reset here.
                    page = 1;
                    requestHelper.fetchCrossPromotions();
                }
            });
        }
    }

    /**
     * Scrolls to top of the list
     */
    public void scrollToTop()
    {
        if (myActivity != null)
        {
            myActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    recyclerView.smoothScrollToPosition(0);
                }
            });
        }
    }

    /**
     * Sets the padding as much as sticky ad view height
     */
    public void setPaddingforSticky()
    {
        // The check uses googleStickyBanner320x50, but the padding comes from adViewSticky's
        // current height. That height is 0 if the view has not been laid out yet. Within this
        // class this runs only from onViewCreated, so a later change in banner height is not
        // picked up unless it is called again.
        if (MainActivity.googleStickyBanner320x50 != null)
        {
            recyclerView.setPadding(0, 0, 0, MainActivity.adViewSticky.getHeight());
            recyclerView.invalidate();
            recyclerView.refreshDrawableState();
        } else
        {
            // With no banner, the bottom padding goes back to 0, which removes any padding set by
            // an earlier call.
            recyclerView.setPadding(0, 0, 0, 0);
            recyclerView.invalidate();
            recyclerView.refreshDrawableState();
        }
    }
}

/*
 * Shows a paged timeline of calendar events in a ListView, and lets the user like an event or add
 * it to the device calendar. onAttach keeps the hosting Activity. onViewCreated runs initView,
 * which calls initialize to build the RequestHelper and its listener, then resets paging and asks
 * for page 1. An answer while page is 1 replaces the list and builds a new adapter. Later pages,
 * asked for when the user reaches the end of the list, are appended without duplicates. An answer
 * shorter than 15 items marks the end. Callbacks run on the UI thread and skip their work once the
 * activity has been cleared.
 */
package com.belroto.partnerkukuli.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baoyz.widget.PullRefreshLayout;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.activities.MainActivity;
import com.belroto.partnerkukuli.adapters.EventTimelineAdapter;
import com.belroto.partnerkukuli.models.EventTimelineItem;
import com.belroto.partnerkukuli.utils.Utils;
import com.belroto.partnerkukuli.utils.network.RequestHelper;
import com.belroto.partnerkukuli.utils.network.RequestHelperListener;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

/***
 * {@link Fragment} child class for our listview
 * This is class contains EventTimeline as list in itself
 *
 */
public class EventTimelineFragment extends Fragment implements EventTimelineAdapter.Listener
{
    // Application Level Variables
    LocalStorage localStorage;
    Utils utils;
    OkHttpClient client;
    RequestHelper requestHelper;

    // UI
    Activity myActivity;
    ListView listViewEventTimeline;
    EventTimelineAdapter eventTimelineAdapter;
    /**
     * Null until the first page arrives. It then becomes the very list the helper delivered, and
     * later pages are added into it.
     */
    ArrayList<Object> eventTimelineItems;
    PullRefreshLayout swipeRefreshLayout;
    RequestHelperListener requestHelperListener;
    RelativeLayout mainLayout;
    /**
     * Hidden on the first non-null answer. reload does not show it again.
     */
    RelativeLayout loadingLayout;
    View eventLine;

    // Variables
    int page = 1;
    /**
     * Set when an answer holds fewer than 15 items. Cleared by initView and by reload.
     */
    boolean noMoreItems = false;

    /**
     * Initializes view for the fragment
     *
     * @param view View to provide
     */
    private void initView(View view)
    {
        // initialize must run first: it creates requestHelper, which the fetch below needs, and it
        // only does so when an activity is attached.
        initialize();
        // Initialize UI Components
        {
            mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
            loadingLayout = (RelativeLayout) view.findViewById(R.id.loadingLayout);
            swipeRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            listViewEventTimeline = (ListView) view.findViewById(R.id.listViewEventTimeline);
            eventLine = view.findViewById(R.id.eventLine);

            swipeRefreshLayout.setBackgroundColor(Color.TRANSPARENT);
            listViewEventTimeline.setBackgroundColor(Color.TRANSPARENT);
            // Pull-to-refresh shows the spinner and calls reload. The listener hides the spinner
            // when the first page comes back.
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
                                if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(true);
                                reload();
                            }
                        });
                    }
                }
            });

            // Start fetching EventTimeline; a view made anew (back from the back stack) starts
            // over from the first page, into its own adapter.
            page = 1;
            noMoreItems = false;
            requestHelper.fetchEventTimelineItems(page);
        }
    }

    public void initialize()
    {
        if (myActivity != null)
        {
            requestHelperListener = new RequestHelperListener()
            {
                // A null answer does nothing: the spinner keeps turning and the loading layout
                // stays visible.
                @Override
                public void onCalendarEventsFetched(final ArrayList<Object> items)
                {
                    if (items != null)
                    {
                        // A full page has 15 items. An answer of 14 ends paging, while 15 allows
                        // one more request. So when the last page holds exactly 15, one extra
                        // request is made, and it returns fewer.
                        if (items.size() < 15) noMoreItems = true;
                        if (myActivity != null)
                        {
                            myActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    swipeRefreshLayout.setRefreshing(false);
                                    loadingLayout.setVisibility(View.GONE);

                                    // A reset to page 1 rebuilds the adapter from scratch, so rows
                                    // from earlier pages are dropped.
                                    if (page == 1)
                                    {
                                        eventTimelineItems = items;
                                        // The adapter gets MainActivity.utils, not this fragment's
                                        // utils field.
                                        eventTimelineAdapter = new EventTimelineAdapter(myActivity, R.layout.layout_item_event_timeline, eventTimelineItems, localStorage, MainActivity.utils);
                                        eventTimelineAdapter.setListener(EventTimelineFragment.this);
                                        listViewEventTimeline.setAdapter(eventTimelineAdapter);
                                    } else
                                    {
                                        // Items already present by equality are skipped. For a
                                        // page of 15 with 2 repeats, 13 are added and the adapter
                                        // is notified 13 times.
                                        for (int i = 0; i < items.size(); i++)
                                        {
                                            if (!eventTimelineItems.contains(items.get(i)))
                                            {
                                                eventTimelineItems.add(items.get(i));
                                                eventTimelineAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }

                            });
                        }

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
     * Opens the calendar's insert screen, filled with the event. The start and finish strings are
     * read as seconds and multiplied by 1000 to get milliseconds, so "60" becomes 60000. A string
     * that is not a whole number throws NumberFormatException.
     */
    @Override
    public void onAddToCalendar(final EventTimelineItem eventTimelineItem)
    {
        if (myActivity != null)
        {
            myActivity.runOnUiThread(new Runnable()

            {
                @Override
                public void run()
                {
                    Intent intent = new Intent(Intent.ACTION_INSERT)
                            .setData(CalendarContract.Events.CONTENT_URI)
                            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, Long.parseLong(eventTimelineItem.getStart()) * 1000)
                            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, Long.parseLong(eventTimelineItem.getFinish()) * 1000)
                            .putExtra(CalendarContract.Events.TITLE, eventTimelineItem.getName())
                            .putExtra(CalendarContract.Events.DESCRIPTION, eventTimelineItem.getDescription())
                            .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * Called by the adapter when the user reaches the end of the list. It asks for the next page
     * unless the last answer was short.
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
                        // page is raised before the request, so when the answer arrives the
                        // listener sees a value above 1 and appends.
                        page++;
                        requestHelper.fetchEventTimelineItems(page);
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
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
        return inflater.inflate(R.layout.layout_fragment_event_timeline, container, false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        myActivity = null;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        myActivity = null;
    }

    /**
     * Toggles the like state of an event, keyed by its id in MainActivity.localStorage rather than
     * this fragment's own field. A key that is absent reads as the default and sends "like". Any
     * stored value sends "unlike". A null id does nothing.
     */
    @Override
    public void onLikeClick(final String id)
    {
        if (myActivity != null)
        {
            myActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (id != null)
                    {
                        if (MainActivity.localStorage.getString(id, "").equals(""))
                        {
                            requestHelper.like("calendar", "like", id, null);
                        } else
                        {
                            requestHelper.like("calendar", "unlike", id, null);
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
     * Runs on the UI thread, and only while attached. The current rows stay on screen until the
     * page-1 answer replaces them.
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
                    // Resetting page to 1 makes the next response rebuild the adapter instead of
                    // appending to it, and paging starts over.
                    page = 1;
                    noMoreItems = false;
                    requestHelper.fetchEventTimelineItems(page);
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
                    listViewEventTimeline.smoothScrollToPosition(0);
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
        // current height, which is 0 before layout. Within this class it runs only from
        // onViewCreated.
        if (MainActivity.googleStickyBanner320x50 != null)
        {
            listViewEventTimeline.setPadding(0, 0, 0, MainActivity.adViewSticky.getHeight());
            listViewEventTimeline.invalidate();
            listViewEventTimeline.refreshDrawableState();
        } else
        {
            listViewEventTimeline.setPadding(0, 0, 0, 0);
            listViewEventTimeline.invalidate();
            listViewEventTimeline.refreshDrawableState();
        }
    }
}

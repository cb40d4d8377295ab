/*
 * Shows, in a WebView, the page whose address arrives in the "url" fragment argument. initView
 * reads the argument, sets up the WebView and loads the page. reload loads the same address again.
 * loadBlankWebView swaps in a blank page and pauses the WebView timers, which the next load
 * resumes. The hosting Activity is kept from onAttach until onDetach or onDestroy, and the public
 * actions run on its UI thread only while it is set.
 */
package com.belroto.partnerkukuli.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.activities.MainActivity;
import com.belroto.partnerkukuli.utils.Utils;

/***
 * {@link Fragment Fragment} child class that shows a page in a WebView
 *
 */
public class WebViewFragment extends Fragment
{
    // Application Level Variables
    LocalStorage localStorage;
    Utils utils;

    // UI
    Activity myActivity;
    WebView webView;
    RelativeLayout mainLayout;

    // Variables
    String url;

    /**
     * Initializes view for the fragment
     *
     * @param view View to provide
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView(View view)
    {
        mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);

        // Initialize application level variables
        if (myActivity != null)
        {
            if (localStorage == null)
                localStorage = ((PartnerApplication) myActivity.getApplicationContext()).getLocalStorage();
            if (utils == null)
                utils = ((PartnerApplication) myActivity.getApplicationContext()).getUtils();
        }

        // getArguments returns null for a fragment created without arguments, so one must always
        // be supplied. A missing "url" key gives null, which skips loading below.
        url = getArguments().getString("url");
        webView = (WebView) view.findViewById(R.id.webView);

        // WebView settings
        {
            // With a plain WebViewClient, links the user follows load inside this WebView instead
            // of being passed to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            // Scripts, DOM storage and database storage are enabled, so pages that keep state in
            // the browser work. Saving form data and zoom are turned off.
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setSaveFormData(false);
            webView.getSettings().setSupportZoom(false);
        }

        // A null or empty address leaves the WebView empty. reload checks the same condition.
        if (url != null && !url.equals(""))
        {
            // SSL decisions and the cache, including files on disk, are cleared before each load,
            // so the page is fetched again rather than served from the cache.
            webView.clearSslPreferences();
            webView.clearCache(true);
            webView.setBackgroundColor(Color.parseColor("#EEEEEE"));
            // Timers a blank page paused (see loadBlankWebView) run again for the page.
            webView.resumeTimers();
            webView.loadUrl(url);
        }
    }

    /**
     * Clears the web view and loads a blank page
     */
    public void loadBlankWebView()
    {
        // Runs on the UI thread, and only while attached. The address check skips the work when
        // the blank page is already showing.
        if (myActivity != null)
        {
            myActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (webView != null)
                    {
                        if (!"about:blank".equals(webView.getUrl()))
                        {
                            webView.clearCache(true);
                            // pauseTimers pauses JavaScript timers for every WebView in the
                            // process, and they stay paused until resumeTimers is called, as the
                            // next load of a page here does.
                            webView.pauseTimers();
                            webView.loadUrl("about:blank");
                        }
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
        return inflater.inflate(R.layout.layout_fragment_webview, container, false);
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

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        setPaddingforSticky();
    }

    /**
     * Repeats the load steps of initView for the stored address. Any exception is printed and
     * swallowed, so a failed reload leaves the current page in place.
     */
    public void reload()
    {
        if (myActivity != null)
        {
            myActivity.runOnUiThread(new Runnable()
            {
                @SuppressLint("SetJavaScriptEnabled")
                @Override
                public void run()
                {
                    try
                    {
                        if (url != null && !url.equals(""))
                        {
                            webView.clearSslPreferences();
                            webView.clearCache(true);
                            webView.setBackgroundColor(Color.parseColor("#EEEEEE"));
                            webView.resumeTimers();
                            webView.loadUrl(url);
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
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
        // current height, which is 0 before layout. With no banner, the padding goes back to 0.
        if (MainActivity.googleStickyBanner320x50 != null)
        {
            webView.setPadding(0, 0, 0, MainActivity.adViewSticky.getHeight());
            webView.invalidate();
            webView.refreshDrawableState();
        } else
        {
            webView.setPadding(0, 0, 0, 0);
            webView.invalidate();
            webView.refreshDrawableState();
        }
    }
}

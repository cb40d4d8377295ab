package com.belroto.partnerkukuli.utils.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belroto.core.adlib.ui.AdBrowserActivity;

/**
 * Loads an ad page into a WebView and sends navigations that follow a touch to AdBrowserActivity.
 */
public class AdWebViewLoader {

    /**
     * Stays set from any touch until the next navigation, which is then treated as a click.
     */
    boolean isClicked = false;

    @SuppressLint("SetJavaScriptEnabled")
    public WebView loadWebView(final Activity activity, final WebView webView, final String url, String color) {

        try {

            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setSaveFormData(false);
            webView.getSettings().setSupportZoom(false);
            webView.clearSslPreferences();
            webView.clearCache(true);

            webView.setFocusable(false);
            webView.setClickable(false);

            // a touch marks the next navigation as a user click
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    isClicked = true;
                    // Returning false lets the WebView still handle the touch itself.
                    return false;
                }
            });

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    view.invalidate();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                    // clicked links open in the ad browser and the ad page is reloaded
                    if (isClicked) {
                        Intent intent = new Intent(activity, AdBrowserActivity.class);
                        intent.putExtra("url", newUrl);
                        activity.startActivity(intent);
                        // The original ad url is loaded back into this view, and the flag is
                        // cleared so only one navigation is redirected. The view itself does not
                        // go on to the link.
                        webView.loadUrl(url);
                        isClicked = false;
                        return true;
                    }
                    return false;
                }
            });

            // Color.parseColor throws on an unknown color string. That exception is caught below,
            // so the method returns null.
            webView.setBackgroundColor(Color.parseColor(color));

            webView.loadUrl(url);
            return webView;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}

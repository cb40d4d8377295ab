/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves: only
 * the members this project calls. A full-screen ad that shows nothing. loadAd posts its answer to
 * the main looper: onAdLoaded when an ad unit id is set, onAdFailedToLoad when none is. show() on a
 * loaded ad posts onAdOpened and then onAdClosed, as if the user had closed it at once.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final boolean hasUnit = adUnitId != null && !adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = hasUnit;
                if (adListener == null)
                    return;
                if (hasUnit)
                    adListener.onAdLoaded();
                else
                    adListener.onAdFailedToLoad(3); // no ad to fill the slot
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdOpened();
                    adListener.onAdClosed();
                }
            }
        });
    }
}

/*
 * Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), which is not served here: only the
 * members this project calls. Its ads loader answers every request with an ad error.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Never loads an ad: each request gets one ad error event, posted to the main looper. */
public class AdsLoader {

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();

    AdsLoader() {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    /** The error goes to every error listener, in the order they were added. */
    public void requestAds(AdsRequest request) {
        final AdErrorEvent event = new AdErrorEvent(new AdError("No ad for " + request.adTagUrl));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
                    listener.onAdError(event);
                }
            }
        });
    }

    public void contentComplete() {
    }
}

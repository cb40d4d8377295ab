/*
 * Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), which is not served here: only the
 * members this project calls. Its ads loader answers every request with an ad error.
 */
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {

    enum AdEventType {
        LOADED, STARTED, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETED, SKIPPED, RESUMED,
        ALL_ADS_COMPLETED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    AdEventType getType();
}

/*
 * Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), which is not served here: only the
 * members this project calls. Its ads loader answers every request with an ad error.
 */
package com.google.ads.interactivemedia.v3.api;

public interface AdsManagerLoadedEvent {
    AdsManager getAdsManager();
}

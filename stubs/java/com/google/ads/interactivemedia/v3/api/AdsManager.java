/*
 * Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), which is not served here: only the
 * members this project calls. Its ads loader answers every request with an ad error.
 */
package com.google.ads.interactivemedia.v3.api;

/** The stand-in loader never loads, so nothing implements this. */
public interface AdsManager {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void removeAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void removeAdEventListener(AdEvent.AdEventListener listener);

    void init();

    void start();

    void pause();

    void resume();

    void discardAdBreak();

    void destroy();
}

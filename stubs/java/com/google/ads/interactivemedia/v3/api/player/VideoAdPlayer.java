/*
 * Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), which is not served here: only the
 * members this project calls. Its ads loader answers every request with an ad error.
 */
package com.google.ads.interactivemedia.v3.api.player;

/** The app's ad player; exactly the methods the project implements. */
public interface VideoAdPlayer {

    /** The app tells the SDK about its ad playback through these. */
    interface VideoAdPlayerCallback {
        void onPlay();

        void onPause();

        void onResume();

        void onEnded();

        void onError();
    }

    void loadAd(String url);

    void playAd();

    void pauseAd();

    void resumeAd();

    void stopAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    VideoProgressUpdate getAdProgress();
}

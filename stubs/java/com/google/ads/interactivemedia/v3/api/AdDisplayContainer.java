/*
 * Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), which is not served here: only the
 * members this project calls. Its ads loader answers every request with an ad error.
 */
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class AdDisplayContainer {
    private VideoAdPlayer player;
    private ViewGroup adContainer;

    AdDisplayContainer() {
    }

    public void setPlayer(VideoAdPlayer player) {
        this.player = player;
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }
}

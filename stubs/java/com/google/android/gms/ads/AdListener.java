/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves: only
 * the members this project calls. Every callback does nothing unless overridden.
 */
package com.google.android.gms.ads;

/** Receives the outcome of a load and what the user does with the ad. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}

/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves: only
 * the members this project calls. The stand-in's app-install ads are blank: an empty headline and
 * no video.
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

public class NativeAppInstallAd extends NativeAd {
    private final VideoController videoController = new VideoController();

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd);
    }

    public CharSequence getHeadline() {
        return "";
    }

    public VideoController getVideoController() {
        return videoController;
    }
}

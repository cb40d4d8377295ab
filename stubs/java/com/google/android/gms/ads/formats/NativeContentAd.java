/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves: only
 * the members this project calls. The stand-in's content ads are blank: an empty headline and no
 * images.
 */
package com.google.android.gms.ads.formats;

import java.util.Collections;
import java.util.List;

public class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd nativeContentAd);
    }

    public CharSequence getHeadline() {
        return "";
    }

    public List<NativeAd.Image> getImages() {
        return Collections.emptyList();
    }
}

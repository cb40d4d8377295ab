/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves: only
 * the members this project calls.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/** A native ad whose parts the app lays out itself. */
public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}

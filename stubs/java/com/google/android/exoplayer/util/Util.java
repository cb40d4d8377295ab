/*
 * Stand-in for ExoPlayer r1's Util (com.google.android.exoplayer.util), which is not served here:
 * only the member this project calls.
 */
package com.google.android.exoplayer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {

    private Util() {
    }

    /** "name/appVersion (Android release)"; an unknown app version reads "?". */
    public static String getUserAgent(Context context, String applicationName) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
        return applicationName + "/" + (version == null ? "?" : version)
                + " (Android " + Build.VERSION.RELEASE + ")";
    }
}

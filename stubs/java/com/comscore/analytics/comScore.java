/*
 * Stand-in for the comScore analytics SDK (com.comscore.analytics), which is not served here: the
 * calls this project makes, doing nothing.
 */
package com.comscore.analytics;

public final class comScore {
    private comScore() {
    }

    public static void onEnterForeground() {
    }

    public static void onExitForeground() {
    }
}

/*
 * Stands in for the store's in-app billing, which is not served here: a purchase never gets paid.
 * Only what the project calls.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InAppBilling {

    public interface Listener {
        void onPurchaseFinished(boolean paid);
    }

    /** Answers unpaid, posted to the main looper (never inside the call). */
    public static void purchase(Activity activity, String sku, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(false);
            }
        });
    }
}

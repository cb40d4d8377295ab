/*
 * Stand-in for the Twitter Kit SDK (com.twitter.sdk.android), which is not served here: only the
 * members this project uses.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Signs in without a Twitter screen: authorize answers with one stand-in account, posted to the
 * main looper (never inside the call).
 */
public class TwitterAuthClient {

    public TwitterAuthClient() {
    }

    public int getRequestCode() {
        return 140;
    }

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        final TwitterSession session = new TwitterSession(
                new TwitterAuthToken("standin-twitter-token", "standin-twitter-secret"), 1L, "standin_user");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.success(new Result<>(session));
            }
        });
    }

    /** authorize opens no screen, so there is no result to finish. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

package com.belroto.partnerkukuli.utils.login;

import android.app.Activity;

import com.belroto.partnerkukuli.utils.network.RequestHelper;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Placeholder so that the video screen compiles; the Twitter sign-in comes with the wall (issue 9).
 */
public class TwitterLoginHelper {

    public TwitterLoginHelper(Activity activity, RequestHelper requestHelper, TwitterAuthClient twitterAuthClient) {
    }

    public void execute() {
    }
}

/*
 * Starts Twitter's authorization for the activity. On success it stores the session's token and
 * secret in the application's LocalStorage. It then passes the user id, user name and token to
 * RequestHelper.saveTwitterUserAuth. On failure it shows a short toast and stores nothing.
 */
package com.belroto.partnerkukuli.utils.login;

import android.app.Activity;
import android.widget.Toast;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.utils.network.RequestHelper;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Twitter sign-in: the authorized session's token is kept as "twitter_token" (and its secret), and
 * its account saved through the RequestHelper.
 */
public class TwitterLoginHelper {

    private final Activity activity;
    private final RequestHelper requestHelper;
    private final TwitterAuthClient twitterAuthClient;

    public TwitterLoginHelper(Activity activity, RequestHelper requestHelper, TwitterAuthClient twitterAuthClient) {
        this.activity = activity;
        this.requestHelper = requestHelper;
        this.twitterAuthClient = twitterAuthClient;
    }

    public void execute() {
        twitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession session = result.data;
                // The storage is taken from the application context, not from a constructor
                // argument.
                LocalStorage localStorage = ((PartnerApplication) activity.getApplicationContext()).getLocalStorage();
                localStorage.save("twitter_token", session.getAuthToken().token);
                localStorage.save("twitter_secret", session.getAuthToken().secret);
                // The numeric user id is sent as text. The secret is stored only locally and is
                // not passed along.
                requestHelper.saveTwitterUserAuth(String.valueOf(session.getUserId()), session.getUserName(), session.getAuthToken().token);
            }

            @Override
            public void failure(TwitterException exception) {
                // Nothing stored earlier is cleared, so tokens from a previous sign-in stay in
                // place.
                Toast.makeText(activity, R.string.login_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

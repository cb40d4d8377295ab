package com.belroto.partnerkukuli.utils.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnerkukuli.R;

/**
 * Facebook sign-in through Facebook's web login (no Facebook SDK): execute opens the login for a
 * result (request code 5); callbackmanager reads the access token from the returned address's
 * fragment and keeps it as "facebook_token", which the activity then saves through its
 * RequestHelper.
 */
public class FacebookLoginHelper {

    public static CallbackManager callbackmanager;

    private final Activity activity;
    private final LocalStorage localStorage;

    public FacebookLoginHelper(Activity activity, LocalStorage localStorage) {
        this.activity = activity;
        this.localStorage = localStorage;
    }

    public void execute() {
        callbackmanager = new CallbackManager(localStorage);
        localStorage.remove("facebook_token");
        String appId = activity.getString(R.string.facebook_app_id);
        Uri login = Uri.parse("https://www.facebook.com/dialog/oauth").buildUpon()
                .appendQueryParameter("client_id", appId)
                .appendQueryParameter("redirect_uri", "fb" + appId + "://authorize")
                .appendQueryParameter("response_type", "token")
                .build();
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, login), LoginUserInterface.REQUEST_FACEBOOK);
    }

    /** Takes the login's result: "...#access_token=<token>&..." in its data. */
    public static class CallbackManager {
        private final LocalStorage localStorage;

        CallbackManager(LocalStorage localStorage) {
            this.localStorage = localStorage;
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != LoginUserInterface.REQUEST_FACEBOOK || resultCode != Activity.RESULT_OK || data == null
                    || data.getData() == null || data.getData().getFragment() == null) return;
            String token = Uri.parse("?" + data.getData().getFragment()).getQueryParameter("access_token");
            if (token != null) localStorage.save("facebook_token", token);
        }
    }
}

package com.belroto.partnerkukuli.utils.login;

import android.app.Activity;
import android.widget.Toast;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnerkukuli.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

/**
 * Facebook sign-in through Facebook's SDK: execute logs in, whose answer the activity hands to
 * callbackmanager in its onActivityResult (request code 5); the callback keeps the account's access
 * token as "facebook_token", which the activity then saves through its RequestHelper.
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
        callbackmanager = CallbackManager.Factory.create();
        localStorage.remove("facebook_token");
        LoginManager.getInstance().registerCallback(callbackmanager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                localStorage.save("facebook_token", result.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(activity, R.string.login_failed, Toast.LENGTH_SHORT).show();
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }
}

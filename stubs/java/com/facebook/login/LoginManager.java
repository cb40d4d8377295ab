/*
 * Stand-in for the Facebook SDK (com.facebook), which is not served here: only the members this
 * project calls.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.lang.reflect.Method;
import java.util.Collection;

/**
 * Signs in without a Facebook screen: the login answers its activity's onActivityResult, posted
 * to the main looper (never inside the call), with one stand-in account's token under request
 * code 5 (the code this app takes Facebook's answer under); the activity hands it to the
 * CallbackManager, which calls the registered callback.
 */
public class LoginManager {

    static final int REQUEST_CODE = 5;
    private static final String TOKEN = "access_token";
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(TOKEN) != null)
                    callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(TOKEN))));
                else
                    callback.onCancel();
            }
        });
    }

    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        final Intent answer = new Intent().putExtra(TOKEN, "standin-facebook-token");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // as the system hands an activity the result of one it started
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, answer);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}

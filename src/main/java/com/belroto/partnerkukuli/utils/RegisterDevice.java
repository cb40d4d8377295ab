/*
 * Runs once in the background. It first gets a push token from the instance-ID service and stores
 * it. It then posts the registration form with that token and the channel, user, version,
 * platform, model and language. When the server accepts it, it records the version code as
 * "device.registered". The post is queued on OkHttp, so the task ends before the server answers.
 */
package com.belroto.partnerkukuli.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnerkukuli.R;
import com.belroto.partnerkukuli.utils.network.Endpoints;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Registers this device with the channel for push messages: the channel, the push service's token
 * (kept in LocalStorage as device.token), the app version and the platform. Off the main thread,
 * as the push service's token calls block.
 */
public class RegisterDevice extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final int versionCode;
    private final Utils utils;
    private final LocalStorage localStorage;
    private final OkHttpClient client;

    public RegisterDevice(Context context, int versionCode, Utils utils, LocalStorage localStorage, OkHttpClient client) {
        this.context = context;
        this.versionCode = versionCode;
        this.utils = utils;
        this.localStorage = localStorage;
        this.client = client;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String token;
        try {
            // This call blocks, which is why it runs in doInBackground. If it fails, the task
            // returns without storing anything or sending the form.
            token = InstanceID.getInstance(context).getToken(context.getString(R.string.gcm_defaultSenderId), "GCM");
        } catch (IOException e) {
            return null;
        }
        // The token is stored before the post, so it is kept even if registration fails.
        localStorage.save("device.token", token);
        // "user" is sent as an empty value when no user id is stored.
        FormBody form = new FormBody.Builder()
                .add("channel", context.getString(R.string.channel_id))
                .add("token", token)
                .add("user", localStorage.getString("belroto_user_id", ""))
                .add("version", String.valueOf(versionCode))
                .add("os", "android " + Build.VERSION.RELEASE)
                .add("model", String.valueOf(Build.MODEL))
                .add("lang", context.getString(R.string.language))
                .build();
        // The call is queued rather than executed, so its callbacks run on OkHttp's threads after
        // doInBackground has returned.
        client.newCall(new Request.Builder().url(Endpoints.registerPartnerAppAndroidDevice()).post(form).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only a successful answer records the version code. A failure leaves the stored
                // value as it was.
                if (response.isSuccessful()) localStorage.save("device.registered", versionCode);
                response.close();
            }
        });
        return null;
    }
}

/*
 * Stand-in for the instance ID of Google Play services (com.google.android.gms.iid,
 * play-services-iid), which is not served here: only the members this project calls. The push
 * token of a sender is one stand-in token, kept as the push service keeps it until a refresh
 * (which nothing starts here).
 */
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;

public class InstanceID {

    private InstanceID() {
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        return "standin-push-token-" + authorizedEntity;
    }
}

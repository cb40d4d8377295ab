/*
 * Stand-in for the instance ID listener service (com.google.android.gms.iid, play-services-iid),
 * which is not served here. Nothing refreshes tokens by itself.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

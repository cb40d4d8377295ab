/*
 * Hands each incoming push message's data bundle to a new CreateNotification task, started after
 * the base class has handled the message.
 */
package com.belroto.partnerkukuli.utils.gcmnotification;

import android.os.Bundle;

public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService
{

    @Override
    public void onMessageReceived(String from, Bundle data)
    {
        super.onMessageReceived(from, data);
        new CreateNotification(getApplicationContext(), data).execute();
    }
}

/*
 * When the instance ID token is refreshed, this takes the shared storage, utilities and HTTP
 * client from the application object. It then runs RegisterDevice with the current app version
 * code. Any failure, including a failed PartnerApplication cast, is only logged, so no
 * registration is attempted for that refresh.
 */
package com.belroto.partnerkukuli.utils.gcmnotification;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.belroto.core.dblib.LocalStorage;
import com.belroto.partnerkukuli.PartnerApplication;
import com.belroto.partnerkukuli.utils.RegisterDevice;
import com.belroto.partnerkukuli.utils.Utils;

import okhttp3.OkHttpClient;

public class InstanceIdListener extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh()
    {
        try {
            LocalStorage localStorage = ((PartnerApplication) getApplicationContext()).getLocalStorage();
            Utils utils = ((PartnerApplication) getApplicationContext()).getUtils();
            OkHttpClient client = ((PartnerApplication) getApplicationContext()).getClient();
            new RegisterDevice(getApplicationContext(), utils.getAppVersionCode(), utils, localStorage, client).execute();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}

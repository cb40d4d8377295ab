/*
 * Sends a single GET request off the main thread through the OkHttp client held by
 * PartnerApplication, and keeps only the cookies from a successful reply. The cookies are merged
 * into the application's map of host to cookie name to cookie, where a new cookie replaces an
 * older one with the same name. The result is always null, so the cookie store is the only lasting
 * effect.
 */
package com.belroto.partnerkukuli.utils.network;

import android.content.Context;
import android.os.AsyncTask;

import com.belroto.partnerkukuli.PartnerApplication;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.Request;
import okhttp3.Response;

public class SingleRequestClient extends AsyncTask<String, String, String> {
    /**
     * The context is used only to reach the application object. The casts in doInBackground need
     * that object to be a PartnerApplication, or they throw ClassCastException.
     */
    private Context context;

    public SingleRequestClient(Context context) {
        this.context = context;
    }

    /**
     * Reads only uri[0]. Running the task with no arguments throws ArrayIndexOutOfBoundsException,
     * and extra arguments are ignored.
     */
    protected String doInBackground(String... uri) {
        if (uri[0] != null) {
            try {
                // The result is discarded; the constructor is called only to reject malformed
                // text, so a URISyntaxException skips the request and is printed below.
                new URI(uri[0]);
                Request request = null;
                try {
                    // OkHttp's builder throws for URLs it cannot use, such as ones without an http
                    // or https scheme. In that case request stays null and nothing is sent.
                    request = new Request.Builder().url(uri[0]).build();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (request != null) {
                    Response response = ((PartnerApplication) context.getApplicationContext()).getClient().newCall(request).execute();
                    // Any non-2xx response is closed, releasing its connection, and becomes an
                    // IOException here, so the code below runs only for successful responses.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }

                    if (response.isSuccessful()) {
                        // Save cookies per host.
                        try {
                            List<Cookie> cookies = Cookie.parseAll(response.request().url(), response.headers());

                            if (((PartnerApplication) context.getApplicationContext()).getCookies() != null && cookies != null) {
                                HashMap<String, Cookie> cookiesMap;
                                // An existing map for the host is reused, so cookies from earlier
                                // responses survive unless a new cookie has the same name.
                                if (((PartnerApplication) context.getApplicationContext()).getCookies().containsKey(response.request().url().host())) {
                                    cookiesMap = ((PartnerApplication) context.getApplicationContext()).getCookies().get(response.request().url().host());
                                } else {
                                    cookiesMap = new HashMap<>();
                                }

                                for (int i = 0; i < cookies.size(); i++) {
                                    cookiesMap.put(cookies.get(i).name(), cookies.get(i));
                                }

                                ((PartnerApplication) context.getApplicationContext()).getCookies().put(response.request().url().host(), cookiesMap);
                            }

                            response.body().close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // Network failures and non-2xx replies are printed only when the stored setting
                // settings.crashReporting.url is exactly all. Otherwise they are dropped without
                // any output.
                if (!((PartnerApplication) context.getApplicationContext()).getLocalStorage().getString("settings.crashReporting.url", "").equals("") && ((PartnerApplication) context.getApplicationContext()).getLocalStorage().getString("settings.crashReporting.url", "").equals("all"))
                    e.printStackTrace();
            }
        }

        return null;
    }
}

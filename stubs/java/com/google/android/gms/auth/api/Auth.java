/*
 * Stand-in for Google sign-in (com.google.android.gms.auth, play-services-auth), which is not served
 * here: only the members this project calls.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi.StandIn();

    private Auth() {
    }
}

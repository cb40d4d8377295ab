/*
 * Stand-in for Google sign-in (com.google.android.gms.auth, play-services-auth), which is not served
 * here: only the members this project calls.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}

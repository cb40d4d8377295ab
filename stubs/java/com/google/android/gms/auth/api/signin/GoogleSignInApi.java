/*
 * Stand-in for Google sign-in (com.google.android.gms.auth, play-services-auth), which is not served
 * here: only the members this project calls.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    /** A returned sign-in (any result intent) is one stand-in account; no intent is a failure. */
    final class StandIn implements GoogleSignInApi {
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return new GoogleSignInResult(data == null ? null : new GoogleSignInAccount("standin-google-id-token"));
        }
    }
}

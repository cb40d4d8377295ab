/*
 * Stand-in for the Twitter Kit SDK (com.twitter.sdk.android), which is not served here: only the
 * members this project uses.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}

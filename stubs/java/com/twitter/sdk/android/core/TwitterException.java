/*
 * Stand-in for the Twitter Kit SDK (com.twitter.sdk.android), which is not served here: only the
 * members this project uses.
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}

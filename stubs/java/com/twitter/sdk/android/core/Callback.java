/*
 * Stand-in for the Twitter Kit SDK (com.twitter.sdk.android), which is not served here: only the
 * members this project uses.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}

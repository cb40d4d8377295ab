/*
 * Stand-in for the Twitter Kit SDK (com.twitter.sdk.android), which is not served here: only the
 * members this project uses.
 */
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}

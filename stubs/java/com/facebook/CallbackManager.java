/*
 * Stand-in for the Facebook SDK (com.facebook), which is not served here: only the members this
 * project calls.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;

/** Hands an activity's results to what was registered for their request codes (the login). */
public class CallbackManager {

    /** What a registration does with a result of its request code. */
    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final HashMap<Integer, Callback> callbacks = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    /** True when a registration took the result. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) return false;
        callback.onActivityResult(resultCode, data);
        return true;
    }
}

package com.belroto.partnerkukuli.adapters;

/**
 * For now only the listener, with the ad callback that AdGoogleLoader calls on it; the adapter
 * comes with its screen.
 */
public class LeaderboardPointTableAdapter {

    public interface Listener {
        void onAdFailed(int position);
    }
}

package com.belroto.partnerkukuli.adapters;

/**
 * For now only the listener, with the ad callbacks that AdGoogleLoader, AdViewHelper and
 * AdGoogleNativeLoader call on it; the adapter comes with its screen.
 */
public class PlaylistModeAdapter {

    public interface Listener {
        void onAdLoaded(int position);

        void onAdFailed(int position);
    }
}

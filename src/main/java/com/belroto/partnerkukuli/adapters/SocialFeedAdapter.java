package com.belroto.partnerkukuli.adapters;

/**
 * Only a listener type: the ad callbacks that AdGoogleLoader, AdViewHelper and
 * AdGoogleNativeLoader accept for a social feed list. The project has no such list, so there is
 * no adapter here.
 */
public class SocialFeedAdapter {

    public interface Listener {
        void onAdLoaded(int position);

        void onAdFailed(int position);
    }
}

package com.belroto.core.playerlib.exolib;

/**
 * The Widevine licence callback of a DASH source, for the given content id and provider. Without a
 * renderer nothing is decrypted, so it asks for no licence.
 */
public class WidevineTestMediaDrmCallback {

    public WidevineTestMediaDrmCallback(String contentId, String provider) {
    }
}

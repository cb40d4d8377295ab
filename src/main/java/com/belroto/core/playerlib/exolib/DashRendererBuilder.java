package com.belroto.core.playerlib.exolib;

import android.content.Context;
import android.net.Uri;

/** A DASH source. Without a renderer the player needs only its URI. */
public class DashRendererBuilder implements CustomExoPlayer.RendererBuilder {

    private final Uri uri;

    public DashRendererBuilder(Context context, String userAgent, String url,
                               WidevineTestMediaDrmCallback drmCallback) {
        uri = Uri.parse(url);
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}

package com.belroto.core.playerlib.exolib;

import android.content.Context;
import android.net.Uri;

/** An HLS (live) source. Without a renderer the player needs only its URI. */
public class HlsRendererBuilder implements CustomExoPlayer.RendererBuilder {

    private final Uri uri;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        uri = Uri.parse(url);
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}

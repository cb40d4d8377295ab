package com.belroto.core.playerlib.exolib;

import android.content.Context;
import android.net.Uri;

/** A plain media file (mp4 and the like). Without a renderer the player needs only its URI. */
public class ExtractorRendererBuilder implements CustomExoPlayer.RendererBuilder {

    private final Uri uri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}

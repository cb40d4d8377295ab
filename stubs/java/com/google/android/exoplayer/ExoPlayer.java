/*
 * Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which is not served here: only the
 * playback state constants this project uses. The playing itself is faked by
 * com.belroto.core.playerlib.exolib.CustomExoPlayer.
 */
package com.google.android.exoplayer;

/** The playback states a player reports to its listeners. */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;
}

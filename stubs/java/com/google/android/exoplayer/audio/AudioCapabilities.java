/*
 * Stand-in for ExoPlayer r1's AudioCapabilities (com.google.android.exoplayer.audio), which is not
 * served here: the type only, compared with equals as any object.
 */
package com.google.android.exoplayer.audio;

/** The audio output's capabilities. */
public final class AudioCapabilities {
}

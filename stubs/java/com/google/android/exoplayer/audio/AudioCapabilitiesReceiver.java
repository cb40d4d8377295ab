/*
 * Stand-in for ExoPlayer r1's AudioCapabilitiesReceiver (com.google.android.exoplayer.audio), which
 * is not served here: only its listener interface, which this project implements. Nothing here
 * creates a receiver, so the listener is never called.
 */
package com.google.android.exoplayer.audio;

/** Reports changes of the audio output's capabilities. */
public final class AudioCapabilitiesReceiver {

    private AudioCapabilitiesReceiver() {
    }

    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }
}

/*
 * Logs a player session to the debug log: state changes, errors and video size changes. Each entry
 * is stamped with the seconds since startSession, and playback states are shortened to one letter
 * by getStateString.
 */
package com.belroto.core.playerlib.exolib;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.ExoPlayer;

import java.util.Locale;

/** Logs a player session's events with the time since startSession. */
public class EventLogger implements CustomExoPlayer.Listener, CustomExoPlayer.InfoListener,
        CustomExoPlayer.InternalErrorListener {

    private static final String TAG = "EventLogger";

    /** Told of internal player errors; the stand-in player has none to tell. */
    public interface Listener {
        void onInternalError();
    }

    /**
     * Read from elapsedRealtime. It stays 0 until startSession, so earlier entries count from
     * boot.
     */
    private long sessionStartMs;

    public void setListener(Listener listener) {
    }

    public void startSession() {
        // elapsedRealtime keeps counting through deep sleep and does not move when the wall clock
        // is changed.
        sessionStartMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "start [0]");
    }

    public void endSession() {
        Log.d(TAG, "end [" + getSessionTimeString() + "]");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // A line reads, for example, "state [1.50, true, R]" for READY with play-when-ready set,
        // 1.5 s into the session.
        Log.d(TAG, "state [" + getSessionTimeString() + ", " + playWhenReady + ", "
                + getStateString(playbackState) + "]");
    }

    @Override
    public void onError(Exception e) {
        // Passing the exception to Log.e also logs its stack trace.
        Log.e(TAG, "playerFailed [" + getSessionTimeString() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + ", " + unappliedRotationDegrees
                + ", " + pixelWidthHeightRatio + "]");
    }

    /** Seconds since startSession, two decimals. */
    public String getSessionTimeString() {
        // Locale.US keeps a dot as the decimal mark. For example, started at 10000 ms and now
        // 12340 ms gives 2340 / 1000 = "2.34".
        return String.format(Locale.US, "%.2f", (SystemClock.elapsedRealtime() - sessionStartMs) / 1000f);
    }

    /** One letter per state: I, P, B, R, E; "?" for anything else. */
    public String getStateString(int state) {
        // A state outside the five known ones still logs, as "?".
        switch (state) {
            case ExoPlayer.STATE_IDLE:
                return "I";
            case ExoPlayer.STATE_PREPARING:
                return "P";
            case ExoPlayer.STATE_BUFFERING:
                return "B";
            case ExoPlayer.STATE_READY:
                return "R";
            case ExoPlayer.STATE_ENDED:
                return "E";
            default:
                return "?";
        }
    }
}

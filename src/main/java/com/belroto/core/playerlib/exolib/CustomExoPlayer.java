package com.belroto.core.playerlib.exolib;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.metadata.id3.Id3Frame;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player behind NoktaVideoPlayer. No renderer exists here, so it plays by the main looper's
 * clock: prepare() goes to PREPARING and, unless the source is empty, to READY half a second
 * later. While READY with play-when-ready set, the position advances with the uptime clock; at the
 * duration the player goes to ENDED. A seek while READY buffers for a moment. stop() goes to IDLE.
 * <p>
 * The duration is known from READY on: the source URI's "duration" query parameter (seconds), or
 * else 30 s. A live (HLS) source without that parameter has no known duration (-1) and never ends.
 * <p>
 * Listeners hear only real changes of the playback state, posted to the main thread in the order
 * they happened; a play-when-ready change alone is not reported. Position and duration may be read
 * from any thread.
 */
public class CustomExoPlayer {

    /** Gives the player its source. */
    public interface RendererBuilder {
        Uri getUri();
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                float pixelWidthHeightRatio);
    }

    /** Stream information; there is none without a renderer. */
    public interface InfoListener {
    }

    /** Renderer-internal errors; there are none without a renderer. */
    public interface InternalErrorListener {
    }

    public interface Id3MetadataListener {
        void onId3Metadata(List<Id3Frame> id3Frames);
    }

    static final long READY_DELAY_MS = 500;
    static final long DEFAULT_DURATION_MS = 30000;
    static final long SEEK_BUFFER_MS = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private RendererBuilder rendererBuilder;

    private Uri uri;
    private boolean live;
    private int state = ExoPlayer.STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = -1;
    private long positionMs;
    /** Uptime at which the position last started advancing; -1 while it stands still. */
    private long clockStartMs = -1;

    private final Runnable ready = new Runnable() {
        @Override
        public void run() {
            synchronized (CustomExoPlayer.this) {
                durationMs = durationOf(uri, live);
                if (durationMs >= 0) {
                    positionMs = Math.min(positionMs, durationMs);
                }
                setState(ExoPlayer.STATE_READY);
                runClock();
            }
        }
    };

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            synchronized (CustomExoPlayer.this) {
                stopClock();
                positionMs = durationMs;
                setState(ExoPlayer.STATE_ENDED);
            }
        }
    };

    public CustomExoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
    }

    /** Takes effect at the next prepare(). */
    public void setRendererBuilder(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    // Without a renderer there is no picture, metadata, stream information or internal error, so
    // these only accept what the caller gives.
    public void setMetadataListener(Id3MetadataListener listener) {
    }

    public void setInfoListener(InfoListener listener) {
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
    }

    public void setSurface(Surface surface) {
    }

    public void blockingClearSurface() {
    }

    public void setBackgrounded(boolean backgrounded) {
    }

    /** Starts the renderer builder's source from 0, dropping whatever the previous one had pending. */
    public synchronized void prepare() {
        handler.removeCallbacks(ready);
        stopClock();
        uri = rendererBuilder.getUri();
        live = rendererBuilder instanceof HlsRendererBuilder;
        durationMs = -1;
        positionMs = 0;
        setState(ExoPlayer.STATE_PREPARING);
        if (!uri.toString().isEmpty()) {
            handler.postDelayed(ready, READY_DELAY_MS);
        }
    }

    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        stopClock();
        this.playWhenReady = playWhenReady;
        runClock();
    }

    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void play() {
        setPlayWhenReady(true);
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    /**
     * Also works while preparing. A seek while ready reports BUFFERING and, a moment later, READY
     * again, as ExoPlayer does. ENDED stays ENDED until the next prepare().
     */
    public synchronized void seekTo(long positionMs) {
        stopClock();
        this.positionMs = durationMs < 0 ? Math.max(0, positionMs) : Math.max(0, Math.min(positionMs, durationMs));
        if (state == ExoPlayer.STATE_READY || state == ExoPlayer.STATE_BUFFERING) {
            setState(ExoPlayer.STATE_BUFFERING);
            handler.removeCallbacks(ready);
            handler.postDelayed(ready, SEEK_BUFFER_MS);
        }
        runClock();
    }

    public synchronized void stop() {
        handler.removeCallbacks(ready);
        stopClock();
        setState(ExoPlayer.STATE_IDLE);
    }

    /** Cancels everything pending, reports nothing more and forgets the listeners. */
    public synchronized void release() {
        handler.removeCallbacksAndMessages(null);
        stopClock();
        state = ExoPlayer.STATE_IDLE;
        listeners.clear();
    }

    public synchronized long getCurrentPosition() {
        long position = positionMs;
        if (clockStartMs >= 0) {
            position += SystemClock.uptimeMillis() - clockStartMs;
        }
        return durationMs < 0 ? position : Math.min(position, durationMs);
    }

    /** -1 while unknown: before READY, and for a live source. */
    public synchronized long getDuration() {
        return durationMs;
    }

    /** Whether it is playing: READY with play-when-ready set. */
    public synchronized boolean getState() {
        return state == ExoPlayer.STATE_READY && playWhenReady;
    }

    private void stopClock() {
        positionMs = getCurrentPosition();
        clockStartMs = -1;
        handler.removeCallbacks(end);
    }

    private void runClock() {
        if (state == ExoPlayer.STATE_READY && playWhenReady) {
            clockStartMs = SystemClock.uptimeMillis();
            if (durationMs >= 0) {
                handler.postDelayed(end, durationMs - positionMs);
            }
        }
    }

    private void setState(final int newState) {
        if (newState == state) {
            return;
        }
        state = newState;
        final boolean reportedPlayWhenReady = playWhenReady;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onStateChanged(reportedPlayWhenReady, newState);
                }
            }
        });
    }

    static long durationOf(Uri uri, boolean live) {
        String seconds = uri.isHierarchical() ? uri.getQueryParameter("duration") : null;
        if (seconds != null) {
            try {
                return Math.max(0, Math.round(Double.parseDouble(seconds) * 1000));
            } catch (NumberFormatException e) {
                // not a number: as if absent
            }
        }
        return live ? -1 : DEFAULT_DURATION_MS;
    }
}

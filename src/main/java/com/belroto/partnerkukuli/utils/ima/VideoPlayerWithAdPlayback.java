/*
 * Bridges the IMA SDK to a NoktaVideoPlayer so that ads and content play in the same player.
 * init() builds the VideoAdPlayer and ContentProgressProvider that the SDK polls. loadAd and
 * playAd hand the ad URL to the player as a preroll video. The player's events (started,
 * completed, error, pause, play, resume) reach the registered SDK callbacks only while
 * mIsAdDisplayed is set; otherwise a completion goes to the content-complete listener. When the ad
 * ends, resumeContentAfterAdPlayback runs once per shouldResume gate. It tears down the AdsManager
 * and restarts either the on-demand video or the live stream, depending on isVideoScreen.
 */
package com.belroto.partnerkukuli.utils.ima;

import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.belroto.core.adlib.model.Preroll;
import com.belroto.core.models.Item;
import com.belroto.core.playerlib.NoktaVideoPlayer;
import com.belroto.partnerkukuli.activities.LiveActivity;
import com.belroto.partnerkukuli.activities.VideoActivity;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerWithAdPlayback {

    /**
     * One player serves both ad and content playback; what it plays depends on whether
     * setPrerollVideo (ads) or the activity or setLiveVideo (content) last loaded it.
     */
    private NoktaVideoPlayer belrotoVideoPlayer;
    /**
     * The ad UI container.
     */
    private ViewGroup mAdUiContainer;

    /**
     * A one-shot gate for resumeContentAfterAdPlayback: the first call clears it, and only
     * setShouldResume(true) re-arms it.
     */
    private boolean shouldResume = true;

    /**
     * Set by completed() when content (not an ad) finishes; cleared by init() and the setter.
     */
    private boolean mIsContentComplete;

    /**
     * Playhead position prior to displaying an ad.
     */
    private long mSavedVideoPosition;

    /**
     * Video ad URL, reused when the ad is played again.
     */
    private String mSavedUrl;

    /**
     * The content video.
     */
    private Item.Video currentVideo;

    /**
     * Read only on the video-screen path of resumeContentAfterAdPlayback, where isPostroll picks
     * between advancing to the next video and starting the content.
     */
    public Preroll currentVideoAd;

    /**
     * States if the ad is displaying.
     */
    private boolean mIsAdDisplayed;
    /**
     * VideoAdPlayer implementation to hook into the IMA SDK.
     */
    private VideoAdPlayer mVideoAdPlayer;

    /**
     * ContentProgressProvider implementation to hook into the IMA SDK.
     */
    private ContentProgressProvider mContentProgressProvider;

    /**
     * List of callbacks to respond to events that occur during the ad playback.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> mAdCallbacks =
            new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(1);

    /**
     * Notified from completed() only when the finished playback was content, not an ad.
     */
    private OnContentCompleteListener mOnContentCompleteListener;

    /**
     * Exactly one of liveActivity and videoActivity is set, depending on which constructor ran.
     */
    LiveActivity liveActivity;

    VideoActivity videoActivity;

    /**
     * Chooses the on-demand branch (true) or the live-stream branch (false) when content resumes
     * after an ad.
     */
    boolean isVideoScreen;

    /**
     * Leaves liveActivity null, so resumeContentAfterAdPlayback posts its view cleanup through
     * videoActivity.
     */
    public VideoPlayerWithAdPlayback(VideoActivity videoActivity, NoktaVideoPlayer belrotoVideoPlayer
            , ViewGroup adUiContainer, boolean isVideoScreen) {
        this.belrotoVideoPlayer = belrotoVideoPlayer;
        this.videoActivity = videoActivity;
        this.isVideoScreen = isVideoScreen;
        mAdUiContainer = adUiContainer;
    }

    /**
     * Leaves videoActivity null, so the view cleanup after an ad is posted through liveActivity.
     */
    public VideoPlayerWithAdPlayback(LiveActivity liveActivity, NoktaVideoPlayer belrotoVideoPlayer
            , ViewGroup adUiContainer, boolean isVideoScreen) {
        this.belrotoVideoPlayer = belrotoVideoPlayer;
        this.liveActivity = liveActivity;
        this.isVideoScreen = isVideoScreen;
        mAdUiContainer = adUiContainer;
    }


    /**
     * Interface defining what the VideoAdPlayer is expected to do
     * when the content is done playing.
     */
    public interface OnContentCompleteListener {
        /**
         * Called when the content is completed.
         */
        void onContentComplete();
    }

    /**
     * Called when the player reaches the end. During an ad, each SDK callback gets onEnded so the
     * SDK can move on. Otherwise the listener fires first, and then the content is marked
     * complete.
     */
    public void completed() {
        if (mIsAdDisplayed) {
            for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                callback.onEnded();
            }
        } else {
            if (mOnContentCompleteListener != null) {
                mOnContentCompleteListener.onContentComplete();
            }
            mIsContentComplete = true;
        }
    }

    /**
     * Player errors are relayed only while an ad is shown; content errors are ignored here.
     */
    public void error() {
        if (mIsAdDisplayed) {
            for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                callback.onError();
            }
        }
    }

    public ViewGroup getAdUiContainer() {
        return mAdUiContainer;
    }

    /**
     * Returns null until init() has run.
     */
    public ContentProgressProvider getContentProgressProvider() {
        return mContentProgressProvider;
    }

    public boolean getIsAdDisplayed() {
        return mIsAdDisplayed;
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return mVideoAdPlayer;
    }

    public Item.Video getCurrentVideo() {
        return currentVideo;
    }

    /**
     * Must run before getVideoAdPlayer or getContentProgressProvider is handed to the SDK, since
     * both return null before this. Calling it again resets the flags and saved position and
     * replaces both adapters, but mAdCallbacks keeps its registrations.
     */
    public void init() {
        mIsAdDisplayed = false;
        mSavedVideoPosition = 0;
        mIsContentComplete = false;
        mVideoAdPlayer = new VideoAdPlayer() {
            @Override
            public void playAd() {
                // A playAd while the ad flag is already set is treated as a replay: the URL saved
                // by loadAd is reloaded into the player and callbacks get onResume.
                if (mIsAdDisplayed) {
                    Item.Video video = new Item.Video();
                    video.videoObjectsString.put("url", mSavedUrl);
                    video.videoObjectsString.put("method", "progressive");
                    if (belrotoVideoPlayer != null)
                        belrotoVideoPlayer.setPrerollVideo(video, false);
                    resume();
                } else {
                    // First play of the ad: the flag must be set before play(), otherwise play()
                    // would skip the callbacks.
                    mIsAdDisplayed = true;
                    play();
                }
                // With a player present, callbacks get onResume once more here. On a first play
                // that makes two onResume calls, one from the branch above and one from this
                // play().
                if (belrotoVideoPlayer != null) {
                    belrotoVideoPlayer.play();
                    play();
                }
            }

            @Override
            public void loadAd(String mediaUrl) {
                Item.Video video = new Item.Video();
                // Kept so that a later playAd can reload the same ad.
                mSavedUrl = mediaUrl;
                video.videoObjectsString.put("url", mediaUrl);
                video.videoObjectsString.put("method", "progressive");
                if (belrotoVideoPlayer != null)
                    belrotoVideoPlayer.setPrerollVideo(video, false);
            }

            @Override
            public void stopAd() {
                if (belrotoVideoPlayer != null) {
                    belrotoVideoPlayer.stop();
                }
            }

            // Clearing play-when-ready keeps the player from restarting by itself once buffered.
            // pause() then sends onPause to the callbacks, since the ad flag is set by this point.
            @Override
            public void pauseAd() {
                if (belrotoVideoPlayer != null) {
                    belrotoVideoPlayer.pause();
                    belrotoVideoPlayer.setPlayWhenReady(false);
                }
                pause();
            }

            @Override
            public void resumeAd() {
                // No-op.
            }

            @Override
            public void addCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
                // Each registered callback receives every relayed ad event until removeCallback is
                // called with the same instance.
                mAdCallbacks.add(videoAdPlayerCallback);
            }

            @Override
            public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
                mAdCallbacks.remove(videoAdPlayerCallback);
            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                // Before the ad flag is set, or while the duration is unknown (0 or less), this
                // reports VIDEO_TIME_NOT_READY. Otherwise position and duration are passed through.
                if (!mIsAdDisplayed || belrotoVideoPlayer.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(belrotoVideoPlayer.getCurrentPosition(),
                        belrotoVideoPlayer.getDuration());
            }
        };
        mContentProgressProvider = new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                // The mirror of getAdProgress: no content time is reported while an ad shows or
                // while the duration is still 0 or less, so ad time is never counted as content
                // progress.
                if (mIsAdDisplayed || belrotoVideoPlayer.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(belrotoVideoPlayer.getCurrentPosition(),
                        belrotoVideoPlayer.getDuration());
            }
        };
    }

    public boolean isShouldResume() {
        return shouldResume;
    }

    public boolean ismIsContentComplete() {
        return mIsContentComplete;
    }

    /**
     * Sends onPause to the SDK callbacks only during an ad.
     */
    public void pause() {
        if (mIsAdDisplayed) {
            for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                callback.onPause();
            }
        }
    }

    /**
     * Records the content playhead before the ad is loaded into the same player, so that
     * restorePosition can return to it.
     */
    public void pauseContentForAdPlayback() {
        savePosition();
        if (belrotoVideoPlayer != null) {
            belrotoVideoPlayer.pause();
        }
    }

    /**
     * Identical to resume(): both send onResume to the callbacks, and only during an ad.
     */
    public void play() {
        if (mIsAdDisplayed) {
            for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                callback.onResume();
            }
        }
    }

    /**
     * Seeks to the saved position and plays. After a failed save, or with no player at save time,
     * this is 0, so content restarts from the beginning.
     */
    public void restorePosition() {
        if (belrotoVideoPlayer != null) {
            belrotoVideoPlayer.seekTo(mSavedVideoPosition);
            belrotoVideoPlayer.play();
        }
    }

    public void resume() {
        if (mIsAdDisplayed) {
            for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                callback.onResume();
            }
        }
    }

    /**
     * Clearing mIsAdDisplayed first switches completed() to the content path and lets
     * getContentProgress report time again. A repeat call does nothing until shouldResume is
     * re-armed.
     */
    public void resumeContentAfterAdPlayback(final AdsManager adsManager, VideoPlayerController videoPlayerController) {
        if (shouldResume) {
            shouldResume = false;
            mIsAdDisplayed = false;
            if (videoActivity != null) {
                // View changes go through runOnUiThread so that they run on the UI thread,
                // whichever thread calls this method.
                videoActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mAdUiContainer != null) {
                            mAdUiContainer.removeAllViews();
                            mAdUiContainer.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                liveActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mAdUiContainer != null) {
                            mAdUiContainer.removeAllViews();
                            mAdUiContainer.setVisibility(View.GONE);
                        }
                    }
                });
            }
            // Listeners are detached before destroy so that videoPlayerController gets no further
            // events from this manager.
            if (adsManager != null) {
                adsManager.removeAdErrorListener(videoPlayerController);
                adsManager.removeAdEventListener(videoPlayerController);
                // The pending ad break is discarded before destroy, so the manager is torn down
                // with no break queued.
                adsManager.discardAdBreak();
                adsManager.destroy();
            }

            if (isVideoScreen) {
                if (belrotoVideoPlayer != null) {
                    // Takes the player out of IMA-ad mode and drops its ad reference before the
                    // next content is started.
                    belrotoVideoPlayer.setImaAd(false);
                    belrotoVideoPlayer.setCurrentAd(null);
                }

                // Needs setCurrentVideoAd first. After a postroll the next video follows. After
                // any other ad, the content starts.
                if (currentVideoAd.isPostroll) {
                    videoActivity.onNextAndCompleteEvent();
                } else {
                    videoActivity.startVideo();
                }
            } else {
                // Live path: reload the stream from LiveActivity.liveUrl, play it with controls
                // hidden, and make the player visible again.
                if (belrotoVideoPlayer != null) {
                    belrotoVideoPlayer.setImaAd(false);
                    belrotoVideoPlayer.setLiveVideo(LiveActivity.liveUrl);
                    belrotoVideoPlayer.play();
                    belrotoVideoPlayer.hideControls();
                    belrotoVideoPlayer.setVisibility(View.VISIBLE);
                }

            }
        }

    }

    /**
     * Any exception while reading the position, or a null player, leaves 0, so restorePosition
     * falls back to the start. The player is also paused here, after the read.
     */
    public void savePosition() {
        try {
            if (belrotoVideoPlayer != null) {
                mSavedVideoPosition = belrotoVideoPlayer.getCurrentPosition();
                belrotoVideoPlayer.pause();
            } else {
                mSavedVideoPosition = 0;
            }
        } catch (Exception e) {
            mSavedVideoPosition = 0;
        }
    }

    public void setCurrentVideoAd(Preroll currentVideoAd) {
        this.currentVideoAd = currentVideoAd;
    }

    public void setOnContentCompleteListener(OnContentCompleteListener onContentCompleteListener) {
        this.mOnContentCompleteListener = onContentCompleteListener;
    }

    public void setShouldResume(boolean shouldResume) {
        this.shouldResume = shouldResume;
    }

    public void setCurrentVideo(Item.Video videoObject) {
        this.currentVideo = videoObject;
    }

    public void setmIsContentComplete(boolean mIsContentComplete) {
        this.mIsContentComplete = mIsContentComplete;
    }

    /**
     * Sends onPlay to the SDK callbacks only while an ad is displayed.
     */
    public void started() {
        if (mIsAdDisplayed) {
            for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                callback.onPlay();
            }
        }
    }
}

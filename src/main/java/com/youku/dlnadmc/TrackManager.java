/*
 * Runs a self-rescheduling poll on a main-thread handler. Each poll sends one play-status request
 * through DlnaJni and schedules the next poll TRACK_INTERVAL ms later. Every posted task captures
 * the generation counter mTrackId and checks it under the object's lock before acting. That check
 * is how stale polls and answers are discarded without removing handler messages.
 */
package com.youku.dlnadmc;

import android.os.Handler;
import android.os.Looper;

import com.youku.dlnadmc.api.PlayStatus;
import com.youku.dlnadmc.callback.PlayStatusCallback;
import com.youku.dlnadmc.callback.TrackPlayStatusCallback;

/**
 * Follows the play status of one device: asks the stack for it every TRACK_INTERVAL ms and hands
 * each answer to the tracked device's callback on the main thread. Starting a new track replaces
 * the old one; answers of an earlier track are dropped.
 */
class TrackManager {
    static final String TAG = "TrackManager";
    static final long TRACK_INTERVAL = 1000;

    private static TrackManager sInstance;

    /**
     * The handler is bound to the main looper, so polls and callback delivery run on the main
     * thread whichever thread calls startTrack.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mUdn;
    private TrackPlayStatusCallback mCallback;
    /**
     * Raised by every start and stop, so that answers and ticks of an earlier track are ignored.
     */
    private int mTrackId;

    static synchronized TrackManager getInstance() {
        if (null == sInstance) {
            sInstance = new TrackManager();
        }
        return sInstance;
    }

    synchronized void startTrack(String udn, TrackPlayStatusCallback callback) {
        MTLog.i(TAG, "startTrack udn:" + udn);
        // The id is raised before posting, so a poll of an earlier track that is already queued
        // fails isCurrent and ends its chain; for example, starting A (id 1) and then B (id 2)
        // leaves only id 2 polling.
        mTrackId++;
        mUdn = udn;
        mCallback = callback;
        final int trackId = mTrackId;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                poll(trackId);
            }
        });
    }

    synchronized void stopTrack() {
        MTLog.i(TAG, "stopTrack udn:" + mUdn);
        // No handler messages need removing, because the next tick of the old chain sees a
        // different id and returns.
        mTrackId++;
        mUdn = null;
        mCallback = null;
    }

    private synchronized boolean isCurrent(int trackId) {
        // The null check also means a track started with a null udn never polls.
        return trackId == mTrackId && null != mUdn;
    }

    private void poll(final int trackId) {
        String udn;
        synchronized (this) {
            if (!isCurrent(trackId)) {
                return;
            }
            // The udn is copied under the lock and the native call is made after the lock is
            // released, so startTrack and stopTrack are not held up by the request.
            udn = mUdn;
        }
        int ret = DlnaJni.getDevicePlayStatus(udn, new PlayStatusCallback() {
            @Override
            public void onSucceed(final String udn, final PlayStatus playStatus) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TrackPlayStatusCallback callback;
                        synchronized (TrackManager.this) {
                            // The answer is checked again on the main thread, because the track
                            // may have changed between the request and this post.
                            if (!isCurrent(trackId)) {
                                return;
                            }
                            callback = mCallback;
                        }
                        // The callback is null only if startTrack was given null.
                        if (null != callback) {
                            callback.onTrackPlayStatus(udn, playStatus);
                        }
                    }
                });
            }

            @Override
            public void onFail(final String udn, final int errorCode) {
                MTLog.w(TAG, "track get play status fail udn:" + udn + " err:" + errorCode);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TrackPlayStatusCallback callback;
                        synchronized (TrackManager.this) {
                            if (!isCurrent(trackId)) {
                                return;
                            }
                            callback = mCallback;
                        }
                        if (null != callback) {
                            callback.onTrackError(udn, errorCode);
                        }
                    }
                });
            }
        });
        if (0 != ret) {
            MTLog.w(TAG, "track get play status not sent, ret:" + ret);
        }
        // The next poll is scheduled even when the request was not sent, so a failed send skips
        // only one answer; the chain ends only at the isCurrent check.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                poll(trackId);
            }
        }, TRACK_INTERVAL);
    }
}

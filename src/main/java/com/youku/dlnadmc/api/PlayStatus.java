package com.youku.dlnadmc.api;

import java.util.HashMap;
import java.util.Map;

/**
 * One snapshot of a device's playback: transport state, position and media info, plus extra
 * values such as "MediaVolume" (the volume, "0" when muted).
 */
public class PlayStatus {
    private TransportInfo mTransportInfo = new TransportInfo();
    private PositionInfo mPositionInfo = new PositionInfo();
    private MediaInfo mMediaInfo = new MediaInfo();
    private Map<String, String> mExtraInfo = new HashMap<String, String>();

    public TransportInfo getTransportInfo() {
        return mTransportInfo;
    }

    public void setTransportInfo(TransportInfo transportInfo) {
        mTransportInfo = transportInfo;
    }

    public PositionInfo getPositionInfo() {
        return mPositionInfo;
    }

    public void setPositionInfo(PositionInfo positionInfo) {
        mPositionInfo = positionInfo;
    }

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        mMediaInfo = mediaInfo;
    }

    /**
     * @return the value, or null when the device did not report it
     */
    public String getExtraInfo(String key) {
        return mExtraInfo.get(key);
    }

    public void putExtraInfo(String key, String value) {
        mExtraInfo.put(key, value);
    }

    @Override
    public String toString() {
        return "PlayStatus{state=" + mTransportInfo.getTransportState() + ", pos=" + mPositionInfo.getRelTime()
                + "/" + mPositionInfo.getTrackDuration() + ", " + mMediaInfo + ", extra=" + mExtraInfo + "}";
    }

    public static class TransportInfo {
        public static final int STATE_STOPPED = 1;
        public static final int STATE_PLAYING = 2;
        public static final int STATE_TRANSITIONING = 3;
        public static final int STATE_PAUSED = 4;

        private int mTransportState = STATE_STOPPED;
        private float mSpeed = 1f;

        /**
         * @return 1 stopped, 2 playing, 3 transitioning, 4 paused
         */
        public int getTransportState() {
            return mTransportState;
        }

        public void setTransportState(int transportState) {
            mTransportState = transportState;
        }

        public float getSpeed() {
            return mSpeed;
        }

        public void setSpeed(float speed) {
            mSpeed = speed;
        }
    }

    public static class PositionInfo {
        private long mRelTime;
        private long mTrackDuration;

        /**
         * @return the play position in ms
         */
        public long getRelTime() {
            return mRelTime;
        }

        public void setRelTime(long relTime) {
            mRelTime = relTime;
        }

        /**
         * @return the duration of the track in ms, 0 when stopped or unknown
         */
        public long getTrackDuration() {
            return mTrackDuration;
        }

        public void setTrackDuration(long trackDuration) {
            mTrackDuration = trackDuration;
        }
    }
}

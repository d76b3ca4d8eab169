/*
 * Records timing reports for two kinds of cast activity, a launch record and a play record, and
 * sends each one as a single analytics event through the SupportApiBu UT service. One shared
 * instance is created with createInst and released with freeInst, and it holds at most one open
 * record of each kind. A start call creates a fresh record stamped with the current time. Progress
 * calls fill in timings and error codes while that record exists, and a final success or failure
 * call hands it to a commit method. Each commit detaches the record before posting the event build
 * to the main thread, so a record is reported at most once and later calls do nothing until the
 * next start.
 */
package com.taobao.motou.common.ut;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.motou.localdev.api.LocalDevPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.Properties;

public class DlnaTrack {

    /**
     * Launch record: startTime and endTime are wall-clock milliseconds, firstTracked is 1 on
     * success and 0 on failure, and error is 0 on success or the caller's code on failure.
     */
    public static class LaunchTrackModel {
        public long startTime;
        public long endTime;
        /**
         * Starts at the stop state, the same state the failure path writes.
         */
        public int transportState = TRANS_STATE_STOP;
        public int firstTracked;
        public int totalTime;
        public int error;

        public String getUTEvent() {
            return "motou_first_track";
        }
    }

    /**
     * Play record: startPlayTime, trackedStartTime, endTime and setAVTransportURIStartTime are
     * wall-clock instants, while the other time fields are durations in milliseconds; error holds
     * 0 or one of the ERROR_ codes below, and subError holds the caller's own code.
     */
    public static class PlayTrackModel {
        public int success;
        public long trackedTime;
        public long getExtraMediaInfoTime;
        public long setAVTransportURITime;
        public int error;
        public int subError;
        public String playURL;
        public long totalTime;
        public long createPlayMetaDataTime;
        public long startPlayTime;
        public long trackedStartTime;
        public long endTime;
        public long setAVTransportURITriedTimes;
        public long setAVTransportURIStartTime;

        public String getUTEvent() {
            return "motou_start_play";
        }
    }

    /**
     * These codes name the step that failed in a play record, and the caller's code goes into
     * subError beside them.
     */
    private static final int TRANS_STATE_STOP = 1;
    private static final int ERROR_UPS_FAIL = -101;
    private static final int ERROR_MTOP_FAIL = -102;
    private static final int ERROR_SET_AV_FAIL = -103;

    private static DlnaTrack mInst;
    private Handler mUIH;
    private LaunchTrackModel mLaunchTrack;
    private PlayTrackModel mPlayTrack;

    /**
     * The lock stops two concurrent first calls from building two instances, and later calls keep
     * the existing instance.
     */
    public static void createInst() {
        synchronized (DlnaTrack.class) {
            if (mInst == null) {
                mInst = new DlnaTrack();
            }
        }
    }

    /**
     * Returns null before createInst or after freeInst, so callers can check haveInst first.
     */
    public static DlnaTrack getInst() {
        return mInst;
    }

    public static boolean haveInst() {
        return (mInst != null);
    }

    /**
     * Clears the shared reference before closeObj runs, so getInst no longer returns an instance
     * that is being closed.
     */
    public static void freeInst() {
        if (null != mInst) {
            DlnaTrack bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    private static final String TAG = "DlnaTrack";

    /**
     * The handler is bound to the main looper, so every commit builds and sends its event on the
     * main thread whichever thread reported the result.
     */
    private DlnaTrack() {
        mUIH = new Handler(Looper.getMainLooper());
    }

    /**
     * Replaces any open launch record, so an earlier uncommitted one is dropped without being
     * reported.
     */
    public void startLaunchTrack() {
        Log.i("DlnaTrack", "startLaunchTrack");
        mLaunchTrack = new LaunchTrackModel();
        mLaunchTrack.startTime = System.currentTimeMillis();
    }

    /**
     * Does nothing unless startLaunchTrack opened a record that is still uncommitted; otherwise it
     * marks the record successful and commits it.
     */
    public void launchTrackSucceed(final LocalDevPublic.LocalDevice curLocalDevice, int transportState) {
        if (mLaunchTrack != null) {
            Log.i("DlnaTrack", "launchTrackSucceed transportState:" + transportState);
            mLaunchTrack.endTime = System.currentTimeMillis();
            mLaunchTrack.transportState = transportState;
            mLaunchTrack.error = 0;
            mLaunchTrack.firstTracked = 1;
            commitLaunchTrack(curLocalDevice);
        }
    }

    public void launchTrackFail(final LocalDevPublic.LocalDevice curLocalDevice, int errorCode) {
        if (mLaunchTrack != null) {
            Log.i("DlnaTrack", "launchTrackFail errorCode:" + errorCode);
            mLaunchTrack.endTime = System.currentTimeMillis();
            // Failure always reports the stop state, whatever state the device was in.
            mLaunchTrack.transportState = TRANS_STATE_STOP;  //默认失败
            mLaunchTrack.error = errorCode;
            mLaunchTrack.firstTracked = 0;
            commitLaunchTrack(curLocalDevice);
        }
    }

    /**
     * Takes the record and clears the field first, so the posted task owns a record no other call
     * can change, and a second commit finds nothing to send. The elapsed time is endTime minus
     * startTime: a start of 1000 and an end of 3500 give "2500". _field_arg2 and _field_arg3
     * repeat firstTracked and that duration, and deviceVersion and udn are added only when a
     * device is given.
     */
    private void commitLaunchTrack(final LocalDevPublic.LocalDevice curLocalDevice) {
        final DlnaTrack.LaunchTrackModel launchTrack = mLaunchTrack;
        mLaunchTrack = null;
        if (launchTrack != null) {
            final String event = launchTrack.getUTEvent();
            if (!TextUtils.isEmpty(event)) {
                Log.i(TAG, "commitLaunchTrack:"+event);
                mUIH.post(new Runnable() {
                    @Override
                    public void run() {
                        Properties properties = new Properties();
                        properties.put("_field_arg2", String.valueOf(launchTrack.firstTracked));
                        properties.put("_field_arg3", String.valueOf(launchTrack.endTime - launchTrack.startTime));
                        properties.put("firstTracked", String.valueOf(launchTrack.firstTracked));
                        properties.put("totalTime", String.valueOf(launchTrack.endTime - launchTrack.startTime));
                        properties.put("error", String.valueOf(launchTrack.error));
                        properties.put("transportState", String.valueOf(launchTrack.transportState));
                        if (curLocalDevice != null) {
                            properties.put("deviceVersion", String.valueOf(curLocalDevice.version));
                            properties.put("udn", String.valueOf(curLocalDevice.uuid));
                        }
                        SupportApiBu.api().ut().commitEvt(event, properties);
                    }
                });

            }
        }
    }

    /**
     * Starts a new play record for a cast to the given device and drops any earlier one that was
     * not committed.
     */
    public void startPlayTrack(LocalDevPublic.LocalDevice curLocalDevice) {
        // The device is only logged here and is not stored in the record.
        Log.i("DlnaTrack", "startPlayTrack udn:" + (curLocalDevice != null ? curLocalDevice.uuid : null));
        mPlayTrack = new PlayTrackModel();
        mPlayTrack.startPlayTime = System.currentTimeMillis();
    }

    /**
     * Discards the open play record without reporting it, so every later play call is a no-op
     * until startPlayTrack runs again.
     */
    public void stopPlayTrack() {
        mPlayTrack = null;
        Log.i("DlnaTrack", "stopPlayTrack");
    }

    /**
     * Terminal failure of the first step: it sets ERROR_UPS_FAIL, measures totalTime from
     * startPlayTime and commits the record.
     */
    public void playTrackUpsError(LocalDevPublic.LocalDevice curLocalDevice, int errorCode) {
        if (mPlayTrack != null) {
            Log.i("DlnaTrack", "playTrackUpsError " + errorCode);
            mPlayTrack.error = ERROR_UPS_FAIL;
            mPlayTrack.subError = errorCode;
            mPlayTrack.endTime = System.currentTimeMillis();
            mPlayTrack.totalTime = mPlayTrack.endTime - mPlayTrack.startPlayTime;
            commitPlayTrack(curLocalDevice);
        }
    }

    /**
     * Non-terminal step: it clears any earlier error and stores how long after startPlayTime this
     * step finished. A start of 10000 and a call at 10400 give 400.
     */
    public void playTrackUpsSucceed() {
        if (mPlayTrack != null) {
            Log.i("DlnaTrack", "playTrackUpsSucceed");
            mPlayTrack.error = 0;
            mPlayTrack.subError = 0;
            mPlayTrack.getExtraMediaInfoTime = System.currentTimeMillis() - mPlayTrack.startPlayTime;
        }
    }

    /**
     * Non-terminal: it records the failure without committing, and a later success call clears
     * error and subError again, so only the status current at commit is sent.
     */
    public void playTrackMtopError(int errorCode) {
        if (mPlayTrack != null) {
            Log.i("DlnaTrack", "playTrackMtopError errorCode:" + errorCode);
            mPlayTrack.error = ERROR_MTOP_FAIL;
            mPlayTrack.subError = errorCode;
        }
    }

    public void playTrackMtopSucceed() {
        if (mPlayTrack != null) {
            Log.i("DlnaTrack", "playTrackMtopSucceed");
            mPlayTrack.error = 0;
            mPlayTrack.subError = 0;
        }
    }

    /**
     * createPlayMetaDataTime is treated as a duration already spent, and subtracting it moves the
     * transfer start earlier. A current time of 20000 and a value of 300 give a start of 19700, so
     * setAVTransportURITime also includes the metadata time.
     */
    public void playTrackSetAVTransport(String url, long createPlayMetaDataTime) {
        if (mPlayTrack != null) {
            Log.i("DlnaTrack", "playTrackSetAVTransport createPlayMetaDataTime:"+createPlayMetaDataTime);
            mPlayTrack.playURL = url;
            mPlayTrack.createPlayMetaDataTime = createPlayMetaDataTime;
            mPlayTrack.setAVTransportURIStartTime = System.currentTimeMillis() - createPlayMetaDataTime;
        }
    }

    /**
     * Terminal failure of the transport step: it stores ERROR_SET_AV_FAIL, the retry count,
     * totalTime from startPlayTime and the transfer duration measured from the start set by
     * playTrackSetAVTransport, then commits the record.
     */
    public void playTrackSetAVTransportError(LocalDevPublic.LocalDevice curLocalDevice, int retryTime, int errorCode) {
        if (mPlayTrack != null) {
            Log.i("DlnaTrack", "playTrackSetAVTransportError errorCode:" + errorCode);
            mPlayTrack.error = ERROR_SET_AV_FAIL;
            mPlayTrack.subError = errorCode;
            mPlayTrack.setAVTransportURITriedTimes = retryTime;
            mPlayTrack.totalTime = System.currentTimeMillis() - mPlayTrack.startPlayTime;
            mPlayTrack.endTime = System.currentTimeMillis();
            mPlayTrack.totalTime = mPlayTrack.endTime - mPlayTrack.startPlayTime;
            mPlayTrack.setAVTransportURITime = System.currentTimeMillis() - mPlayTrack.setAVTransportURIStartTime;
            commitPlayTrack(curLocalDevice);
        }
    }

    /**
     * Returns the live open record, or null when none is open; any field changed through it goes
     * into the event when the record is committed.
     */
    public PlayTrackModel getPlayTrack() {
        return mPlayTrack;
    }

    /**
     * Stamps trackedStartTime, which playTrackSucceed uses as the start of trackedTime.
     */
    public void playTrackSetAVTransportSucceed(int retryTimes) {
        if (mPlayTrack != null) {
            Log.i("DlnaTrack", "playTrackSetAVTransportSucceed retryTimes:" + retryTimes);
            mPlayTrack.error = 0;
            mPlayTrack.subError = 0;
            mPlayTrack.setAVTransportURITriedTimes = retryTimes;
            mPlayTrack.trackedStartTime = System.currentTimeMillis();
            mPlayTrack.setAVTransportURITime = System.currentTimeMillis() - mPlayTrack.setAVTransportURIStartTime;
        }
    }

    /**
     * Terminal success: trackedTime runs from trackedStartTime, so a stamp of 24200 and a current
     * time of 25000 give 800. totalTime runs from startPlayTime, and success becomes 1 before the
     * commit.
     */
    public void playTrackSucceed(LocalDevPublic.LocalDevice curLocalDevice) {
        if (mPlayTrack != null) {
            Log.i("DlnaTrack", "playTrackSucceed");
            long currentTime = System.currentTimeMillis();
            mPlayTrack.trackedTime = currentTime - mPlayTrack.trackedStartTime;
            mPlayTrack.endTime = currentTime;
            mPlayTrack.totalTime = mPlayTrack.endTime - mPlayTrack.startPlayTime;
            mPlayTrack.success = 1;
            commitPlayTrack(curLocalDevice);
        }
    }

    /**
     * Uses the same detach-then-post hand-off as commitLaunchTrack. _field_arg2 and _field_arg3
     * repeat success and totalTime, and playURL is sent as the text "null" when no URL was set.
     */
    private void commitPlayTrack(final LocalDevPublic.LocalDevice curLocalDevice) {
        final DlnaTrack.PlayTrackModel playTrack = mPlayTrack;
        mPlayTrack = null;
        if (playTrack != null) {
            final String event = playTrack.getUTEvent();
            if (!TextUtils.isEmpty(event)) {
                Log.i("DlnaTrack", "commitPlayTrack:" + event);
                mUIH.post(new Runnable() {
                    @Override
                    public void run() {
                        Properties properties = new Properties();
                        properties.put("_field_arg2", String.valueOf(playTrack.success));
                        properties.put("_field_arg3", String.valueOf(playTrack.totalTime));
                        properties.put("success", String.valueOf(playTrack.success));
                        properties.put("trackedTime", String.valueOf(playTrack.trackedTime));
                        properties.put("getExtraMediaInfoTime", String.valueOf(playTrack.getExtraMediaInfoTime));
                        properties.put("setAVTransportURITime", String.valueOf(playTrack.setAVTransportURITime));
                        properties.put("error", String.valueOf(playTrack.error));
                        properties.put("subError", String.valueOf(playTrack.subError));
                        properties.put("playURL", String.valueOf(playTrack.playURL));
                        properties.put("createPlayMetaDataTime", String.valueOf(playTrack.createPlayMetaDataTime));
                        properties.put("totalTime", String.valueOf(playTrack.totalTime));
                        properties.put("startPlayTime", String.valueOf(playTrack.startPlayTime));
                        if (curLocalDevice != null) {
                            properties.put("deviceVersion", String.valueOf(curLocalDevice.version));
                            properties.put("udn", String.valueOf(curLocalDevice.uuid));
                        }

                        SupportApiBu.api().ut().commitEvt(event, properties);
                    }
                });
            }
        }
    }

    private void closeObj() {

    }
}

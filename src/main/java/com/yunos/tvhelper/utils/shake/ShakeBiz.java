/*
 * Watches the accelerometer while a listener is set and calls that listener when the total
 * acceleration passes the threshold, at most once per interval. enable registers the shared sensor
 * listener and disableIf unregisters it. mListener is non-null exactly while a registration
 * exists.
 */
package com.yunos.tvhelper.utils.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;

/**
 * Detects shaking of the phone with the accelerometer while a listener is enabled. Only one
 * listener at a time: enable replaces the previous one.
 */
public class ShakeBiz {

    // acceleration beyond this many g counts as a shake
    private static final float SHAKE_THRESHOLD_G = 2.5f;
    /**
     * A shake must come more than this many milliseconds after the last one reported;
     * mLastShakeTime starts at 0 and elapsedRealtime counts from boot, so the first shake passes.
     */
    private static final long MIN_SHAKE_INTERVAL_MS = 1000;

    private static ShakeBiz mInst;

    private ShakeDef.IOnShakeListener mListener;
    private long mLastShakeTime;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new ShakeBiz();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            ShakeBiz tmpRef = mInst;
            mInst = null;
            // Unregisters the sensor so that a freed instance stops receiving events.
            tmpRef.disableIf();
        }
    }

    public static ShakeBiz getInst() {
        if (null == mInst) {
            createInst();
        }
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private ShakeBiz() {
    }

    public void enable(ShakeDef.IOnShakeListener listener) {
        AssertEx.logic(null != listener);
        // Dropping any earlier registration first keeps one listener and one sensor registration
        // at a time.
        disableIf();

        SensorManager sm = sensorManager();
        Sensor accelerometer = null == sm ? null : sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (null == accelerometer) {
            LogEx.w(tag(), "no accelerometer");
            // Without an accelerometer the listener is not stored, so it is never called and
            // disableIf has nothing to undo.
            return;
        }
        mListener = listener;
        sm.registerListener(mSensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    public void disableIf() {
        if (null != mListener) {
            mListener = null;
            sensorManager().unregisterListener(mSensorListener);
        }
    }

    private SensorManager sensorManager() {
        return (SensorManager) LegoApp.ctx().getSystemService(Context.SENSOR_SERVICE);
    }

    private final SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float gx = event.values[0] / SensorManager.GRAVITY_EARTH;
            float gy = event.values[1] / SensorManager.GRAVITY_EARTH;
            float gz = event.values[2] / SensorManager.GRAVITY_EARTH;
            // The magnitude is in g, so a phone at rest reads about 1; readings of 20, 15 and 9.81
            // m/s² give about 2.74 g, which counts as a shake.
            double g = Math.sqrt(gx * gx + gy * gy + gz * gz);
            long now = SystemClock.elapsedRealtime();
            // The null check drops events that arrive after disableIf.
            if (g > SHAKE_THRESHOLD_G && now - mLastShakeTime > MIN_SHAKE_INTERVAL_MS && null != mListener) {
                mLastShakeTime = now;
                mListener.onShaking();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}

/*
 * Holds vibration lengths and one pattern used by several features; vibrator() fetches the system
 * Vibrator service from the app context on each call.
 */
package com.yunos.tvhelper.ui.app.misc;

import android.content.Context;
import android.os.Vibrator;

import com.yunos.lego.LegoApp;

public class VibratorCfg {

    public static final long[] RINPUT_PATTERN = {0, 30, 100, 30};

    public static final long RC_FEEDBACK = 30;

    public static final long RC_LONG_FEEDBACK = 70;

    public static final long QRCODE = 100;

    public static final long RACCT = 200;

    public static Vibrator vibrator() {
        return (Vibrator) LegoApp.ctx().getSystemService(Context.VIBRATOR_SERVICE);
    }

}

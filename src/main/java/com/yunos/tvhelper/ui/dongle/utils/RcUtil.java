/*
 * Lazily created singleton that gives a 30 ms vibration when the stored vibrate preference is
 * true.
 */
package com.yunos.tvhelper.ui.dongle.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.misc.VibratorCfg;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.utils.pref.PrefMgr;

public class RcUtil {

    static final String TAG = "DongleRc";

    private static RcUtil mInst;

    private Handler uiHandler = new Handler(Looper.getMainLooper());

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * The first call creates the instance, and later calls return the same one.
     */
    public static RcUtil getInst() {
        if (null == mInst) {
            mInst = new RcUtil();
        }
        return mInst;
    }

    private RcUtil() {

    }

    @SuppressLint("MissingPermission")
    public void vibrateIf() {
        // The preference key is read from a string resource, so the check follows whatever boolean
        // is stored under that key.
        if (PrefMgr.getInst().getBoolean(LegoApp.ctx().getString(R.string.pref_key_vibrate))) {
            VibratorCfg.vibrator().vibrate(30);
        }
    }

    public void remoteDiagnosis() {
    }
}

// Stand-in for the login SDK's fingerprint login (not served). It is usable only when the device
// has an enrolled fingerprint sensor and the user turned fingerprint login on after a login; the
// setting is kept in the SDK's preferences.
package com.ali.user.mobile.login.service.impl;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.login.model.FingerprintLoginInfo;
import com.ali.user.mobile.utils.SharedPreferencesUtil;
import com.google.gson.Gson;

public class FingerprintLoginServiceImpl {
    private static final String KEY_INFO = "fingerprint_login_info";
    private static final String KEY_LEAD_CLOSED = "fingerprint_lead_closed_";

    private static final FingerprintLoginServiceImpl sInstance = new FingerprintLoginServiceImpl();

    public static FingerprintLoginServiceImpl getInstance() {
        return sInstance;
    }

    public boolean canUseFingerprintLogin() {
        FingerprintLoginInfo info = getFingerprintLoginInfo();
        return info != null && info.open && hasEnrolledFingerprint();
    }

    private boolean hasEnrolledFingerprint() {
        Context context = DataProviderFactory.getApplicationContext();
        if (context == null || Build.VERSION.SDK_INT < 23) {
            return false;
        }
        try {
            FingerprintManager fm = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            return fm != null && fm.isHardwareDetected() && fm.hasEnrolledFingerprints();
        } catch (Throwable e) {
            return false;
        }
    }

    public FingerprintLoginInfo getFingerprintLoginInfo() {
        String json = (String) SharedPreferencesUtil.getData(DataProviderFactory.getApplicationContext(), KEY_INFO, "");
        return json == null || json.isEmpty() ? null : new Gson().fromJson(json, FingerprintLoginInfo.class);
    }

    public void updateFingerprintInfo(FingerprintLoginInfo info) {
        SharedPreferencesUtil.saveData(DataProviderFactory.getApplicationContext(), KEY_INFO,
                info == null ? "" : new Gson().toJson(info));
    }

    /**
     * Turns fingerprint login on for the stored info.
     */
    public void openFingerprintLoginSet() {
        FingerprintLoginInfo info = getFingerprintLoginInfo();
        if (info == null) {
            info = new FingerprintLoginInfo();
        }
        info.open = true;
        updateFingerprintInfo(info);
    }

    /**
     * The user declined the set-up lead for ytid; it is not offered again.
     */
    public void closeLead(String ytid) {
        SharedPreferencesUtil.saveData(DataProviderFactory.getApplicationContext(), KEY_LEAD_CLOSED + ytid, true);
    }
}

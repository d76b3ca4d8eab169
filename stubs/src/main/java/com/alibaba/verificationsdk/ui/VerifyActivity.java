// Stand-in for the verification SDK (not served): the slider check a server may ask for. The
// account server here never asks for it; if a page starts it anyway it reports failure (result 0)
// at once, since the check's own server is not reachable.
package com.alibaba.verificationsdk.ui;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class VerifyActivity {
    public static void startSimpleVerifyUI(Activity activity, VerifyType type, String language,
                                           Map<String, String> params, IActivityCallback callback) {
        Map<String, String> extras = new HashMap<>();
        extras.put("errorCode", "unavailable");
        callback.onResult(0, extras);
    }

    public static void finishVerifyUI() {
    }
}

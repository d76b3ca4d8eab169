// Stand-in for the member SDK (not served): its progress dialog, one per activity.
package com.ali.user.open.core.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.Map;
import java.util.WeakHashMap;

public class DialogHelper {
    private static final DialogHelper sInstance = new DialogHelper();

    private final Map<Activity, ProgressDialog> mDialogs = new WeakHashMap<>();

    public static DialogHelper getInstance() {
        return sInstance;
    }

    public void showProgressDialog(Activity activity, String message, boolean cancelable,
                                   DialogInterface.OnCancelListener cancelListener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismissProgressDialog(activity);
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        mDialogs.put(activity, dialog);
    }

    public void dismissProgressDialog(Activity activity) {
        ProgressDialog dialog = mDialogs.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

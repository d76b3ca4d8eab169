// Stand-in for the login SDK (not served): keyboard, toast and progress helpers of an SDK page.
package com.ali.user.mobile.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ali.user.mobile.ui.widget.AUProgressDialog;

public class ActivityUIHelper {
    private final Activity mActivity;
    private AUProgressDialog mProgress;

    public ActivityUIHelper(Activity activity) {
        mActivity = activity;
    }

    public void hideInputMethod() {
        View focus = mActivity.getCurrentFocus();
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void toast(String message, int duration) {
        if (message == null || message.length() == 0) {
            return;
        }
        Toast.makeText(mActivity.getApplicationContext(), message,
                duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void showProgress() {
        if (mActivity.isFinishing()) {
            return;
        }
        dismissProgress();
        mProgress = new AUProgressDialog(mActivity);
        mProgress.setCancelable(false);
        mProgress.show();
    }

    public void dismissProgress() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
        mProgress = null;
    }
}

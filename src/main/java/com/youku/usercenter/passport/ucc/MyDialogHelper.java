/*
 * Implements the login SDK's dialog hooks: alerts are built as PopupDialog instances or fall back
 * to a quick toast when no button is usable, progress dialogs use AUProgressDialog, and snack bars
 * use Snackbar. The helper keeps the current alert and progress dialog in two fields. Showing a
 * new one first dismisses the previous one, and the dismiss methods clear the field afterwards so
 * the next call starts fresh. Progress dialog work is posted to the activity's UI thread, so it
 * can be requested from any thread.
 */
package com.youku.usercenter.passport.ucc;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;

import com.ali.user.mobile.helper.IDialogHelper;
import com.ali.user.mobile.ui.widget.AUProgressDialog;
import com.youku.usercenter.passport.popup.PopupDialog;
import com.youku.usercenter.passport.util.Logger;
import com.youku.usercenter.passport.util.SysUtil;

public class MyDialogHelper implements IDialogHelper {
    /**
     * The progress dialog opened by showProgressDialog; it is replaced on each call and set to
     * null once dismissed.
     */
    private AUProgressDialog mProgressDialog;
    /**
     * The alert built by alert; dismissAlertDialog dismisses and clears it, and every alert call
     * starts by doing so.
     */
    private PopupDialog mPopupDialog;

    public MyDialogHelper() {
    }

    @Override
    public void alert(final Activity activity, String title, String message,
                      String postive, final DialogInterface.OnClickListener positiveBtnListener,
                      String negative, final DialogInterface.OnClickListener negativeBtnListener) {
        // Delegates with both dismiss-on-touch-outside and back-key cancel enabled.
        alert(activity, title, message, postive, positiveBtnListener, negative, negativeBtnListener, true,
            true);
    }

    public void alert(final Activity activity, String title, String message,
                      final String postive, final DialogInterface.OnClickListener positiveBtnListener,
                      final String negative, final DialogInterface.OnClickListener negativeBtnListener,
                      boolean isCanceledOnTouchOutSide, boolean isCancelable) {
        // Any earlier alert is closed first, even when this call then returns without showing
        // anything.
        dismissAlertDialog();
        // Nothing is shown for a missing or finishing activity, or for an empty message.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(message)) {
            return;
        }
        // With no button text at all, the message is shown as a short toast instead of a dialog.
        if (TextUtils.isEmpty(postive) && TextUtils.isEmpty(negative)) { // toast
            SysUtil.showQuickToast(activity, message);
            return;
        }
        mPopupDialog = new PopupDialog(activity);
        mPopupDialog.setTitle(title);
        mPopupDialog.setMessage(message);
        // A positive button is used only when it has both text and a listener; text alone is not
        // enough.
        if (!TextUtils.isEmpty(postive) && positiveBtnListener != null) {
            mPopupDialog.setOKButtonText(postive);
            mPopupDialog.setOKButtonListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (positiveBtnListener != null) {
                            // Clicks are reported with the popup itself as the DialogInterface and
                            // BUTTON_POSITIVE, so ordinary DialogInterface listeners can be passed
                            // in.
                            positiveBtnListener.onClick(mPopupDialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
            if (!TextUtils.isEmpty(negative) && negativeBtnListener != null) {
                mPopupDialog.setCancelButtonText(negative);
                mPopupDialog.setCancelButtonListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (negativeBtnListener != null) {
                                negativeBtnListener.onClick(mPopupDialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                        }
                    });
            } else {
                // Only a positive button is usable: for example, postive "OK" with a listener and
                // an empty negative gives a one-button dialog.
                mPopupDialog.setOneButtonStyle(true);
            }
        } else {
            // With no usable positive button, a usable negative one is moved into the OK slot of a
            // one-button dialog but still reports BUTTON_NEGATIVE. For example, an empty postive
            // and negative "Cancel" show a single "Cancel" button.
            if (!TextUtils.isEmpty(negative) && negativeBtnListener != null) {
                mPopupDialog.setOneButtonStyle(true);
                mPopupDialog.setOKButtonText(negative);
                mPopupDialog.setOKButtonListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (negativeBtnListener != null) {
                                negativeBtnListener.onClick(mPopupDialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                            }
                        }
                    });
            } else { // toast
                // Neither button is usable, for example both texts are set but both listeners are
                // null. The message then falls back to a toast, and the popup built above is never
                // shown.
                SysUtil.showQuickToast(activity, message);
                return;
            }
        }
        // Touch-outside and cancel flags are applied last, just before showing.
        mPopupDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutSide);
        mPopupDialog.setCancelable(isCancelable);
        mPopupDialog.show();
    }

    @Override
    public void alert(Activity activity, String title, String message,
                      String postive, DialogInterface.OnClickListener positiveBtnListener,
                      String negative, DialogInterface.OnClickListener negativeBtnListener,
                      boolean isCanceledOnTouchOutSide, boolean isCancelable,
                      DialogInterface.OnCancelListener cancelListener) {

    }

    @Override
    public void toast(Context context, String message, int duration) {
        // The duration argument is not passed on; the message always goes through the quick toast.
        SysUtil.showQuickToast(context, message);
    }

    @Override
    public void snackBar(View view, String text, int duration, String actionName,
                         View.OnClickListener actionListener) {
        // The duration is handed to Snackbar.make unchanged, and the action name and listener are
        // attached before showing.
        Snackbar.make(view, text, duration)
                .setAction(actionName, actionListener)
                .show();
    }

    @Override
    public void showProgressDialog(final Activity activity, final String msg, boolean showProgressBar) {
        // Defaults to a cancelable dialog with no cancel listener.
        showProgressDialog(activity, msg, true, null, showProgressBar);
    }

    /**
     * 带取消的进度框
     *
     */
    @Override
    public void showProgressDialog(final Activity activity, final String msg, final boolean cancelable,
                                   final DialogInterface.OnCancelListener cancelListener,
                                   final boolean showProgressBar) {
        // Returns early for a missing or finishing activity, before anything is posted to the UI
        // thread.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Dialog creation runs on the UI thread, so callers on background threads are supported.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closing the previous dialog first keeps this helper down to one progress dialog
                // on screen.
                dismissProgressDialog();
                mProgressDialog = new AUProgressDialog(activity);
                mProgressDialog.setMessage(msg);
                mProgressDialog.setProgressVisiable(showProgressBar);
                mProgressDialog.setCancelable(cancelable);
                mProgressDialog.setOnCancelListener(cancelListener);
                // A failure to show is logged rather than thrown, so the caller's flow continues.
                try {
                    mProgressDialog.show();
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
                // Touch-outside dismissal is turned off whatever the cancelable flag says; the
                // back key still follows cancelable.
                mProgressDialog.setCanceledOnTouchOutside(false);
            }
        });
    }

    @Override
    public void dismissProgressDialog() {
        // Only a dialog that is showing is dismissed and cleared; one that exists but is not
        // showing stays in the field.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Throwable e) {
                Logger.printStackTrace(e);
            } finally {
                // The field is cleared in finally, so a dismiss that throws still leaves no stale
                // reference.
                mProgressDialog = null;
            }
        }
    }

    @Override
    public void dismissAlertDialog() {
        // Calling this with no alert open does nothing.
        if (mPopupDialog != null) {
            mPopupDialog.dismiss();
            mPopupDialog = null;
        }
    }

    @Override
    public void alert(Activity activity, String title, View cusView, String postive, DialogInterface.OnClickListener positiveBtnListener, String negative, DialogInterface.OnClickListener negativeBtnListener, Boolean isCanceledOnTouchOutSide, DialogInterface.OnCancelListener cancelListener){

    }
}

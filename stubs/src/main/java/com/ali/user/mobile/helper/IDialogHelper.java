// Stand-in for the login SDK (not served): the dialog helper an app may plug in.
package com.ali.user.mobile.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public interface IDialogHelper {
    void alert(Activity activity, String title, String message, String postive,
               DialogInterface.OnClickListener positiveBtnListener, String negative,
               DialogInterface.OnClickListener negativeBtnListener);

    void alert(Activity activity, String title, String message, String postive,
               DialogInterface.OnClickListener positiveBtnListener, String negative,
               DialogInterface.OnClickListener negativeBtnListener, boolean isCanceledOnTouchOutSide,
               boolean isCancelable, DialogInterface.OnCancelListener cancelListener);

    void alert(Activity activity, String title, View cusView, String postive,
               DialogInterface.OnClickListener positiveBtnListener, String negative,
               DialogInterface.OnClickListener negativeBtnListener, Boolean isCanceledOnTouchOutSide,
               DialogInterface.OnCancelListener cancelListener);

    void toast(Context context, String message, int duration);

    void snackBar(View view, String text, int duration, String actionName, View.OnClickListener actionListener);

    void showProgressDialog(Activity activity, String msg, boolean showProgressBar);

    void showProgressDialog(Activity activity, String msg, boolean cancelable,
                            DialogInterface.OnCancelListener cancelListener, boolean showProgressBar);

    void dismissProgressDialog();

    void dismissAlertDialog();
}

// Stand-in for the login SDK (not served): the SDK's small progress dialog.
package com.ali.user.mobile.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AUProgressDialog extends Dialog {
    private final ProgressBar mProgress;
    private final TextView mMessage;

    public AUProgressDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        mProgress = new ProgressBar(context);
        mMessage = new TextView(context);
        mMessage.setPadding(pad, 0, 0, 0);
        layout.addView(mProgress);
        layout.addView(mMessage);
        setContentView(layout);
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
        mMessage.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setProgressVisiable(boolean visible) {
        mProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

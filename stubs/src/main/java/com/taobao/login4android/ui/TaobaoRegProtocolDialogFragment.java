// Stand-in for the login SDK (login4android, not served): the dialog asking to accept the
// register protocol; pages fill its text in generateProtocol.
package com.taobao.login4android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class TaobaoRegProtocolDialogFragment extends DialogFragment {

    public void generateProtocol(Activity activity, TextView messageText) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TextView message = new TextView(getActivity());
        int pad = (int) (20 * getResources().getDisplayMetrics().density);
        message.setPadding(pad, pad, pad, pad);
        message.setMovementMethod(LinkMovementMethod.getInstance());
        generateProtocol(getActivity(), message);
        return new AlertDialog.Builder(getActivity())
                .setView(message)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}

// Stand-in for the login SDK (not served): the dialog asking to accept the register protocol
// before a new account is created.
package com.ali.user.mobile.login.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class RegProtocolDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(com.ali.user.mobile.ui.R.string.aliuser_sms_check_protocol_hint)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}

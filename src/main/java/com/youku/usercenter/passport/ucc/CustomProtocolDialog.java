/*
 * Shows the registration protocol dialog of the Taobao fragment, but fills its message text with
 * the passport protocol links through PassportProtocolHelper.
 */
package com.youku.usercenter.passport.ucc;

import android.app.Activity;
import android.widget.TextView;

import com.taobao.login4android.ui.TaobaoRegProtocolDialogFragment;
import com.youku.usercenter.passport.fragment.PassportProtocolHelper;

/**
 * Custom Dialog for registration protocol
 * 
 *
 */
public class CustomProtocolDialog extends TaobaoRegProtocolDialogFragment {
    
    
    @Override
    public void generateProtocol(Activity activity,TextView messageText) {
        PassportProtocolHelper.generateProtocol(activity,messageText);
    }
}

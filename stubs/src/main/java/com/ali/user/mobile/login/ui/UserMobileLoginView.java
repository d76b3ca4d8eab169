// Stand-in for the login SDK (not served): a page that logs in by mobile and SMS code.
package com.ali.user.mobile.login.ui;

import com.ali.user.mobile.rpc.RpcResponse;

public interface UserMobileLoginView extends BaseLoginView {
    String getCountryCode();

    String getPhoneCode();

    /**
     * The code was sent; the send button may be pressed again after countdownMs.
     */
    void onSendSMSSuccess(long countdownMs, boolean voice);

    void onSMSSendFail(RpcResponse response);

    void onSMSOverLimit(RpcResponse response);

    void onCheckCodeError();

    void onNeedShowFamilyAccount(String account, String maskMobile);
}

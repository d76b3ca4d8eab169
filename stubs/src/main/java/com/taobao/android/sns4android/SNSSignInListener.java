// Stand-in for the third-party sign-in SDK (sns4android, not served).
package com.taobao.android.sns4android;

import com.ali.user.mobile.model.SNSSignInAccount;

public interface SNSSignInListener {
    void onSucceed(SNSSignInAccount account);

    void onError(String platform, int code, String message);

    void onCancel(String platform);
}

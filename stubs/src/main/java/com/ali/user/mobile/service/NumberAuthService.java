// Stand-in for the login SDK (not served): one-key login with the number of the SIM card.
package com.ali.user.mobile.service;

import android.content.Context;
import android.content.Intent;

import com.ali.user.mobile.model.CommonCallback;
import com.ali.user.mobile.model.NumAuthCallback;
import com.ali.user.mobile.model.NumAuthTokenCallback;

public interface NumberAuthService {
    void init(Context context, NumAuthCallback callback);

    /**
     * Fetches the masked number; on success opens intent with it added as "number".
     */
    void getLoginPhone(Context context, int timeoutMs, Intent intent, CommonCallback callback);

    void getLoginToken(NumAuthTokenCallback callback);
}

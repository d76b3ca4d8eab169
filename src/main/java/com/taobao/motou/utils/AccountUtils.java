/*
 * Holds account constants, a VIP flag value and pay codes, and reports whether the currently
 * logged-in user is a VIP.
 */
package com.taobao.motou.utils;

import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.acctyk.biz.yklogin.YkLogin;

public class AccountUtils {
    public static final String USER_IS_VIP = "1";
    public static final int PAY_CODE_FREE = 100;            //免费
    public static final int PAY_CODE_PAY = 222;             //点播
    public static final int PAY_CODE_MONTH = 210;           //包月
    public static final int PAY_CODE_TICKET = 221;          //点券

    public static boolean isVipUser() {
        boolean ret = false;
        // A user counts as non-VIP when not logged in, when there are no login parameters, or when
        // isVip is anything but "1", including null.
        if (YkLogin.getInst().isLogined()) {
            AcctykPublic.YkLoginParams info = YkLogin.getInst().getLoginParams();
            if (info != null && USER_IS_VIP.equals(info.isVip)) {
                ret = true;
            }
        }
        return ret;
    }
}

/*
 * Holds account constants and a VIP check that reads the login state of the YkLogin singleton.
 */
package com.taobao.motou.common.util;

import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.acctyk.biz.yklogin.YkLogin;

/**
 * @description 账号的一些工具类
 */
public class AccountUtils {
    public static final String USER_IS_VIP = "1";

    public static final int PAY_CODE_FREE = 100; // 免费
    public static final int PAY_CODE_MONTH = 210; // 包月:VIP
    public static final int PAY_CODE_TICKET = 221; // 租赁券播放
    public static final int PAY_CODE_PAY = 222; // 付费播放

    /**
     * 判断用户是否是vip
     */
    public static boolean isVipUser() {
        if (YkLogin.getInst().isLogined()) {
            final AcctykPublic.YkLoginParams loginParams = YkLogin.getInst().getLoginParams();
            // True only when logged in and the login params mark isVip as exactly "1"; missing
            // params count as non-VIP.
            if (loginParams != null && USER_IS_VIP.equals(loginParams.isVip)) {
                return true;
            }
        }
        return false;
    }

}

// Stand-in for the login SDK (not served): which kind of account a form logs in.
package com.ali.user.mobile.login;

public enum LoginType {
    TAOBAO_ACCOUNT,
    YOUKU_ACCOUNT,
    ALIPAY_ACCOUNT
}

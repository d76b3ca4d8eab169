/*
 * String constants for the passport SDK setup: the product-line app ids for the test and online
 * environments, and the app ids and redirect URL for third-party login.
 */
package com.yunos.tvhelper.acctyk.biz.yklogin;

public class YkLoginDef {

    public static final String YKAPP_ID_TEST = "YOUR_YK_APP_ID_TEST";
    public static final String YKAPP_ID_ONLINE = "YOUR_YK_APP_ID_ONLINE";

    public static final String APP_ID_QQ = "YOUR_QQ_APP_ID";
    public static final String APP_ID_WEIXIN = "YOUR_WEIXIN_APP_ID";
    public static final String APP_ID_SINA = "YOUR_SINA_APP_ID";
    public static final String SINA_REDIRECT_URL = "http://www.youku.com";
    public static final String APP_ID_ALIPAY = "YOUR_ALIPAY_APP_ID";

}

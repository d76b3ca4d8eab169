/*
 * Mutable holder for the fields of one third-party (SNS) login: the static TLSITE_* strings name
 * the login site, and each instance carries the user identity, the authorization credentials and
 * the request flags. mTlsite starts as the WeChat value and mNeedBind as false until the caller
 * sets them.
 */
package com.youku.usercenter.passport.data;

public class SNSLoginData {

    /**
     * These site constants are public and not final, so any code can reassign them, and the change
     * affects every later reader.
     */
    public static String TLSITE_WEIBO = "sina";
    public static String TLSITE_QQ = "qzone";
    public static String TLSITE_YOUKU = "youku";
    public static String TLSITE_WECHAT = "wechat";
    public static String TLSITE_TAOBAO = "taobao";
    public static String TLSITE_ALIPAY = "alipay";
    public static String TLSITE_HUAWEI = "huawei";

    public String mUserId;

    public String mOpenSid;

    public String mEmail;

    public String mMobile;

    public String mNickName;

    public String mPortrait;

    // 第三方登录站点，取值为上面的 TLSITE_* 常量
    public String mTlsite = TLSITE_WECHAT;

    // String 授权码
    public String mAuthCode;

    public String mAccessToken;

    // boolean 是否需要推荐
    public boolean mNeedRecommend;

    // String 通过slide验证的sessionid保存
    public String mSlideCaptchaSessionId;

    public boolean mNeedCheckTmptNickname;

    public boolean mNeedBind = false;

    public String mUMID;

    public String mWua;

    public String mFrom;
    
    public String mTuserInfoKey;
}

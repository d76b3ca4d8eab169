/*
 * Maps a site key to a login handler, using PassportConfig for app ids and per-site support flags.
 * create returns the AbsSNSLoginHandler subclasses for QQ, Taobao, Weibo, Alipay and WeChat.
 * tbCreate returns the Tb-prefixed ISNSLoginHandler variants and adds Huawei and Youku. initAll
 * registers every platform with SNSAuth up front. Both creators return null for an unknown or null
 * site, or when that site's support flag is off.
 */
package com.youku.usercenter.passport.handler;

import android.text.TextUtils;

import com.taobao.android.sns4android.SNSAuth;
import com.taobao.android.sns4android.SNSConfig;
import com.taobao.android.sns4android.SNSPlatform;
import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.data.SNSLoginData;

import java.util.Random;

/**
 * Snslogin的工厂类
 * <p/>
 */
public class SNSLoginHandlerFactory {

    /**
     * Shorthand with both the recommend and temporary-nickname flags off.
     */
    public static AbsSNSLoginHandler create(String aSite) {
        return create(aSite, false, false);
    }

    public static AbsSNSLoginHandler create(String aSite, boolean needRecommend, boolean needCheckTmptNickname) {
        PassportConfig passportConfig = PassportManager.getInstance().getConfig();
        AbsSNSLoginHandler handler = null;
        // The constants are the receivers of equals, so a null site falls through every branch and
        // yields null.
        if (SNSLoginData.TLSITE_QQ.equals(aSite) && passportConfig.mQQLoginSupport) {
            handler = new QQLoginHandler(PassportManager.getInstance().getConfig().mQQAppId, needRecommend, needCheckTmptNickname);
        } else if (SNSLoginData.TLSITE_TAOBAO.equals(aSite) && passportConfig.mTaobaoLoginSupport) {
            handler = new TaobaoLoginHandler(needRecommend, needCheckTmptNickname);
        } else if (SNSLoginData.TLSITE_WEIBO.equals(aSite) && passportConfig.mWeiboLoginSupport) {
            handler = new WeiboLoginHandler(passportConfig.mWeiboAppId, passportConfig.mWeiboRedirectUrl, needRecommend, needCheckTmptNickname);
        } else if (SNSLoginData.TLSITE_ALIPAY.equals(aSite) && passportConfig.mAlipayLoginSupport) {
            handler = new AlipayLoginHandler(passportConfig.mAlipayAppId, needRecommend, needCheckTmptNickname);
        } else if (SNSLoginData.TLSITE_WECHAT.equals(aSite) && passportConfig.mMMLoginSupport) {
            // WeChat takes only the app id, so the two flags passed in do not reach this handler.
            handler = new MMLoginHandler(passportConfig.mMMAppId);
        }
        return handler;
    }

    /**
     * Unlike create, the Alipay handler here receives pid and sign type directly, and the Huawei
     * and Youku branches check no support flag.
     */
    public static ISNSLoginHandler tbCreate(String aSite) {
        PassportConfig passportConfig = PassportManager.getInstance().getConfig();
        ISNSLoginHandler handler = null;
        if (SNSLoginData.TLSITE_QQ.equals(aSite) && passportConfig.mQQLoginSupport) {
            handler = new TbQQLoginHandler(passportConfig.mQQAppId);
        } else if (SNSLoginData.TLSITE_TAOBAO.equals(aSite) && passportConfig.mTaobaoLoginSupport) {
            handler = new TbTaobaoLoginHandler();
        } else if (SNSLoginData.TLSITE_WEIBO.equals(aSite) && passportConfig.mWeiboLoginSupport) {
            handler = new TbWeiboLoginHandler(passportConfig.mWeiboAppId, passportConfig.mWeiboRedirectUrl);
        } else if (SNSLoginData.TLSITE_ALIPAY.equals(aSite) && passportConfig.mAlipayLoginSupport) {
            handler = new TbAlipayLoginHandler(passportConfig.mAlipayAppId, passportConfig.mAlipayPid, passportConfig.mAlipaySignType);
        } else if (SNSLoginData.TLSITE_WECHAT.equals(aSite) && passportConfig.mMMLoginSupport) {
            handler = new TbMMLoginHandler(passportConfig.mMMAppId);
        } else if (SNSLoginData.TLSITE_HUAWEI.equals(aSite)) {
            handler = new TbHuaweiLoginHandler();
        } else if (SNSLoginData.TLSITE_YOUKU.equals(aSite)) {
            handler = new TbYoukuLoginHandler();
        }
        return handler;
    }

    /**
     * Initializes six platforms regardless of the support flags; the Alipay config is built the
     * same way as in AlipayLoginHandler, with a new random target id.
     */
    public static void initAll() {
        PassportConfig passportConfig = PassportManager.getInstance().getConfig();
        SNSAuth.init(SNSPlatform.PLATFORM_QQ, passportConfig.mQQAppId, null);
        SNSAuth.init(SNSPlatform.PLATFORM_TAOBAO, "", "", "");
        SNSAuth.init(SNSPlatform.PLATFORM_WEIBO, passportConfig.mWeiboAppId, null, passportConfig.mWeiboRedirectUrl);
        SNSConfig config = new SNSConfig();
        config.app_id = passportConfig.mAlipayAppId;
        config.pid = passportConfig.mAlipayPid;
        // A null or empty sign type falls back to RSA.
        config.sign_type = TextUtils.isEmpty(passportConfig.mAlipaySignType) ? "RSA" : passportConfig.mAlipaySignType;
        config.target_id = String.valueOf(new Random().nextLong());
        config.platform = SNSPlatform.PLATFORM_ALIPAY3;
        SNSAuth.init(config);
        SNSAuth.init(SNSPlatform.PLATFORM_WEIXIN, passportConfig.mMMAppId, null);
        SNSAuth.init(SNSPlatform.PLATFORM_HUAWEI, "", "");
    }
}

/*
 * Keeps fixed page addresses for agreement, account, security and help pages, and maps named keys
 * to some of them. getUrl first asks OrangeManager when the PassportManager config's isUseOrange()
 * is true, then falls back to a static key table built at class load. A key found in neither place
 * yields null. PassportManager must hold a config before getUrl is called, since its first step
 * reads it.
 */
package com.youku.usercenter.passport;

import android.text.TextUtils;

import com.youku.usercenter.passport.orange.OrangeManager;

import java.util.HashMap;

public final class PassportUrls {
    /**
     * Agreement and privacy pages are not in the key table, so callers read these constants
     * directly.
     */
    public static final String URL_AGREEMENT_DEFAULT = "https://terms.alicdn.com/legal-agreement/terms/suit_bu1_unification/suit_bu1_unification202005142208_14749.html?spm=a2ha1.14919748_WEBHOME_GRAY.footer-container.5~5~5~DL!2~5!2~DD~A";
    public static final String URL_PRIVACY_DEFAULT = "https://terms.alicdn.com/legal-agreement/terms/suit_bu1_unification/suit_bu1_unification202005141916_91107.html?spm=a2ha1.14919748_WEBHOME_GRAY.footer-container.5~5~5~DL!2~5!2~DD!2~A!2";

    public static final String URL_MODIFY_NICKNAME    = "https://member.youku.com/component/ModifyNickname";
    public static final String URL_VERIFY_MOBILE      = "https://member.youku.com/component/VerifyMobile";
    /**
     * The _TEST constants sit beside their plain counterparts; nothing in this class picks between
     * them.
     */
    public static final String URL_VERIFY_MOBILE_TEST = "https://member.heyi.test/component/VerifyMobile";

    public static final String URL_BIND_DEFAULT    = "https://acz.youku.com/wow/ykpage/act/civqn9uonor";
    public static final String URL_CHILD_DEFAULT   = "https://h5.m.youku.com/app/personalchildprotectrule.html?spm=a1zaa.8161610.0.0.4d1ad08cR2p3OP&sharekey=0938dc821ed982a8f8ea5828e3fd644c5";
    public static final String URL_COPYRIGHT_DEFAULT  = "https://account.youku.com/static-resources/configHtml/ykCopyRight.html";

    public static final String URL_BIND_MOBILE = "https://account.youku.com/user/bind/mobile";
    public static final String URL_BIND_MOBILE_TEST = "http://test.youku.com/user/bind/mobile";
    public static final String URL_MOBILE_AUTHENTICATION = "http://mapp.youku.com/service/2018mobileservice";

    public static final String URL_FORGET_PASSWORD_DEFAULT = "https://id.youku.com/resetPwdView.htm";


    public static final String URL_SECURITY_CENTER = "https://id.youku.com";
    public static final String URL_FIGHT_FOR_ACCOUNT = "https://csc.youku.com/feedback-web/appeal.html?head=1&style=1&uid=0&appinfo=ZG86bXdlYg==";
    public static final String URL_FIGHT_FOR_ACCOUNT2 = "https://csc.youku.com/feedback-web/hfeed?remote=2&style=1&sub=259001002&appinfo=ZG86YW5kcm9pZA==";
    public static final String URL_ONLINE_SERVICE = "https://kfos3.youku.com/index/app?companyId=70722522&style=28&mode=4";
    public static final String URL_SECURITY_SETTING = "https://id.youku.com/m/index.html";
    public static final String URL_CHANGE_MOBILE = "https://id.youku.com/m/mobileView.htm";
    public static final String URL_BIND_THIRD_PARTY = "https://id.youku.com/m/thirdparty/manage.htm";
    public static final String URL_CHANGE_PASSWORD = "https://id.youku.com/validIdentify.htm";
    public static final String URL_FORGOT_ACCOUNT = "https://csc.youku.com/feedback-web/account.html";
    public static final String URL_PASSPORT_HELP = "https://csc.youku.com/feedback-web/alicare?style=1904092";

    /**
     * Filled once in the static block and only read afterwards; its keys are the names callers
     * pass to getUrl. Ten constants are entered here, and the others are reached only by direct
     * reference.
     */
    private static final HashMap<String, String> sKeyToUrlMap = new HashMap<>();

    static {
        sKeyToUrlMap.put("securityCenter", URL_SECURITY_CENTER);
        // The two appeal addresses map crosswise by name: userFeedback gets URL_FIGHT_FOR_ACCOUNT2
        // and accountAppeal gets URL_FIGHT_FOR_ACCOUNT.
        sKeyToUrlMap.put("userFeedback", URL_FIGHT_FOR_ACCOUNT2);
        sKeyToUrlMap.put("accountAppeal", URL_FIGHT_FOR_ACCOUNT);
        sKeyToUrlMap.put("onlineService", URL_ONLINE_SERVICE);
        sKeyToUrlMap.put("securitySetting", URL_SECURITY_SETTING);
        sKeyToUrlMap.put("changeMobile", URL_CHANGE_MOBILE);
        sKeyToUrlMap.put("bindThirdParty", URL_BIND_THIRD_PARTY);
        sKeyToUrlMap.put("changePassword", URL_CHANGE_PASSWORD);
        sKeyToUrlMap.put("forgotAccount", URL_FORGOT_ACCOUNT);
        sKeyToUrlMap.put("passportHelp", URL_PASSPORT_HELP);
    }

    public static String getUrl(String key) {
        String url = null;
        // The remote lookup runs only when the config enables it; otherwise url stays null and the
        // table answers.
        if (PassportManager.getInstance().getConfig().isUseOrange()) {
            url = OrangeManager.getUrl(key);
        }
        // TextUtils.isEmpty treats both null and an empty remote value as missing, so either falls
        // back to the table. For example, key "passportHelp" with no remote value returns
        // URL_PASSPORT_HELP, while a key absent from the table makes HashMap.get return null.
        return TextUtils.isEmpty(url) ? sKeyToUrlMap.get(key) : url;
    }
}

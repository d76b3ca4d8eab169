/*
 * Describes one login icon: its drawable id, caption, login type string that the pager adapter
 * uses to route clicks, SPM type used in exposure statistics, and an accessibility string id.
 * Static factories build the preset items, each with an empty caption. The platform entries take
 * their login type from SNSPlatform's getPlatform value, while the password, fingerprint and SMS
 * entries use the literal strings "account", "finger" and "sms" that the adapter compares against.
 */
package com.youku.usercenter.passport.view;

import com.taobao.android.sns4android.SNSPlatform;
import com.youku.usercenter.passport.login.R;

public class SNSLoginItem {
    /**
     * ID of icon res, default is -1; the icon is not shown while it is -1.
     */
    private int mIconRes = -1;
    private String mIconText, mLoginType;
    private String mSpmType;
    /**
     * String resource id for the icon's content description. The adapter applies it only when it
     * is greater than 0, so items from the deprecated constructors, left at 0, get no description.
     */
    public int contentDescriptionId;

    /**
     * Deprecated
     */
    @Deprecated
    public SNSLoginItem(){}

    /**
     * Deprecated, use {@link SNSLoginItem#SNSLoginItem(int, String, String, String, int)}
     */
    @Deprecated
    public SNSLoginItem(int iconRes , String iconText, String type, String spmType){
        mIconRes = iconRes;
        mIconText = iconText;
        mLoginType = type;
        mSpmType = spmType;
    }

    /**
     * No argument is checked; an iconRes of -1 still makes the adapter skip the image and click
     * listener.
     */
    public SNSLoginItem(int iconRes , String iconText, String type, String spmType, int contentDescriptionId) {
        mIconRes = iconRes;
        mIconText = iconText;
        mLoginType = type;
        mSpmType = spmType;
        this.contentDescriptionId = contentDescriptionId;
    }


    /**
     * In the adapter this is both the reported event name and the middle part of the exposure SPM
     * string.
     */
    public String getSpmType(){
        return mSpmType;
    }
    /**
     * Create a item for taobao
     * @return
     */
    public static SNSLoginItem createTaobaoLoginItem(){
        return new SNSLoginItem(
                R.drawable.passport_login_dialog_taobao_middle,
                "",
                SNSPlatform.PLATFORM_TAOBAO.getPlatform(),
                "taobao",
                R.string.passport_tl_taobao_accessibility
                );
    }

    /**
     * Create a item for alipay
     * @return
     */
    public static SNSLoginItem createAlipayLoginItem(){
        return new SNSLoginItem(
                R.drawable.passport_login_dialog_alipay_middle,
                "",
                SNSPlatform.PLATFORM_ALIPAY3.getPlatform(),
                "alipay",
                R.string.passport_tl_alipay_accessibility
        );
    }

    public static SNSLoginItem createHuaWeiLoginItem() {
        return new SNSLoginItem(
                R.drawable.passport_login_dialog_huawei_small,
                "",
                SNSPlatform.PLATFORM_HUAWEI.getPlatform(),
                "huawei",
                R.string.passport_tl_huawei_accessibility
        );
    }

    /**
     * "sms" is the login type the adapter's SMS branch matches, used when no OAuth listener takes
     * the click first.
     */
    public static SNSLoginItem createSmsLoginItem() {
        return new SNSLoginItem(
                R.drawable.passport_login_dialog_sms,
                "",
                "sms",
                "sms",
                R.string.passport_login_dialog_sms_accessibility
        );
    }

    public static SNSLoginItem createWeChatLoginItem(){
        return new SNSLoginItem(
                R.drawable.passport_login_mm_youku,
                "",
                SNSPlatform.PLATFORM_WEIXIN.getPlatform(),
                "wechat",
                R.string.passport_tl_wechat_accessibility
        );
    }

    public static SNSLoginItem createQQLoginItem(){
        return new SNSLoginItem(
                R.drawable.passport_login_qq_youku,
                "",
                SNSPlatform.PLATFORM_QQ.getPlatform(),
                "qq",
                R.string.passport_tl_qzone_accessibility
        );
    }

    /**
     * Create a item for weibo
     * @return
     */
    public static SNSLoginItem createWeiboLoginItem(){
        return new SNSLoginItem(
                R.drawable.passport_login_weibo_youku,
                "",
                SNSPlatform.PLATFORM_WEIBO.getPlatform(),
                "sina",
                R.string.passport_tl_sina_accessibility
        );
    }

    /**
     * create a item for passport login
     * @return
     */
    public static SNSLoginItem createPwdLoginItem(){
        // "account" is the login type the adapter's account branch matches.
        return new SNSLoginItem(
                R.drawable.passport_login_dialog_pwd,
                "",
                "account",
                "account",
                R.string.passport_login_dialog_pwd_accessibility
        );
    }

    /**
     * create a item for finger print login
     * @return
     */
    public static SNSLoginItem createFingerLoginItem(){
        // Here the SPM type differs from the login type: statistics use the SPM value, and click
        // routing uses "finger".
        return new SNSLoginItem(
                R.drawable.passpor_login_dialog_finger,
                "",
                "finger",
                "zhiwwen",
                R.string.passport_login_dialog_finger_accessibility

        );
    }

    /**
     * Icon resource id
     * @return
     */
    public int getIconRes() {
        // The value -1 makes the adapter leave this slot's image and click listener unset.
        return mIconRes;
    }

    /**
     * Icon resource id
     *
     * @param res
     */
    public void setIconRes(int res) {
        mIconRes = res;
    }

    /**
     * Login type .
     * @return
     */
    public String getLoginType() {
        // The adapter reads this at click time, so changing it after pages are built changes
        // routing for later clicks.
        return mLoginType;
    }

    /**
     * Login type .
     *
     * @param type
     */
    public void setLoginType(String type) {
        mLoginType = type;
    }

    /**
     * 文案
     * @return
     */
    public String getIconText() {
        return mIconText;
    }
    /**
     * 文案
     * @param text
     */
    public void setIconText(String text) {
        mIconText = text;
    }
}

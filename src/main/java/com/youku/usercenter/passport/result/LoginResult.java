/*
 * Extends the SMS result type with login status codes and the fields a login response can carry,
 * such as site, region, mobile binding, risk interception and mobile-change links. The
 * constructors register the message for code 0, choosing between the login and the account-merge
 * success text.
 */
package com.youku.usercenter.passport.result;

/**
 * 登录相关Result
 *
 */
public class LoginResult extends SMSResult {
    public static final int LOGIN_FORBID_THREE_HOURS = 744; // 登录三小时限制

    public static final String MSG_SUCCESS = "登录成功";
    public static final int PASSPORT_NULL = 563; // 用户名为空
    public static final int PASSWORD_NULL = 572; // 密码为空
    public static final int USER_FORBIDDEN = 590; // 用户被禁
    public static final int RISK_USER_INTERCEPTOR_FOR_RESET_PWD = 316; // 用户风控拦截：需要重置密码弹窗
    public static final int RISK_USER_INTERCEPTOR_FOR_VALIDATE_MOBILE = 317; // 用户风控拦截：需要校验密码弹窗
    public static final int RISK_USER_INTERCEPTOR_FOR_BIND_MOBILE = 318;// 用户风控拦截：需要绑定手机弹窗
    public static final int RISK_USER_INTERCEPTOR_FOR_VALIDATE_MOBILE_WARN_RESET_PWD = 319;// 用户风控拦截：需要风控单独拦截，然后提示去修改密码页面
    public static final int RISK_USER_WARN_RESET_PWD = 320;// 用户密码风控提醒（不会影响正常登录）
    public static final int RISK_USER_WARN_FOR_BIND_MOBILE = 321;// 用户非手机登录风控提醒（不会影响正常登录）
    public static final int NOT_TRUST_DEVICE = 740; // 该设备不受信，需刷脸验证

    public static final String MSG_MERGE_SUCCESS = "合并成功";
    public static final int MERGE_ERROR_EXIST_NOUN = 916; // 合并错误, 五方账号已经合并过
    public static final int TOKEN_NOT_EXSIT = 905; // SessionID不存在
    public static final int NEED_RECOMMEND_LOGIN_ERROR = 899; // 需要提示推荐登录方式
    public static final int USER_LOGIN_EXCEED = 799; // 已经登录设备已满
    public static final int BIND_MOBILE_REQUIRED = 888; // 账号未绑定手机
    public static final int USER_NOT_REG = 908;  // 自有账号不存在,客户端需要根据ext字段中的tlsite及yktk_scookie内容再次发起登录
    public static final int USER_CANCELLED = 644; // 优酷账号已注销

    public String mTlsite;
    public String mRegion;

    public boolean mNeedBindMobile;
    public String mPreRegAuthCode;
    public String mYtid;

    public String mOldNickName;

    public String mMobile;
    public String mTuserInfoKey;

    public String mMaskMobile;

    // 登录安全校验相关
    public int mRiskErrorCode;
    public String mRiskUserInterceptorUrl;
    public String mUserInfoToken;

    // 改绑第三方/更换手机号
    public String mModifyMobileText;
    public String mModifyMobileUrl;
    public boolean mShowNicknamePop=false;

    /**
     * Defaults to a plain login result, so code 0 reads as MSG_SUCCESS.
     */
    public LoginResult() {
        this(false);
    }

    /**
     * Registers the code-0 message in the inherited mMsgMap. A merge result maps code 0 to
     * MSG_MERGE_SUCCESS, so the same code reads differently depending on which flow built the
     * result.
     */
    public LoginResult(boolean isMerge) {
        if (isMerge) {
            mMsgMap.put(0, MSG_MERGE_SUCCESS);
        } else {
            mMsgMap.put(0, MSG_SUCCESS);
        }
    }
}

package com.youku.usercenter.passport;

import android.content.Context;
import android.text.TextUtils;

/**
 * The signed-in account with its session tokens. The last account that signed in is remembered
 * after logout, so the recommend page can show its avatar and masked name.
 */
public class Account {
    public String mYtid;
    public String mUserName;
    public String mNickName;
    public String mAvatarUrl;
    public String mMaskMobile;
    public String mSToken;
    public String mYktk;
    public long mLoginTime;
    /**
     * How this account signed in, e.g. "mobile_sms_code" or "passport_pwd".
     */
    public String mLoginType;

    public boolean isValid() {
        return !TextUtils.isEmpty(mYtid) && !TextUtils.isEmpty(mSToken);
    }

    /**
     * Name to show for the account, masked where it is a mobile number.
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(mMaskMobile)) {
            return mMaskMobile;
        }
        if (!TextUtils.isEmpty(mNickName)) {
            return mNickName;
        }
        return mUserName;
    }

    public static String getLastLoginAccount(Context context) {
        return PassportPreference.getInstance(context).getLastLoginName();
    }

    public static String getLastLoginYtid(Context context) {
        return PassportPreference.getInstance(context).getLastLoginYtid();
    }

    public static String getKeyLastAvatar(Context context) {
        return PassportPreference.getInstance(context).getLastLoginAvatar();
    }
}

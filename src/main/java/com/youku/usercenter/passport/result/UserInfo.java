package com.youku.usercenter.passport.result;

/**
 * The signed-in user as other modules see it.
 */
public class UserInfo {
    public String mUid;
    public String mYoukuUid;
    public String mYid;
    public String mUserName;
    public String mNickName;
    public String mAvatarUrl;
    public String mEmail;
    public String mRegion;
    public String mMobile;
}

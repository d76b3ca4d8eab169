package com.youku.usercenter.passport.result;

import java.util.ArrayList;
import java.util.List;

/**
 * The third-party accounts bound to the signed-in user.
 */
public class SNSBindInfos extends Result {
    public List<SNSOpenItem> mItems = new ArrayList<>();

    public static class SNSOpenItem {
        public boolean isAuthorized;
        public String accessToken;
        public String uid;
        public String nickName;
        public String avatarUrl;
        public String tlsite;
    }

    /**
     * One binding: the third-party account (mTuid on site mTlsite) bound to mYtid. isAuthorized is
     * 1 once the user allowed the calling app to use it.
     */
    public static class SNSBindItem {
        public int isAuthorized;
        public String mAccessToken;
        public String mTuid;
        public String mNickName;
        public String mPortrait;
        public String mYtid;
        public String mTlsite;
    }
}

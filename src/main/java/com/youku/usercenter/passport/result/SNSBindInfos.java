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
}

// Stand-in for the video-site passport library (not served): a family member the user invites.
package com.youku.passport.family;

import com.youku.usercenter.passport.result.UserInfo;

public class Relation {
    public String relationUid;
    public String relationRoleName;
    public UserInfo relationUserInfo;
}

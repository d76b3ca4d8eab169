// Stand-in for the video-site passport library (not served): how and when the user last logged in.
package com.youku.passport.libs;

public class LoginRecord {
    public long loginTime;
    public String loginType;
}

// Stand-in for the login SDK (not served): the session the server hands out on login.
// loginServiceExt carries the video-site part as JSON text.
package com.ali.user.mobile.rpc.login.model;

public class AliUserResponseData {
    public String userId;
    public String nick;
    public String headPicLink;
    public String sid;
    public String loginServiceExt;
}

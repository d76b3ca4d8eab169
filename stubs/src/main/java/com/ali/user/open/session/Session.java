// Stand-in for the member SDK (not served): a session at another site; expireIn is the end of
// its validity in epoch seconds.
package com.ali.user.open.session;

public class Session {
    public String sid;
    public long loginTime;
    public long expireIn;
}

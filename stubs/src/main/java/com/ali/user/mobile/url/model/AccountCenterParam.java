// Stand-in for the login SDK (not served): which account-center page to open.
package com.ali.user.mobile.url.model;

public class AccountCenterParam {
    public String scene;
    public int fromSite;
    public boolean useSessionDomain;
}

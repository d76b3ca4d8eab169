// Stand-in for the login SDK (not served): where an account is registered.
package com.ali.user.mobile.model;

public class RegistParam {
    public int registSite;
    public boolean userSiteHere;
    public String registerSiteString;
}

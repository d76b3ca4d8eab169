// Stand-in for the login SDK (not served): the promotion picture of the login page.
package com.ali.user.mobile.login.model;

public class AppLaunchInfo {
    public String leadPicUrl;
}

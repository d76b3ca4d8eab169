// Stand-in for the login SDK (not served): result of initialising carrier number authentication.
package com.ali.user.mobile.model;

public interface NumAuthCallback {
    void onInit(boolean initSuccess);
}

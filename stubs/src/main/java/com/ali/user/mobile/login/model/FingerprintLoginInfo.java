// Stand-in for the login SDK (not served): the fingerprint login set up on this device.
package com.ali.user.mobile.login.model;

public class FingerprintLoginInfo {
    public boolean open;
    public int userId;
}

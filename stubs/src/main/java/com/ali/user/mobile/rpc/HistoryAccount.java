// Stand-in for the login SDK (not served): an account that signed in on this device before.
package com.ali.user.mobile.rpc;

public class HistoryAccount {
    public String userInputName;
    public String nick;
    public String headImg;
    public long userId;
}

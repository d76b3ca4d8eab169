// Stand-in for the login SDK (not served): the server's answer to a successful login; data is the
// session as JSON (AliUserResponseData).
package com.ali.user.mobile.rpc.login.model;

public class LoginReturnData {
    public String token;
    public String data;
    public String showLoginId;
}

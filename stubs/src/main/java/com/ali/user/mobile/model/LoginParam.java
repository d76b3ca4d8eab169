// Stand-in for the login SDK (not served): what one login request sends.
package com.ali.user.mobile.model;

public class LoginParam {
    public String loginAccount;
    public String loginPassword;
    public String smsCode;
    public String smsSid;
    public String phoneCode;
    public String token;
    public String tokenType;
    public String nativeLoginType;
    public String loginType;
    public String snsToken;
    public String snsType;
    public String bindProtocolUrl;
    public boolean supportOverseaMobile;
    public String countryCode;
}

// Stand-in for the login SDK (not served): what the register form sends.
package com.ali.user.mobile.register.model;

public class MobileRegisterParam {
    public String mobileNum;
    public String smsCode;
    public String password;
    public String email;
    public String countryCode;
}

// Stand-in for the login SDK (not served): a third-party account that signed in.
package com.ali.user.mobile.model;

public class SNSSignInAccount {
    public String token;
    public String snsType;
    public String app_id;
    public String userId;
}

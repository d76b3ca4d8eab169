// Stand-in for the login SDK (not served): the server's answer that a login needs an account
// first; token registers it.
package com.ali.user.mobile.data.model;

public class Login2RegParam {
    public String token;
    public boolean needTaobao;
    public String tips;
    public String h5Url;
    public boolean needAlert;
}

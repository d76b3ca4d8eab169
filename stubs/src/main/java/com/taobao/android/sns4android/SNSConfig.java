// Stand-in for the third-party sign-in SDK (sns4android, not served): settings of one platform.
package com.taobao.android.sns4android;

public class SNSConfig {
    public SNSPlatform platform;
    public String app_id;
    public String appsecret;
    public String pid;
    public String sign_type;
    public String target_id;
    public String redirectUrl;
}

// Stand-in for the login SDK (not served): the answer of the sign-on master app; toMap gives the
// fields that are signed.
package com.ali.user.mobile.model;

import java.util.HashMap;
import java.util.Map;

public class SSOMasterParam {
    public String appKey;
    public String ssoToken;
    public String ssoVersion;
    public long t;
    public String userId;
    public String sign;

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("appKey", appKey);
        map.put("ssoToken", ssoToken);
        map.put("ssoVersion", ssoVersion);
        map.put("t", String.valueOf(t));
        map.put("userId", userId);
        return map;
    }
}

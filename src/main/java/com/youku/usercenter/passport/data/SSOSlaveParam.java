package com.youku.usercenter.passport.data;

import java.util.HashMap;
import java.util.Map;

/**
 * What an app asking for a sign-on token sends; toMap gives the fields that are signed.
 */
public class SSOSlaveParam {
    public String appKey;
    public String ssoVersion;
    public long t;
    public String targetUrl;
    public String uuidKey;
    public String sign;

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("appKey", appKey);
        map.put("ssoVersion", ssoVersion);
        map.put("t", String.valueOf(t));
        map.put("targetUrl", targetUrl);
        map.put("uuidKey", uuidKey);
        return map;
    }
}

// Stand-in for the sign-on security SDK (not served): signs the fields of a sign-on request
// (SHA-256 over the sorted fields and the app key) and checks such signatures.
package com.taobao.android.sso.v2.security;

import android.content.Context;

import com.alibaba.wireless.security.open.SecException;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class SSOSecurityService {
    public static final int SIGN_FAILED = 601;

    private static SSOSecurityService sInstance;

    public static synchronized SSOSecurityService getInstace(Context context) {
        if (sInstance == null) {
            sInstance = new SSOSecurityService();
        }
        return sInstance;
    }

    public String sign(String appKey, Map<String, String> fields) throws SecException {
        return sign(appKey, fields, null);
    }

    public String sign(String appKey, Map<String, String> fields, String atlas) throws SecException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (e.getValue() != null) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("appKey=").append(appKey).append("&atlas=").append(atlas == null ? "" : atlas);
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(sb.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            throw new SecException(e.getMessage(), SIGN_FAILED);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}

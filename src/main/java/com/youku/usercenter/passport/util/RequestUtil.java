package com.youku.usercenter.passport.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Common fields of the passport's own requests (the old HTTP layer, NetRequestBuilder) and the
 * session id the server hands back with its answers.
 */
public class RequestUtil {
    private static String sSessionId;

    /**
     * App id, the request's nonce, the time and the server session id once one was handed out.
     */
    public static void addBasicInfo(JSONObject jo, Context context, String appId, String nonce) {
        try {
            jo.put("appId", appId);
            jo.put("nonce", nonce);
            jo.put("timestamp", System.currentTimeMillis());
            if (!TextUtils.isEmpty(sSessionId)) {
                jo.put("sessionId", sSessionId);
            }
        } catch (JSONException e) {
            Logger.printStackTrace(e);
        }
    }

    public static void addDeviceInfo(JSONObject jo, Context context) {
        try {
            jo.put("deviceId", SysUtil.getDeviceId(context));
            jo.put("deviceModel", Build.MODEL);
            jo.put("osVersion", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * The app's package and version, for requests that ask for more than the common fields.
     */
    public static void addExtraInfo(JSONObject jo, Context context) {
        try {
            jo.put("appPackage", context.getPackageName());
            jo.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * The request body: the JSON itself for the gateway (useMtop), else a form with it as "data".
     */
    public static String formatPost(String json, boolean useMtop) {
        if (useMtop) {
            return json;
        }
        try {
            return "data=" + URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Keeps the session id an answer carries for the next requests.
     */
    public static void updateSessionId(JSONObject response) {
        String sessionId = response == null ? null : response.optString("sessionId");
        if (!TextUtils.isEmpty(sessionId)) {
            sSessionId = sessionId;
        }
    }
}

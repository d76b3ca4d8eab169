/*
 * Receives the carrier SDK's token callback and routes the result by the helper's loginType,
 * writing token, securityPhone, timing data and params back into the shared CmccAuthHelper. A
 * response passes only when its resultCode is "103000". Then types 1 and 3 turn the token into a
 * validation request handed to handleResponse. Types 2, 4 and 5 store the securityphone value,
 * then either request the phone, report a pre-login, or show the protocol page. Other outcomes end
 * in reportFailure, unless the helper has no tokenListener, in which case the result is only
 * logged.
 */
package com.mobile.auth.gatewayauth.cmcc;

import android.text.TextUtils;

import com.cmic.sso.sdk.auth.TokenListener;
import com.mobile.auth.gatewayauth.model.VaildRequest;
import com.mobile.auth.gatewayauth.report.PreLoginReporter;
import com.mobile.auth.gatewayauth.report.ReportManager;
import com.mobile.auth.gatewayauth.utils.DeviceUtils;
import com.mobile.auth.gatewayauth.utils.ExceptionUtils;
import com.mobile.auth.gatewayauth.utils.LogUtils;
import com.mobile.auth.gatewayauth.utils.RequestUtils;
import com.mobile.auth.gatewayauth.utils.TimeUtils;
import com.mobile.auth.gatewayauth.utils.ValidDataUtils;
import com.mobile.auth.gatewayauth.utils.VendorUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK运营商的callback，处理是否获取token的统一入口监听
 */
class CmccTokenListener implements TokenListener {


    /**
     * Owner whose fields this listener reads (loginType, listeners, context, vendorKey) and writes
     * (token, securityPhone, params, uStruct).
     */
    final CmccAuthHelper authHelper;

    /**
     * 构造方法
     *
     * @param authHelper
     */
    CmccTokenListener(CmccAuthHelper authHelper) {
        this.authHelper = authHelper;
    }

    @Override
    public void onGetTokenComplete(JSONObject jsonObject) {
        // A null response is reported as a failure with an empty result code, and String.valueOf
        // makes its message end in "null".
        if (jsonObject == null || TextUtils.isEmpty(jsonObject.toString())) {
            // 没有获得token或者securityphone
            if (authHelper.tokenListener == null) {
                LogUtils.info("cmcc：mTokenListener is null return!" + String.valueOf(jsonObject));
                return;
            }
            authHelper.reportFailure(String.valueOf(jsonObject), "", "获得的手机授权码失败：" + String.valueOf(jsonObject));
            return;
        }
        LogUtils.info("cmcc：getAccessCode:" + jsonObject.toString());
        if (authHelper.tokenListener == null) {
            LogUtils.info("cmcc：mTokenListener is null return!" + jsonObject.toString());
            return;
        }
        // resultCode stays null when the key is missing, because getString throws and the
        // exception is only logged; a null code then falls through to the failure branch at the
        // end.
        String resultCode = null;
        try {
            resultCode = jsonObject.getString("resultCode");
        } catch (JSONException e) {
            LogUtils.error(ExceptionUtils.stackTraceOf(e));
        }
        if (!TextUtils.isEmpty(resultCode) && "103000".equals(resultCode)) {
            // Values of loginType other than 1 to 5 are reported as failures by the default
            // branch.
            switch (authHelper.loginType) {
                case 1:
                    if (jsonObject.has("token")) {
                        // If the response has no "token" key, authHelper.token keeps the value it
                        // already held, and that value is what the emptiness check below tests.
                        authHelper.token = jsonObject.optString("token");
                    }
                    if (!TextUtils.isEmpty(authHelper.token)) {
                        // End time is stamped and the time elapsed since the stored start time is
                        // recorded as a string before the success report goes out.
                        authHelper.uStruct.setEndTime(TimeUtils.currentTime());
                        String wholeTime = String.valueOf(TimeUtils.elapsedSince(authHelper.uStruct.getStartTime()));
                        authHelper.uStruct.setWholeMS(wholeTime);
                        authHelper.uStruct.setSuccess(true);
                        ReportManager.getInstance(authHelper.context).report(authHelper.uStruct, authHelper.token, authHelper.vendorKey);
                        // The token becomes the access code of a validation request that also
                        // carries device type, OS type "android" and the vendor key.
                        VaildRequest vaildRequest = new VaildRequest();
                        vaildRequest.setAccessCode(authHelper.token);
                        vaildRequest.setDeviceType(DeviceUtils.getDeviceType());
                        vaildRequest.setOsType("android");
                        vaildRequest.setVendorKey(authHelper.vendorKey);
                        try {
                            String requestJson = RequestUtils.buildRequest(authHelper.context, RequestUtils.generateId(), vaildRequest);
                            // The request JSON goes out as UTF-8 bytes. Any exception here is
                            // logged and reported as a failure.
                            authHelper.handleResponse(com.unicom.xiaowo.login.a.b.a(requestJson.getBytes("UTF-8")));
                        } catch (Exception e) {
                            LogUtils.error(ExceptionUtils.stackTraceOf(e));
                            authHelper.reportFailure(jsonObject.toString(), resultCode, "获得的手机授权码失败：" + jsonObject.toString());
                        }
                    } else {
                        authHelper.reportFailure(jsonObject.toString(), resultCode, "获得的手机授权码失败：" + jsonObject.toString());
                    }
                    break;
                case 2:
                case 4:
                case 5:
                    // securityPhone is taken only when both keys exist and desc is exactly "true";
                    // otherwise the value the helper already held decides the check below.
                    if (jsonObject.has("desc") && jsonObject.has("securityphone")) {
                        if ("true".equals(jsonObject.optString("desc"))) {
                            authHelper.securityPhone = jsonObject.optString("securityphone");
                        }
                    }
                    if (!TextUtils.isEmpty(authHelper.securityPhone)) {
                        authHelper.uStruct.setEndTime(TimeUtils.currentTime());
                        String wholeTime = String.valueOf(TimeUtils.elapsedSince(authHelper.uStruct.getStartTime()));
                        authHelper.uStruct.setWholeMS(wholeTime);
                        authHelper.uStruct.setSuccess(true);
                        // The success report passes token rather than securityPhone, so for these
                        // types it carries whatever token the helper currently holds.
                        ReportManager.getInstance(authHelper.context).report(authHelper.uStruct, authHelper.token, authHelper.vendorKey);
                        if (authHelper.loginType == 4 || authHelper.loginType == 5) {
                            // params is created lazily, sized for the four pre-login entries put
                            // below, and reused if an earlier call left it in place.
                            if (authHelper.params == null) {
                                authHelper.params = new HashMap<String, String>(4);
                            }
                            authHelper.params.put("preLoginPhone", authHelper.securityPhone);
                            authHelper.params.put("preLoginValidData", ValidDataUtils.getValidData());
                            authHelper.params.put("preLoginVendor", VendorUtils.getVendor(authHelper.context));
                            authHelper.params.put("preLoginIMSI", DeviceUtils.getImsi(authHelper.context));
                            PreLoginReporter.report(authHelper.context, authHelper.params, authHelper.vendorKey);
                            // Type 4 ends in a pre-login success callback carrying the vendor
                            // name; type 5 instead shows the protocol page for the phone.
                            if (authHelper.loginType == 4) {
                                authHelper.preLoginListener.onTokenSuccess("CMCC");
                            } else if (authHelper.loginType == 5) {
                                authHelper.showProtocol(authHelper.securityPhone,
                                        "中国移动认证服务条款",
                                        "https://wap.cmpassport.com/resources/html/contract.html");
                            }
                        } else {
                            // Type 2 goes straight on to request the phone for this vendor key.
                            authHelper.requestPhone(authHelper.vendorKey);
                        }
                    } else {
                        authHelper.reportFailure(jsonObject.toString(), resultCode, "获得的手机授权码失败：" + jsonObject.toString());
                    }
                    break;
                case 3:
                    // Clearing params first drops any pre-login entries left by an earlier type 4
                    // or 5 call.
                    authHelper.params = null;
                    if (jsonObject.has("token")) {
                        authHelper.token = jsonObject.optString("token");
                    }
                    if (!TextUtils.isEmpty(authHelper.token)) {
                        authHelper.uStruct.setEndTime(TimeUtils.currentTime());
                        String otherWholeTime = String.valueOf(TimeUtils.elapsedSince(authHelper.uStruct.getStartTime()));
                        authHelper.uStruct.setWholeMS(otherWholeTime);
                        authHelper.uStruct.setSuccess(true);
                        ReportManager.getInstance(authHelper.context).report(authHelper.uStruct, authHelper.token, authHelper.vendorKey);
                        VaildRequest vaildRequest = new VaildRequest();
                        vaildRequest.setAccessCode(authHelper.token);
                        vaildRequest.setDeviceType(DeviceUtils.getDeviceType());
                        vaildRequest.setOsType("android");
                        vaildRequest.setVendorKey(authHelper.vendorKey);
                        try {
                            String requestJson = RequestUtils.buildRequest(authHelper.context, RequestUtils.generateId(), vaildRequest);
                            authHelper.handleResponse(com.unicom.xiaowo.login.a.b.a(requestJson.getBytes("UTF-8")));
                        } catch (Exception e) {
                            LogUtils.error(ExceptionUtils.stackTraceOf(e));
                            authHelper.reportFailure(jsonObject.toString(), resultCode, "获得的手机授权码失败：" + jsonObject.toString());
                        }
                    } else {
                        authHelper.reportFailure(jsonObject.toString(), resultCode, "获得的手机授权码失败：" + jsonObject.toString());
                    }
                    break;
                default:
                    authHelper.reportFailure(jsonObject.toString(), resultCode, "获得的手机授权码失败：" + jsonObject.toString());
                    break;
            }
        } else {
            // Any resultCode other than "103000", null included, ends here as a failure.
            authHelper.reportFailure(jsonObject.toString(), resultCode, "获得的手机授权码失败：" + jsonObject.toString());
        }
    }
}

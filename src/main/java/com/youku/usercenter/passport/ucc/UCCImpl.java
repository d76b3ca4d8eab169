/*
 * Opens a URL through the UCC H5 flow and turns its outcome into login results. openUrl packs the
 * URL and session flags into a Bundle. It shows a progress dialog when the context is an Activity
 * and the switch checked in show allows it. The result then goes to the caller's callback or, when
 * there is none, to the shared login-data handling and login broadcasts. The success, failure and
 * exception paths each dismiss the progress dialog that showProgress may have opened.
 */
package com.youku.usercenter.passport.ucc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ali.user.mobile.base.helper.BroadCastHelper;
import com.ali.user.mobile.base.helper.LoginDataHelper;
import com.ali.user.mobile.helper.IUccInterface;
import com.ali.user.mobile.info.AppInfo;
import com.ali.user.mobile.model.CommonDataCallback;
import com.ali.user.mobile.model.UrlParam;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;
import com.ali.user.open.core.util.DialogHelper;
import com.ali.user.open.ucc.UccCallback;
import com.ali.user.open.ucc.biz.UccH5Presenter;
import com.ali.user.open.ucc.model.UccParams;
import com.alibaba.fastjson.JSON;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportService;
import com.youku.usercenter.passport.orange.RollBackSwitch;
import com.youku.usercenter.passport.util.SysUtil;

import java.util.HashMap;
import java.util.Map;

public class UCCImpl implements IUccInterface {

    public UCCImpl() {}

    @Override
    public void openUrl(Context context, UrlParam urlParam, CommonDataCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("url", urlParam.url);
        // Only the exact string "1" requests a session; for example, "true" or null gives "0".
        bundle.putString("needSession", "1".equals(urlParam.uccNeedSession) ? "1" : "0");
        bundle.putString("needToast", "0");
        bundle.putString("needLocalSession", "0");
        UccParams params = new UccParams();
        // Only the SDK version is set in UccParams before it is serialized into the bundle as
        // JSON.
        params.sdkVersion = AppInfo.getInstance().getSdkVersion();
        bundle.putString("uccParams", JSON.toJSONString(params));
        try {
            if (context instanceof Activity) {
                showProgress((Activity) context);
            }
            UccH5Presenter.openUrl(context, bundle, new UccCallback() {
                @Override
                public void onSuccess(String action, Map bundle) {
                    if (context instanceof Activity) {
                        dismissProgress((Activity) context);
                    }
                    // A caller-supplied callback receives the whole result map and nothing else
                    // happens; the login handling below runs only without one.
                    if (callback != null) {
                        callback.onSuccess(bundle);
                    } else {
                        if (bundle != null) {
                            // The "loginData" entry is parsed from JSON into LoginReturnData and
                            // processed as a successful login. loginType is added to the extra map
                            // only when it is non-empty.
                            String loginData = (String) bundle.get("loginData");
                            if (!TextUtils.isEmpty(loginData)) {
                                Map<String, String> extMap = new HashMap<String, String>();
                                Log.e("login.LoginThreadHelper", "loginType=" + urlParam.loginType);
                                if (!TextUtils.isEmpty(urlParam.loginType))
                                    extMap.put("loginType", urlParam.loginType);
                                LoginDataHelper.processLoginReturnData(true, JSON.parseObject(loginData,
                                    LoginReturnData.class), extMap);
                            } else {
                                // Missing login data, or no result map at all, is reported as a
                                // login failure with code 702 and an empty message.
                                BroadCastHelper.sendLoginFailBroadcast(702, "");
                            }
                        } else {
                            BroadCastHelper.sendLoginFailBroadcast(702, "");
                        }
                    }
                }

                @Override
                public void onFail(String action, int errorCode, String errorMsg) {
                    if (context instanceof Activity) {
                        dismissProgress((Activity) context);
                    }
                    if (callback != null) {
                        callback.onFail(errorCode, errorMsg);
                    } else {
                        // Error codes 10003, 10004 and 15 are reported as a user cancel with no
                        // toast. Any other code is broadcast as is, and its message is toasted
                        // with the passport manager's context.
                        if (errorCode == 10003 || errorCode == 10004 || errorCode == 15) {//自定义错误码
                            BroadCastHelper.sendLoginFailBroadcast(PassportService.CODE_USER_CANCEL, "user cancel");
                        } else {
                            BroadCastHelper.sendLoginFailBroadcast(errorCode, errorMsg);
                            SysUtil.showQuickToast(PassportManager.getInstance().getContext(), errorMsg);
                        }
                    }
                }
            });
        } catch (Throwable e) {
            // If opening throws, the progress dialog is dismissed and the error printed; the
            // callback is not called.
            if (context instanceof Activity) {
                dismissProgress((Activity) context);
            }
            e.printStackTrace();
        }
    }

    /**
     * The progress dialog shows an empty message and is cancelable with no cancel listener.
     */
    void showProgress(Activity context) {
        if (show()) {
            DialogHelper.getInstance().showProgressDialog(context, "", true, null);
        }
    }

    void dismissProgress(Activity context) {
        if (show()) {
            DialogHelper.getInstance().dismissProgressDialog(context);
        }
    }

    /**
     * Both showProgress and dismissProgress check this switch, queried with the key
     * "rollback_login2ucc_progress" and the value "true".
     */
    boolean show() {
        return RollBackSwitch.willRollBack("rollback_login2ucc_progress", "true");
    }
}

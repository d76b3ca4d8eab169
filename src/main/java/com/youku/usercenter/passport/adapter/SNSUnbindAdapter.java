/*
 * Handles a third-party unbind reply for the site given at construction. On code 0 it reports
 * success, broadcasts NOTIFY_SNS_UNBIND with the site, and then clears login state matched to the
 * literal site value. Unknown sites get only the broadcast. Any other code reports failure, and
 * code 889 also calls MiscUtil.logoutTaobao whatever the site.
 */
package com.youku.usercenter.passport.adapter;

import com.ali.user.mobile.base.helper.BroadCastHelper;
import com.taobao.login4android.broadcast.LoginAction;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportPreference;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.util.MiscUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SNSUnbindAdapter extends AbsRequestAdapter<Result, ICallback<Result>> {
    private String mTlSite;

    public SNSUnbindAdapter(String site, ICallback<Result> callback, Result result) {
        super(callback, result);
        mTlSite = site;
    }

    @Override
    public void onSuccess(int resultCode, String resultMsg, JSONObject content) throws Throwable {
        if (resultCode == 0) {
            mResult.setResultCode(resultCode);
            mCallback.onSuccess(mResult);
            // The broadcast goes out after the caller's onSuccess returns. If the callback throws,
            // both the broadcast and the logout are skipped.
            sendUnBindBroadcast();
            if ("taobao".equals(mTlSite)) {
                MiscUtil.logoutTaobao(null);
            } else if ("alipay".equals(mTlSite)) {
                MiscUtil.logoutUcc("alipay");
            } else if ("sina".equals(mTlSite)) {
                // An empty string replaces the stored SNS info for this site.
                PassportPreference.getInstance(PassportManager.getInstance().getConfig().mContext).setSNSInfo(mTlSite, "");
            }
        } else {
            if (resultCode == 889) {
                MiscUtil.logoutTaobao(null);
            }
            mResult.setResultCode(resultCode);
            mResult.setResultMsg(resultMsg);
            mCallback.onFailure(mResult);
        }
    }

    private void sendUnBindBroadcast() {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("tlsite", mTlSite);
        BroadCastHelper.sendBroadcast(LoginAction.NOTIFY_SNS_UNBIND, extras);
    }
}

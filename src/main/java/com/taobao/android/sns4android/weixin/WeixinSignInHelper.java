/*
 * Starts WeChat (Weixin) authorization and sends the response to the login listeners. create
 * builds the IWXAPI from the application context and registers the app id, keeping both in static
 * fields. signIn and auth then send a SendAuth request with scope snsapi_userinfo, so create must
 * run before either one. The answer does not come back through onActivityResult. Instead, an
 * activity that receives the SDK response calls handleMM. handleMM wraps the returned code in an
 * SNSSignInAccount, gives it to SNSAuth, and then finishes that activity.
 */
package com.taobao.android.sns4android.weixin;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.model.SNSSignInAccount;
import com.alibaba.analytics.utils.Logger;
import com.alibaba.fastjson.JSON;
import com.taobao.android.sns4android.SNSAuth;
import com.taobao.android.sns4android.SNSSignInAbstractHelper;
import com.taobao.android.sns4android.SNSSignInListener;
import com.taobao.android.sns4android.google.R;
import com.taobao.android.sns4android.jsbridge.SNSJsbridge;
import com.taobao.android.sns4android.twitter.TokenModel;
import com.taobao.login4android.constants.LoginConstants;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinSignInHelper extends SNSSignInAbstractHelper {

    public static String SNS_TYPE = LoginConstants.LoginSuccessType.LoginTypeWeixin.getType();
    /**
     * Set only in create; signIn and auth use it without a null check.
     */
    private static IWXAPI mIWXAPI;
    private static String mAppId;
    private boolean isBindMode=false;

    @Override
    public void setBindMode(boolean is){
        isBindMode=is;
    }

    /**
     * 微信对象创建
     * @param appId
     * @param extra
     * @return
     */
    public static WeixinSignInHelper create(String appId, String extra) {
        mAppId = appId;
        // Uses the application context, so the API object does not depend on any activity's
        // lifetime.
        mIWXAPI = WXAPIFactory.createWXAPI(DataProviderFactory.getApplicationContext(), mAppId, true);
        mIWXAPI.registerApp(mAppId);
        return new WeixinSignInHelper();
    }

    @Override
    public void signIn(Activity activity) {
        // Records a login-button event and then sends the request; this path makes no
        // app-installed check.
        UserTrackAdapter.sendControlUT("ICBU_Page_Extent_Weixin","Btn_Login");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state is the fixed value "none".
        req.state = "none";
        mIWXAPI.sendReq(req);
    }

    @Override
    public void signIn(Fragment fragment) {
        UserTrackAdapter.sendControlUT("ICBU_Page_Extent_Weixin","Btn_Login");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "none";
        mIWXAPI.sendReq(req);
    }

    @Override
    public void signOut(Activity activity) {

    }

    @Override
    public void signOut(Fragment fragment) {

    }

    @Override
    public void auth(Activity activity, SNSSignInListener listener) {
        // If the app is missing, reports code 10011 with a localized message and sends no request;
        // listener and activity must be non-null, because both are used here without checks.
        if (!mIWXAPI.isWXAppInstalled()) {
            listener.onError(WeixinSignInHelper.SNS_TYPE, 10011,
                activity.getResources().getString(R.string.aliuser_wechat_uninstalled));
            return;
        }
        UserTrackAdapter.sendControlUT("ICBU_Page_Extent_Weixin", "Btn_Login");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "none";
        mIWXAPI.sendReq(req);
    }

    /**
     * Left empty because WeChat delivers its result to handleMM through a separate activity, not
     * through this callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * handle weixin response
     * @param activity login or bind activity
     * @param resp weixin response
     * @param app_id appid
     */
    public static void handleMM(Activity activity, BaseResp resp, String app_id) {
        String TAG = "WXTest";

        // A null or finishing activity returns at once: no listener is told and finish is not
        // called.
        if (activity == null || activity.isFinishing())
            return;

        String snsType = SNS_TYPE;
        // Maps the SDK error code: success passes the code on, user cancel becomes a cancel, auth
        // denied becomes an error, and any other code is only logged.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Logger.i(TAG, "onResp OK");
                if (resp instanceof SendAuth.Resp) {
                    SendAuth.Resp authResp = (SendAuth.Resp) resp;
                    String code = authResp.code;
                    Logger.i(TAG, "onResp code received");

                    SNSSignInAccount snsSignInAccount = new SNSSignInAccount();
                    snsSignInAccount.snsType = snsType;
                    snsSignInAccount.app_id = app_id;

                    // The JS bridge listener is preferred and gets the raw code as the token.
                    // Otherwise the global SNSAuth listener gets the token as JSON of a TokenModel
                    // holding the code as authToken and app_id as consumerKey. If neither is set,
                    // the code is dropped, but the activity is still finished.
                    if (SNSJsbridge.mWeixinListener != null){
                        snsSignInAccount.token = code;
                        SNSAuth.invokeTokenLogin(SNSJsbridge.mWeixinListener, snsSignInAccount);
                    } else if (SNSAuth.getListener() != null) {
                        TokenModel tokenModel = new TokenModel();
                        tokenModel.authToken = code;
                        tokenModel.consumerKey = app_id;
                        snsSignInAccount.token = JSON.toJSONString(tokenModel);
                        SNSAuth.invokeTokenLogin(snsSignInAccount);
                    }
                } else {
                    // A success code on a response that is not an auth response counts as an
                    // authorization failure.
                    invokeError(activity, snsType, R.string.aliuser_SNS_platform_auth_fail);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Logger.i(TAG, "onResp ERR_USER_CANCEL ");
                invokeCancel(snsType);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Logger.i(TAG, "onResp ERR_AUTH_DENIED");
                invokeError(activity, snsType, R.string.aliuser_SNS_platform_auth_fail);
                break;
            // Unlisted codes reach no listener, so the caller gets no callback for them.
            default:
                Logger.i(TAG, "onResp default errCode " + resp.errCode);
                break;
        }
        // Reached on every path past the guard, so the activity handling the response always
        // closes itself.
        activity.finish();
    }

    /**
     * Uses the same order as handleMM: the bridge listener first, then the global SNSAuth
     * listener, and nothing if neither is set.
     */
    protected static void invokeCancel(String snsType) {
        if (SNSJsbridge.mWeixinListener != null){
            SNSAuth.invokeCancel(SNSJsbridge.mWeixinListener, snsType);
        } else if (SNSAuth.getListener() != null) {
            SNSAuth.invokeCancel(snsType);
        }
    }

    /**
     * di is a string resource id, resolved through the activity's resources; every error goes out
     * with code 702.
     */
    protected static void invokeError(Activity activity, String snsType, int di) {
        if (SNSJsbridge.mWeixinListener != null){
            SNSAuth.invokeError(SNSJsbridge.mWeixinListener, snsType, 702, activity.getResources().getString(di));
        } else if (SNSAuth.getListener() != null) {
            SNSAuth.invokeError(snsType, 702, activity.getResources().getString(di));
        }
    }

}

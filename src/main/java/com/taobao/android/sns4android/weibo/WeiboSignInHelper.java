/*
 * Runs Weibo OAuth sign-in through the Weibo SDK and turns its result into an SNSSignInAccount.
 * create stores the app id and redirect callback in static fields. auth builds an AuthInfo from
 * them, creates a new IWBAPI and starts authorization. The host activity must forward
 * onActivityResult here so the SDK can finish and call the anonymous WbAuthListener. That listener
 * reports success, error or cancel to the SNSSignInListener. All state apart from the bind flag is
 * static, so every instance shares it.
 */
package com.taobao.android.sns4android.weibo;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.model.SNSSignInAccount;
import com.ali.user.mobile.utils.MainThreadExecutor;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.taobao.android.sns4android.SNSSignInAbstractHelper;
import com.taobao.android.sns4android.SNSSignInListener;
import com.taobao.login4android.constants.LoginConstants;

import java.util.Properties;

public class WeiboSignInHelper extends SNSSignInAbstractHelper {

    public static final String TAG = "login.weibo";

    public static         String      SNS_TYPE = LoginConstants.LoginSuccessType.LoginTypeWeibo.getType();
    /**
     * Replaced on each auth call, so onActivityResult always forwards to the most recent
     * authorization; it stays null until the first auth, and until then onActivityResult does
     * nothing.
     */
    private static        IWBAPI      mWBAPI;
    private static        String      mAppId;
    /**
     * Comma-separated permission list passed unchanged to AuthInfo for every authorization.
     */
    private static        String      SCOPE    = "email,direct_messages_read,direct_messages_write," +
                                                     "friendships_groups_read,friendships_groups_write," +
                                                     "statuses_to_me_read,follow_app_official_microblog," +
                                                     "invitation_write";
    private static        String      mCallback;
    private boolean isBindMode=false;

    @Override
    public void setBindMode(boolean is){
        isBindMode=is;
    }


    /**
     * Private so instances come only from create, which sets the static app id and callback first.
     */
    private WeiboSignInHelper() {
    }

    /**
     * weibo authorization create from params.
     *
     * @param appId    appId
     * @param extra    extra
     * @param callback callback
     * @return weibo authorization
     */
    public static WeiboSignInHelper create(String appId, String extra, String callback) {
        // Static assignment: calling create again changes the app id and callback for instances
        // that already exist too.
        mAppId = appId;
        mCallback = callback;
        return new WeiboSignInHelper();
    }

    @Override
    public void signIn(Activity activity) {
        // Uses the inherited snsSignInListener; if it is null, every callback below skips
        // reporting, so the result is lost.
        auth(activity, snsSignInListener);
    }

    @Override
    public void signIn(Fragment fragment) {
        // A detached fragment or missing activity is ignored silently, with no listener callback.
        if (null == fragment || null == fragment.getActivity()) {
            return;
        }

        signIn(fragment.getActivity());
    }

    @Override
    public void auth(Activity activity, SNSSignInListener listener) {
        if (null == activity) {
            return;
        }

        // The app id, redirect callback and scope are read here, so create must have run before
        // auth.
        AuthInfo authInfo = new AuthInfo(activity, mAppId, mCallback, SCOPE);
        mWBAPI = WBAPIFactory.createWBAPI(activity);
        mWBAPI.registerApp(activity, authInfo);
        mWBAPI.authorize(new WbAuthListener() {
            @Override
            public void onComplete(final Oauth2AccessToken oauth2AccessToken) {
                // Only the completion path is posted to the main thread; onError and onCancel
                // below call the listener directly on whatever thread the SDK uses.
                MainThreadExecutor.execute(new Runnable() {
                    public void run() {
                        // A null or invalid token is reported as an error.
                        if (oauth2AccessToken != null && oauth2AccessToken.isSessionValid()) {
                            SNSSignInAccount snsSignInAccount = new SNSSignInAccount();
                            snsSignInAccount.token = oauth2AccessToken.getAccessToken();
                            snsSignInAccount.userId = oauth2AccessToken.getUid();
                            snsSignInAccount.snsType = SNS_TYPE;

                            if (null != listener) {
                                listener.onSucceed(snsSignInAccount);
                            }
                        } else if (null != listener) {
                            // Uses the same code 702 as SDK errors, so the listener tells the two
                            // failures apart only by message.
                            listener.onError(SNS_TYPE, 702, "invalid token");
                        }
                    }
                });
            }

            @Override
            public void onError(UiError e) {
                if (null != listener) {
                    // Passes the SDK's error text through as the message, with the same code 702.
                    listener.onError(SNS_TYPE, 702, e.errorMessage);
                }
            }

            @Override
            public void onCancel() {
                if (null != listener) {
                    listener.onCancel(SNS_TYPE);
                }
            }
        });
    }

    @Override
    public void signOut(Activity activity) {

    }

    @Override
    public void signOut(Fragment fragment) {

    }

    /**
     * Sends the result string as the "result" property of a user-tracking event with fixed page
     * and event names.
     */
    private void resultUT(String result) {
        Properties properties = new Properties();
        properties.setProperty("result", result);
        UserTrackAdapter.sendUT("ICBU_Page_Extent_Alipay", "GetAuthKey_Result", properties);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Guards against results that arrive before any auth call has created the API object.
        if (null != mWBAPI) {
            mWBAPI.authorizeCallback(requestCode, resultCode, data);
        }
    }
}

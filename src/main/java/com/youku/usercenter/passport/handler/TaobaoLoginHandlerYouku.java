/*
 * Gets taobao authorization info through AliMemberSDK OAuth. getAuthInfo initializes the SDK only
 * when KernelContext reports it is not yet initialized, then getAuthInfoInnner runs oauth on the
 * activity's UI thread. The returned open ID is converted to a numeric user id through the
 * SecurityGuard open SDK. That id and the open sid fill an SNSAuthResult, which goes to the
 * caller's callback.
 */
package com.youku.usercenter.passport.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ali.user.open.core.AliMemberSDK;
import com.ali.user.open.core.callback.InitResultCallback;
import com.ali.user.open.core.context.KernelContext;
import com.ali.user.open.oauth.OauthCallback;
import com.ali.user.open.oauth.OauthService;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.opensdk.IOpenSDKComponent;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.callback.SNSLoginCallback;
import com.youku.usercenter.passport.result.SNSAuthResult;
import com.youku.usercenter.passport.result.SNSLoginResult;
import com.youku.usercenter.passport.util.Logger;
import com.youku.usercenter.passport.util.MiscUtil;

import java.util.HashMap;
import java.util.Map;

public class TaobaoLoginHandlerYouku implements ISNSLoginHandler {

  public boolean mNeedCheckTmptNickname = false;
  private boolean mNeedRecommend;

  public TaobaoLoginHandlerYouku(boolean needRecommend, boolean needCheckTmptNickname) {
    mNeedRecommend = needRecommend;
    mNeedCheckTmptNickname = needCheckTmptNickname;
  }

  @Override
  public void Login(Activity aActivity, String aSite) {

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

  }

  /**
   * The init path sets the UCC environment before AliMemberSDK.init. An init failure sends an
   * SNSAuthResult with the SDK message. A null callback is tolerated on every path.
   */
  @Override
  public void getAuthInfo(final Activity aActivity, final ICallback<SNSAuthResult> aCallBack) {
    if (KernelContext.sdkInitialized) {
      getAuthInfoInnner(aActivity, aCallBack);
    } else {
      MiscUtil.setUccEnv();
      AliMemberSDK.init(aActivity, "youku", new InitResultCallback() {
        @Override
        public void onSuccess() {
          getAuthInfoInnner(aActivity, aCallBack);
        }

        @Override
        public void onFailure(int code, String msg) {
          SNSAuthResult failureResult = new SNSAuthResult();
          failureResult.setResultMsg(msg);
          if (null != aCallBack) {
            aCallBack.onFailure(failureResult);
          }
        }
      });
    }
  }

  private void getAuthInfoInnner(final Activity aActivity, final ICallback<SNSAuthResult> aCallBack) {
    // runOnUiThread keeps the OAuth call on the main thread whichever thread reaches this method,
    // so aActivity must be non-null.
    aActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        OauthService oauthService = AliMemberSDK.getService(OauthService.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("needSession", "1");

        oauthService.oauth(aActivity, "taobao", params, new OauthCallback() {
          @Override public void onSuccess(String s, Map map) {
            SNSAuthResult successResult = new SNSAuthResult();
            // A null result map counts as failure, and the empty SNSAuthResult goes to onFailure.
            // mTuid is the decimal string of invokeGetUserId, so a failed conversion shows up as
            // "0".
            if (null != map) {
              successResult.mTuid = String.valueOf(invokeGetUserId(aActivity, (String) map.get("openID")));
              successResult.mOpenSid = (String) map.get("openSid");
              if (null != aCallBack) {
                aCallBack.onSuccess(successResult);
              }
            } else {
              if (null != aCallBack) {
                aCallBack.onFailure(successResult);
              }
            }
          }

          @Override
          public void onFail(String siteName, int errCode, String msg) {
            SNSAuthResult failureResult = new SNSAuthResult();
            failureResult.setResultMsg(msg);
            if (null != aCallBack) {
              aCallBack.onFailure(failureResult);
            }
          }
        });

      }
    });
  }

  /**
   * Decodes the given ID through SecurityGuard's analyzeOpenId, using fixed key names and the
   * OPEN_BIZ_UID type. Any Exception is logged and 0 is returned. The caller passes the OAuth
   * map's "openID" value here.
   */
  public long invokeGetUserId(Context aContext, String aOpenSid) {
    long ytuid = 0L;
      try {
        ytuid = SecurityGuardManager.getInstance(aContext).getOpenSDKComp().
            analyzeOpenId(aOpenSid, "AppIDKey", "OpenIDSaltKey", IOpenSDKComponent.OPEN_BIZ_UID, "");
      } catch (Exception e) {
        Logger.printStackTrace(e);
      }
    return ytuid;
  }

  private void taobaoLoginInner(Activity aActivity, String aSite, final SNSLoginCallback<SNSLoginResult> aCallback) {


  }
}

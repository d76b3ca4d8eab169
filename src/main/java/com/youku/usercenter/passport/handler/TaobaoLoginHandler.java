/*
 * Taobao SNS login handler that gives the base class the taobao site key and the recommend flag.
 * It hands login, activity results and auth-info requests to a TaobaoLoginHandlerYouku built with
 * the same flags.
 */
package com.youku.usercenter.passport.handler;

import android.app.Activity;
import android.content.Intent;

import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.data.SNSLoginData;
import com.youku.usercenter.passport.result.SNSAuthResult;

public class TaobaoLoginHandler extends AbsSNSLoginHandler {

  private ISNSLoginHandler mLoginHandler;

  public TaobaoLoginHandler() {
    this(false, false);
  }

  public TaobaoLoginHandler(boolean needRecommend, boolean needCheckTmptNickname) {
    super(SNSLoginData.TLSITE_TAOBAO, needRecommend);
    mLoginHandler = new TaobaoLoginHandlerYouku(needRecommend, needCheckTmptNickname);
  }

  /**
   * Reports success with code 0 at once, without calling any service. The callback must be
   * non-null because it is invoked directly.
   */
  public void unBind(ICallback<SNSAuthResult> callback) {
    SNSAuthResult result = new SNSAuthResult();
    result.setResultCode(0);
    callback.onSuccess(result);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    mLoginHandler.onActivityResult(requestCode, resultCode, data);
  }

  @Override public void Login(Activity aActivity, String aSite) {
    mLoginHandler.Login(aActivity, aSite);
  }

  @Override
  public void getAuthInfo(Activity activity, final ICallback<SNSAuthResult> callback) {
    mLoginHandler.getAuthInfo(activity, callback);
  }

}

/*
 * Intercepts web login URLs for the "damai" and "taobao" sites and runs AliMemberSDK OAuth or
 * trust-login flows in their place. It also drives "taobao" binding, "taobao" check-and-login and
 * "alipay" trust login or binding for the passport service. A typical flow installs a
 * UccDataProvider that answers the SDK's token requests with a user token from the passport
 * service's genTaobaoTokenWithSession. It then calls trustLogin, oauth or bind and turns the SDK
 * callback into a Result or SNSBindInfo for the caller. Static skip flags are shared by all
 * instances, so an interception that failed lets the next login URL load normally. Statistics
 * events record each stage.
 */
package com.youku.usercenter.passport.handler;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ali.user.open.core.AliMemberSDK;
import com.ali.user.open.core.callback.InitResultCallback;
import com.ali.user.open.core.callback.MemberCallback;
import com.ali.user.open.core.trace.SDKLogger;
import com.ali.user.open.oauth.OauthCallback;
import com.ali.user.open.oauth.OauthService;
import com.ali.user.open.service.SessionService;
import com.ali.user.open.session.Session;
import com.ali.user.open.ucc.UccCallback;
import com.ali.user.open.ucc.UccDataProvider;
import com.ali.user.open.ucc.UccService;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.orange.RollBackSwitch;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.result.SNSBindInfo;
import com.youku.usercenter.passport.result.SNSBindInfos;
import com.youku.usercenter.passport.result.TaobaoTokenResult;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.util.Logger;
import com.youku.usercenter.passport.util.MiscUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TaoBaoAccountLinkHandler implements ITaoBaoAccountLink{

  /**
   * Context taken from PassportManager at construction; in this class it is only passed to
   * AliMemberSDK.init.
   */
  private Context mContext;
  /**
   * Static, so shared by every instance. Set when a damai trust login fails. The next damai login
   * URL is then let through once (handleDamaiLogin returns false) and the flag is cleared. Any
   * non-login URL also clears it.
   */
  private static boolean sSkipDamai;
  /**
   * Same one-shot skip rule as sSkipDamai, for taobao login URLs in handleTaoBaoLogin. It is set
   * by both the OAuth and trust-login failure callbacks.
   */
  private static boolean sSkip;
  /**
   * Set by showBind and read by the stat helpers to choose between bind-page and token-page
   * events. Nothing in this class sets it back to false, so it stays true for this instance
   * afterwards.
   */
  private boolean mIsBind = false;
  private static final int RETRY_COUNT = 2;
  private static final String TAG = "YKLogin.TaoBaoAccountLinkHandler";


  /**
   * PassportManager must already hold its context when this runs. The UCC environment is set here,
   * before any method of the instance reaches the SDK.
   */
  public TaoBaoAccountLinkHandler() {
    mContext = PassportManager.getInstance().getContext();
    MiscUtil.setUccEnv();
  }

  /**
   * Returns true when aUrl is a damai login URL and a trust login has been started instead, so the
   * caller can block the URL. Otherwise it returns false: when the OAuth service is null, the skip
   * flag was set, or any Throwable is caught. Trace: a failed trust login sets sSkipDamai; the
   * next damai login URL returns false and clears it; the one after is intercepted again.
   */
  @Override
  public boolean handleDamaiLogin(String aUrl) {
    try{
      OauthService oauthService = AliMemberSDK.getService(OauthService.class);
      if (oauthService != null && oauthService.isLoginUrl("damai", aUrl)) {
        if (sSkipDamai) {
          sSkipDamai = false;
          return false;
        }
        HashMap<String,String> params = new HashMap<>();
        params.put("needSession", "1");
        Activity activity = PassportManager.getInstance().getCurrentActivity();
        UccService uccService = AliMemberSDK.getService(UccService.class);
        // The provider is replaced only when this rollback switch reports true; otherwise
        // trustLogin uses whatever provider was set earlier, if any. The provider fetches a fresh
        // user token through getYKUserToken on each request.
        if (RollBackSwitch.willRollBack(
            "rollback_set_user_token_again",
            "true")) {
          uccService.setUccDataProvider(new UccDataProvider() {
            @Override
            public void getUserToken(String uuid, final MemberCallback<String> aMemberCallback) {
              Logger.e(TAG, "getUserToken");
              getYKUserToken(null, aMemberCallback);
            }
          });
        }
        Logger.e(TAG, "call trust login damai");
        // This method returns true whatever outcome this callback later reports. Success notifies
        // the passport service. Failure only sets the skip flag; no one else is notified.
        uccService.trustLogin(activity, "damai", params, new UccCallback() {
          @Override
          public void onSuccess(String siteName, final Map ext) {
            Logger.e(TAG, "trustlogin damai success");
            PassportManager.getInstance().getService().onFinishDamaiLogin(true);
          }

          @Override
          public void onFail(final String siteName, final int errCode, final String msg) {
            Logger.e(TAG, "trust login failed: " + errCode + ",msg=" + msg);
            sSkipDamai = true;
          }
        });
        Logger.e(TAG, "阻断url继续跳转");
        return true;
      } else {
        // A non-login URL clears the flag, so a skip only covers a login URL that follows the
        // failure with no other URL in between.
        sSkipDamai = false;
      }
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
    return false;
  }

  /**
   * Same interception and one-shot skip scheme as handleDamaiLogin, using sSkip. The intercept
   * stat is logged on every call, even for URLs that are not login URLs. A logged-out user goes
   * through full OAuth; a logged-in user goes through trust login with the passport user token.
   * Both failure paths set sSkip and hand aUrl back to the passport service through
   * onLoginTaobaoFailed.
   */
  @Override
  public boolean handleTaoBaoLogin(final String aUrl) {
    statInterceptUrl();
    try{
      OauthService oauthService = AliMemberSDK.getService(OauthService.class);

      if (oauthService != null && oauthService.isLoginUrl("taobao", aUrl)) {
        if (sSkip) {
          sSkip = false;
          return false;
        }

        statGetToken();

        HashMap<String, String> params = new HashMap<>();
        params.put("needSession", "1");
        Activity activity = PassportManager.getInstance().getCurrentActivity();

        if (!PassportManager.getInstance().isLogin()) {
          oauthService.oauth(activity, "taobao", params, new OauthCallback() {

            @Override public void onSuccess(String siteName, final Map ext) {
              PassportManager.getInstance().getService().onFinishTaobaoLogin(true);
            }

            @Override
            public void onFail(final String siteName, final int errCode, final String msg) {
              sSkip = true;
              PassportManager.getInstance().getService().onLoginTaobaoFailed(aUrl);
            }
          });
        } else {
          final UccService uccService = AliMemberSDK.getService(UccService.class);
          if (RollBackSwitch.willRollBack(
              "rollback_set_user_token_again",
              "true")) {
            uccService.setUccDataProvider(new UccDataProvider() {
              @Override
              public void getUserToken(String uuid, final MemberCallback<String> aMemberCallback) {
                getYKUserToken(null, aMemberCallback);
              }
            });
          }
          uccService.trustLogin(activity, "taobao", params, new UccCallback() {
            @Override
            public void onSuccess(String siteName, final Map ext) {
              PassportManager.getInstance().getService().onFinishTaobaoLogin(true);
            }

            @Override
            public void onFail(final String siteName, final int errCode, final String msg) {
              sSkip = true;
              PassportManager.getInstance().getService().onLoginTaobaoFailed(aUrl);
            }
          });
        }

        // Returns true once either flow has been started, before the outcome is known to this
        // method.
        return true;
      } else {
        sSkip = false;
      }
    } catch (Throwable throwable) {
      Logger.printStackTrace(throwable);
    }
    return false;
  }

  /**
   * Marks the instance as binding, which changes which stats later token fetches report. It then
   * initializes the SDK and opens its taobao bind flow on the current activity. aViaH5 and
   * aHalfPage are sent as "1"/"0". aFrom is sent as scene only when non-empty. Success reports
   * result code 0, bind failure carries the SDK message, and init failure sends an empty Result.
   */
  @Override public void showBind(final ICallback<Result> aCallback, final boolean aViaH5, final String aFrom,
                                 final boolean aHalfPage) {
    mIsBind = true;
    statInvokeBind();
    AliMemberSDK.init(mContext, "youku", new InitResultCallback() {
      @Override
      public void onSuccess() {
        final UccService uccService = AliMemberSDK.getService(UccService.class);
        if (RollBackSwitch.willRollBack(
            "rollback_set_user_token_again",
            "true")) {
          uccService.setUccDataProvider(new UccDataProvider() {
            @Override
            public void getUserToken(String uuid, final MemberCallback<String> aMemberCallback) {
              getYKUserToken(null, aMemberCallback);
            }
          });
        }
        Activity activity = PassportManager.getInstance().getCurrentActivity();
        HashMap<String, String> params = new HashMap<>();
        params.put("needSession", "1");
        params.put("h5Only", aViaH5 ? "1" : "0");
        if (!TextUtils.isEmpty(aFrom)) {
          params.put("scene", aFrom);
        }
        params.put("halfH5", aHalfPage ? "1" : "0");
        uccService.bind(activity, "taobao", params, new UccCallback() {
          @Override public void onSuccess(String siteName, Map ext) {
            statGetOpensid();
            if (null != aCallback) {
              Result successResult = new Result();
              successResult.setResultCode(0);
              aCallback.onSuccess(successResult);
            }
          }

          @Override public void onFail(String siteName, int errCode, String msg) {
            if (null != aCallback) {
              Result failureResult = new Result();
              failureResult.setResultMsg(msg);
              aCallback.onFailure(failureResult);
            }
          }
        });
      }

      @Override
      public void onFailure(int code, String msg) {
        if (null != aCallback) {
          Result failureResult = new Result();
          aCallback.onFailure(failureResult);
        }
      }
    });
  }

  /**
   * Fails at once with an empty Result when guests are not allowed and nobody is logged in.
   * Example: allowGuest=false while logged out never reaches the SDK, while allowGuest=true while
   * logged out proceeds. After SDK init, a taobao session accepted by isSessionValid gives
   * immediate success when useCache is true. Otherwise a trust login runs.
   */
  @Override
  public void checkAndLoginTaobao(final ICallback<Result> aCallback, boolean allowGuest,
                                  final boolean handleBind, final boolean useCache) {
    if (!allowGuest && !PassportManager.getInstance().isLogin()) {
      if (null != aCallback) {
        Result failureResult = new Result();
        aCallback.onFailure(failureResult);
      }
      return;
    }
    AliMemberSDK.init(mContext, "youku", new InitResultCallback() {
      @Override
      public void onSuccess() {
        if (useCache && isSessionValid("taobao")) {
          if (null != aCallback) {
            Result successResult = new Result();
            successResult.setResultCode(0);
            aCallback.onSuccess(successResult);
          }
        } else {
          trustLoginTaobaoWithUserToken(aCallback, handleBind);
        }
      }

      @Override
      public void onFailure(int code, String msg) {
        if (null != aCallback) {
          Result failureResult = new Result();
          failureResult.setResultMsg(msg);
          aCallback.onFailure(failureResult);
        }
      }
    });
  }

  /**
   * Trust-login variant: handleAlipay gets trustLoginFirst=true, so the SDK's trustLogin is called
   * with needRefreshToken.
   */
  @Override public void trustLoginAlipay(ICallback<SNSBindInfo> aCallback, String scene, String needRefreshToken) {
    handleAlipay(true, aCallback, scene, needRefreshToken);
  }

  /**
   * Bind variant: trustLoginFirst=false, so the SDK's bind is called and needRefreshToken is not
   * sent.
   */
  @Override public void bindAlipay(ICallback<SNSBindInfo> aCallback, String scene, String needRefreshToken) {
    handleAlipay(false, aCallback, scene, needRefreshToken);
  }

  /**
   * Initializes the SDK before the token fetch. An init failure returns an SNSBindInfo carrying
   * the init message.
   */
  private void handleAlipay(final boolean trustLoginFirst, final ICallback<SNSBindInfo> aCallback, final String scene,
                            final String needRefreshToken) {
    AliMemberSDK.init(mContext, "youku", new InitResultCallback() {
      @Override
      public void onSuccess() {
        trustLoginAlipayWithUserToken(trustLoginFirst, aCallback, scene, needRefreshToken);
      }

      @Override
      public void onFailure(int code, String msg) {
        if (null != aCallback) {
          SNSBindInfo failureResult = new SNSBindInfo();
          failureResult.setResultMsg(msg);
          aCallback.onFailure(failureResult);
        }
      }
    });
  }

  /**
   * Unlike the taobao flows, this always fetches a user token first, whatever the rollback switch
   * says. It installs a provider that returns that one fixed token on every request rather than
   * fetching again. An empty token or a failed fetch yields an empty SNSBindInfo failure. The
   * params always set inside_alipay and forceNative to 1, and scene falls back to "miniapp" when
   * empty.
   */
  private void trustLoginAlipayWithUserToken(final boolean trustLoginFirst, final ICallback<com.youku.usercenter.passport.result.SNSBindInfo> aCallback,
                                             final String scene, final String needRefreshToken) {
    PassportManager.getInstance().getService().genTaobaoTokenWithSession("userToken", null, new ICallback<TaobaoTokenResult>() {
      @Override
      public void onSuccess(final TaobaoTokenResult aTokenResult) {
        if (!TextUtils.isEmpty(aTokenResult.mToken)) {
            UccService uccService = AliMemberSDK.getService(UccService.class);
            uccService.setUccDataProvider(new UccDataProvider() {
              @Override
              public void getUserToken(String uuid, final MemberCallback<String> aMemberCallback) {
                aMemberCallback.onSuccess(aTokenResult.mToken);
              }
            });
            Activity activity = PassportManager.getInstance().getCurrentActivity();
            HashMap<String, String> params = new HashMap<>();
            params.put("needSession", "1");
            params.put("inside_alipay", "1");
            params.put("forceNative", "1");
            if (!TextUtils.isEmpty(scene)) {
              params.put("scene", scene);
            } else {
              params.put("scene", "miniapp");
            }
            UccCallback alipayCallback = new UccCallback() {
                    @Override public void onSuccess(String siteName, Map ext) {
                      // Success needs a "loginData" entry holding a JSON string. Its "extMap"
                      // field is itself a JSON string with uccId, accessToken and bindUccId,
                      // mapped to mYtid, mAccessToken and mTuid. If either parse throws, the error
                      // is printed and success is still reported, with the fields not yet assigned
                      // left unset. A null callback or missing loginData goes to onFail with code
                      // -1, which does nothing when the callback is null.
                      if (null != aCallback && null != ext.get("loginData")) {
                        SNSBindInfo successResult = new SNSBindInfo();
                        successResult.mBindInfo = new SNSBindInfos.SNSBindItem();
                        try {
                          String extMap = new JSONObject((String)ext.get("loginData")).optString("extMap");
                          JSONObject extObj = new JSONObject(extMap);
                          successResult.mBindInfo.mYtid = extObj.optString("uccId");
                          successResult.mBindInfo.mAccessToken = extObj.optString("accessToken");
                          successResult.mBindInfo.mTuid = extObj.optString("bindUccId");
                        } catch (Throwable t) {
                          t.printStackTrace();
                        }
                        successResult.setResultCode(0);
                        aCallback.onSuccess(successResult);
                      } else {
                        onFail("", -1, "解析数据报错");
                      }
                    }

                    @Override public void onFail(String siteName, int errCode, String msg) {
                      if (null != aCallback) {
                        SNSBindInfo failureResult = new SNSBindInfo();
                        failureResult.setResultMsg(msg);
                        aCallback.onFailure(failureResult);
                      }
                    }
                  };
            // needRefreshToken is put into the map as given, even when null, since HashMap accepts
            // null values.
            if (trustLoginFirst) {
              params.put("needRefreshToken", needRefreshToken);
              uccService.trustLogin(activity, "alipay", params, alipayCallback);
            } else {
              uccService.bind(activity, "alipay", params, alipayCallback);
            }
        } else {
          if (null != aCallback) {
            SNSBindInfo failureResult = new SNSBindInfo();
            aCallback.onFailure(failureResult);
          }
        }
      }

      @Override
      public void onFailure(TaobaoTokenResult aTokenResult) {
        if (null != aCallback) {
          SNSBindInfo failureResult = new SNSBindInfo();
          aCallback.onFailure(failureResult);
        }
      }
    });
  }

  /**
   * True only for a stored SDK session with a non-empty sid, nonzero loginTime and expireIn, and a
   * current epoch-seconds time below expireIn. An empty siteName returns false before the SDK is
   * queried.
   */
  public boolean isSessionValid(String siteName) {
    if (TextUtils.isEmpty(siteName)) {
      return false;
    }

    SDKLogger.d(TAG,
        "func " + "isSessionValid");
    SessionService sessionService = AliMemberSDK.getService(SessionService.class);
    Session session = sessionService.getSession(siteName);

    if (session == null || TextUtils.isEmpty(session.sid)) {
      SDKLogger.d(TAG,
          "isSessionValid()  session is null");
      return false;
    }
    if (session.loginTime == 0 || session.expireIn == 0) {
      SDKLogger
          .d(TAG,
              "isSessionValid()  loginTime is 0 or expireIn is 0");
      return false;
    }
    // expireIn is compared as an absolute time in seconds, not as a duration after loginTime. With
    // the current time at 1000 s, expireIn 1500 is valid and expireIn 900 is not.
    long currentTime = System.currentTimeMillis() / 1000;
    boolean valid = currentTime < session.expireIn;

    SDKLogger.d(TAG,
        "isSessionValid()  " + valid);
    return valid;
  }

  /**
   * When the rollback switch reports true, this fetches a user token, installs a provider
   * returning that fixed token, then calls trustLoginTaobao. An empty token gives an empty failure
   * Result. A failed fetch passes the TaobaoTokenResult itself to onFailure, which compiles only
   * because it is a Result. When the switch is not true, trust login runs directly with whatever
   * provider is already set.
   */
  private void trustLoginTaobaoWithUserToken(final ICallback<Result> aCallback,
                                             final boolean handleBind) {
    if (RollBackSwitch.willRollBack(
        "rollback_set_user_token_again",
        "true")) {
      PassportManager.getInstance().getService()
          .genTaobaoTokenWithSession("userToken", null, new ICallback<TaobaoTokenResult>() {
            @Override
            public void onSuccess(final TaobaoTokenResult aTokenResult) {
              if (!TextUtils.isEmpty(aTokenResult.mToken)) {
                AliMemberSDK.getService(UccService.class).setUccDataProvider(new UccDataProvider() {
                  @Override
                  public void getUserToken(String uuid, final MemberCallback<String> aMemberCallback) {
                    aMemberCallback.onSuccess(aTokenResult.mToken);
                  }
                });

                trustLoginTaobao(handleBind, aCallback);
              } else {
                if (null != aCallback) {
                  Result failureResult = new Result();
                  aCallback.onFailure(failureResult);
                }
              }
            }

            @Override
            public void onFailure(TaobaoTokenResult aTokenResult) {
              if (null != aCallback) {
                aCallback.onFailure(aTokenResult);
              }
            }

          });
    } else {
      trustLoginTaobao(handleBind, aCallback);
    }
  }

  /**
   * A session is always requested. needBind=0 is added only when handleBind is false; otherwise
   * the key is absent and the SDK default applies. Success reports code 0, and failure carries the
   * SDK message.
   */
  protected void trustLoginTaobao(boolean handleBind, final ICallback<Result> aCallback) {
    final UccService uccService = AliMemberSDK.getService(UccService.class);
    Activity activity = PassportManager.getInstance().getCurrentActivity();
    HashMap<String, String> params = new HashMap<>();
    if (!handleBind) {
      params.put("needBind", "0");
    }
    params.put("needSession", "1");
    uccService.trustLogin(activity, "taobao", params, new UccCallback() {
      @Override public void onSuccess(String siteName, Map ext) {
        if (null != aCallback) {
          Result successResult = new Result();
          successResult.setResultCode(0);
          aCallback.onSuccess(successResult);
        }
      }

      @Override
      public void onFail(String siteName, int errCode, String msg) {
        if (null != aCallback) {
          Result failureResult = new Result();
          failureResult.setResultMsg(msg);
          aCallback.onFailure(failureResult);
        }
      }
    });
  }


  /**
   * Bridges SDK token requests to the passport service. A non-empty token goes to onSuccess. An
   * empty token or a failed fetch forwards the result's code and message to onFailure. A null
   * callback returns before any stat or fetch.
   */
  private void getYKUserToken(String uuid, final MemberCallback<String> aMemberCallback) {
    if (aMemberCallback == null) {
      return;
    }
    statYKUnlogin(PassportManager.getInstance().isLogin());
    statGetTokenOrIbb();
    PassportManager.getInstance().getService().genTaobaoTokenWithSession("userToken", uuid, new ICallback<TaobaoTokenResult>() {
      @Override
      public void onSuccess(TaobaoTokenResult result) {
        if (!TextUtils.isEmpty(result.mToken)) {
          aMemberCallback.onSuccess(result.mToken);
          statGotToken();
        } else {
          aMemberCallback.onFailure(result.getResultCode(), result.getResultMsg());
          statGetTokenOrIbbFail();
        }
      }

      @Override
      public void onFailure(TaobaoTokenResult result) {
        aMemberCallback.onFailure(result.getResultCode(), result.getResultMsg());
        statGetTokenOrIbbFail();
      }
    });
  }

  /**
   * Each stat helper logs one Statistics.UIClick with a fixed page name, control name and tracking
   * id. This one runs on every handleTaoBaoLogin call.
   */
  private void statInterceptUrl() {
    Statistics.UIClick("page_gettaobaourl", "YKgettaobaourl", "a2h21.10282693.1.1");
  }

  /**
   * Picks the bind-page or token-page event by mIsBind, so the same token request is reported
   * differently once showBind has run.
   */
  private void statGetTokenOrIbb() {
    if (mIsBind) {
      Statistics.UIClick("page_bindtaobao", "YkbindtaobaoApplyIbb", "a2h21.10281653.1.1");
    } else {
      Statistics.UIClick("page_gettaobaotoken", "Yktaobaoneedtaobaotokenapplytaobaotoken", "a2h21.10281627.1.2");
    }
  }

  private void statGetToken() {
    Statistics.UIClick("page_gettaobaotoken", "Yktaobaoneedtaobaotoken", "a2h21.10281627.1.1");
  }

  /**
   * Logs only when the user is logged out.
   */
  private void statYKUnlogin(boolean isLogin) {
    if (!isLogin) {
      Statistics.UIClick("page_gettaobaotoken", "Yktaobaoneedtaobaotokenykunlogin", "a2h21.10281627.1.3");
    }
  }

  private void statGotToken() {
    Statistics.UIClick("page_gettaobaotoken", "Yktaobaoneedtaobaotokengettoken", "a2h21.10281627.1.5");
  }

  /**
   * Failure counterpart of statGetTokenOrIbb, chosen the same way by mIsBind.
   */
  private void statGetTokenOrIbbFail() {
    if (mIsBind) {
      Statistics.UIClick("page_bindtaobao", "YkbindtaobaoGetIbbFailure", "a2h21.10281653.1.3");
    } else {
      Statistics.UIClick("page_gettaobaotoken", "Yktaobaoneedtaobaotokengetfailure", "a2h21.10281627.1.6");
    }
  }

  private void statInvokeBind() {
    Statistics.UIClick("page_bindtaobao", "YkbindtaobaoOpenBindPage", "a2h21.10281653.1.4");
  }

  private void statGetOpensid() {
    Statistics.UIClick("page_bindtaobao", "YkbindtaobaoGetOpenSid", "a2h21.10281653.1.5");
  }

  /**
   * Holds the "userToken" value that the genTaobaoTokenWithSession calls in this class pass as a
   * literal.
   */
  public @interface TokenType {
    String USER_TOKEN = "userToken";
  }
}

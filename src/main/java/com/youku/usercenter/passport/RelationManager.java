/*
 * Handles a recommended-login link from a web page and a family SMS invitation, keeping the state
 * of both in one singleton. handleSchema stores the link's query values in fields and asks
 * PassportService for a LoginArgument. handleLoginStatus then redirects straight away, shows a
 * confirmation dialog or picks a login dialog by type. While a flow is pending, a local broadcast
 * receiver is registered; it sends the user to the success or failure URL, then unregisters
 * itself. sendLoginInvitation stores SMS data and a callback, and sendInvitationSMS does nothing
 * until that data exists. showDialog tracks the last dialog class, so showing a different one
 * dismisses the previous one.
 */
package com.youku.usercenter.passport;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.taobao.login4android.login.LoginController;
import com.taobao.tlog.adapter.AdapterForTLog;
import com.youku.passport.family.Relation;
import com.youku.passport.libs.LoginArgument;
import com.youku.passport.libs.LoginRecord;
import com.youku.passport.result.CommonResult;
import com.youku.usercenter.passport.activity.LoginActivity;
import com.youku.usercenter.passport.activity.MiscActivity;
import com.youku.usercenter.passport.callback.CaptchaCallback;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.callback.SNSLoginCallback;
import com.youku.usercenter.passport.data.SMSData;
import com.youku.usercenter.passport.fragment.JumpSNSDialog;
import com.youku.usercenter.passport.fragment.LoginTipsDialog;
import com.youku.usercenter.passport.fragment.SMSInvitationDialog;
import com.youku.usercenter.passport.fragment.SMSLoginDialog;
import com.youku.usercenter.passport.fragment.WebViewFragment;
import com.youku.usercenter.passport.result.LoginResult;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.result.SMSResult;
import com.youku.usercenter.passport.result.SNSLoginResult;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.ucc.HavanaSMSLoginDialog;
import com.youku.usercenter.passport.util.MiscUtil;
import com.youku.usercenter.passport.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * RelationManager负责处理H5的跳转协议
 */
public class RelationManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance;
     * destroy sets it back to null, so the next getInstance builds a new one.
     */
    private static volatile RelationManager sInstance;

    /**
     * Query keys read by handleSchema; EXTRA_LOGIN_ARGS is instead the Bundle key under which the
     * LoginArgument reaches the dialogs and handleLoginType.
     */
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_LOGIN_TYPE = "type";
    public static final String EXTRA_DATA_TOKEN = "dataToken";
    public static final String EXTRA_LOGIN_SUCCESS_REDIRECT = "redirectURL";
    public static final String EXTRA_LOGIN_CANCEL_REDIRECT = "failedRedirectURL";
    public static final String EXTRA_SKIP_CONFIRM = "skipConfirm";
    public static final String EXTRA_LOGIN_ARGS = "login_args";

    public static final String LOGIN_TYPE_RECOMMEND = "recommend";

    private static final String TAG = "YKLogin.RelationManager";
    /**
     * Local broadcast for a cancelled or failed recommended login; while mReceiver is registered
     * it leads to navigation to mFailedRedirectUrl.
     */
    public static final String ACTION_USER_CANCEL = "action.login.userCancel";

    private PassportService mService;
    /**
     * Each handleSchema call overwrites these three, even when it returns false; any of them is
     * null if its parameter is missing from the link.
     */
    private String mFrom;
    private String mRedirectUrl;
    private String mFailedRedirectUrl;
    /**
     * Set by sendLoginInvitation and read by sendInvitationSMS; the callback is cleared once a
     * final outcome has been delivered.
     */
    private SMSData mSMSData;
    private ICallback<Result> mInvitationCallback;
    private RelationLoginCallback mCallback;
    private LoginArgument mArgument;
    /**
     * When true, an authcode login starts without the LoginTipsDialog, and a risk interception
     * with no URL also broadcasts a cancel.
     */
    private boolean mSkipConfirm;
    /**
     * True means mReceiver is not registered. registerLocalReceiver checks it to avoid a second
     * registration, and handleLogin reads false as a pending recommended flow.
     */
    private boolean mReceiverUnregistered = true;
    /**
     * Class of the dialog last shown by showDialog, so the next, different dialog can dismiss it.
     */
    private Class<? extends DialogFragment> mLastFragment;


    /**
     * Login callback passed to loginByAuthCode and returned by getCallback. Bind, slider, captcha
     * and recommend results are only logged or ignored here; success, risk interception and
     * failure drive redirects and dialogs.
     */
    public class RelationLoginCallback extends SNSLoginCallback<SNSLoginResult> {
        private RelationLoginCallback() {}

        @Override
        public void onBindRequired(SNSLoginResult response) {
            AdapterForTLog.loge(TAG, "SNSLogin onBindRequired");
        }

        @Override
        public void onVerifyRequired(SNSLoginResult response) {
            AdapterForTLog.loge(TAG, "SNSLogin onVerifyRequired");
            PassportManager pm = PassportManager.getInstance();
            pm.getCurrentActivity();
        }

        @Override
        public void onSliderRequired(SNSLoginResult response) {}

        @Override
        public void onCaptchaRequired(SNSLoginResult response) {}

        @Override
        public void onSuccess(SNSLoginResult response) {
            AdapterForTLog.loge(TAG, "SNSLogin Success!");
            Activity activity = PassportManager.getInstance().getCurrentActivity();
            // handleLoginResult unregisters the receiver and opens the success redirect if a flow
            // is pending; only then is the confirmation dialog dismissed.
            handleLoginResult(activity, response);
            dismissFragment(LoginTipsDialog.class);
        }

        @Override
        public void onRiskIntercept(SNSLoginResult response) {
            AdapterForTLog.loge(TAG, "SNSLogin onRiskIntercept! url = " + response.mRiskUserInterceptorUrl);
            Activity activity = PassportManager.getInstance().getCurrentActivity();
            if (!TextUtils.isEmpty(response.mRiskUserInterceptorUrl)) {
                // A risk URL opens a web page, with mSkipConfirm passed as its
                // needRedirectWhenDismiss flag.
                showWebFragment(activity, response.mRiskUserInterceptorUrl, null, mSkipConfirm);
            } else {
                // Without a URL, the cancel broadcast goes out only in skip-confirm mode;
                // handleError then shows an alert or a toast for the result code.
                if (mSkipConfirm)
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(ACTION_USER_CANCEL));
                RelationManager.getInstance().handleError(activity, response.getResultCode(), response.getResultMsg());
            }
        }

        @Override
        public void onNeedRecommendLogin(SNSLoginResult response) {}

        @Override
        public void onFailure(SNSLoginResult response) {
            AdapterForTLog.loge(TAG, "SNSLogin Fail! Code = " + response.getResultCode()
                    + " Message = " + response.getResultMsg());
            Activity activity = PassportManager.getInstance().getCurrentActivity();
            // A failure always broadcasts a cancel, so a registered receiver navigates to the
            // failure URL before the error is shown.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(ACTION_USER_CANCEL));
            RelationManager.getInstance().handleError(activity, response.getResultCode(), response.getResultMsg());
            dismissFragment(LoginTipsDialog.class);
        }
    }

    public static RelationManager getInstance() {
        if (sInstance == null) {
            synchronized (RelationManager.class) {
                if (sInstance == null) {
                    sInstance = new RelationManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * One-shot receiver: on the first non-null intent it unregisters itself, so a later login or
     * cancel broadcast cannot navigate a second time.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
            mReceiverUnregistered = true;
            String action = intent.getAction();
            if ("passport_user_login".equals(action)) {
                // "passport_user_login" leads to the success URL; the cancel action leads to the
                // failure URL; any other action only unregisters.
                MiscUtil.navUrlAndCatchException(context, mRedirectUrl);
            } else if (ACTION_USER_CANCEL.equals(action)){
                MiscUtil.navUrlAndCatchException(context, mFailedRedirectUrl);
            }
        }
    };

    /**
     * Throws when PassportManager has no service yet, so getInstance fails before the service
     * exists.
     */
    private RelationManager() {
        mService = PassportManager.getInstance().getService();
        if (mService == null)
            throw new IllegalArgumentException("Passport Service cannot be null!");
        mCallback = new RelationLoginCallback();
    }

    /**
     * Returns true only for type "recommend" with a non-empty dataToken, and the result then
     * arrives asynchronously. For example, ?type=recommend&dataToken=abc returns true and calls
     * getLoginType with "abc", while ?type=other returns false but has still stored from and the
     * redirect URLs.
     */
    public boolean handleSchema(Uri aUri) {
        if (aUri == null) {
            return false;
        }
        String type = aUri.getQueryParameter(EXTRA_LOGIN_TYPE);
        String dataToken = aUri.getQueryParameter(EXTRA_DATA_TOKEN);
        mFrom = aUri.getQueryParameter(EXTRA_FROM);
        // A missing parameter gives false; Uri treats "false" or "0", in any case, as false and
        // any other value as true.
        mSkipConfirm = aUri.getBooleanQueryParameter(EXTRA_SKIP_CONFIRM, false);
        mRedirectUrl = aUri.getQueryParameter(EXTRA_LOGIN_SUCCESS_REDIRECT);
        mFailedRedirectUrl = aUri.getQueryParameter(EXTRA_LOGIN_CANCEL_REDIRECT);

        if (LOGIN_TYPE_RECOMMEND.equals(type) && !TextUtils.isEmpty(dataToken)) {
            final Context context = PassportManager.getInstance().getContext();
            mService.getLoginType(new ICallback<CommonResult<LoginArgument>>() {

                @Override
                public void onSuccess(CommonResult<LoginArgument> response) {
                    // response.content may be null, and handleLoginStatus then opens the failure
                    // URL.
                    handleLoginStatus(response.content);
                }

                @Override
                public void onFailure(CommonResult<LoginArgument> response) {
                    // No receiver is registered yet on this path, so the failure redirect is
                    // opened directly.
                    SysUtil.showQuickToast(context, response.getResultMsg(), 2);
                    MiscUtil.navUrlAndCatchException(context, mFailedRedirectUrl);
                }
            }, dataToken);
            return true;
        }
        return false;
    }

    private void registerLocalReceiver() {
        // Guard so the same receiver is not registered twice when handleLoginStatus runs again
        // during a flow.
        if (mReceiverUnregistered) {
            Context context = PassportManager.getInstance().getContext();
            IntentFilter filter = new IntentFilter();
            filter.addAction("passport_user_login");
            filter.addAction(ACTION_USER_CANCEL);
            LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver, filter);
            mReceiverUnregistered = false;
        }
    }

    private void unRegisterLocalReceiver() {
        Context context = PassportManager.getInstance().getContext();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
        mReceiverUnregistered = true;
    }

    /**
     * Shows the invitation dialog for a relation. With a null callback nothing happens; with a
     * null relation the callback gets onFailure with an empty Result. Mobile and region come from
     * relationUserInfo when it is present, and the invitee uid goes into the business extra data.
     */
    void sendLoginInvitation(ICallback<Result> callback, Relation relation) {
        if (callback == null || relation == null) {
            if (callback != null)
                callback.onFailure(new Result());
            return;
        }
        SMSData data = new SMSData();
        if (relation.relationUserInfo != null) {
            data.mMobile = relation.relationUserInfo.mMobile;
            data.mRegion = relation.relationUserInfo.mRegion;
        }
        data.mBizExtData = new HashMap<>();
        data.mBizExtData.put("invitee", relation.relationUid);
        data.mBizType = "family_invite";
        // Stored for sendInvitationSMS, which reads these later.
        mSMSData = data;
        mInvitationCallback = callback;
        Bundle args = new Bundle();
        args.putString("role", relation.relationRoleName);
        args.putString("mobile", data.mMobile);
        args.putString("region", data.mRegion);
        showDialog(SMSInvitationDialog.class, args);
    }

    /**
     * Sends the invitation SMS from mSMSData, which must already be set by sendLoginInvitation. A
     * non-empty aMobile or aRegion overwrites the stored value, so a retry keeps it. aCallback
     * receives every outcome first; mInvitationCallback receives only the final outcome.
     */
    public void sendInvitationSMS(final CaptchaCallback<SMSResult> aCallback, String aMobile, String aRegion) {
        if (mSMSData == null)
            return;
        if (!TextUtils.isEmpty(aMobile))
            mSMSData.mMobile = aMobile;
        if (!TextUtils.isEmpty(aRegion))
            mSMSData.mRegion = aRegion;
        mService.sendSMS(new CaptchaCallback<SMSResult>() {

            @Override
            public void onSuccess(SMSResult response) {
                if (aCallback != null)
                    aCallback.onSuccess(response);
                dismissFragment(SMSInvitationDialog.class);
                ICallback<Result> callback = mInvitationCallback;
                // Even the success path checks the code: 0 reports success, any other code reports
                // failure to the invitation callback.
                if (response.getResultCode() == 0) {
                    if (callback != null)
                        callback.onSuccess(response);
                } else {
                    if (callback != null)
                        callback.onFailure(response);
                }
                // Cleared so the invitation callback is not told twice.
                mInvitationCallback = null;
            }

            @Override
            public void onFailure(SMSResult response) {
                if (aCallback != null)
                    aCallback.onFailure(response);

                // Logs the failure statistic tagged with the mFrom value of the last handled link.
                HashMap<String, String> arg = new HashMap<>();
                arg.put("from", mFrom);
                Statistics.UIClick("page_RelationMeassageInvitveFailure",
                        "page_RelationMeassageInvitveFailureResult", "a2h21.11121515.1.1", arg);
                // 543 keeps the invitation dialog open
                if (543 == response.getResultCode())
                    return;
                // Any other failure code closes the dialog and reports the failure to the
                // invitation callback once.
                dismissFragment(SMSInvitationDialog.class);
                ICallback<Result> callback = mInvitationCallback;
                if (callback != null) {
                    callback.onFailure(response);
                    mInvitationCallback = null;
                }
            }

            @Override
            public void onCaptchaRequired(SMSResult response) {
                if (aCallback != null)
                    aCallback.onCaptchaRequired(response);
                // A captcha requirement ends the invitation as a failure, but the dialog is not
                // dismissed here.
                ICallback<Result> callback = mInvitationCallback;
                if (callback != null) {
                    callback.onFailure(response);
                    mInvitationCallback = null;
                }
            }

            @Override
            public void onSliderRequired(SMSResult response) {
                if (aCallback != null)
                    aCallback.onSliderRequired(response);
                // Starts the slider with this same callback and mSMSData, so the slider's outcome
                // comes back through these handlers; the invitation callback stays pending.
                MiscUtil.startSliderForSMS(PassportManager.getInstance().getCurrentActivity(),
                        this, mSMSData);
            }
        }, mSMSData);
    }

    /**
     * Picks the login step from arg.loginType. SMS code needs a mobile, otherwise it broadcasts a
     * cancel; extInfo "havana" = "1" selects the Havana SMS dialog. authcode logs in directly in
     * skip-confirm mode, otherwise it asks for confirmation. thirdpart shows JumpSNSDialog.
     */
    public void handleLoginType(Bundle args) {
        if (args == null)
            return;
        Context context = PassportManager.getInstance().getContext();
        LoginArgument arg = args.getParcelable("login_args");
        if (arg == null)
            return;
        String type = arg.loginType;
        if ("mobile_sms_code".equals(type)) {
            if (TextUtils.isEmpty(arg.loginMobile)) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_USER_CANCEL));
                return;
            }
            if (null != arg.extInfo && "1".equals(arg.extInfo.get("havana"))) {
                showDialog(HavanaSMSLoginDialog.class, args);
            } else {
                showDialog(SMSLoginDialog.class, args);
            }
        } else if ("authcode_login".equals(type)) {
            // In skip-confirm mode an empty authCode cannot log in, so a cancel is broadcast and
            // the receiver opens the failure URL.
            if (mSkipConfirm) {
                if (!TextUtils.isEmpty(arg.authCode))
                    PassportManager.getInstance().getService().loginByAuthCode(mCallback, arg.authCode);
                else {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_USER_CANCEL));
                    AdapterForTLog.loge(TAG, "Rec authCode login fails, skipConfirm");
                }
            } else
                showDialog(LoginTipsDialog.class, args);
        } else if ("thirdpart_login".equals(type)){
            showDialog(JumpSNSDialog.class, args);
        } else {
            // Any other type, null included, ends up here.
            AdapterForTLog.loge(TAG, "The recommend login type is " + type);
            // The receiver is dropped first, so neither redirect fires for this flow once the
            // password login takes over.
            unRegisterLocalReceiver();
            startPwdLogin();
        }
    }

    private void startPwdLogin() {
        LoginController.getInstance().userLogin(true);
    }

    public RelationLoginCallback getCallback() {
        return mCallback;
    }

    /**
     * Keeps arg in mArgument for the login record and the web page extras. Nothing further happens
     * while LoginActivity is the current activity. If the user is logged in with the same ytid, it
     * shows a toast and opens the success URL. A different account gets the confirmation dialog,
     * and a logged-out user gets handleLoginType; both first register the receiver.
     */
    public void handleLoginStatus(LoginArgument arg) {
        Context context = PassportManager.getInstance().getContext();
        // A null argument goes straight to the failure URL, and mArgument keeps its earlier value.
        if (arg == null) {
            MiscUtil.navUrlAndCatchException(context, mFailedRedirectUrl);
            return;
        }
        mArgument = arg;
        // These keys match the EXTRA_ constants, so dialogs can read the same values as the link.
        Bundle args = new Bundle();
        args.putString("from", mFrom);
        args.putString("redirectURL", mRedirectUrl);
        args.putString("failedRedirectURL", mFailedRedirectUrl);
        args.putParcelable(EXTRA_LOGIN_ARGS, arg);

        boolean isLogin = PassportManager.getInstance().isLogin();
        Activity activity = PassportManager.getInstance().getCurrentActivity();
        if (activity instanceof LoginActivity)
            return;

        Intent intent = new Intent("passport_login_start");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        if (isLogin) {
            // TextUtils.equals is also true when both ytids are null.
            boolean isEquals = TextUtils.equals(PassportManager.getInstance().getAccount().mYtid, arg.ytid);
            if (isEquals) {
                SysUtil.showQuickToast(context, context.getResources()
                        .getString(com.youku.usercenter.passport.login.R.string.passport_login_success));
                MiscUtil.navUrlAndCatchException(context, mRedirectUrl);
            } else {
                registerLocalReceiver();
                showDialog(LoginTipsDialog.class, args);
            }
        } else {
            registerLocalReceiver();
            handleLoginType(args);
        }
    }

    /**
     * Inside MiscActivity the dialog is shown directly; from any other activity
     * MiscActivity.showFragment is used. A different previous class is then dismissed. For
     * example, LoginTipsDialog followed by SMSLoginDialog dismisses LoginTipsDialog and records
     * SMSLoginDialog; showing the same class again dismisses nothing.
     */
    private void showDialog(Class<? extends DialogFragment> dialog, Bundle args) {
        Activity activity = PassportManager.getInstance().getCurrentActivity();
        if (activity instanceof MiscActivity) {
            MiscUtil.showDialogFragment(activity, dialog, args);
        } else {
            MiscActivity.showFragment(activity, dialog, args);
        }
        if (mLastFragment != dialog) {
            if (null != mLastFragment) {
                dismissFragment(mLastFragment);
                mLastFragment = null;
            }
        }
        mLastFragment = dialog;
    }

    private void dismissFragment(Class<? extends Fragment> dialog) {
        MiscUtil.dismissFragment(PassportManager.getInstance().getCurrentActivity(), dialog);
        // Tracking is cleared only when the dismissed class is the one recorded, so dismissing
        // another dialog leaves it.
        if (mLastFragment == dialog)
            mLastFragment = null;
    }

    private void showWebFragment(Activity activity, String url, String title, boolean needRedirectWhenDismiss) {
        if (TextUtils.isEmpty(url))
            return;
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        args.putBoolean("needRedirectWhenDismiss", needRedirectWhenDismiss);
        // extraStrings is empty without mArgument; otherwise it holds [loginMobile, loginType] in
        // that order.
        ArrayList<String> list = new ArrayList<>();
        if (mArgument != null) {
            list.add(mArgument.loginMobile);
            list.add(mArgument.loginType);
        }
        args.putStringArrayList("extraStrings", list);
        MiscUtil.showFragment(activity, WebViewFragment.class, args);
    }

    public String getFrom() {
        return mFrom;
    }

    private void release() {
        mService = null;
    }

    /**
     * Drops the service reference and the singleton; the next getInstance builds a new instance
     * and fetches the service again.
     */
    public static void destroy() {
        if (sInstance != null)
            sInstance.release();
        sInstance = null;
    }

    /**
     * Runs on the activity's UI thread via runOnUiThread, so callers may be on any thread. A null
     * activity shows nothing.
     */
    public void handleError(final Activity aActivity, final int aErrorCode, final String aErrorMessage) {
        if (aActivity == null)
            return;
        aActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Login-exceed and forbidden codes get their own alerts; 307, 313, 502,
                // user-cancelled and the three-hour block show a common alert with the message;
                // every other code shows a toast.
                switch (aErrorCode) {
                    case LoginResult.USER_LOGIN_EXCEED:
                        MiscUtil.showLoginExceedAlert(aActivity, aErrorMessage);
                        break;
                    case LoginResult.USER_FORBIDDEN:
                        MiscUtil.showUserForbiddenAlert(aActivity, false);
                        break;
                    case 307:
                    case 313:
                    case 502:
                    case LoginResult.USER_CANCELLED:
                    case LoginResult.LOGIN_FORBID_THREE_HOURS:
                        MiscUtil.showCommonAlert(aActivity, aErrorMessage);
                        break;
                    default:
                        SysUtil.showQuickToast(aActivity, aErrorMessage);
                        break;
                }
            }
        });
    }

    /**
     * Does nothing for a null response or activity. Otherwise it opens the pending success URL and
     * shows a toast if the config allows. With mArgument present it saves a login record of time
     * and type; for the two risk warning codes it opens the risk URL, if there is one, in
     * MiscActivity's web view.
     */
    public void handleLoginResult(Activity activity, LoginResult response) {
        if (response == null || activity == null)
            return;
        handleLogin(activity);

        boolean showSuccessToast = PassportManager.getInstance().getConfig().mSuccessToast;
        if (showSuccessToast)
            SysUtil.showQuickToast(activity, response.getResultMsg(), 1);
        if (mArgument != null) {
            LoginRecord record = new LoginRecord();
            record.loginTime = System.currentTimeMillis();
            record.loginType = mArgument.loginType;
            PassportPreference.getInstance(activity).setLoginRecord(record);
        }
        int riskCode = response.mRiskErrorCode;
        if (riskCode == LoginResult.RISK_USER_WARN_RESET_PWD || riskCode == LoginResult.RISK_USER_WARN_FOR_BIND_MOBILE) {
            String url = response.mRiskUserInterceptorUrl;
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent();
                intent.setClass(activity, MiscActivity.class);
                intent.putExtra("type", "webview");
                intent.putExtra("url", url);
                activity.startActivity(intent);
            }
        } else if (response.mNeedBindMobile) {
            activity.isFinishing();
        }
    }

    /**
     * Acts only while the receiver is registered, that is, while a recommended flow is pending: it
     * unregisters and opens the success URL directly, instead of waiting for a broadcast.
     */
    public void handleLogin(Activity activity) {
        if (!mReceiverUnregistered) {
            unRegisterLocalReceiver();
            MiscUtil.navUrlAndCatchException(activity, mRedirectUrl);
        }
    }

}

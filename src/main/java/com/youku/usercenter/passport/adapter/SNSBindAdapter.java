/*
 * Handles a third-party account bind reply. Code 0 logs a success stat and reports success. Codes
 * 589 and 690, when needSwitchBind allows, open MiscActivity so the user can resolve the existing
 * binding. A local receiver then waits for that activity's ACTION_BIND_RESULT broadcast, which
 * alone drives the callback. Every other code logs a failure stat and reports failure, and 889 on
 * the TLSITE_TAOBAO site also logs out via MiscUtil. The site name used by the stats and checks is
 * read lazily from the cached request data.
 */
package com.youku.usercenter.passport.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportPreference;
import com.youku.usercenter.passport.activity.MiscActivity;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.data.SNSLoginData;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.util.MiscUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class SNSBindAdapter<T extends Result, K extends ICallback<T>> extends AbsRequestAdapter {
    /**
     * Keys shared by the extras put on the MiscActivity intent and the extras read back from the
     * result broadcast.
     */
    public static final String ACTION_BIND_RESULT = "com.youku.passport.BIND_RESULT";
    public static final String KEY_WILL_DEAD = "isNoOtherLoginMethodPassport";
    public static final String KEY_SNS_PORTRAIT = "thirdpartyPortrait";
    public static final String KEY_SNS_NICKNAME = "thirdpartyNickName";
    public static final String KEY_YK1_USERNAME = "needBindYkNickName";//一方昵称
    public static final String KEY_YK2_USERNAME = "bindedYkNickName";//老二方账号昵称
    public static final String KEY_YK2_USERKEY_TYPE = "userKeyType";
    public static final String KEY_YK2_USERKEY = "userKey";//老二方账号userkey
    public static final String KEY_YK2_NICKNAME = "bindedPassportNickname";//老二方账号昵称
    public static final String KEY_KILL_ACTIVITY = "killActivity";
    public static final String KEY_BIND_RESULT_CODE = "bindResultCode";
    public static final String KEY_BIND_RESULT_MSG = "bindResultMsg";
    public static final String KEY_SNS_BIND_ERROR_TYPE = "snsBindErrorType";
    public static final String KEY_REQUEST_DATA = "requestData";
    /**
     * Only these two codes can lead to switchBind.
     */
    public static final int ERROR_TYPE_SNS_BOUND = 690;
    public static final int ERROR_TYPE_BOUND = 589;
    public static final int ERROR_TYPE_USER_CANCEL = -50;
    private String mFrom;
    private String mTlSite;
    /**
     * A missing result code extra defaults to 0 and is reported as success. The receiver
     * unregisters itself even for a null intent, so each registration answers one broadcast.
     */
    private BroadcastReceiver mBindResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int resultCode = intent.getIntExtra(KEY_BIND_RESULT_CODE, 0);
                String resultMsg = intent.getStringExtra(KEY_BIND_RESULT_MSG);
                mResult.setResultCode(resultCode);
                mResult.setResultMsg(resultMsg);
                if (resultCode == 0) {
                    mCallback.onSuccess(mResult);
                } else {
                    mCallback.onFailure(mResult);
                }
            }
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mBindResultReceiver);
        }
    };

    public SNSBindAdapter(ICallback<T> callback, T result) {
        super(callback, result);
    }

    @Override
    public void onSuccess(int resultCode, String resultMsg, JSONObject content) throws Throwable {
        if (resultCode == 0) {
            statBindTBSuccess();
            mResult.setResultCode(resultCode);
            mCallback.onSuccess(mResult);
        } else {
            if (needSwitchBind(resultCode)) {
                if (ERROR_TYPE_SNS_BOUND == resultCode) {
                    // Only code 690 logs a bound stat, choosing the second variant when the reply
                    // says the old account has no other login method. Code 589 logs neither.
                    if (content != null && content.optBoolean(KEY_WILL_DEAD)) {
                        statTBBound2();
                    } else {
                        statTBBound();
                    }
                }

                // Without content there is nothing to show, so the code and message go straight to
                // onFailure and no activity is started.
                if (content != null) {
                    switchBind(content, resultCode);
                } else {
                    mResult.setResultCode(resultCode);
                    mResult.setResultMsg(resultMsg);
                    mCallback.onFailure(mResult);
                }
            } else {
                if (resultCode == 889 && SNSLoginData.TLSITE_TAOBAO.equals(getTlSite())) {
                    MiscUtil.logoutTaobao(null);
                }
                statBindTBFail();
                mResult.setResultCode(resultCode);
                mResult.setResultMsg(resultMsg);
                mCallback.onFailure(mResult);
            }
        }
    }

    /**
     * Transport failures log the same failure stat before the base sets the code and notifies.
     */
    @Override
    public void onFailure(int errorCode) {
        statBindTBFail();
        super.onFailure(errorCode);
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    /**
     * Nothing is reported to the callback here. The outcome arrives later through
     * mBindResultReceiver.
     */
    private void switchBind(JSONObject content, int resultCode) {
        String userKey = content.optString(KEY_YK2_USERKEY);
        String bindedYkNickname = content.optString(KEY_YK2_USERNAME);
        String bindedPassportNickname = content.optString(KEY_YK2_NICKNAME);
        String needBindYkNickName = content.optString(KEY_YK1_USERNAME);
        String thirdNickname = content.optString(KEY_SNS_NICKNAME);
        String thirdPortrait = content.optString(KEY_SNS_PORTRAIT);
        boolean noOtherLoginMethod = content.optBoolean(KEY_WILL_DEAD);
        Context context = PassportManager.getInstance().getConfig().mContext;
        IntentFilter filter = new IntentFilter(ACTION_BIND_RESULT);
        // The receiver is registered before the activity starts, so a result broadcast sent right
        // away is not missed.
        LocalBroadcastManager.getInstance(context).registerReceiver(mBindResultReceiver, filter);
        Intent intent = new Intent();
        intent.setClass(context, MiscActivity.class);
        // Android needs this flag to start an activity from a context that isn't an Activity, and
        // the config context may be the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_YK2_USERKEY, userKey);
        intent.putExtra(KEY_YK2_USERNAME, bindedYkNickname);
        intent.putExtra(KEY_YK1_USERNAME, needBindYkNickName);
        intent.putExtra(KEY_SNS_BIND_ERROR_TYPE, resultCode);
        intent.putExtra(KEY_SNS_PORTRAIT, thirdPortrait);
        intent.putExtra(KEY_SNS_NICKNAME, thirdNickname);
        intent.putExtra(KEY_WILL_DEAD, noOtherLoginMethod);
        intent.putExtra(KEY_YK2_NICKNAME, bindedPassportNickname);
        intent.putExtra(KEY_KILL_ACTIVITY, false);
        // The cached request parameters travel with the intent only when some were cached.
        if (mRequestData != null && mRequestData.size() > 0) {
            intent.putExtra(KEY_REQUEST_DATA, mRequestData);
        }
        intent.putExtra("type", "bind_sns");
        context.startActivity(intent);
    }

    /**
     * Only codes 589 and 690 can switch. For the TLSITE_TAOBAO site, it switches when the
     * preference allows or when the request wasn't flagged fromH5, since Bundle.getBoolean returns
     * false for a missing key. For other sites, needSwitchBindOthers alone decides.
     */
    private boolean needSwitchBind(int resultCode) {
        boolean needSwitch = false;
        if (ERROR_TYPE_BOUND == resultCode || ERROR_TYPE_SNS_BOUND == resultCode) {
            PassportPreference preference = PassportPreference.getInstance(PassportManager.getInstance().getConfig().mContext);
            if (SNSLoginData.TLSITE_TAOBAO.equals(getTlSite())) {
                needSwitch = preference.needHandleBindTaobaoError() || !mRequestData.getBoolean("fromH5");
            } else {
                needSwitch = preference.needSwitchBindOthers();
            }
        }
        return needSwitch;
    }

    /**
     * Each stat method reports a UI click with the site under "tlSite"; only the event names
     * differ by outcome. The site may be null when nothing was cached.
     */
    private void statBindTBSuccess() {
        HashMap<String, String> extend = new HashMap<String, String>();
        extend.put("tlSite", getTlSite());
        Statistics.UIClick("page_gettaobaotoken", "Yktaobaoneedtaobaotokenbindsuccess", "a2h21.10281627.1.10", extend);
    }

    private void statTBBound() {
        HashMap<String, String> extend = new HashMap<String, String>();
        extend.put("tlSite", getTlSite());
        Statistics.UIClick("page_gettaobaotoken", "YktaobaoneedtaobaotokentbAbindykB1", "a2h21.10281627.1.11", extend);
    }

    private void statTBBound2() {
        HashMap<String, String> extend = new HashMap<String, String>();
        extend.put("tlSite", getTlSite());
        Statistics.UIClick("page_gettaobaotoken", "YktaobaoneedtaobaotokentbAbindykB2", "a2h21.10281627.1.12", extend);
    }

    private void statBindTBFail() {
        HashMap<String, String> extend = new HashMap<String, String>();
        extend.put("tlSite", getTlSite());
        Statistics.UIClick("page_gettaobaotoken", "Yktaobaoneedtaobaotokenbindfailure", "a2h21.10281627.1.13", extend);
    }

    /**
     * The first non-empty value is kept. While it stays empty, each call reads "tlsite" from the
     * cache again.
     */
    private String getTlSite() {
        if (TextUtils.isEmpty(mTlSite) && mRequestData != null) {
            mTlSite = mRequestData.getString("tlsite");
        }
        return mTlSite;
    }
}

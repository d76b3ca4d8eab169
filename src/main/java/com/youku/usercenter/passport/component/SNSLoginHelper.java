/*
 * Starts a third-party login from an activity and passes the activity result back to the handler
 * that started it. dispatchSNSLogin gets a handler for the login type from a factory, records the
 * type and caller tag, and launches the login. The handler is kept until onActivityResult forwards
 * one result and drops it, so results without a successful prior dispatch are ignored. destroy
 * clears pending work on the helper's own Handler.
 */
package com.youku.usercenter.passport.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.taobao.login4android.constants.LoginStatus;
import com.taobao.tlog.adapter.AdapterForTLog;
import com.youku.passport.libs.TlSite;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.data.SNSLoginData;
import com.youku.usercenter.passport.handler.ISNSLoginHandler;
import com.youku.usercenter.passport.handler.SNSLoginHandlerFactory;
import com.youku.usercenter.passport.result.SNSLoginResult;

public class SNSLoginHelper implements Handler.Callback {

    public interface SNSLoginHelperCallBack {
        /**
         * SNS登录成功.
         *
         * @param Result 登录结果. token等参数
         */
        @WorkerThread
        void onSNSLoginSuccessed(SNSLoginResult Result);

        /**
         * SNS登录的错误.
         *
         * @param error 错误信息
         */
        @WorkerThread
        void onSNSLoginFailed(String error);
    }

    /**
     * 承载Helper的Activity.
     */
    private Activity mActivity;

    private Handler mHandler;

    private String mFrom;

    /**
     * SNS的授权Handler.
     */
    private ISNSLoginHandler mSNSLoginHandler;

    /**
     * 上次SNS登录的类别.
     */
    @TlSite
    private String mLastLoginType;

    /**
     * The Handler binds to the looper of the constructing thread, so construct this on a thread
     * that has one, normally the main thread.
     */
    public SNSLoginHelper(Activity activity, String from) {
        if (activity == null) {
            throw new IllegalArgumentException("SNSLoginHelper's Constructor params are invalid");
        }
        this.mActivity = activity;
        this.mFrom = from;
        mHandler = new Handler(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (mActivity.isFinishing()) {
            return true;
        }
        return true;
    }

    /**
     * dispatchSNSLogin.
     *
     * @param type : SNSLogin类型
     * @return 是否能执行SNS登录
     */
    public boolean dispatchSNSLogin(String type) {
        // This writes a static field shared by all callers, so the most recent dispatch's tag
        // wins.
        LoginStatus.mFrom = this.mFrom;
        // An unsupported type yields null, and the method then returns false without launching
        // anything.
        mSNSLoginHandler = SNSLoginHandlerFactory.tbCreate(type);
        if (mSNSLoginHandler != null) {
            mLastLoginType = type;
            //统一注册微信(手动/自动)的登录监听器
            if (TextUtils.equals(type, SNSLoginData.TLSITE_WECHAT)) {
                // The listener is registered before the login is launched, so it is in place when
                // the result comes back.
                PassportManager.getInstance().setMMLoginListener(true, true);
            }
            mSNSLoginHandler.Login(mActivity, this.mFrom);
            AdapterForTLog.loge("YKLogin.SNSLoginHelper", "SNSLogin start auth! " + "Type = " + type);
            return true;
        } else {
            AdapterForTLog.loge("YKLogin.SNSLoginHelper", "SNSLoginHandler create fail! " + "Type = " + type);
        }
        return false;
    }

    /**
     * Call by onActivityResult.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSNSLoginHandler != null) {
            mSNSLoginHandler.onActivityResult(requestCode, resultCode, data);
            // Cleared after one delivery, so a second result for the same login is ignored until
            // the next dispatch.
            mSNSLoginHandler = null;
        }
    }

    public void destroy() {
        // A null token removes every pending callback and message on this Handler.
        mHandler.removeCallbacksAndMessages(null);
    }
}

/*
 * Drives a page's "get SMS code" button and "voice code" hint. A click on the button checks the
 * phone number and region, builds an SMSData request and passes it to PassportManager. The
 * request's callback starts the countdown, shows an error, or opens a slider check. A count of
 * finished text-code sends decides when the voice hint appears and when a repeat click first asks
 * whether to switch to voice. start() wires the listeners and stop()/destory() remove them.
 * Callers set the phone number, business type and region before any click.
 */
package com.youku.usercenter.passport.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.ColorRes;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.callback.CaptchaCallback;
import com.youku.usercenter.passport.data.PassportData;
import com.youku.usercenter.passport.data.SMSData;
import com.youku.usercenter.passport.fragment.RegionListFragment;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.popup.PopupDialog;
import com.youku.usercenter.passport.result.SMSResult;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.util.MiscUtil;
import com.youku.usercenter.passport.util.SysUtil;
import com.youku.usercenter.passport.view.CountingText;

/**
 * Implements the countdown finish listener so the voice hint is re-evaluated as soon as the button
 * becomes clickable again.
 */
public class SendSMSComp implements IComp, View.OnClickListener, CountingText.IFinishListener {

    private Activity mActivity;
    private CountingText mGetSMS;
    private TextView mVoiceSMS;
    /**
     * Holds the type of the latest sendSMS request, whatever its outcome; the last step of sendSMS
     * sets it.
     */
    private boolean mIsVoiceCode = false;
    /**
     * Counts text-code requests that ended in onSuccess or onFailure; slider and captcha replies
     * and voice requests leave it unchanged.
     */
    private int mSMSCount = 0;
    /**
     * With the value 1, the voice hint appears after the first finished text request. The choice
     * dialog shows only while the count is exactly 1: once a second text request finishes, the
     * count is 2 and later clicks send directly.
     */
    public static final int SMS_SEND_MAX = 1;

    private String mPhoneNum;
    @PassportData.BizType
    private String mBizType = "login";

    private SendSMSCompCallback mCallback;
    /**
     * Replaced by setRegion or changed in place by setRegionCode; the constructor fills it from
     * default resources.
     */
    private RegionListFragment.RegionModel mRegionData = new RegionListFragment.RegionModel();
    private String mPageName;
    /**
     * When false, even the repeat click sends a text code without asking.
     */
    private boolean mShowCodeTypeDialog = true; // 是否显示二次确认短信或语音！
    @ColorRes
    private int mUnClickableTextColorRes = R.color.passport_edittext_hint_color;

    /**
     * The activity and both views are required; pageName may be null, in which case no statistics
     * are recorded.
     */
    public SendSMSComp(Activity activity, CountingText mGetSMS, TextView mVoiceSMS, String pageName) {
        if (activity == null || mGetSMS == null || mVoiceSMS == null) {
            throw new IllegalArgumentException("SendSMSComp constructor params is invalid");
        }
        this.mActivity = activity;
        this.mGetSMS = mGetSMS;
        this.mVoiceSMS = mVoiceSMS;
        this.mPageName = pageName;

        this.mGetSMS.setDefaultText(this.mActivity.getString(R.string.passport_get_sms_login));

        mRegionData.mDialCode = this.mActivity.getString(R.string.passport_default_region_code);
        mRegionData.mRegionCode = this.mActivity.getString(R.string.passport_default_region);
        mRegionData.mRegionName = this.mActivity.getString(R.string.passport_default_region_name);
    }

    public void setCallback(SendSMSCompCallback callback) {
        mCallback = callback;
    }

    public void setBizType(@PassportData.BizType String bizType) {
        this.mBizType = bizType;
    }

    public void setPhoneNum(String phoneNum) {
        this.mPhoneNum = phoneNum;
    }

    /**
     * A null model is ignored and the previous region kept; a non-null one is stored as given, not
     * copied.
     */
    public void setRegion(RegionListFragment.RegionModel regionModel) {
        if (regionModel != null) {
            mRegionData = regionModel;
        }
    }

    /**
     * Changes the current region object in place and clears its dial code and name, so an object
     * passed earlier to setRegion is changed too.
     */
    public void setRegionCode(String code) {
        mRegionData.mRegionCode = code;
        mRegionData.mDialCode = null;
        mRegionData.mRegionName = null;
    }

    public void setCustomColor(@ColorRes int unClickableTextColorRes) {
        this.mUnClickableTextColorRes = unClickableTextColorRes;
    }

    public void setShowCodeTypeDialog(boolean showCodeTypeDialog) {
        this.mShowCodeTypeDialog = showCodeTypeDialog;
    }

    @Override
    public void start() {
        mGetSMS.setOnClickListener(this);
        mGetSMS.setFinishListener(this);
        mVoiceSMS.setOnClickListener(this);
        // Hides or shows the voice hint to match the current count; on a fresh instance the count
        // is 0, so the hint is hidden.
        checkVoiceSMS();
    }

    @Override
    public void stop() {
        mGetSMS.setOnClickListener(null);
        mGetSMS.setFinishListener(null);
        mVoiceSMS.setOnClickListener(null);
    }

    public void resetGetSMS() {
        mGetSMS.reset();
    }

    @Override
    public void destory() {
        // Listeners are removed before the counter is destroyed, so no click or finish event
        // reaches a torn-down counter.
        stop();
        mGetSMS.onDestroy();
    }

    /**
     * 是否属于语音验证码
     */
    public boolean isVoiceCode() {
        return mIsVoiceCode;
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, because this one listener serves both controls.
        if (mGetSMS == v) {
            sendSMSOnClick();
            staClickOnGetSMS();
        } else if (mVoiceSMS == v) {
            sendVoiceSMS();
            staClickOnVoiceSMS();
        }
    }

    /**
     * 点击发送短信（发送短信：非语音）
     */
    private void sendSMSOnClick() {
        // Validation runs before the dialog, so an invalid number never shows the choice dialog.
        if (!MiscUtil.validatePhoneNumber(mActivity, mPhoneNum, mRegionData)) {
            return;
        }
        // Reached when exactly one text request has finished. The user then chooses between a
        // voice code and another text code.
        if (mSMSCount == SMS_SEND_MAX && mShowCodeTypeDialog) {
            // 已发送过短信时，弹出二次确认框，选择语音验证码或短信验证码
            final PopupDialog dialog = new PopupDialog(mActivity);
            dialog.setMessage(mActivity.getString(R.string.passport_voice_sms_remind));

            dialog.setOKButtonText(mActivity.getString(R.string.passport_voice_sms_remind_voice));
            dialog.setOKButtonListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Goes through sendVoiceSMS, so choosing voice opens a second confirmation
                    // dialog before anything is sent.
                    sendVoiceSMS();
                    dialog.dismiss();
                    statClickOnDialogForVoice();
                }
            });
            dialog.setCancelButtonText(mActivity.getString(R.string.passport_voice_sms_remind_sms));
            dialog.setCancelButtonListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendSMS(false);
                    dialog.dismiss();
                    statClickOnDialogForSMS();
                }
            });
            dialog.show();

            statChooseTypeDialShow();
        } else {
            sendSMS(false);
        }
    }

    /**
     * 发送短信
     */
    @UiThread
    public void sendSMS(boolean isVoice) {
        // A disabled button means a request or countdown is in progress; this return happens
        // before beforeSendSMS is called.
        if (!mGetSMS.isEnabled()) {
            return;
        }
        if (mCallback != null) {
            // Called before validation, so the callback also runs for a number that then fails the
            // check.
            mCallback.beforeSendSMS();
        }
        if (!MiscUtil.validatePhoneNumber(mActivity, mPhoneNum, mRegionData)) {
            return;
        }

        // Disabled before the asynchronous request to block repeat sends. On failure or slider the
        // button is reset; on success it stays disabled while the countdown runs.
        mGetSMS.setEnabled(false);
        final SMSData smsData = new SMSData();
        smsData.mBizType = mBizType;
        smsData.mMobile = mPhoneNum;
        smsData.mRegion = mRegionData.mRegionCode;
        // The code type string sent to the server tells it whether to call or text.
        smsData.mCodeType = isVoice ? "voiceCode" : "mobileCode";

        PassportManager.getInstance().sendSMS(new CaptchaCallback<SMSResult>() {

            @Override
            public void onSuccess(SMSResult result) {
                // The countdown and toast are posted to the UI thread because the reply may arrive
                // on another thread. The count update and onSendSMSSuccessed run on the reply
                // thread, matching the @WorkerThread mark on the callback.
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mGetSMS.startCounting();
                        SysUtil.showQuickToast(mActivity, mActivity.getString(R.string.passport_msg_sendsms_succeed2), 1);
                    }
                });
                // Only text requests count toward SMS_SEND_MAX, so voice sends never trigger the
                // choice dialog.
                if (!smsData.isVoice()) {
                    mSMSCount++;
                }
                if (mCallback != null) {
                    mCallback.onSendSMSSuccessed();
                }
            }

            @Override
            public void onFailure(final SMSResult result) {
                // The error dialog is skipped for a finishing activity, but the button reset below
                // is always posted.
                if (!mActivity.isFinishing()) {
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            MiscUtil.handleError(mActivity, result.getResultCode(), result.getResultMsg());
                        }
                    });
                }
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mGetSMS.reset();
                    }
                });
                // A failed text request still counts. For example, one failure makes the count 1,
                // so the next click shows the choice dialog.
                if (!smsData.isVoice()) {
                    mSMSCount++;
                }
            }

            @Override
            public void onSliderRequired(SMSResult result) {
                // This reset is not posted to the UI thread. The slider flow gets this same
                // callback object, so its result returns through these handlers with the same
                // smsData.
                mGetSMS.reset();
                MiscUtil.startSliderForSMS(mActivity, this, smsData);
            }

            @Override
            public void onCaptchaRequired(SMSResult result) {
            }
        }, smsData);
        // Runs right after the request is issued, not when the reply comes back. The button is
        // disabled by now, so a visible hint is drawn fully in the unclickable colour. The count
        // may not yet include this request.
        checkVoiceSMS();
        // Set whether or not the request later succeeds.
        mIsVoiceCode = isVoice;
    }

    /**
     * 点击发送语音短信
     */
    private void sendVoiceSMS() {
        // Voice codes can only be requested while the main button is enabled, i.e. no countdown is
        // running.
        if (!mGetSMS.isEnabled()) {
            return;
        }
        if (!MiscUtil.validatePhoneNumber(mActivity, mPhoneNum, mRegionData)) {
            return;
        }

        // OK sends a voice request through sendSMS(true); cancel only closes the dialog.
        final PopupDialog dialog = new PopupDialog(mActivity);
        dialog.setMessage(mActivity.getString(R.string.passport_voice_sms_common_msg));
        dialog.setOKButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendSMS(true);
                dialog.dismiss();
                statVoiceDialogOkClicked();
            }
        });
        dialog.setCancelButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                statVoiceDialogCancelClicked();
            }
        });
        dialog.show();
    }

    /**
     * 根据条件，判断是否要显示“语音验证码！”
     */
    private void checkVoiceSMS() {
        // For example, after the first finished text send, the count is 1 ≥ 1, so the hint is
        // shown; before that it stays GONE.
        if (mSMSCount >= SMS_SEND_MAX) {
            mVoiceSMS.setVisibility(View.VISIBLE);
            // The third argument is true while the countdown runs, which colours the whole hint as
            // unclickable.
            SpannableString spannableString = getVoiceSMSHint(mActivity, "login".equals(mBizType)
                    || "register".equals(mBizType), !mGetSMS.isEnabled());
            mVoiceSMS.setText(spannableString);
            // Clickability follows the main button, so the hint cannot be tapped during a
            // countdown.
            mVoiceSMS.setClickable(mGetSMS.isEnabled());
        } else {
            mVoiceSMS.setVisibility(View.GONE);
        }
    }

    /**
     * 获取语音短信提示（倒计时结束后，文字颜色发生变化）
     * 
     * @param isFull true表示登录或注册场景的文案；false表示通用文案
     * @param isDisable true表示倒计时进行中，禁用按钮；false表示倒计时已结束，按钮可用
     */
    private SpannableString getVoiceSMSHint(Context context, boolean isFull, boolean isDisable) {
        // A null context gives a null span; this class always passes the non-null activity.
        if (context == null) {
            return null;
        }
        Resources res = context.getResources();
        String head = res.getString(R.string.passport_sms_lost);
        final String content;
        if (isFull) {
            content = res.getString(R.string.passport_voice_sms_login);
        } else {
            content = res.getString(R.string.passport_voice_sms_common);
        }

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(res.getColor(mUnClickableTextColorRes));
        SpannableString spannableString = new SpannableString(head + content);
        // Example: with a head of 5 chars and content of 8, a disabled hint colours 0–13, the
        // whole text, while an enabled one colours only 0–5 and leaves the content in the view's
        // own colour to show it can be tapped.
        spannableString.setSpan(colorSpan, 0, isDisable ? head.length() + content.length() : head.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    @Override
    public void onFinishCount() {
        // The countdown has just ended and the button is enabled again, so redrawing makes the
        // voice hint clickable and recoloured.
        checkVoiceSMS();
    }

    /**
     * Each statistics method matches mPageName against fixed page names; a page not listed, or a
     * null name, records nothing.
     */
    private void staClickOnVoiceSMS() {
        if ("page_loginpassport".equals(mPageName)) { // 快速登录
            Statistics.UIClick("page_loginpassport", "YKQuickSignInVoiceCodeClick", "a2h21.8280571.28.1");
        } else if ("page_regpassport2isexist".equals(mPageName)) {
            Statistics.UIClick("page_regpassport2isexist", "YKRegisterQuickSignInVoiceCodeClick", "a2h21.8743855.5.1");
        } else if ("page_thirdpartloginbind".equals(mPageName)) {
            Statistics.UIClick("page_thirdpartloginbind", "YKBindNewVoiceCodeClick", "a2h21.8281908.10.1");
        } else if ("page_regpassport2".equals(mPageName)) { // 正常注册
            Statistics.UIClick("page_regpassport2", "YKRegisterVoiceCodeClick", "a2h21.8281891.6.1");
        } else if ("page_passportidentfication".equals(mPageName)) {
            Statistics.UIClick("page_passportidentfication", "YKVerifyIdentityVoiceCodeClick", "a2h21.8281902.10.1");
        }
    }

    private void staClickOnGetSMS() {
        if ("page_loginpassport".equals(mPageName)) { // 快速登录
            Statistics.UIClick("page_loginpassport", "YKQuickSignInSendCodeClick", "a2h21.8280571.16.1");
        } else if ("page_regpassport2isexist".equals(mPageName)) {
            Statistics.UIClick("page_regpassport2isexist", "YKRegisterQuickSignInSendCodeClick", "a2h21.8743855.1.1");
        } else if ("page_thirdpartloginbind".equals(mPageName)) {
            Statistics.UIClick("page_thirdpartloginbind", "YKBindNewSendCodeClick", "a2h21.8281908.4.1");
        } else if ("page_regpassport2".equals(mPageName)) { // 正常注册
            Statistics.UIClick("page_regpassport2", "YKRegisterSendCodeClick", "a2h21.8281891.1.1");
        } else if ("page_passportidentfication".equals(mPageName)) {
            Statistics.UIClick("page_passportidentfication", "YKVerifyIdentitySendCodeClick", "a2h21.8281902.2.1");
        }
    }

    /**
     * Only two pages report the choice-dialog events, because the other pages do not track them.
     */
    private void statClickOnDialogForSMS() {
        if ("page_loginpassport".equals(mPageName)) { // 快速登录
            Statistics.UIClick("page_loginpassport", "YKQuickSignInVoicepagemessageclick", "a2h21.8280571.34.3");
        } else if ("page_passportidentfication".equals(mPageName)) {
            Statistics.UIClick("page_passportidentfication", "YKVerifyIdentityVoicepagemessageclick", "a2h21.8281902.14.3");
        }
    }

    private void statClickOnDialogForVoice() {
        if ("page_loginpassport".equals(mPageName)) { // 快速登录
            Statistics.UIClick("page_loginpassport", "YKQuickSignInVoicepagevoiceclick", "a2h21.8280571.34.2");
        } else if ("page_passportidentfication".equals(mPageName)) {
            Statistics.UIClick("page_passportidentfication", "YKVerifyIdentityVoicepagevoiceclick", "a2h21.8281902.14.2");
        }
    }

    private void statChooseTypeDialShow() {
        if ("page_loginpassport".equals(mPageName)) { // 快速登录
            Statistics.UIClick("page_loginpassport", "YKQuickSignInVoicepageappear", "a2h21.8280571.34.1");
        } else if ("page_passportidentfication".equals(mPageName)) {
            Statistics.UIClick("page_passportidentfication", "YKVerifyIdentityVoicepageappear", "a2h21.8281902.14.1");
        }
    }

    private void statVoiceDialogCancelClicked() {
        if ("page_loginpassport".equals(mPageName)) { // 快速登录
            Statistics.UIClick("page_loginpassport", "YKQuickSignInVoiceCodeCancelClick", "a2h21.8280571.28.3");
        } else if ("page_thirdpartloginbind".equals(mPageName)) {
            Statistics.UIClick("page_thirdpartloginbind", "YKBindNewVoiceCodeCancelClick", "a2h21.8281908.12.1");
        } else if ("page_regpassport2isexist".equals(mPageName)) {
            Statistics.UIClick("page_regpassport2isexist", "YKRegisterQuickSignInVoiceCodeCancelClick", "a2h21.8743855.7.1");
        } else if ("page_regpassport2".equals(mPageName)) { // 正常注册
            Statistics.UIClick("page_regpassport2", "YKRegisterVoiceCodeCancelClick", "a2h21.8281891.8.1");
        } else if ("page_passportidentfication".equals(mPageName)) {
            Statistics.UIClick("page_passportidentfication", "YKVerifyIdentityCodeCancelClick", "a2h21.8281902.12.1");
        }
    }

    private void statVoiceDialogOkClicked() {
        if ("page_loginpassport".equals(mPageName)) { // 快速登录
            Statistics.UIClick("page_loginpassport", "YKQuickSignInVoiceCodeSureClick", "a2h21.8280571.28.2");
        } else if ("page_thirdpartloginbind".equals(mPageName)) {
            Statistics.UIClick("page_thirdpartloginbind", "YKBindNewVoiceCodeSureClick", "a2h21.8281908.11.1");
        } else if ("page_regpassport2isexist".equals(mPageName)) {
            Statistics.UIClick("page_regpassport2isexist", "YKRegisterQuickSignInVoiceCodeSureClick", "a2h21.8743855.6.1");
        } else if ("page_regpassport2".equals(mPageName)) { // 正常注册
            Statistics.UIClick("page_regpassport2", "YKRegisterVoiceCodeSureClick", "a2h21.8281891.7.1");
        } else if ("page_passportidentfication".equals(mPageName)) {
            Statistics.UIClick("page_passportidentfication", "YKVerifyIdentityCodeSureClick", "a2h21.8281902.11.1");
        }
    }

    /**
     * beforeSendSMS is called on the UI thread from sendSMS; onSendSMSSuccessed is called from the
     * request's success callback, outside the UI-thread post.
     */
    public interface SendSMSCompCallback {

        @UiThread
        void beforeSendSMS();

        @WorkerThread
        void onSendSMSSuccessed();
    }
}

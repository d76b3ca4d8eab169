/*
 * Logs a known account in with a one-time code sent to its mobile number, either by text message
 * or, after enough text sends, by voice call. When the fragment attaches, its arguments supply the
 * account, the number and the style. onCreateDialog then builds the views, restyles them, sends
 * the first text code and starts image downloads for the avatar, background and close icon. The
 * login button or the Enter key runs the login on a background pool, and each login callback first
 * stops the button's loading state on the UI thread before it handles errors, risk pages or slider
 * verification. Closing, cancelling and dismissing each send a user-cancel broadcast, and
 * onDestroyView stops and detaches every pending image request.
 */
package com.youku.usercenter.passport.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.verificationsdk.ui.IActivityCallback;
import com.alibaba.verificationsdk.ui.VerifyActivity;
import com.alibaba.verificationsdk.ui.VerifyType;
import com.taobao.tlog.adapter.AdapterForTLog;
import com.youku.passport.libs.LoginArgument;
import com.youku.passport.libs.LoginStyleUpdater;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.RelationManager;
import com.youku.usercenter.passport.callback.CaptchaCallback;
import com.youku.usercenter.passport.callback.LoginCallback;
import com.youku.usercenter.passport.data.LoginData;
import com.youku.usercenter.passport.data.SMSData;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.net.NetRequest;
import com.youku.usercenter.passport.popup.PopupDialog;
import com.youku.usercenter.passport.result.LoginResult;
import com.youku.usercenter.passport.result.SMSResult;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.util.Logger;
import com.youku.usercenter.passport.util.MiscUtil;
import com.youku.usercenter.passport.util.SysUtil;
import com.youku.usercenter.passport.view.CountingText;
import com.youku.usercenter.passport.view.LoadingButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 短信登录的弹框。
 */
public class SMSLoginDialog extends BaseDialogFragment implements View.OnClickListener, NetRequest.IRequestCallback,
        View.OnKeyListener {
    public static final String TAG = "YKLogin.SMSLoginDialog";
    /**
     * Compared with mRetryCount using <= after each increment, so with a value of 2 the slider can
     * be started while the count is 0, 1 or 2, which is up to three launches per login attempt.
     */
    public static final int RETRY_COUNT = 2; // 滑块验证重试最大次数

    /**
     * Avatar download; the fragment itself is its callback, so the fragment's own onSuccess and
     * onFailure handle only the portrait image.
     */
    private NetRequest mNetRequest;

    /**
     * Content frame whose height is pinned after the first layout and then enlarged by hand when
     * the voice hint appears.
     */
    private View mFrame;
    private EditText mPinCodeEdit;

    private LoadingButton mLoginBtn;
    private CountingText mGetSMS;
    private TextView mVoiceTips;

    /**
     * Raised for requests whose data does not report isVoice, on success or on failure with a
     * positive result code; MiscUtil.showVoiceSMS uses it to decide when the voice option appears.
     */
    private int mSMSCount; // 获取手机验证码的次数
    /**
     * Reset to zero at the start of each login and raised in startSlider before each slider
     * launch.
     */
    private int mRetryCount; // 滑块登录重试次数

    private String mPinCode;
    /**
     * Set at the end of sendSMS to the type of the most recent request; login reads it to tell the
     * server whether the code came by voice or by text.
     */
    private boolean mIsVoiceCode; // 是否获取语音验证码

    private NetRequest mCloseImageRequest;
    private ImageView mCloseView;
    private ImageView mAvatarView;
    private NetRequest mBgImageRequest;

    private LoginArgument mArgument;
    private String mFrom;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle data = getArguments();
        if (data == null) {
            dismiss();
            return;
        }
        mArgument = data.getParcelable("login_args");
        // The "from" scene is attached to every statistics event here and sent with the login
        // data.
        mFrom = data.getString("from");
        if (mArgument == null) {
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each request has its listener cleared before stop, so a response that arrives late
        // cannot reach views that are gone; the fields are then nulled.
        if (mNetRequest != null) {
            mNetRequest.setListener(null);
            mNetRequest.stop();
            mNetRequest = null;
        }
        if(mBgImageRequest != null){
            mBgImageRequest.setListener(null);
            mBgImageRequest.stop();
            mBgImageRequest = null;
        }
        if(mCloseImageRequest != null){
            mCloseImageRequest.setListener(null);
            mCloseImageRequest.stop();
            mCloseImageRequest = null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.passport_sms_login_dialog);
        dialog.setCanceledOnTouchOutside(false); // 点击空白处，Dialog不消失
        mFrame = dialog.findViewById(R.id.passport_dialog_frame);

        // initData finds every view through the decor view, so it must run after setContentView.
        View view = dialog.getWindow().getDecorView();
        initData(view);

        // 将mFrame的高度固定为当前高度
        view.post(new Runnable() {
            @Override public void run() {
                // Runs after the first layout pass, when getHeight returns the measured size;
                // pinning that height keeps the frame from resizing by itself, which is why
                // checkVoiceSMS adds the hint's space explicitly.
                View frame = mFrame;
                if (frame != null) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frame
                        .getLayoutParams();
                    params.height = frame.getHeight();
                    frame.setLayoutParams(params);
                }
            }
        });
        return dialog;
    }

    /**
     * Applies default titles, texts and colors through LoginStyleUpdater, then binds the views to
     * that style, sends the first text code, starts the avatar request and loads the optional
     * images. The style must be rebuilt first because every view setup below reads
     * mArgument.style.
     */
    private void initData(View view) {
        if (mArgument == null) {
            return;
        }

        // The built style replaces mArgument.style, which later methods such as loadDialogBgImage
        // and the SMS success callback also read.
        mArgument.style = new LoginStyleUpdater(mArgument.style)
            .setTitleText(
                getString(R.string.passport_login_invitation_tips_default)) // 设置主标题
            .setSubTitleText(getString(R.string.passport_sms_tips_default)) // 设置副标题
            .setBtnText(getString(R.string.passport_login)) // 设置按钮上的文本
            .setTitleContent(
                mArgument.displayName) // 设置主标题要显示的内容
            .setSubTitleContent(mArgument.maskMobile) // 设置副标题内容
            .setChangeTitleText(getString(
                R.string.passport_login_invitation_tips_default)) // 切换账号时的主标题
            .setChangeSubTitleText(getString(
                R.string.passport_current_account_default)) // 切换账号时的副标题
            .setChangeBtnText(getString(
                R.string.passport_relation_switch_login_confirm)) // 切换账号时的按钮文本
            .setChangeTitleContent(mArgument.displayName) // 切换账号时的主标题内容
            .setChangeSubTitleContent(
                MiscUtil.getCurrentLoginUserInfo()) // 切换账号时的副标题内容（当前登录账号信息）
            .setTitleColor(getResources().getColor(
                R.color.passport_family_v3_default_title_color)) // 设置主标题字体颜色
            .setSubTitleColor(getResources().getColor(
                R.color.passport_family_v3_default_sub_title_color)) // 设置副标题字体颜色
            .setBtnBgColor(getResources().getColor(
                R.color.passport_family_v3_default_button_bg_color)) // 设置按钮背景颜色
            .setBtnTextColor(getResources().getColor(
                R.color.passport_family_v3_default_button_text_color)) // 设置按钮字体颜色
            .setInputBgColor(getResources().getColor(
                R.color.passport_family_v3_default_input_bg_color)) // 设置输入框背景颜色
            .setInputBorderColor(getResources().getColor(
                R.color.passport_family_v3_default_input_border_color)) // 设置输入框边框颜色
            .setInputTextColor(getResources().getColor(
                R.color.passport_family_v3_default_title_color)) // 设置输入框字体颜色
            .setRetryDefaultColor(getResources().getColor(
                R.color.passport_family_v3_default_sub_title_color)) // 设置重新获取按钮默认文本的颜色
            .setRetryHighlightColor(getResources().getColor(
                R.color.passport_family_v3_default_button_bg_color)) // 设置重新获取按钮高亮文本的颜色
            .setVoiceCodeDefaultColor(getResources().getColor(
                R.color.passport_family_v3_default_sub_title_color)) // 设置语音验证默认文本的颜色
            .setVoiceCodeHighlightColor(getResources().getColor(
                R.color.passport_family_v3_default_button_bg_color)) // 设置语音验证高亮文本的颜色
            .setChangeSubTitleColor(getResources().getColor(
                R.color.passport_family_v3_default_sub_title_color)) // 切换账号时的副标题颜色
            .build();// 构建

        mPinCodeEdit = (EditText) view.findViewById(R.id.passport_pin);
        mPinCodeEdit.setOnKeyListener(this);

        mCloseView = (ImageView) view.findViewById(R.id.passport_close);
        mCloseView.setOnClickListener(this);
        mAvatarView = (ImageView) view.findViewById(R.id.passport_portrait);

        TextView descView = (TextView) view.findViewById(R.id.passport_desc);
        TextView smsTipsView = (TextView) view.findViewById(R.id.passport_sms_tips);

        mLoginBtn = (LoadingButton) view.findViewById(R.id.passport_login);
        mLoginBtn.setDefaultText(mArgument.style.buttonText);
        mLoginBtn.setTextColor(mArgument.style.buttonTextIntColor);
        // The same button color is passed as both state colors of the state list drawable.
        mLoginBtn.setBackgroundDrawable(MiscUtil.getStateListDrawable(mArgument.style.buttonBgIntColor, mArgument.style.buttonBgIntColor,
                getResources().getDimensionPixelSize(R.dimen.passport_text_bg_radius)));
        mLoginBtn.setOnClickListener(this);

        mGetSMS = (CountingText) view.findViewById(R.id.passport_get_sms);
        mGetSMS.setCustomColor(mArgument.style.retryDefaultIntColor, mArgument.style.retryHighlightIntColor);
        mGetSMS.setDefaultText(getString(R.string.passport_get_sms));
        mGetSMS.setOnClickListener(this);

        mVoiceTips = (TextView) view.findViewById(R.id.passport_voice_tips);
        mVoiceTips.setOnClickListener(this);
        // 语音验证码提示
        mVoiceTips.setTextColor(mArgument.style.voiceCodeDefaultIntColor);
        // Only the second part of the hint gets the highlight color; the first part keeps the
        // default color set just above.
        mVoiceTips.setText(getVoiceSMSHint(mArgument.style.voiceCodeHighlightIntColor));

        // The first text code is requested as soon as the dialog is built, without the user
        // pressing the button.
        sendSMS(false); // 发送短信

        // 初始化圆角头像
        mNetRequest = new NetRequest(getActivity().getApplicationContext());
        // Results for the portrait URL arrive in the fragment's own onSuccess and onFailure below.
        mNetRequest.startRequest(mArgument.portrait, this);

        // With isLoginMobile set, the extra hint naming the receiving number is hidden; otherwise
        // it is filled from the style's sub-title text and content.
        if (mArgument.isLoginMobile) {
            smsTipsView.setVisibility(View.GONE);
        } else {
            smsTipsView.setTextColor(mArgument.style.subTitleIntColor);
            smsTipsView.setText(getString(R.string.passport_sms_tips, mArgument.style.subTitleText ,mArgument.style.subTitleContent));
        }

        // 显示登录邀请的信息
        MiscUtil.setBoldText(descView,
            getString(R.string.passport_login_invitation_tips,
                mArgument.style.titleText, mArgument.style.titleContent),
            mArgument.style.titleContent, mArgument.style.titleIntColor
        );

        setTopBg(view);
        loadDialogBgImage();
        loadCloseImage();
    }

    /**
     * 设置Dialog头部图片样式
     * @param view
     */
    private void setTopBg(View view){
        // Scales the header image to the dialog's width while keeping the ratio of the two
        // dimension resources; it is posted so the view already has a width. Example: a width of
        // 600 px with dimensions 300 and 100 gives 600 / 300 * 100 = 200 px.
        final ImageView topBg = (ImageView) view.findViewById(R.id.passport_dialog_top_bg_view);
        topBg.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)topBg.getLayoutParams();
                int bgWidth = getResources().getDimensionPixelSize(R.dimen.passport_relation_dialog_top_bt_width);
                int bgHeight = getResources().getDimensionPixelSize(R.dimen.passport_relation_dialog_top_bt_height);
                // Float division keeps the ratio from truncating to zero when the view is narrower
                // than the reference width.
                int realHeight = (int) (((float)topBg.getWidth() / (float) bgWidth) * (float)bgHeight);
                params.height = realHeight;
                topBg.setImageDrawable(SysUtil.getDialogBgRes(getActivity()));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // SPM曝光上报
        HashMap<String, String> properties = new HashMap<String, String>();
        // An exposure event is reported on every start, not only on the first one.
        properties.put("from", mFrom);
        Statistics.PageSpm(getActivity(), "page_RelationInvitveLoginYtid&MobileCode",
            "a2h21.11121518", properties);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (R.id.passport_close == id) {
            // Dismissing first also sends the user-cancel broadcast from the overridden dismiss;
            // the close click is then reported.
            dismiss();
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("from", mFrom);
            // 用户主动点击关闭按钮埋点
            Statistics.UIClick("page_RelationInvitveLoginYtid&MobileCode",
                "page_RelationInvitveLoginYtid&MobileCodeClickClose",
                "a2h21.11121518.1.2", properties);
        } else if (R.id.passport_get_sms == id) {
            // Goes through the same guard as the automatic first send, so taps during a pending
            // request or a countdown are dropped there.
            sendSMS(false);
        } else if (R.id.passport_login == id) {
            checkAndLogin();
        } else if (R.id.passport_voice_tips == id) {
            sendVoiceSMS();
        }
    }

    @Override
    public void dismiss() {
        // Every dismissal, including the one after a successful login, passes through here and
        // sends the "action.login.userCancel" local broadcast.
        super.dismiss();
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("action.login.userCancel"));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back-key or other cancellation sends the same broadcast as dismiss.
        super.onCancel(dialog);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("action.login.userCancel"));
    }

    /**
     * 登录，登录进行中时不重复触发。
     */
    private void checkAndLogin() {
        // The button's loading state is the only guard against double submission; each login
        // callback clears it through stopLoading.
        if (mLoginBtn.isLoading()) {
            // 已在登录中，便不做其他动作
            return;
        }

        mLoginBtn.startLoading();
        login();

        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("from", mFrom);
        Statistics.UIClick("page_RelationInvitveLoginYtid&MobileCode",
                "page_RelationInvitveLoginYtid&MobileCodeLoginConfirm",
                "a2h21.11121518.1.1", properties);
    }

    /**
     * 短信登陆
     */
    private void login() {
        // Runs on the shared AsyncTask pool, so every callback below routes button changes through
        // stopLoading onto the UI thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                final Context appContext = activity.getApplicationContext();
                final LoginData data = new LoginData();
                data.mYtid = mArgument.ytid;
                data.mLoginType = "mobile_sms_code";
                data.mPassport = mArgument.loginMobile;
                // The entered code is kept in mPinCode as well as sent.
                mPinCode = mPinCodeEdit.getEditableText().toString();
                data.mMobileCode = mPinCode;
                data.mCodeLength = "short";
                data.mRegion = mArgument.loginRegion;
                // Taken from mIsVoiceCode, which holds the type of the most recent send.
                data.mSendCodeType = mIsVoiceCode ? "voiceCode" : "mobileCode";

                data.mFrom = mFrom; // 登录场景
                data.mUMID = MiscUtil.getSecurityUMID(appContext);
                data.mWua = MiscUtil.getSecurityWUA(appContext);
                // Reset on each button press so every login attempt gets a fresh set of slider
                // attempts.
                mRetryCount = 0; // 滑块重试次数清零

                // The same callback instance is passed to startSlider, so a login that is resent
                // after the slider reports back here again, and that can include another
                // onSliderRequired.
                final LoginCallback<LoginResult> cb = new LoginCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        stopLoading(); // 首先终止按钮的等待动画
                        AdapterForTLog.loge(TAG, "Login Success!");
                        // RelationManager receives the result before the dialog closes.
                        RelationManager.getInstance().handleLoginResult(getActivity(), result);
                        dismiss();
                    }

                    @Override
                    public void onNeedShowProtocol(LoginResult result) {
                        stopLoading();
                    }

                    @Override
                    public void onNeedRecommendLogin(LoginResult result) {
                        stopLoading();
                    }

                    @Override
                    public void onFailure(LoginResult result) {
                        stopLoading();
                        AdapterForTLog.loge(TAG, "Login Fail! Code = " + result.getResultCode() + " Message = " + result.getResultMsg());
                        RelationManager.getInstance().handleError(getActivity(), result.getResultCode(),
                            result.getResultMsg());
                    }

                    @Override
                    public void onBindRequired(LoginResult result) {
                        stopLoading();
                        AdapterForTLog.logi(TAG, "Login onBindRequired");
                    }

                    @Override
                    public void onVerifyRequired(LoginResult result) {
                        stopLoading(); // 首先终止按钮的等待动画
                        AdapterForTLog.loge(TAG, "Login onVerifyRequired");
                    }

                    @Override
                    public void onCaptchaRequired(LoginResult result) {
                        stopLoading(); // 首先终止按钮的等待动画
                        AdapterForTLog.loge(TAG, "Login onCaptchaRequired");
                    }

                    @Override
                    public void onSliderRequired(LoginResult result) {
                        stopLoading(); // 首先终止按钮的等待动画
                        AdapterForTLog.loge(TAG, "Login onSliderRequired");
                        // Example: the first slider request sees 0 and startSlider raises the
                        // count to 1, and the next two requests raise it to 2 and 3. A fourth
                        // request fails the check, so only the loading state is stopped.
                        if (mRetryCount <= RETRY_COUNT) {
                            startSlider(this, data);
                        }
                    }

                    @Override public void onRiskIntercept(LoginResult result) {
                        stopLoading();
                        AdapterForTLog.loge(TAG, "Login onRiskIntercept! Url="+result.mRiskUserInterceptorUrl);
                        // With an interception URL, the risk page opens in WebViewFragment with
                        // the mobile number and the login type as extra strings; without one, the
                        // result is reported as an ordinary error.
                        if( ! TextUtils.isEmpty(result.mRiskUserInterceptorUrl)){
                            Bundle b = new Bundle();
                            b.putString("url",result.mRiskUserInterceptorUrl);
                            b.putString("title",null);
                            ArrayList<String> extraStrings = new ArrayList<String>();
                            extraStrings.add(mArgument.loginMobile); //验证用手机号
                            extraStrings.add("mobile_sms_code"); //登录类型
                            b.putStringArrayList("extraStrings", extraStrings);
                            MiscUtil.showFragment(getActivity(), WebViewFragment.class,b);
                        }else {
                            RelationManager.getInstance().handleError(getActivity(), result.getResultCode(), result.getResultMsg());
                        }
                    }
                };
                // data is fully filled before this call and is reused by startSlider, which only
                // adds the slide session id.
                PassportManager.getInstance().login(cb, data);
                AdapterForTLog.loge(TAG, "Go Login! Type = " + data.mLoginType);
            }
        });
    }

    /**
     * 发送短信或语音短信。
     *
     * @param isVoiceCode true 为语音电话验证。false 为短信验证。
     */
    private void sendSMS(boolean isVoiceCode) {
        // Returns only when the button is both disabled and counting. Disabling it right away
        // stops the view from receiving further clicks while this request is pending.
        if (!mGetSMS.isEnabled() && mGetSMS.isCounting()) {
            return;
        }

        mGetSMS.setEnabled(false);

        SMSData data = new SMSData();
        data.mBizType = "login"; // 登录注册验证码
        data.mMobile = mArgument.loginMobile;
        data.mRegion = mArgument.loginRegion;
        data.mCodeLength = "short";
        // Selects a voice call or a text message for the same login business type.
        data.mCodeType = isVoiceCode ? "voiceCode" : "mobileCode";

        CaptchaCallback<SMSResult> cb = new CaptchaCallback<SMSResult>() {
            @Override
            public void onSuccess(SMSResult result) {
                Activity activity = getActivity();
                // The countdown starts only on success; failure and verification paths call reset
                // on the counter instead.
                mGetSMS.startCounting();
                if (activity != null) {
                    SysUtil.showQuickToast(activity, getString(R.string.passport_msg_sendsms_succeed2), Toast.LENGTH_LONG);
                    // The text color change is posted through the activity to its UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            mGetSMS.setTextColor(mArgument.style.retryDefaultIntColor);
                        }
                    });
                }
                if (!data.isVoice()) {
                    mSMSCount++;
                }
            }

            @Override
            public void onFailure(SMSResult result) {
                mGetSMS.reset(); //失败重新获取
                // Only positive result codes count, so failures reported with zero or negative
                // codes leave mSMSCount unchanged.
                if (result.getResultCode() > 0 && !data.isVoice()) { // 语音验证码不计入次数
                    mSMSCount++;
                }

                RelationManager.getInstance().handleError(getActivity(), result.getResultCode(),
                    result.getResultMsg());
            }

            @Override
            public void onCaptchaRequired(SMSResult result) {
                mGetSMS.reset();
            }

            @Override
            public void onSliderRequired(SMSResult result) {
                mGetSMS.reset();
                // The same callback and request data are passed to MiscUtil.startSliderForSMS.
                MiscUtil.startSliderForSMS(getActivity(), this, data);
            }
        };
        PassportManager.getInstance().sendSMS(cb, data);
        // Checked right after dispatch, using whatever mSMSCount holds at that moment.
        checkVoiceSMS();

        // Recorded after dispatch; login reads it to choose mSendCodeType.
        mIsVoiceCode = isVoiceCode;
    }

    /**
     * 发送语音短信。
     */
    private void sendVoiceSMS() {
        // Unlike sendSMS, this returns if the button is disabled or counting, so the voice option
        // works only while the button is enabled and idle. The voice request goes out only after
        // the confirmation popup's OK button is pressed.
        if (!mGetSMS.isEnabled() || mGetSMS.isCounting()) {
            return;
        }

        final PopupDialog dialog = new PopupDialog(getActivity());
        dialog.setMessage(getResources().getString(R.string.passport_voice_sms_common_msg_short));
        dialog.setOKButtonListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                sendSMS(true);
                dialog.dismiss();
            }
        });
        dialog.setCancelButtonListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the voice hint once MiscUtil.showVoiceSMS accepts the current count. The visibility
     * check keeps it from running twice, and because mFrame's height was pinned in onCreateDialog,
     * the frame is grown by passport_voice_tips_space_height so the hint fits.
     */
    private void checkVoiceSMS() {
        if (MiscUtil.showVoiceSMS(mSMSCount)) {
            final View voiceTips = mVoiceTips;
            if (voiceTips != null && voiceTips.getVisibility() != View.VISIBLE) {
                voiceTips.setVisibility(View.VISIBLE);
                final View frame = mFrame;
                if (frame != null) {
                    int heightResId = R.dimen.passport_voice_tips_space_height;
                    int height = getResources().getDimensionPixelSize(heightResId);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frame.getLayoutParams();
                    params.height = frame.getHeight() + height;
                    frame.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * 获取语音验证码的提示。
     *
     * @param color 超链部分的颜色
     */
    public SpannableString getVoiceSMSHint(int color) {
        // Joins the two strings and colors only the second. Example: a 5-character hint1 and a
        // 4-character hint2 give a span from 5 to 9 over a 9-character string; the inclusive flags
        // extend the color to text inserted at either edge.
        final String hint1 = getString(R.string.passport_sms_lost);
        final String hint2 = getString(R.string.passport_voice_sms_common);

        ForegroundColorSpan span = new ForegroundColorSpan(color);
        SpannableString string = new SpannableString(hint1 + hint2);
        int offset = hint1.length();
        string.setSpan(span, offset, offset + hint2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return string;
    }

    @Override
    public void onSuccess(Map<String, List<String>> response, final byte[] bytes) {
        // Decodes the avatar bytes into a rounded drawable on the callback's thread and sets it on
        // the UI thread; it is skipped when the fragment is detached.
        Activity activity = getActivity();
        if (activity != null) {
            final RoundedBitmapDrawable roundedDrawable = MiscUtil.createRoundedDrawable(
                getResources(), bytes);
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    ImageView view = mAvatarView;
                    if (view != null) {
                        view.setImageDrawable(roundedDrawable);
                    }
                }
            });
        }
    }

    @Override
    public void onFailure(int arg0) {
        // 无操作
    }

    /**
     * 加载Dialog背景图
     */
    private void loadDialogBgImage(){
        // Skipped when the style has no background URL. The image is built with
        // passport_rect_radius corners and passport_dialog_bg_height and then becomes mFrame's
        // background on the UI thread.
        if(mArgument.style == null || TextUtils.isEmpty(mArgument.style.backgroundImageUrl)) return ;
        mBgImageRequest = new NetRequest(getActivity().getApplicationContext());
        mBgImageRequest.startRequest(mArgument.style.backgroundImageUrl, new NetRequest.IRequestCallback() {
            @Override
            public void onSuccess(Map<String, List<String>> headers, final byte[] bytes) {
                Activity activity = getActivity();
                if (activity != null) {
                    final RoundedBitmapDrawable roundedDrawable = MiscUtil.createRoundCornerDrawable(
                            getResources(), bytes, getResources().getDimensionPixelSize(R.dimen.passport_rect_radius),
                            getResources().getDimensionPixelSize(R.dimen.passport_dialog_bg_height));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            View view = mFrame;
                            if (view != null) {
                                view.setBackgroundDrawable(roundedDrawable);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    /**
     * 加载Dialog关闭按钮
     */
    private void loadCloseImage(){
        // Skipped when no close icon URL is set. The icon is built with zero for both size
        // arguments and replaces the close button image on the UI thread.
        if(mArgument.style == null || TextUtils.isEmpty(mArgument.style.closeIconImageUrl)) return ;
        mCloseImageRequest = new NetRequest(getActivity().getApplicationContext());
        mCloseImageRequest.startRequest(mArgument.style.closeIconImageUrl, new NetRequest.IRequestCallback() {
            @Override
            public void onSuccess(Map<String, List<String>> headers, final byte[] bytes) {
                Activity activity = getActivity();
                if (activity != null) {
                    final RoundedBitmapDrawable roundedDrawable = MiscUtil.createRoundCornerDrawable(getResources(), bytes, 0, 0);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageView view = mCloseView;
                            if (view != null) {
                                view.setImageDrawable(roundedDrawable);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    /**
     * 滑块startSlider，在重试的时候重新调用此方法。
     *
     * @param cb   登录结果回调接口
     * @param data 登录需要的参数数据
     */
    private void startSlider(final LoginCallback<LoginResult> cb, final LoginData data) {
        try {
            // The count is raised before the launch, so a launch that throws still uses up one
            // attempt; the exception is only logged, and the button has already stopped loading in
            // onSliderRequired.
            mRetryCount++;
            VerifyActivity.startSimpleVerifyUI(getActivity(), VerifyType.NOCAPTCHA, "", null,
                new IActivityCallback() {
                    @Override
                    public void onNotifyBackPressed() {

                    }

                    @Override
                    public void onResult(int result, Map<String, String> extras) {
                        // Result 1 is the only path that resends the login. Both close the verify
                        // UI; result 0 only logs. Any other value does nothing.
                        switch (result) {
                            case 0:
                                String errorCode = extras.get("errorCode");
                                Logger.d("Verify errorCode = " + errorCode);
                                VerifyActivity.finishVerifyUI();
                                AdapterForTLog.loge(TAG, "nocaptcha Fail! Code = " + errorCode);
                                break;
                            case 1:
                                VerifyActivity.finishVerifyUI();
                                String sessionID = extras.get("sessionID");
                                // The slider's session id is added to the same LoginData, and the
                                // login is resent with the same callback.
                                data.mSlideCaptchaSessionId = sessionID;
                                PassportManager.getInstance().login(cb, data);
                                AdapterForTLog.loge(TAG, "nocaptcha Success!");
                                break;
                        }
                    }
                }
            );
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    private void stopLoading() {
        // Goes through the helper below, so nothing is posted once the fragment is detached or the
        // activity is finishing.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (mLoginBtn != null) {
                    mLoginBtn.stopLoading();
                }
            }
        });
    }

    private void runOnUiThread(Runnable action) {
        final Activity activity = getActivity();
        // The action is dropped, not queued, when there is no activity or it is finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(action);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the release of Enter starts a login, and only while the button is enabled;
        // returning true consumes the event so the EditText does not also handle it.
        if (KeyEvent.ACTION_UP == event.getAction()
            && KeyEvent.KEYCODE_ENTER == keyCode && mLoginBtn.isEnabled()) {
            checkAndLogin();
            return true;
        }
        return false;
    }
}

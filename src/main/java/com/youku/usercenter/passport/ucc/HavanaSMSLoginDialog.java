/*
 * Shows a dialog that logs a user in with an SMS code sent to a mobile number passed in the
 * fragment arguments. onAttach reads the "login_args" parcel and the "from" string, registers with
 * the passport service, and builds the login param and the mobile login presenter. onCreateDialog
 * then inflates the layout, fills in the default style, and requests the first SMS at once. The
 * presenter reports back through the UserMobileLoginView methods. NetRequest callbacks load the
 * avatar, background and close icon off the UI thread and post the drawables back. Android always
 * calls onAttach before onCreateDialog, and the presenter and argument must exist before initData
 * runs.
 */
package com.youku.usercenter.passport.ucc;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.data.model.Login2RegParam;
import com.ali.user.mobile.helper.ActivityUIHelper;
import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.login.LoginType;
import com.ali.user.mobile.login.presenter.BaseLoginPresenter;
import com.ali.user.mobile.login.presenter.UserMobileLoginPresenter;
import com.ali.user.mobile.login.ui.UserMobileLoginView;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.model.RegionInfo;
import com.ali.user.mobile.model.RegistParam;
import com.ali.user.mobile.navigation.NavigatorManager;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;
import com.ali.user.mobile.utils.ResourceUtil;
import com.youku.passport.libs.LoginArgument;
import com.youku.passport.libs.LoginStyleUpdater;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportService;
import com.youku.usercenter.passport.RelationManager;
import com.youku.usercenter.passport.fragment.BaseDialogFragment;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.net.NetRequest;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.util.MiscUtil;
import com.youku.usercenter.passport.util.SysUtil;
import com.youku.usercenter.passport.view.CountingText;
import com.youku.usercenter.passport.view.LoadingButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own view for UserMobileLoginPresenter, so SMS sending, login and registration
 * results all arrive as calls on this fragment. It also acts as the NetRequest callback for the
 * avatar image.
 */
public class HavanaSMSLoginDialog extends BaseDialogFragment implements NetRequest.IRequestCallback,
        View.OnClickListener, View.OnKeyListener, PassportService.TaobaoLoginListener, UserMobileLoginView
{
    public static final int RETRY_COUNT = 2;

    private View mFrame;
    private TextView mVoiceTips;
    private LoadingButton mLoginBtn;
    private ImageView mAvatarView;
    private NetRequest mNetRequest;
    private NetRequest mBgImageRequest;
    private NetRequest mCloseImageRequest;
    private EditText mPinCodeEdit;
    private boolean mIsVoiceCode;
    private ImageView mCloseView;
    private int mSMSCount;
    private int mRetryCount;
    private String mFrom;
    private String mPinCode;
    protected Activity mAttachedActivity;
    /**
     * This is the resend control. sendSMS disables it while a request is pending, onSendSMSSuccess
     * starts its countdown, and onSMSSendFail or onCheckCodeError reset it.
     */
    private CountingText mGetSMS;


    /**
     * Read from the "login_args" parcel in onAttach. When the arguments are missing it stays null,
     * the dialog is dismissed, and initData binds nothing.
     */
    private LoginArgument mArgument;

    /**
     * Created only at the end of onAttach, so showLoading and dismissLoading need onAttach to have
     * passed both argument checks.
     */
    protected MyDialogHelper myDialogHelper;
    protected ActivityUIHelper mActivityHelper;

    // 登录信息
    protected LoginParam mLoginParam;
    // 登录P层
    protected UserMobileLoginPresenter mLoginPresenter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.passport_sms_login_dialog);
        // Touching outside the dialog does not close it, so only the close icon or back press
        // leaves the dialog.
        dialog.setCanceledOnTouchOutside(false);
        mFrame = dialog.findViewById(R.id.passport_dialog_frame);

        View root = dialog.getWindow().getDecorView();
        initData(root);
        // Runs after the first layout pass. It pins the frame's height to the measured height, so
        // later changes to its content keep the frame at that height.
        root.post(new Runnable() {
            @Override
            public void run() {
                View frame = mFrame;
                if(frame != null) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) frame.getLayoutParams();
                    layoutParams.height = frame.getHeight();
                    frame.setLayoutParams(layoutParams);
                }
            }
        });
        return dialog;
    }

    /**
     * Rebuilds mArgument.style through LoginStyleUpdater with default strings and colors, and
     * later reads the button, retry and title values from that style. It then binds the views,
     * sends the first SMS, and starts the three image requests.
     */
    private void initData(View root) {
        //添加默认文案
        if(mArgument==null){
            return;
        }
        //缺省的文案
        mArgument.style = new LoginStyleUpdater(mArgument.style)
                .setTitleText(getString(R.string.passport_login_invitation_tips_default))
                .setSubTitleText(getString(R.string.passport_sms_tips_default))
                .setBtnText(getString(R.string.passport_login))
                .setTitleContent(mArgument.displayName)
                .setSubTitleContent(mArgument.maskMobile)
                .setChangeTitleText(getString(R.string.passport_login_invitation_tips_default))
                .setChangeSubTitleText(getString(R.string.passport_current_account_default))
                .setChangeBtnText(getString(R.string.passport_relation_switch_login_confirm))
                .setChangeTitleContent(mArgument.displayName)
                .setChangeSubTitleContent(MiscUtil.getCurrentLoginUserInfo())
                .setTitleColor(getResources().getColor(R.color.passport_family_v3_default_title_color))
                .setSubTitleColor(getResources().getColor(R.color.passport_family_v3_default_sub_title_color))
                .setBtnBgColor(getResources().getColor(R.color.passport_family_v3_default_button_bg_color))
                .setBtnTextColor(getResources().getColor(R.color.passport_family_v3_default_button_text_color))
                .setInputBgColor(getResources().getColor(R.color.passport_family_v3_default_input_bg_color))
                .setInputBorderColor(getResources().getColor(R.color.passport_family_v3_default_input_border_color))
                .setInputTextColor(getResources().getColor(R.color.passport_family_v3_default_title_color))
                .setRetryDefaultColor(getResources().getColor(R.color.passport_family_v3_default_sub_title_color))
                .setRetryHighlightColor(getResources().getColor(R.color.passport_family_v3_default_button_bg_color))
                .setVoiceCodeDefaultColor(getResources().getColor(R.color.passport_family_v3_default_sub_title_color))
                .setVoiceCodeHighlightColor(getResources().getColor(R.color.passport_family_v3_default_button_bg_color))
                .setChangeSubTitleColor(getResources().getColor(R.color.passport_family_v3_default_sub_title_color))
                .build();

        mPinCodeEdit = (EditText) root.findViewById(R.id.passport_pin);

        mCloseView = (ImageView) root.findViewById(R.id.passport_close);
        mCloseView.setOnClickListener(this);

        mAvatarView = (ImageView) root.findViewById(R.id.passport_portrait);

        TextView descView = (TextView) root.findViewById(R.id.passport_desc);
        TextView smsTipsView = (TextView) root.findViewById(R.id.passport_sms_tips);

        mLoginBtn = (LoadingButton) root.findViewById(R.id.passport_login);
        mLoginBtn.setDefaultText(mArgument.style.buttonText);
        mLoginBtn.setTextColor(mArgument.style.buttonTextIntColor);
        // Both states of the state list get the same color, so a pressed button looks like a
        // normal one. Only the corner radius comes from a dimension.
        mLoginBtn.setBackgroundDrawable(MiscUtil.getStateListDrawable(
                mArgument.style.buttonBgIntColor, mArgument.style.buttonBgIntColor,
                getResources().getDimensionPixelSize(R.dimen.passport_text_bg_radius)
        ));
        mLoginBtn.setOnClickListener(this);

        mGetSMS = (CountingText) root.findViewById(R.id.passport_get_sms);
        mGetSMS.setCustomColor(mArgument.style.retryDefaultIntColor, mArgument.style.retryHighlightIntColor);
        mGetSMS.setDefaultText(getString(R.string.passport_get_sms));
        mGetSMS.setOnClickListener(this);

        // The SMS is requested as soon as the dialog is built. mGetSMS must be bound by this point
        // because sendSMS reads its enabled and counting state.
        sendSMS();

        //加载用户图片
        mNetRequest = new NetRequest(getActivity().getApplicationContext());
        // This fragment is the callback, so the avatar bytes arrive in onSuccess(Map, byte[])
        // further down.
        mNetRequest.startRequest(mArgument.portrait, this);

        // When the argument marks the number as the login mobile, the SMS tips line is hidden.
        // Otherwise it shows the subtitle text and the masked mobile.
        if (mArgument.isLoginMobile) {
            smsTipsView.setVisibility(View.GONE);
        } else {
            smsTipsView.setTextColor(mArgument.style.subTitleIntColor);
            smsTipsView.setText(getString(R.string.passport_sms_tips, mArgument.style.subTitleText, mArgument.style.subTitleContent));
        }
        // Only the title content within the invitation sentence is drawn bold, in the title color.
        MiscUtil.setBoldText(descView, getString(R.string.passport_login_invitation_tips, mArgument.style.titleText, mArgument.style.titleContent), mArgument.style.titleContent, mArgument.style.titleIntColor);
        setTopBg(root);
        loadDialogBgImage();
        loadCloseImage();
    }

    /**
     * The height is set inside post so that getWidth returns the laid-out width. It keeps the
     * width-to-height ratio of the two dimensions: a width of 300px with dimensions 600 and 200
     * gives 300f/600*200 = 100. The float cast matters, because integer division 300/600 would
     * give 0.
     */
    private void setTopBg(View root) {
        final ImageView topBg = (ImageView) root.findViewById(R.id.passport_dialog_top_bg_view);
        topBg.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) topBg.getLayoutParams();
                int w = getResources().getDimensionPixelSize(R.dimen.passport_relation_dialog_top_bt_width);
                int h = getResources().getDimensionPixelSize(R.dimen.passport_relation_dialog_top_bt_height);
                lp.height = (int) ((float) topBg.getWidth() / w * h);
                topBg.setImageDrawable(SysUtil.getDialogBgRes(getActivity()));
            }
        });
    }

    /**
     * Runs only when the style carries a background image URL. The bytes are decoded into a
     * rounded drawable on the callback thread, and only setting the frame background is posted to
     * the UI thread. A failure leaves the layout's own background.
     */
    private void loadDialogBgImage() {
        if (mArgument.style != null && !TextUtils.isEmpty(mArgument.style.backgroundImageUrl)) {
            mBgImageRequest = new NetRequest(getActivity().getApplicationContext());
            mBgImageRequest.startRequest(mArgument.style.backgroundImageUrl, new NetRequest.IRequestCallback() {
                @Override
                public void onSuccess(Map<String, List<String>> headers, byte[] data) {
                    // A null activity means the fragment is no longer attached, so the downloaded
                    // image is dropped.
                    final Activity activity = getActivity();
                    if (activity != null) {
                        final RoundedBitmapDrawable bgDrawable = MiscUtil.createRoundCornerDrawable(getResources(),
                                data,
                                getResources().getDimensionPixelSize(R.dimen.passport_rect_radius),
                                getResources().getDimensionPixelSize(R.dimen.passport_dialog_bg_height));
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                View frame = mFrame;
                                if (frame != null) {
                                    frame.setBackgroundDrawable(bgDrawable);
                                }
                            }
                        });
                    }
                }

                public void onFailure(int code) {

                }
            });
        }
    }

    /**
     * Same flow as the background load, but with 0 for both size arguments. The result replaces
     * the close icon's image. A failure keeps the icon from the layout.
     */
    private void loadCloseImage() {
        if (mArgument.style != null && !TextUtils.isEmpty(mArgument.style.closeIconImageUrl)) {
            mCloseImageRequest = new NetRequest(getActivity().getApplicationContext());
            mCloseImageRequest.startRequest(mArgument.style.closeIconImageUrl, new NetRequest.IRequestCallback() {
                @Override
                public void onSuccess(Map<String, List<String>> headers, byte[] data) {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        final RoundedBitmapDrawable bgDrawable = MiscUtil.createRoundCornerDrawable(getResources(),
                                data,
                                0, 0);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImageView closeView = mCloseView;
                                if (closeView != null) {
                                    closeView.setImageDrawable(bgDrawable);
                                }
                            }
                        });
                    }
                }

                public void onFailure(int code) {

                }
            });
        }
    }


    /**
     * Sends a page exposure event tagged with the caller's "from" value. The page name matches
     * getPageName and the click events.
     */
    @Override
    public void onStart() {
        super.onStart();
        HashMap<String, String> props = new HashMap<String, String>();
        props.put("from", mFrom);
        Statistics.PageSpm(
                getActivity(),
                "page_RelationInvitveLoginYtid&MobileCode",
                "a2h21.11121518",
                props);
    }

    /**
     * Undoes the listener registration made in onAttach. If the service call throws, the host
     * activity is finished instead.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        try {
            PassportManager.getInstance().getService().unregisterTaobaoLoginListener(
                    this
            );
        } catch (Throwable e) {
            e.printStackTrace();
            mAttachedActivity.finish();
        }
    }

    /**
     * The listener is registered before the arguments are checked. It stays registered even when
     * the dialog dismisses itself for missing arguments, and onDetach later removes it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAttachedActivity = activity;
        try {
            PassportManager.getInstance().getService().registerTaobaoLoginListener(
                    this
            );
        } catch (Throwable e) {
            e.printStackTrace();
            mAttachedActivity.finish();
        }

        Bundle data = getArguments();

        if (data == null) {
            dismiss();
            return;
        }

        mArgument = data.getParcelable("login_args");
        mFrom = data.getString("from");

        //判空
        if (mArgument == null) {
            dismiss();
            return;
        }

        mActivityHelper = new ActivityUIHelper(activity);
        mLoginParam = new LoginParam();
        mLoginParam.loginAccount = mArgument.loginMobile;
        // The fixed "86" calling code matches getPhoneCode and the "CN" from getCountryCode, so
        // only mainland numbers are handled here.
        mLoginParam.countryCode = "86";
        // The presenter receives this same LoginParam. sendSMS and login read
        // mLoginParam.loginAccount from it.
        mLoginPresenter = new UserMobileLoginPresenter(this, mLoginParam);
        myDialogHelper = new MyDialogHelper();
    }

    protected void onLoginFinish() {
        PassportManager.getInstance().getService().onLoginFinish();
    }

    /**
     * Tells the service that the login flow has ended, then finishes the whole host activity, not
     * just the dialog.
     */
    @Override
    public void onBackPressed() {
        onLoginFinish();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // On close the dialog is dismissed first and the click is logged after, with the same
        // "from" tag.
        if (R.id.passport_close == id) {
            dismiss();
            HashMap<String, String> props = new HashMap<String, String>();
            props.put("from", mFrom);
            Statistics.UIClick(
                    "page_RelationInvitveLoginYtid&MobileCode",
                    "page_RelationInvitveLoginYtid&MobileCodeClickClose",
                    "a2h21.11121518.1.2",
                    props);
        } else if (R.id.passport_get_sms == id) {
            sendSMS();
        } else if (R.id.passport_login == id) {
            checkAndLogin();
        }
    }

    /**
     * Proceeds when the control is enabled or not counting. It disables the control before calling
     * the presenter, so a second tap is held back until the presenter reports success or failure.
     * The param is rebuilt with a null code because only the number is needed to send.
     */
    private void sendSMS() {
        if (mGetSMS.isEnabled() || !mGetSMS.isCounting()) {
            mGetSMS.setEnabled(false);

            mLoginPresenter.buildSMSLoginParam(mLoginParam.loginAccount, null, false);
            mLoginPresenter.sendSMS();
        }
    }

    /**
     * The confirm click is logged even when login() stops early on a validation error.
     */
    private void checkAndLogin() {
        login();
        HashMap<String, String> props = new HashMap<String, String>();
        props.put("from", mFrom);
        Statistics.UIClick(
                "page_RelationInvitveLoginYtid&MobileCode",
                "page_RelationInvitveLoginYtid&MobileCodeLoginConfirm",
                "a2h21.11121518.1.1",
                props);
    }

    /**
     * Checks run in order: account, then the typed code, then an SMS session id. Each failure
     * shows a toast and returns. Only after all three pass are the keyboard hidden, the param
     * rebuilt with the code, and the login started.
     */
    private void login() {
        final String pinCode = mPinCodeEdit.getText().toString().trim();

        if (TextUtils.isEmpty(mLoginParam.loginAccount)) {
            showErrorMessage(R.string.aliuser_login_mobile_verify_hint);
            return;
        }

        if (TextUtils.isEmpty(pinCode)) {
            showErrorMessage(R.string.aliuser_login_sms_code_hint);
            return;
        }

        // A non-empty smsSid on the presenter's param is taken as the sign that a code was
        // requested. Without it the user is asked to send one first.
        if (mLoginPresenter.getLoginParam() == null || (mLoginPresenter.getLoginParam() != null && TextUtils.isEmpty(mLoginPresenter.getLoginParam().smsSid))) {
            toast(getString(R.string.aliuser_send_sms_first), Toast.LENGTH_SHORT);
            return;
        }

        if (mActivityHelper != null) {
            mActivityHelper.hideInputMethod();
        }
        mLoginPresenter.buildSMSLoginParam(mLoginParam.loginAccount, pinCode, false);
        mLoginPresenter.login();
    }

    protected void showErrorMessage(int textRes) {
        toast(getString(textRes), Toast.LENGTH_SHORT);
    }

    /**
     * Only an Enter key-up starts login, and only while the login button is enabled. Returning
     * true then consumes the key. Every other key returns false and is passed on.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean ret = false;
        if (KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_ENTER == keyCode) {
            if (mLoginBtn.isEnabled()) {
                ret = true;
                checkAndLogin();
            }
        }
        return ret;
    }

    @Override
    public Activity getBaseActivity() {
        // Returns the activity saved in onAttach, which is still set when getActivity() has become
        // null.
        return mAttachedActivity;
    }

    /**
     * Hides the progress dialog before handing the response to the presenter's success path, which
     * can lead to onLoginSuccess here.
     */
    @Override
    public void onSuccess(LoginParam loginParam, RpcResponse rpcResponse) {
        dismissLoading();
        mLoginPresenter.onLoginSuccess(loginParam, rpcResponse);
    }

    @Override
    public void onError(RpcResponse rpcResponse) {
        mLoginPresenter.onLoginFail(rpcResponse);
    }

    /**
     * Only the second string, the message, is shown, as a quick toast. The title, button labels
     * and both listeners are ignored.
     */
    @Override
    public void alert(String s, String s1, String s2, DialogInterface.OnClickListener onClickListener, String s3, DialogInterface.OnClickListener onClickListener1) {
        SysUtil.showQuickToast(mAttachedActivity, s1);
    }

    @Override
    public void onNeedVerification(String s, int i) {
        Activity activity = getActivity();
        NavigatorManager.getInstance().navToVerificationPage(activity, s, i);
    }

    /**
     * The registration runs only while the fragment is active. It takes its base param from
     * CustomOneKeyLoginFragment and switches the site to "taobao" when the response asks for it.
     * It then registers directly with the token.
     */
    @Override
    public void onNeedReg(Login2RegParam login2RegParam) {
        String token = login2RegParam.token;
        boolean needTaobao = login2RegParam.needTaobao;
        if (isActive()) {
            UserTrackAdapter.sendControlUT(getPageName(), "Button-AgreeReg");
            RegistParam registParam = CustomOneKeyLoginFragment.getRegistParam();
            if (needTaobao ) {
                registParam.registerSiteString = "taobao";
            }
            mLoginPresenter.directRegister(registParam, token, false);
        }
    }

    @Override
    public String getCountryCode() {
        return "CN";
    }

    @Override
    public LoginType getLoginType() {
        // This screen reports the Taobao account type to the presenter, even though the login
        // itself is by mobile code.
        return LoginType.TAOBAO_ACCOUNT;
    }

    @Override
    public int getLoginSite() {
        return DataProviderFactory.getDataProvider().getSite();
    }

    @Override
    public HistoryAccount getHistoryAccount() {
        return null;
    }

    @Override
    public void leadSetFingerPrint(LoginParam loginParam, RpcResponse<LoginReturnData> rpcResponse, BaseLoginPresenter baseLoginPresenter) {
        dismissLoading();
        mLoginPresenter.onLoginSuccess(loginParam, rpcResponse);
    }

    @Override
    public boolean loginFailHandler(RpcResponse rpcResponse) {
        return false;
    }

    @Override
    public void onLoginFail() {

    }

    @Override
    public String getPhoneCode() {
        return "86";
    }

    @Override
    public boolean isHistoryMode() {
        return false;
    }

    /**
     * On API 17 and later isDestroyed is also checked, since that method exists only from
     * JELLY_BEAN_MR1. The fragment must also still be added.
     */
    @Override
    public boolean isActive() {
        return isActivityAvaiable();
    }


    protected boolean isActivityAvaiable() {
        Activity activity = getActivity();
        boolean isAvaiable = activity != null
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                !activity.isFinishing() : !(activity.isFinishing() || activity.isDestroyed()));
        return isAvaiable && isAdded();
    }

    @Override
    public void showLoading() {
        // Shows the progress dialog on the activity saved in onAttach, with an empty message.
        myDialogHelper.showProgressDialog(mAttachedActivity, "", true);
    }

    @Override
    public void dismissLoading() {
        myDialogHelper.dismissProgressDialog();
    }

    @Override
    public void alertList(String[] strings, DialogInterface.OnClickListener onClickListener, boolean b) {

    }

    @Override
    public void dismissAlertDialog() {

    }

    @Override
    public void toast(String s, int i) {
        // The duration argument is ignored. Every toast goes through the quick toast helper.
        SysUtil.showQuickToast(mAttachedActivity, s);
    }

    @Override
    public void setLoginAccountInfo(String loginAccount) {
    }

    @Override
    public void showFingerprintLogin() {

    }

    @Override
    public void onNeedShowFamilyAccount(String account, String maskMobile) {

    }

    @Override
    public void onNotify(RpcResponse rpcResponse) {

    }
    /**
     * Closes the dialog and passes the host activity to RelationManager for the post-login steps.
     */
    @Override
    public void onLoginSuccess(boolean b) {
        dismiss();
        RelationManager.getInstance().handleLogin(mAttachedActivity);
    }

    @Override
    public void onFailure(int errCode) {

    }

    /**
     * Receives the avatar bytes from the request started in initData. They are decoded into a
     * round drawable on the callback thread. mAvatarView is read inside the posted runnable, so
     * the latest view is used.
     */
    @Override
    public void onSuccess(Map<String, List<String>> headers, byte[] data) {
        final Activity activity = getActivity();
        if (activity != null) {
            final RoundedBitmapDrawable roundedBitmapDrawable = MiscUtil.createRoundedDrawable(getResources(), data);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageView avatar = mAvatarView;
                    if (avatar != null) {
                        avatar.setImageDrawable(roundedBitmapDrawable);
                    }
                }
            });
        }
    }

    /**
     * The countdown starts even when the fragment is detached. The toast and the reset of the text
     * color to the retry default happen only while an activity is attached.
     */
    @Override
    public void onSendSMSSuccess(long l, boolean b) {
        Activity activity = getActivity();
        mGetSMS.startCounting();
        if (activity != null) {
            SysUtil.showQuickToast(activity, getString(R.string.passport_msg_sendsms_succeed2), Toast.LENGTH_LONG);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGetSMS.setTextColor(mArgument.style.retryDefaultIntColor);
                }
            });
        }
    }

    /**
     * Resetting the control lets the user request a new code straight away.
     */
    @Override
    public void onSMSSendFail(RpcResponse rpcResponse) {
        mGetSMS.reset();
    }

    /**
     * Shows the server's message. When the server sends none, the "aliuser_network_error" string
     * is shown instead.
     */
    @Override
    public void onSMSOverLimit(RpcResponse rpcResponse) {
        String msg = rpcResponse.message;
        if (TextUtils.isEmpty(msg)) {
            msg = ResourceUtil.getStringById("aliuser_network_error");
        }
        toast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * A wrong code also resets the resend control, so a fresh code can be requested.
     */
    @Override
    public void onCheckCodeError() {
        mGetSMS.reset();
    }

    @Override
    public void onGetRegion(List<RegionInfo> list) {

    }

    @Override
    public String getPageName() {
        // Uses the same page name as the statistics calls in onStart and onClick, and onNeedReg
        // tracks under it too.
        return "page_RelationInvitveLoginYtid&MobileCode";
    }

    @Override
    public void onLoginCancel(int i) {

    }
}

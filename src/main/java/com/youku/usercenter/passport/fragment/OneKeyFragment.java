/*
 * Shows a one-key phone login dialog and sends each choice the user makes to a login path. The
 * dialog holds the masked number, a quick-login button, a protocol consent line, an optional
 * operation image and a widget of other login methods. Android runs onAttach first, which
 * registers the login listener, parses the arguments and builds the presenter; onCreate then
 * registers a local close receiver, initView builds the views, and onDetach undoes both
 * registrations. Quick login gets a token from NumberAuthService and passes it through simLogin to
 * the presenter, which reports back through the BaseLoginView methods; token failure, alert and
 * toast all fall back to goSms. Third-party logins must pass a protocol check and a 3-second
 * debounce before SNSLoginHelper dispatches them.
 */
package com.youku.usercenter.passport.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.callback.RpcRequestCallback;
import com.ali.user.mobile.data.model.Login2RegParam;
import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.login.LoginType;
import com.ali.user.mobile.login.model.AppLaunchInfo;
import com.ali.user.mobile.login.model.AppLaunchInfoResponseData;
import com.ali.user.mobile.login.presenter.BaseLoginPresenter;
import com.ali.user.mobile.login.service.impl.FingerprintLoginServiceImpl;
import com.ali.user.mobile.login.service.impl.UserLoginServiceImpl;
import com.ali.user.mobile.login.ui.BaseLoginView;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.model.NumAuthTokenCallback;
import com.ali.user.mobile.model.RegionInfo;
import com.ali.user.mobile.model.RegistParam;
import com.ali.user.mobile.navigation.NavigatorManager;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;
import com.ali.user.mobile.service.HuaweiService;
import com.ali.user.mobile.service.NumberAuthService;
import com.ali.user.mobile.service.ServiceFactory;
import com.ali.user.mobile.utils.ScreenUtil;
import com.ali.user.mobile.utils.SharedPreferencesUtil;
import com.alibaba.fastjson.JSON;
import com.taobao.android.sns4android.SNSPlatform;
import com.taobao.login4android.Login;
import com.taobao.login4android.constants.LoginConstants;
import com.taobao.login4android.constants.LoginStatus;
import com.taobao.login4android.login.LoginController;
import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportService;
import com.youku.usercenter.passport.PassportTheme;
import com.youku.usercenter.passport.activity.MiscCompatActivity;
import com.youku.usercenter.passport.component.SNSLoginHelper;
import com.youku.usercenter.passport.listener.PassportOauthOnClickListener;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.orange.RollBackSwitch;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.ucc.CustomOneKeyLoginFragment;
import com.youku.usercenter.passport.ucc.MyDialogHelper;
import com.youku.usercenter.passport.ucc.PasspportSimLoginPresenter;
import com.youku.usercenter.passport.util.Logger;
import com.youku.usercenter.passport.util.MiscUtil;
import com.youku.usercenter.passport.util.SysUtil;
import com.youku.usercenter.passport.util.ThemeUtil;
import com.youku.usercenter.passport.view.LoginWidget;
import com.youku.usercenter.passport.view.SNSLoginItem;
import com.youku.usercenter.passport.view.UrlSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OneKeyFragment extends BaseFragment implements View.OnClickListener, PassportService.TaobaoLoginListener, PassportOauthOnClickListener, BaseLoginView {

    public static final String FROM_ONEKEY = "OneKeyFragment";

    public static final String TAG = "YKLogin.oneKeyFragment";

    protected ImageView mLogo;

    protected ImageView mThemeImage;

    protected View mFrame;

    protected View mTitleFL;

    protected TextView mProtocolView;

    protected TextView mGoOtherAccount;

    protected TextView mRegister;

    protected ImageView mClose;

    protected String mProtocolTitle;

    protected String mProtocolUrl;

    protected Button mOneKeyLoginButton;

    /**
     * Phone-auth token passed in the arguments; when it is non-empty, initView starts simLogin
     * with it at once, with no button tap.
     */
    protected String mToken;

    /**
     * Number shown as-is in mMaskNumber by setMask; defaults to an empty string when the argument
     * is absent.
     */
    protected String mNumber;

    protected String mHighLightPlatform;

    /**
     * Chooses the frame background in initView: fully transparent when true, otherwise the
     * passport_login_background colour.
     */
    protected boolean mTransparent;

    /**
     * Consent checkbox; may be absent from the layout, so every reader checks for null, and a null
     * box counts as consent in isProtocolChecked.
     */
    protected CheckBox protocolCheckbox;

    protected String mFrom;

    protected String mFragment;

    /**
     * Built in onAttach around mLoginParam with this fragment as its view; simLogin,
     * onActivityResult and the BaseLoginView callbacks all go through it.
     */
    protected BaseLoginPresenter mLoginPresenter;

    /**
     * Time of the last accepted login tap, shared by recommendLogin and dispatchSNS. Each of them
     * blocks a repeat of the same login type within 3000 ms.
     */
    protected long mLastClickTime;

    protected TextView mMaskNumber;

    private View mContent;

    private TextView mExpandOthers;

    protected View mExpandLL;

    /**
     * Type of the last dispatched login ("quick_login" or an SNS type such as "wechat"); the
     * debounce applies only when a new tap matches it.
     */
    protected String mLastLoginType;

    /**
     * Receiver created in onCreate and unregistered in onDetach; it finishes the host activity
     * when a "CLOSE_HUAWEI" local broadcast arrives.
     */
    protected BroadcastReceiver mReceiver;

    protected MyDialogHelper myDialogHelper;

    /**
     * Parsed from the PARAM_LOGIN_PARAM argument, or a fresh LoginParam when that is absent or
     * unparsable. simLogin writes the token fields into this same object before calling login.
     */
    protected LoginParam mLoginParam;

    /**
     * True when the "fragment" argument is "HuaweiDialog" or "RecommendFragment". Back then sends
     * no close broadcast, success just sets RESULT_OK and finishes, and cancel shows no toast.
     */
    protected boolean mHandleByPreFragment = false;

    protected ImageView mOperationLocation;

    protected SNSLoginHelper mSNSLoginHelper;

    protected String mRecommendType;

    private View mWidgetFL;

    /**
     * Set in onAttach and used for toasts, dialogs, spans and finishing; it is still null if
     * onCreate or initView ran before attach.
     */
    protected Activity mAttachedActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ignores null intents and any action other than "CLOSE_HUAWEI"; the filter below already
        // limits delivery to that action.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                if ("CLOSE_HUAWEI".equals(intent.getAction())) {
                    // close the hosting page when asked to
                    if (mAttachedActivity != null) {
                        mAttachedActivity.finish();
                    }
                }
            }
        };
        // Registered with the application context's LocalBroadcastManager, so only in-process
        // broadcasts reach it; onDetach must unregister it through the same manager.
        LocalBroadcastManager.getInstance(DataProviderFactory.getApplicationContext()).registerReceiver(mReceiver, new IntentFilter("CLOSE_HUAWEI"));
    }

    /**
     * Whether the other-login panel is open; onClick toggles it, and it picks the content
     * description announced for the expand control.
     */
    private boolean expand = false;

    @Override
    public void onDetach() {
        if (mReceiver != null) {
            // Unregisters before super.onDetach so no broadcast can finish an activity this
            // fragment no longer belongs to.
            LocalBroadcastManager.getInstance(DataProviderFactory.getApplicationContext()).unregisterReceiver(mReceiver);
        }
        super.onDetach();
        // If removing the login listener throws, the host activity is finished rather than left
        // showing a detached dialog.
        try {
            PassportManager.getInstance().getService().unregisterTaobaoLoginListener(this);
        } catch (Throwable e) {
            e.printStackTrace();
            mAttachedActivity.finish();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAttachedActivity = activity;
        try {
            // Registers for onLoginSuccess and onLoginCancel; a failure finishes the activity, but
            // argument parsing below still runs.
            PassportManager.getInstance().getService().registerTaobaoLoginListener(this);
        } catch (Throwable e) {
            e.printStackTrace();
            mAttachedActivity.finish();
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                mFrom = bundle.getString("from");
                mFragment = bundle.getString("fragment");
                // Both tags mark a launch from another screen that handles the outcome itself; see
                // mHandleByPreFragment.
                if ("HuaweiDialog".equals(mFragment) || "RecommendFragment".equals(mFragment)) {
                    mHandleByPreFragment = true;
                }
                mTransparent = bundle.getBoolean("transparent", false);
                mToken = bundle.getString("token", "");
                mNumber = bundle.getString("number", "");
                mProtocolTitle = bundle.getString("protocolName", "");
                mProtocolUrl = bundle.getString("protocolURL", "");
                mHighLightPlatform = bundle.getString("highlightPlatform");
                // The cast throws if the value is not a String; the surrounding catch then leaves
                // mLoginParam null, and the default below replaces it.
                String paramStr = (String) bundle.get("PARAM_LOGIN_PARAM");
                // Blanks the argument after reading, so a later read of the same Bundle gets an
                // empty string and parses nothing.
                bundle.putString("PARAM_LOGIN_PARAM", "");
                if (!TextUtils.isEmpty(paramStr)) {
                    mLoginParam = JSON.parseObject(paramStr, LoginParam.class);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Guarantees a non-null param for the presenter and for simLogin, whatever the arguments
        // held.
        if (mLoginParam == null) {
            mLoginParam = new LoginParam();
        }
        mLoginPresenter = new PasspportSimLoginPresenter(this, mLoginParam);
        myDialogHelper = new MyDialogHelper();

        // Last login type stored under "login_type"; setWidget reads the same key again to order
        // the widget items.
        mRecommendType = (String) SharedPreferencesUtil.getData(DataProviderFactory.getApplicationContext(), "login_type", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        Statistics.PageSpm(getActivity(), getPageName(), getPageSpm(), MiscUtil.getFromExt(mFrom));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return getRootView(inflater, container, R.layout.passport_login_one_key_dialog_layout);
    }

    @Override
    protected void initView() {
        super.initView();
        protocolCheckbox = (CheckBox) mRootView.findViewById(R.id.passport_login_protocol_checkbox);
        mContent = mRootView.findViewById(R.id.passport_new_login_content);
        mExpandLL = mRootView.findViewById(R.id.passport_expand_ll);
        mExpandOthers = (TextView) mRootView.findViewById(R.id.passport_other_login_expand);

        if (mExpandOthers != null) {
            mExpandOthers.setOnClickListener(this);
            // The description says "expand" while the panel is closed and "fold" while it is open,
            // so screen readers announce what a tap will do.
            mExpandOthers.setContentDescription(getString(!expand ? R.string.passport_more_login_accessibility_expand : R.string.passport_more_login_accessibility_fold));
        }

        mTitleFL = mRootView.findViewById(R.id.passport_title_fl);
        mWidgetFL = mRootView.findViewById(R.id.passport_other_login_layout);
        if (mWidgetFL != null) {
            mWidgetFL.setOnClickListener(this);
        }
        mFrame = mRootView.findViewById(R.id.passport_login_frame);
        mRegister = (TextView) mRootView.findViewById(R.id.passport_register);
        // Unlike several views here, mRegister and mClose are used without a null check, so the
        // layout must contain both.
        mRegister.setOnClickListener(this);

        mThemeImage = (ImageView) mRootView.findViewById(R.id.passport_theme_image);
        ThemeUtil.setThemeImage(mThemeImage);
        ThemeUtil.setLoginTitle((TextView) mRootView.findViewById(R.id.passport_login_title));

        // Shows the logo only when a HuaweiService is registered, and hides it otherwise.
        doLogo();

        mOperationLocation = (ImageView) mRootView.findViewById(R.id.passport_operation_location);

        // While the server is still to be asked, the image first shows whatever
        // LoginStatus.locationUrl already holds. The "rollbackAds" switch then hides it; otherwise
        // rpc may refresh it.
        if (null != mOperationLocation) {
            if (LoginStatus.askServerForGuide) {
                handleYunying();
            }
            if (RollBackSwitch.willRollBack("rollbackAds")) {
                mOperationLocation.setVisibility(View.GONE);
            } else {
                rpc();
                // Runs after rpc(), so with a HuaweiService present the image becomes visible even
                // if handleYunying just hid it for an empty URL; a later rpc callback can still
                // change it.
                if (null != ServiceFactory.getService(HuaweiService.class)) {
                    mOperationLocation.setVisibility(View.VISIBLE);
                }
            }
        }

        mClose = (ImageView) mRootView.findViewById(R.id.passport_close);
        mClose.setOnClickListener(this);

        mOneKeyLoginButton = (Button) mRootView.findViewById(R.id.passport_one_key_login);
        if (mOneKeyLoginButton != null) {
            mOneKeyLoginButton.setOnClickListener(this);
        }
        mProtocolView = (TextView) mRootView.findViewById(R.id.passport_login_protocol);
        // Must run after mOneKeyLoginButton is assigned, since setGoOther styles that button as
        // filled.
        setGoOther();
        mMaskNumber = (TextView) mRootView.findViewById(R.id.passport_phone_mask);
        setMask();
        // initProtocol throws when a link text is missing from the protocol string; the catch
        // leaves the view in place without the spans.
        try {
            initProtocol();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (!mTransparent) {
            mFrame.setBackgroundColor(getResources().getColor(R.color.passport_login_background));
        } else {
            mFrame.setBackgroundColor(Color.parseColor("#00000000"));
        }

        mSNSLoginHelper = new SNSLoginHelper(mAttachedActivity, mFrom);
        setWidget();

        // Arguments may already carry a token, for example from a screen that fetched it; login
        // then starts as soon as the views exist.
        if (!TextUtils.isEmpty(mToken)) {
            simLogin(mToken);
        }
        try {
            // Applies the orientation layout once at startup; onConfigurationChanged reapplies it
            // on rotation.
            Configuration configuration = this.getResources().getConfiguration();
            handleConfiguration(configuration);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void doLogo() {
        mLogo = (ImageView) mRootView.findViewById(R.id.passport_youku_logo);
        if (mLogo != null) {
            // The logo shows only when a HuaweiService is registered.
            if (null != ServiceFactory.getService(HuaweiService.class)) {
                mLogo.setVisibility(View.VISIBLE);
            } else {
                mLogo.setVisibility(View.GONE);
            }
        }
    }

    protected void setWidget() {
        // The theme matters only in the branch without a HuaweiService, where the Tudou theme
        // drops Weibo from the list.
        PassportTheme passportTheme = PassportManager.getInstance().getConfig().mTheme;
        LoginWidget loginWidget = (LoginWidget) mRootView.findViewById(R.id.passport_login_widget);
        List<SNSLoginItem> highlightList = new ArrayList<>();
        List<SNSLoginItem> dropList = new ArrayList<>();
        // With a HuaweiService, the order is fixed: Taobao, Alipay, Huawei and SMS are
        // highlighted; WeChat, optional QQ and Weibo go in the drop list. This branch adds Weibo
        // without checking the Weibo support flag.
        if (null != ServiceFactory.getService(HuaweiService.class)) {
            highlightList.add(SNSLoginItem.createTaobaoLoginItem());
            highlightList.add(SNSLoginItem.createAlipayLoginItem());
            highlightList.add(SNSLoginItem.createHuaWeiLoginItem());
            highlightList.add(SNSLoginItem.createSmsLoginItem());

            dropList.add(SNSLoginItem.createWeChatLoginItem());
            if (PassportManager.getInstance().getConfig().mQQLoginSupport) {
                dropList.add(SNSLoginItem.createQQLoginItem());
            }
            dropList.add(SNSLoginItem.createWeiboLoginItem());
        } else {
            // Item order depends on the stored "login_type". For example, with "qq", no
            // fingerprint, QQ and Weibo supported and a non-Tudou theme, the highlight list is
            // Taobao, Alipay, the pwd item, QQ, and the drop list is WeChat, Weibo.
            String recommendType = (String) SharedPreferencesUtil.getData(DataProviderFactory.getApplicationContext(), "login_type", "");
            highlightList.add(SNSLoginItem.createTaobaoLoginItem());
            highlightList.add(SNSLoginItem.createAlipayLoginItem());

            SNSLoginItem qqLoginItem = SNSLoginItem.createQQLoginItem();
            // Despite its name, smsLoginItem holds the item from createPwdLoginItem.
            SNSLoginItem smsLoginItem = SNSLoginItem.createPwdLoginItem();
            SNSLoginItem weChatLoginItem = SNSLoginItem.createWeChatLoginItem();
            SNSLoginItem weiboLoginItem = SNSLoginItem.createWeiboLoginItem();

            // With fingerprint login available, the fingerprint item takes the third highlight
            // slot, and the pwd item moves to the drop list unless no recommendation matches.
            if (FingerprintLoginServiceImpl.getInstance().canUseFingerprintLogin()) {
                highlightList.add(SNSLoginItem.createFingerLoginItem());
                if ("qq".equals(recommendType)) {
                    if (PassportManager.getInstance().getConfig().mQQLoginSupport) {
                        highlightList.add(qqLoginItem);
                    }
                    dropList.add(smsLoginItem);
                    dropList.add(weChatLoginItem);
                    // Weibo is offered only when the config supports it and the theme is not
                    // Tudou; every non-Huawei branch repeats this check.
                    if (PassportManager.getInstance().getConfig().mWeiboLoginSupport && !PassportTheme.THEME_TUDOU.equals(passportTheme)) {
                        dropList.add(weiboLoginItem);
                    }
                } else if ("weixin".equals(recommendType)) {
                    highlightList.add(weChatLoginItem);
                    dropList.add(smsLoginItem);
                    if (PassportManager.getInstance().getConfig().mQQLoginSupport) {
                        dropList.add(qqLoginItem);
                    }

                    if (PassportManager.getInstance().getConfig().mWeiboLoginSupport && !PassportTheme.THEME_TUDOU.equals(passportTheme)) {
                        dropList.add(weiboLoginItem);
                    }
                } else {
                    highlightList.add(smsLoginItem);
                    dropList.add(weChatLoginItem);
                    if (PassportManager.getInstance().getConfig().mQQLoginSupport) {
                        dropList.add(qqLoginItem);
                    }

                    if (PassportManager.getInstance().getConfig().mWeiboLoginSupport && !PassportTheme.THEME_TUDOU.equals(passportTheme)) {
                        dropList.add(weiboLoginItem);
                    }
                }
            } else {
                // Without fingerprint, the pwd item is always highlighted third. For "qq", QQ is
                // highlighted fourth (if supported) and WeChat drops; for any other type, WeChat
                // is highlighted fourth and QQ drops.
                highlightList.add(smsLoginItem);
                if ("qq".equals(recommendType)) {
                    if (PassportManager.getInstance().getConfig().mQQLoginSupport) {
                        highlightList.add(qqLoginItem);
                    }
                    dropList.add(weChatLoginItem);
                    if (PassportManager.getInstance().getConfig().mWeiboLoginSupport && !PassportTheme.THEME_TUDOU.equals(passportTheme)) {
                        dropList.add(weiboLoginItem);
                    }
                } else {
                    highlightList.add(weChatLoginItem);
                    if (PassportManager.getInstance().getConfig().mQQLoginSupport) {
                        dropList.add(qqLoginItem);
                    }
                    if (PassportManager.getInstance().getConfig().mWeiboLoginSupport && !PassportTheme.THEME_TUDOU.equals(passportTheme)) {
                        dropList.add(weiboLoginItem);
                    }
                }
            }
        }
        // The account and fingerprint entries get their own listeners; platform items report
        // through onClick(View, SNSPlatform) because this fragment is the oauth listener.
        if (loginWidget != null) {
            loginWidget.buildData(highlightList, dropList, getPageName(), getPageSpm());
            loginWidget.setGoAccountListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goPwd();
                }
            });
            loginWidget.setGoFingerPrintListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goFinger();
                }
            });
            loginWidget.setOauthListener(this);
        }
    }

    protected void goFinger() {
        Statistics.UIClick(getPageName(), "zhiwen", getPageSpm() + ".zhiwen.1");
        // The check is repeated at tap time because fingerprint availability can change after the
        // widget was built.
        if (FingerprintLoginServiceImpl.getInstance().canUseFingerprintLogin()) {
            Intent intent = new Intent(getActivity(), MiscCompatActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("from", mFrom);
            bundle.putInt("finger_type", 1);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // Goes through this fragment's toast override, which also calls goSms, so the user
            // lands on SMS login after the message.
            toast("请使用其他登录方式", 0);
        }
    }

    protected void setGoOther() {
        mGoOtherAccount = (TextView) mRootView.findViewById(R.id.passport_go_account);
        mGoOtherAccount.setOnClickListener(this);
        mGoOtherAccount.setVisibility(View.VISIBLE);
        if (mOneKeyLoginButton != null) {
            // Only styles the one-key button; the go-other view itself opens SMS login through
            // onClick.
            ThemeUtil.setButtonFilled(mOneKeyLoginButton);
        }
    }

    protected void setMask() {
        mMaskNumber.setText(mNumber);
    }

    protected void rpc() {
        // The request is sent only while LoginStatus.askServerForGuide is true. Otherwise the
        // cached LoginStatus.locationUrl is shown directly.
        if (LoginStatus.askServerForGuide) {
            try {
                UserLoginServiceImpl.getInstance().getAppLaunchInfo(new LoginParam(), new RpcRequestCallback() {

                    @Override
                    public void onSuccess(RpcResponse rpcResponse) {
                        if (rpcResponse instanceof AppLaunchInfoResponseData) {
                            AppLaunchInfoResponseData responseData = (AppLaunchInfoResponseData) rpcResponse;
                            if (responseData.returnValue != null) {
                                // Clearing the flag on a usable response means later dialogs reuse
                                // the stored leadPicUrl without another request.
                                LoginStatus.askServerForGuide = false;
                                LoginStatus.locationUrl = ((AppLaunchInfo) responseData.returnValue).leadPicUrl;
                                handleYunying();
                            } else {
                                // A response of the wrong type or with no returnValue takes the
                                // error path, which shows whatever URL was cached before.
                                onError(rpcResponse);
                            }
                        } else {
                            onError(rpcResponse);
                        }
                    }

                    @Override
                    public void onSystemError(RpcResponse rpcResponse) {
                        onError(rpcResponse);
                    }

                    @Override
                    public void onError(RpcResponse rpcResponse) {
                        handleYunying();
                    }
                });
            } catch (Throwable e) {
                // If the request cannot even be started, the cached image is still shown and the
                // flag stays set, so the next dialog retries.
                handleYunying();
                e.printStackTrace();
            }
        } else {
            handleYunying();
        }
    }

    protected void handleYunying() {
        if (mOperationLocation != null) {
            // An empty URL hides the image; a shown image is logged as "operation" under the page
            // spm, for example "a2h21.12872889.operation.1".
            if (!TextUtils.isEmpty(LoginStatus.locationUrl)) {
                Statistics.UIShown(getPageName(), "operation", getPageSpm() + ".operation.1");
                mOperationLocation.setVisibility(View.VISIBLE);
                HuaWeiFragment.setImageViewUrl(mOperationLocation, LoginStatus.locationUrl);
            } else {
                mOperationLocation.setVisibility(View.GONE);
            }
        }
    }

    protected void initProtocol() {
        Resources resources = mAttachedActivity.getResources();
        int linkColor = ThemeUtil.getProtocolColor(resources);
        String agreementStr = resources.getString(R.string.passport_agreement);
        String privacyStr = resources.getString(R.string.passport_privacy);
        String childStr = resources.getString(R.string.passport_child);

        // The protocol string is formatted with the three link texts as arguments, then passed
        // through ThemeUtil.getOriginProtocol before spans are placed on it.
        String protocolText = ThemeUtil.getOriginProtocol(resources.getString(R.string.passport_login_protocol, agreementStr, privacyStr, childStr));

        PassportConfig config = PassportManager.getInstance().getConfig();
        String agreementURL = config.mAgreementUrl;
        String privacyURL = config.mPrivacyUrl;
        String childURL = config.mChildUrl;
        UrlSpan agreementSpan = new UrlSpan(mAttachedActivity, agreementURL, agreementStr, linkColor, null);
        UrlSpan privacySpan = new UrlSpan(mAttachedActivity, privacyURL, privacyStr, linkColor, null);
        UrlSpan childSpan = new UrlSpan(mAttachedActivity, childURL, childStr, linkColor, null);

        // The arguments' protocol title is wrapped in 《》 and appended to the end. An empty title
        // still adds the bare brackets, which then link to mProtocolUrl.
        mProtocolTitle = "《" + mProtocolTitle + "》";

        UrlSpan mBottomUrlSpan = new UrlSpan(mAttachedActivity, mProtocolUrl, mProtocolTitle, linkColor, null);

        protocolText = protocolText + mProtocolTitle;

        SpannableString spannableString = new SpannableString(protocolText);

        // Spans are placed at the first indexOf match of each text; a text that does not occur
        // gives -1, and setSpan then throws.
        int start = protocolText.indexOf(agreementStr);
        int end = start + agreementStr.length();
        spannableString.setSpan(agreementSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        start = protocolText.indexOf(privacyStr);
        end = start + privacyStr.length();
        spannableString.setSpan(privacySpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        start = protocolText.indexOf(childStr);
        end = start + childStr.length();
        spannableString.setSpan(childSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        try {
            // Only this span is guarded, so a missing title still leaves the other three links and
            // the text set below.
            start = protocolText.indexOf(mProtocolTitle);
            end = start + mProtocolTitle.length();
            spannableString.setSpan(mBottomUrlSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        mProtocolView.setText(spannableString);
        // A highlight colour of 0 stops a pressed link from getting a coloured background;
        // LinkMovementMethod is what makes the UrlSpans react to taps.
        mProtocolView.setHighlightColor(0);
        mProtocolView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    protected void onLoginFinish() {
        PassportManager.getInstance().getService().onLoginFinish();
    }

    @Override
    public void onBackPressed() {
        // The "passport_login_close" broadcast goes out only when no earlier screen owns the
        // result.
        if (!mHandleByPreFragment) {
            LocalBroadcastManager.getInstance(DataProviderFactory.getApplicationContext()).sendBroadcast(new Intent("passport_login_close"));
        }


        // The login service is told that login finished before the host activity is finished.
        onLoginFinish();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        Logger.e("isLogining: " + PassportManager.getInstance().isLogining());
        if (mClose == (v)) {
            // close
            Statistics.UIClick(getPageName(), "close", getPageSpm() + ".close.1");
            onBackPressed();
        } else if (mOneKeyLoginButton == v) {
            // quick login
            recommendLogin();
        } else if (mGoOtherAccount == v) {
            goSms();
        } else if (mRegister == v) {
            // Registration goes to Login.goRegister with the current login site; this dialog stays
            // open.
            RegistParam registParam = new RegistParam();
            registParam.registSite = Login.getLoginSite();
            Login.goRegister(registParam);
            Statistics.setLoginType("register");
            HashMap<String, String> args = new HashMap<>();
            args.put("loginfrom", Statistics.getLoginType());
            Statistics.UIClick(getPageName(), "registered", getPageSpm() + ".registered.1", args);
        } else if (mExpandOthers == v && mWidgetFL != null) {
            // Opening shows the panel with the up arrow; closing hides it with the expand arrow.
            // The up arrow's bounds start at y=2, the expand arrow's at 0.
            if (!expand) {
                mWidgetFL.setVisibility(View.VISIBLE);
                expand = true;
                Drawable drawable = getResources().getDrawable(R.drawable.passport_login_dialog_up);
                drawable.setBounds(0, 2, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mExpandOthers.setCompoundDrawables(null, null, drawable, null);
            } else {
                mWidgetFL.setVisibility(View.GONE);
                expand = false;
                Drawable drawable = getResources().getDrawable(R.drawable.passport_login_dialog_expand);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mExpandOthers.setCompoundDrawables(null, null, drawable, null);
            }
            mExpandOthers.setContentDescription(getString(!expand ? R.string.passport_more_login_accessibility_expand : R.string.passport_more_login_accessibility_fold));
            // Sends accessibility focus back to the control so the new description is announced
            // right after the toggle.
            mExpandOthers.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
    }

    protected void recommendLogin() {
        long time = System.currentTimeMillis();
        // Debounce applies only to repeated quick logins. For example, an accepted tap at t=10000
        // blocks another at 12000 (2000 < 3000), while one at 13000 goes through.
        if (time - mLastClickTime < 3000 && TextUtils.equals("quick_login", mLastLoginType)) {
            Logger.e(TAG, "click too fast ,return");
            return;
        }

        // The consent check runs after the debounce but before the time is stored, so a tap
        // refused for missing consent does not start the 3-second window.
        if (!isProtocolChecked()) {
            return;
        }
        mLastClickTime = time;
        Statistics.setLoginType("quick_login");
        mLastLoginType = "quick_login";
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("loginfrom", Statistics.getLoginType());
        Statistics.UIClick(getPageName(), "phone", getPageSpm() + ".phone.1", args);
        // Without a NumberAuthService, the tap is recorded in statistics and nothing else happens.
        if (null != ServiceFactory.getService(NumberAuthService.class)) {
            UserTrackAdapter.sendUT("MOBILE_AUTH_GET_TOKEN");
            ServiceFactory.getService(NumberAuthService.class).getLoginToken(new NumAuthTokenCallback() {
                @Override
                public void onGetAuthTokenSuccess(String token) {
                    UserTrackAdapter.sendUT("MOBILE_AUTH_GET_TOKEN_SUCCESS");
                    simLogin(token);
                }

                @Override
                public void onGetAuthTokenFail(int errorCode, String errorDesc) {
                    // Any failure to get a token shows a failure toast and switches to SMS login.
                    finishSelfGoNewLogin();
                }
            });
        }
    }

    protected void simLogin(String token) {
        // Marks the shared login param as a NUMBER token sim login; the presenter reads it in
        // login() and reports back through onSuccess, onError, alert, toast or onNeedReg.
        mLoginParam.tokenType = "NUMBER";
        mLoginParam.token = token;
        mLoginParam.nativeLoginType = LoginConstants.LoginSuccessType.LoginTypeSimLogin.getType();
        mLoginPresenter.login();
    }

    protected void finishSelfGoNewLogin() {
        // mAttachedActivity must be set here because it is used without a null check.
        SysUtil.showQuickToast(mAttachedActivity, mAttachedActivity.getString(R.string.passport_onekye_login_fail));
        goSms();
    }

    protected void goSms() {
        LoginStatus.mFrom = mFrom;
        Bundle bundle = new Bundle();
        bundle.putBoolean("launchMobileLoginFragment", true);
        // Passes on consent already given, so the SMS screen can start with its own box checked.
        if (protocolCheckbox != null && protocolCheckbox.isChecked()) {
            bundle.putBoolean("check", true);
        }
        LoginController.getInstance().userLogin(true, true, bundle);
        Statistics.setLoginType("mobile_sms_code");
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("loginfrom", Statistics.getLoginType());
        Statistics.UIClick(getPageName(), "switch", getPageSpm() + ".switch.1", args);
    }

    protected void goPwd() {
        Statistics.setLoginType("passport_pwd");
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("loginfrom", Statistics.getLoginType());
        Statistics.UIClick(getPageName(), "account", getPageSpm() + ".account.1", args);
        Bundle bundle = new Bundle();
        bundle.putBoolean("launchLoginFragment", true);
        LoginStatus.mFrom = mFrom;
        // Same consent hand-off as goSms, but the flag opens the account-and-password screen.
        if (protocolCheckbox != null && protocolCheckbox.isChecked()) {
            bundle.putBoolean("check", true);
        }

        LoginController.getInstance().userLogin(true, true, bundle);
    }

    @Override
    public void onLoginSuccess(boolean silent) {
        // When no earlier screen owns the result, MiscUtil.handleSuccess completes the login;
        // otherwise the activity returns RESULT_OK to its caller.
        if (!mHandleByPreFragment) {
            MiscUtil.handleSuccess(mAttachedActivity, silent);
        } else {
            mAttachedActivity.setResult(Activity.RESULT_OK);
            mAttachedActivity.finish();
        }
    }

    @Override
    public void onLoginCancel(int code) {
        // Only an explicit user cancel shows a toast; other codes, and any code when an earlier
        // screen owns the flow, stay silent.
        if (!mHandleByPreFragment && code == PassportService.CODE_USER_CANCEL) {
            SysUtil.showQuickToast(mAttachedActivity, mAttachedActivity.getResources().getString(R.string.passport_sns_cancel));
        }
    }

    protected void dispatchSNS(String loginType) {
        long time = System.currentTimeMillis();
        // Debounced per type. For example, "wechat" dispatched at t=0 blocks "wechat" at t=1500,
        // while "qzone" at t=1500 passes because the type differs.
        if (time - mLastClickTime < 3000 && TextUtils.equals(loginType, mLastLoginType)) {
            Log.e(TAG, "click too fast ,return");
            return;
        }
        // The time is stored even if dispatch fails, while mLastLoginType changes only on success;
        // a failed dispatch therefore still resets the window for the previous type.
        mLastClickTime = time;
        if (mSNSLoginHelper.dispatchSNSLogin(loginType)) {
            mLastLoginType = loginType;
        }
    }

    @Override
    public void onClick(View view, SNSPlatform snsPlatform) {
        Logger.e("isLogining: " + PassportManager.getInstance().isLogining());
        // Any platform not listed here is ignored.
        if (SNSPlatform.PLATFORM_TAOBAO == snsPlatform) {// 淘宝登录
            goTaobao();
        } else if (SNSPlatform.PLATFORM_ALIPAY3 == snsPlatform) {
            goAlipay();
        } else if (SNSPlatform.PLATFORM_HUAWEI == snsPlatform) {
            goHuawei();
        } else if (SNSPlatform.PLATFORM_QQ == snsPlatform) {
            goQQ();
        } else if (SNSPlatform.PLATFORM_WEIXIN == snsPlatform) {
            goWeChat();
        } else if (SNSPlatform.PLATFORM_WEIBO == snsPlatform) {
            goWeiBo();
        }
    }

    protected boolean isProtocolChecked() {
        // When the box is unchecked, a hint toast is shown and the caller stops; a missing
        // checkbox counts as accepted.
        if (protocolCheckbox != null && !protocolCheckbox.isChecked()) {
            SysUtil.showQuickToast(mAttachedActivity, getString(R.string.aliuser_sms_check_protocol_hint));
            return false;
        }
        return true;
    }

    protected void goWeiBo() {
        if (!isProtocolChecked()) {
            return;
        }
        // The login type and click are logged after dispatchSNS even when the debounce ignored the
        // tap. The other go methods follow the same order.
        dispatchSNS("sina");
        Statistics.setLoginType("sina");
        HashMap<String, String> args = new HashMap<>();
        args.put("loginfrom", Statistics.getLoginType());
        Statistics.UIClick(getPageName(), "sina", getPageSpm() + ".sina.1", args);
    }

    protected void goWeChat() {
        if (!isProtocolChecked()) {
            return;
        }
        dispatchSNS("wechat");
        Statistics.setLoginType("wechat");
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("loginfrom", Statistics.getLoginType());
        Statistics.UIClick(getPageName(), "wechat", getPageSpm() + ".wechat.1", args);
    }

    protected void goQQ() {
        if (!isProtocolChecked()) {
            return;
        }
        dispatchSNS("qzone");
        Statistics.setLoginType("qzone");
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("loginfrom", Statistics.getLoginType());
        Statistics.UIClick(getPageName(), "qq", getPageSpm() + ".qq.1", args);
    }

    protected void goHuawei() {
        if (!isProtocolChecked()) {
            return;
        }
        dispatchSNS("huawei");
        Statistics.setLoginType("huawei");
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("loginfrom", Statistics.getLoginType());
        Statistics.UIClick(getPageName(), "huawei", getPageSpm() + ".huawei.1", args);
    }

    protected void goAlipay() {
        if (!isProtocolChecked()) {
            return;
        }
        dispatchSNS("alipay");
        Statistics.setLoginType("alipay");
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("loginfrom", Statistics.getLoginType());
        Statistics.UIClick(getPageName(), "alipay", getPageSpm() + ".alipay.1", args);
    }

    protected void goTaobao() {
        if (!isProtocolChecked()) {
            return;
        }
        dispatchSNS("taobao");
        Statistics.setLoginType("taobao");
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("loginfrom", Statistics.getLoginType());
        Statistics.UIClick(getPageName(), "taobao", getPageSpm() + ".taobao.1", args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to both handlers, since a returning activity may belong to an SNS
        // flow or to the presenter's verification or registration flow.
        mSNSLoginHelper.onActivityResult(requestCode, resultCode, data);
        mLoginPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Activity getBaseActivity() {
        return mAttachedActivity;
    }

    @Override
    public void onSuccess(LoginParam loginParam, RpcResponse response) {
        // Closes the loading dialog before the presenter handles success, so no progress dialog
        // outlives the login.
        dismissLoading();
        mLoginPresenter.onLoginSuccess(loginParam, response);
    }

    @Override
    public void onError(RpcResponse response) {
        // Passes the failed response to the presenter, which may answer through alert, toast or
        // loginFailHandler.
        mLoginPresenter.onLoginFail(response);
    }

    @Override
    public HistoryAccount getHistoryAccount() {
        // This dialog never works in history-account mode, so the presenter gets no stored
        // account.
        return null;
    }

    @Override
    public boolean isHistoryMode() {
        return false;
    }

    @Override
    public void alert(String title, String message, String positiveButtonText, DialogInterface.OnClickListener positiveListener, String negativeButtonText, DialogInterface.OnClickListener negativeListener) {
        // Titles and buttons are ignored: the message appears only as a toast, and the user is
        // moved to SMS login.
        SysUtil.showQuickToast(mAttachedActivity, message);
        goSms();
    }

    @Override
    public void alertList(String[] items, DialogInterface.OnClickListener listener, boolean cancelable) {

    }

    @Override
    public void dismissAlertDialog() {

    }

    @Override
    public void onNotify(RpcResponse response) {

    }

    @Override
    public void onNeedVerification(String url, int type) {
        // Hands the verification URL and type to NavigatorManager, which opens the verification
        // page on the current activity.
        NavigatorManager.getInstance().navToVerificationPage(getActivity(), url, type);
    }

    @Override
    public void setLoginAccountInfo(String account) {

    }

    @Override
    public void showFingerprintLogin() {

    }

    @Override
    public void onLoginFail() {

    }

    @Override
    public boolean loginFailHandler(RpcResponse response) {
        return false;
    }

    @Override
    public void onGetRegion(List<RegionInfo> list) {

    }

    @Override
    public void onNeedReg(Login2RegParam login2RegParam) {
        String token = login2RegParam.token;
        final boolean needTaobao = login2RegParam.needTaobao;
        // Registration happens only while the activity is usable; otherwise the request is dropped
        // without any message.
        if (isActive()) {
            UserTrackAdapter.sendControlUT(getPageName(), "Button-AgreeReg");
            RegistParam registParam = CustomOneKeyLoginFragment.getRegistParam();
            if (needTaobao) {
                // When the response says a Taobao site is needed, the register site is set to
                // "taobao" on the shared RegistParam before registering.
                registParam.registerSiteString = "taobao";
            }
            // Registers straight away with the one-key token, without showing a separate consent
            // step.
            mLoginPresenter.directRegister(registParam, token, false);
            return;
        }
    }

    @Override
    public LoginType getLoginType() {
        // Reports the Taobao account login type to the presenter, even though this screen logs in
        // by phone token.
        return LoginType.TAOBAO_ACCOUNT;
    }

    @Override
    public int getLoginSite() {
        return DataProviderFactory.getDataProvider().getSite();
    }

    @Override
    public void leadSetFingerPrint(LoginParam loginParam, RpcResponse<LoginReturnData> result, BaseLoginPresenter mCallback) {
        dismissLoading();
        // A prompt to set up fingerprint is treated as a plain success: loading closes and the
        // presenter finishes the login.
        mLoginPresenter.onLoginSuccess(loginParam, result);
    }

    @Override
    public boolean isActive() {
        return isActivityAvaiable();
    }

    @Override
    public void showLoading() {
        // Shows a progress dialog with an empty message; dismissLoading closes it through the same
        // helper.
        myDialogHelper.showProgressDialog(mAttachedActivity, "", true);
    }

    @Override
    public void dismissLoading() {
        myDialogHelper.dismissProgressDialog();
    }

    @Override
    public void toast(String msg, int length) {
        SysUtil.showQuickToast(mAttachedActivity, msg);
        // Every toast requested through this view also sends the user to SMS login; goFinger's
        // fallback goes through here too.
        goSms();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Landscape switches the activity to fullscreen and portrait switches it back, before
            // the margins are reapplied.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                MiscUtil.fullscreen(getActivity(), true);
            } else {
                MiscUtil.fullscreen(getActivity(), false);
            }
            handleConfiguration(newConfig);
        } catch (Throwable ee) {
            ee.printStackTrace();
        }
    }

    protected void handleConfiguration(Configuration newConfig) {
        // New params are built on every call, so each orientation starts from the same defaults
        // instead of building on earlier values.
        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flParams.gravity = Gravity.CENTER;
        FrameLayout.LayoutParams flParamsFull = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        flParamsFull.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams llParamsTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams llParamsExpand = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams llParamsMask = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llParamsMask.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams llParamsMaskGap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llParamsMaskGap.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams llParamsWidget = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Margin values are given in dp and converted with ScreenUtil.dip2px so they scale with
        // screen density.
        int dip48 = ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 48);
        int dip36 = ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 36);
        int dip21 = ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 21);
        int dip24 = ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 24);
        int dip15 = ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 15);
        int dip5 = ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 5);
        llParamsWidget.leftMargin = dip21;
        llParamsWidget.rightMargin = dip21;
        // Landscape hides the theme image and uses tighter spacing: expand row 21/6 dp top/bottom,
        // mask number 24/15 dp, title 15/5 dp. Portrait uses 21/21, 24/21 and 15/15 dp.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 左右边距分别为 200
            flParams.leftMargin = ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 200);
            flParams.rightMargin = ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 200);
            flParams.width = ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 280);
            llParamsExpand.topMargin = dip21;
            llParamsExpand.bottomMargin = ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 6);
            llParamsMask.topMargin = dip24;
            llParamsMask.bottomMargin = ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 15);
            llParamsMaskGap.topMargin = dip5;
            llParamsMaskGap.bottomMargin = 0;
            llParamsWidget.bottomMargin = dip5;
            llParamsWidget.leftMargin = dip21;
            llParamsWidget.rightMargin = dip21;
            llParamsWidget.topMargin = dip5;
            llParamsTitle.topMargin = dip15;
            if (mThemeImage != null) {
                mThemeImage.setVisibility(View.GONE);
            }

            LinearLayout.LayoutParams llParamsLine = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip36);
            llParamsLine.leftMargin = dip21;
            llParamsLine.rightMargin = dip21;
            llParamsTitle.bottomMargin = dip5;
        } else {
            // 左右边距分别为 54
            flParams.leftMargin = ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 54);
            flParams.rightMargin = ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 54);
            flParams.width = ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 280);
            llParamsExpand.topMargin = ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 21);
            llParamsExpand.bottomMargin = ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 21);
            llParamsMask.topMargin = dip24;
            llParamsMask.bottomMargin = dip21;
            llParamsMaskGap.topMargin = dip21;
            llParamsMaskGap.bottomMargin = dip5;
            llParamsWidget.topMargin = dip5;
            llParamsWidget.bottomMargin = ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 18);
            llParamsTitle.topMargin = dip15;
            llParamsTitle.bottomMargin = dip15;
            llParamsWidget.leftMargin = dip21;
            llParamsWidget.rightMargin = dip21;
            llParamsWidget.topMargin = dip5;
            if (mThemeImage != null) {
                mThemeImage.setVisibility(View.VISIBLE);
            }

            LinearLayout.LayoutParams llParamsLine = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip48);
            llParamsLine.leftMargin = dip21;
            llParamsLine.rightMargin = dip21;
        }

        // set params
        if (mFrame != null) {
            // The frame always fills its parent and is centred, whatever the orientation.
            mFrame.setLayoutParams(flParamsFull);
        }
        if (mTitleFL != null) {
            mTitleFL.setLayoutParams(llParamsTitle);
        }
        if (mExpandLL != null) {
            // The expand row's params are set inside a catch, so an exception here does not stop
            // the mask number from getting its params.
            try {
                mExpandLL.setLayoutParams(llParamsExpand);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (mMaskNumber != null) {
            mMaskNumber.setLayoutParams(llParamsMask);
        }
    }

    @Override
    public String getPageName() {
        // Page name used in every statistics call on this screen.
        return "page_passportlogin_phone";
    }

    public String getPageSpm() {
        // Base spm; click and exposure ids append ".name.1", for example "a2h21.12872889.phone.1"
        // for quick login.
        return "a2h21.12872889";
    }
}

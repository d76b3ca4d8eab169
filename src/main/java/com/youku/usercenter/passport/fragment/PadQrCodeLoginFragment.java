/*
 * Shows a login QR code on a pad-sized screen and polls for the scan that completes login, next to
 * buttons for SMS, password, register and help flows. onResume either redraws a still-valid
 * mQrCodeData from the weak bitmap cache and restarts polling, or calls genQrCode, whose RPC
 * callback fills mQrCodeData and posts MESSAGE_GEN_QR_CODE_SUCCESS to the handler. handleMessage
 * then encodes the image on a pool thread via showQrCode and starts qrCodeLogin polling. A poll
 * failure other than -105 clears mQrCodeData and posts MESSAGE_QR_CODE_INVALID, which turns the
 * view into a clickable refresh prompt that regenerates the code. A login-success broadcast or a
 * successful poll finishes the host activity, and onDestroy unregisters the receiver, drops cached
 * bitmaps and stops polling.
 */
package com.youku.usercenter.passport.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.callback.RpcRequestCallback;
import com.ali.user.mobile.log.TLogAdapter;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.model.RegistParam;
import com.ali.user.mobile.model.UrlParam;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.service.NavigatorService;
import com.ali.user.mobile.service.ServiceFactory;
import com.ali.user.mobile.utils.ResourceUtil;
import com.alibaba.fastjson.JSON;
import com.taobao.login4android.Login;
import com.taobao.login4android.UIDataComponent;
import com.taobao.login4android.UIHavanaComponent;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;
import com.taobao.login4android.constants.LoginStatus;
import com.taobao.login4android.login.LoginController;
import com.taobao.login4android.qrcode.NoLeakHandler;
import com.taobao.login4android.qrcode.callback.ICallback;
import com.taobao.login4android.qrcode.data.GenQrResponse;
import com.taobao.login4android.qrcode.data.QrCodeData;
import com.taobao.login4android.qrcode.data.QrCodeParam2;
import com.taobao.login4android.qrcode.result.LoginResult;
import com.taobao.login4android.qrcode.util.QrUtil;
import com.taobao.login4android.qrcode.util.ThreadPool;
import com.taobao.login4android.qrcode.view.QrCodeView;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.statistics.Statistics;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Implements Handler.Callback so that the NoLeakHandler built in onCreate with this fragment
 * delivers the three MESSAGE_* codes to handleMessage.
 */
@Keep
public class PadQrCodeLoginFragment extends BaseFragment implements Handler.Callback {

    public static final String TAG = "PadQrCodeLoginFragment";

    /**
     * 二维码图片生成成功
     */
    public static final int MESSAGE_GEN_QR_CODE_SUCCESS = 1103;

    /**
     * 重新生成二维码
     */
    public static final int MESSAGE_RE_GEN_QR_CODE = 1104;

    /**
     * 二维码失效
     */
    public static final int MESSAGE_QR_CODE_INVALID = 1105;

    private TextView goRegister;

    private TextView goSms;

    private View close;

    private TextView goHelp;

    private TextView goPwd;

    /**
     * Created in onCreate and marked valid in onResume; the RPC callback and the click listener
     * check it for null before sending.
     */
    private NoLeakHandler mHandler;

    /**
     * Token, image URL and poll interval of the current code. It is null until genQrCode succeeds,
     * and it is reset to null on a failed poll and in onDestroy, which makes the next onResume
     * request a fresh code.
     */
    private QrCodeData mQrCodeData;

    /**
     * 二位码视图
     */
    private QrCodeView mQrCodeView;

    /**
     * 二维码图片的大小
     */
    private int mQrCodeSize;

    /**
     * 二维码图片缓存
     */
    private HashMap<String, WeakReference<Bitmap>> mQrCodeImageCache = new HashMap<>(1);

    private BroadcastReceiver mLoginReceiver;

    /**
     * Read from the "from" argument in onAttach and copied into the static LoginStatus.mFrom just
     * before goPwd launches password login.
     */
    protected String mFrom;

    /**
     * Holds the drawable currently set on mQrCodeView; each render replaces it and onDestroy
     * clears it.
     */
    private BitmapDrawable mBitmapDrawable;

    /**
     * Parsed from the PARAM_LOGIN_PARAM argument by initParams; it stays null when that argument
     * is missing or empty.
     */
    private LoginParam loginParam = null;

    /**
     * 记录网络错误只提醒一次
     */
    private boolean mHasToasted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initParams();
        // The handler gets this fragment as its callback, so messages sent to it end up in
        // handleMessage.
        mHandler = new NoLeakHandler(this);
        mLoginReceiver = new LoginBroadcastReceiver(this);
        // Registered on the application context, so onDestroy must unregister with that same
        // context.
        LoginBroadcastHelper.registerLoginReceiver(DataProviderFactory.getApplicationContext(), mLoginReceiver);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        if(bundle != null){
            try {
                mFrom = bundle.getString("from");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 登录成功广播接收者，用于消息的处理
     */
    static class LoginBroadcastReceiver extends BroadcastReceiver {

        /**
         * Weak reference, so a registered receiver does not keep a destroyed fragment alive; once
         * it is cleared, onReceive ignores the intent.
         */
        WeakReference<PadQrCodeLoginFragment> ref;

        LoginBroadcastReceiver(PadQrCodeLoginFragment aFragment) {
            ref = new WeakReference<>(aFragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // The intent action is mapped to LoginAction by name. Only NOTIFY_LOGIN_SUCCESS has an
            // effect, closing the host activity.
            LoginAction action = LoginAction.valueOf(intent.getAction());
            PadQrCodeLoginFragment fragment = ref.get();

            if (action != null && fragment != null) {
                switch (action) {
                    case NOTIFY_LOGIN_SUCCESS:
                        Activity activity = fragment.getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return getRootView(inflater, container, R.layout.passport_pad_qr_code_login);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Binds each entry button to its flow and loads the hint image only when the data provider
     * supplies an image loader. It also makes the QR view a regenerate trigger and colours part of
     * the scan caption.
     */
    public void initViews(View contentView) {
        this.goSms = (TextView) contentView.findViewById(R.id.goSms);
        goSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSms();
            }
        });
        this.close = contentView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        this.goRegister = (TextView) contentView.findViewById(R.id.register);
        goRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goRegister();
            }
        });
        goHelp = (TextView) contentView.findViewById(R.id.help);
        goHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHelp();
            }
        });
        goPwd = (TextView) contentView.findViewById(R.id.goPwd);
        goPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPwd();
            }
        });

        ImageView imageView = (ImageView) contentView.findViewById(R.id.hint);
        String imagePath = "https://gw.alicdn.com/imgextra/i4/O1CN01KlLtpU1cMQwsiDCS1_!!6000000003586-2-tps-414-692.png";
        if (DataProviderFactory.getDataProvider().getImageLoader() != null) {
            DataProviderFactory.getDataProvider().getImageLoader()
                    .show(imageView.getContext(), imageView, imagePath);
        }

        // A disabled view gets no clicks. showReGenQrCode and showRefresh enable it, and a
        // rendered code disables it again, so a tap here only happens on a prompt and asks the
        // handler to run genQrCode.
        this.mQrCodeView = (QrCodeView) contentView.findViewById(R.id.qrcodeview);
        mQrCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MESSAGE_RE_GEN_QR_CODE);
                }
            }
        });
        TextView scanText = (TextView) contentView.findViewById(R.id.scan_text);
        String text = getResources().getString(R.string.passport_login_scan_by_youku);
        SpannableString ss = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#38B2FF"));
        // Characters at indexes 2 through 8 of the localized caption get the highlight colour. The
        // range is fixed, so the string needs at least 9 characters or setSpan throws.
        ss.setSpan(colorSpan, 2, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        scanText.setText(ss);
    }

    /**
     * Opens the login SDK's registration for the current login site, then records "register" as
     * the login type and logs a click with it.
     */
    private void goRegister() {
        RegistParam registParam = new RegistParam();
        registParam.registSite = Login.getLoginSite();
        Login.goRegister(registParam);
        Statistics.setLoginType("register");
        //注册跳转统计
        HashMap<String, String> properties = new HashMap<>();
        properties.put("loginfrom", Statistics.getLoginType());
        Statistics.UIClick(getPageName(), "registered", getPageSpm() + ".registered.1", properties);
    }


    /**
     * Reads the serialized LoginParam only once: right after reading, the argument is overwritten
     * with an empty string, so a later call leaves loginParam null.
     */
    protected void initParams() {
        Bundle params = getArguments();
        this.loginParam = null;
        if (params != null) {
            String paramJson = (String) params.get("PARAM_LOGIN_PARAM");
            params.putString("PARAM_LOGIN_PARAM", "");
            if (!TextUtils.isEmpty(paramJson)) {
                this.loginParam = JSON.parseObject(paramJson, LoginParam.class);
            }
        }
    }

    /**
     * Relaunches the login UI with a bundle flag asking for the mobile SMS fragment, then logs the
     * switch under login type "mobile_sms_code".
     */
    private void goSms() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("launchMobileLoginFragment", true);
        LoginController.getInstance().userLogin(true, true,bundle);
        //手机短信登录跳转统计
        Statistics.setLoginType("mobile_sms_code");
        HashMap<String, String> properties = new HashMap<>();
        properties.put("loginfrom", Statistics.getLoginType());
        Statistics.UIClick(getPageName(), "switch", getPageSpm() + ".switch.1", properties);
    }

    /**
     * Logs the switch first, then copies mFrom into the static LoginStatus.mFrom before launching
     * the login UI with the password-fragment flag.
     */
    private void goPwd() {
        //账号密码登录跳转统计
        Statistics.setLoginType("passport_pwd");
        HashMap<String, String> properties = new HashMap<>();
        properties.put("loginfrom", Statistics.getLoginType());
        Statistics.UIClick(getPageName(), "account", getPageSpm() + ".account.1", properties);

        Bundle bundle = new Bundle();
        bundle.putBoolean("launchLoginFragment", true);
        LoginStatus.mFrom = mFrom;
        LoginController.getInstance().userLogin(true, true,bundle);
    }

    /**
     * Returns without a host activity. Otherwise it builds the help URL as the configured help URL
     * plus "&" plus the feedback spm, logs the click, and opens the URL in the navigator service's
     * web view.
     */
    private void goHelp() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        UrlParam urlParam = new UrlParam();
        String spm = "a21et.12493091.feedback.1";
        urlParam.url = PassportManager.getInstance().getConfig().mPassportHelpUrl + "&" + spm;
        Statistics.UIClick("page_loginpassport", "YKLoginPageClickHelp", spm);
        if (!TextUtils.isEmpty(urlParam.url)) {
            ((NavigatorService) ServiceFactory.getService(NavigatorService.class)).openWebViewPage(activity, urlParam);
        }
    }

    @Override
    public void onResume() {
        // Re-validated before the code below can post messages to it.
        if (mHandler != null) {
            mHandler.setValid(true);
        }
        super.onResume();
        // A code whose data still reports valid is redrawn and polled again without a new request.
        // On first show, or after a failed poll or onDestroy has nulled the data, a new code is
        // fetched.
        if (mQrCodeData != null && mQrCodeData.isValid()) {
            showQrCodeEfficiently();
            qrCodeLogin(mQrCodeData);
        } else {
            genQrCode();
        }
    }

    /**
     * 生成二维码
     */
    protected void genQrCode() {
        final Activity activity = getActivity();
        // Without an activity or network it only shows a toast and returns, so the view keeps
        // whatever it showed before.
        if (activity == null || !QrUtil.isNetworkAvailable(activity)) {
            Toast.makeText(getActivity(), com.taobao.login4android.qrcode.R.string.aliuser_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // t1 is used only to log how long generation took.
        final long t1 = System.currentTimeMillis();
        // Asks for a code sized to mQrCodeSize. On success the response fields are copied into a
        // fresh QrCodeData, and rendering is left to the handler instead of being done inside the
        // callback.
        UIHavanaComponent.genQrCode(genQrCodeParam(), new RpcRequestCallback() {
            @Override
            public void onSuccess(RpcResponse rpcResponse) {
                if (rpcResponse != null) {
                    GenQrResponse genQrResponse = (GenQrResponse) rpcResponse;
                    // A response without an image URL counts as a failure and gets the placeholder
                    // code with the regenerate prompt.
                    if (genQrResponse == null || genQrResponse.returnValue == null || TextUtils.isEmpty(genQrResponse.returnValue.qrCodeImgUrl)) {
                        showDefaultQrCode();
                        return;
                    }
                    mQrCodeData = new QrCodeData();
                    mQrCodeData.qrCode = genQrResponse.returnValue.token;
                    mQrCodeData.qrCodeUrl = genQrResponse.returnValue.qrCodeUrl;
                    // pollMilliseconds is stored in cycleSecs, and qrCodeLogin uses that value as
                    // milliseconds.
                    mQrCodeData.cycleSecs = genQrResponse.returnValue.pollMilliseconds;
                    if (mHandler != null) {
                        TLogAdapter.e(TAG, "genQrcode=" + (System.currentTimeMillis() - t1));
                        mHandler.sendEmptyMessage(MESSAGE_GEN_QR_CODE_SUCCESS);
                    }
                }
            }

            @Override
            public void onSystemError(RpcResponse apiResponse) {
                // System errors take the same path as ordinary errors.
                onError(apiResponse);
            }

            @Override
            public void onError(RpcResponse apiResponse) {
                TLogAdapter.e(TAG, "reqFail" + apiResponse.message);
                TLogAdapter.e(TAG, "reqFail" + apiResponse);
                // A non-empty server message replaces the localized network-error text.
                String defaultMsg = ResourceUtil.getStringById("passport_sdk_network_error");
                String errMsg = defaultMsg;
                if (!TextUtils.isEmpty(apiResponse.message)) {
                    errMsg = apiResponse.message;
                }
                Activity currentActivity = getActivity();
                // Once detached, neither the toast nor the placeholder is shown.
                if (currentActivity == null) {
                    return;
                }
                Toast.makeText(currentActivity, errMsg, Toast.LENGTH_SHORT).show();
                showDefaultQrCode();
            }
        });
    }

    protected QrCodeParam2 genQrCodeParam() {
        QrCodeParam2 param = new QrCodeParam2();
        // Only the size is set. It is still 0 on the first onResume, because showQrCode is what
        // first reads the view width.
        param.qrCodeSize = this.mQrCodeSize;
        return param;
    }

    /**
     * 展示默认二维码
     */
    protected void showDefaultQrCode() {
        // Encodes the localized regenerate text as a QR image at the view's current width so the
        // area is not blank. The drawable swap and prompt are then posted to the UI thread.
        if (mQrCodeView == null) {
            TLogAdapter.e(TAG, "Can not show default qrCode, the qrCodeView is null");
            return;
        }
        final Bitmap defaultQrImg = QrUtil.createQrCode(getString(com.taobao.login4android.qrcode.R.string.passport_ott_re_gen_qr_code),
                mQrCodeView.getWidth());

        //在更新二维码相关的UI的时候，务必使用UIThead
        ThreadPool.getInstance().postOnUi(new Runnable() {
            @Override
            public void run() {
                if (mQrCodeView != null) {
                    mBitmapDrawable = new BitmapDrawable(defaultQrImg);
                    mQrCodeView.setQrCodeBitmapDrawable(mBitmapDrawable);
                }
                showReGenQrCode();
            }
        });
    }

    /**
     * 二维码失效，重新生成新的二维码
     */
    @UiThread
    protected void showReGenQrCode() {
        // Overlays the refresh icon and regenerate text and enables the view, so a tap posts
        // MESSAGE_RE_GEN_QR_CODE.
        if (mQrCodeView != null) {
            mQrCodeView.setIcon(com.taobao.login4android.qrcode.R.drawable.aliuser_icon_refresh);
            mQrCodeView.setText(com.taobao.login4android.qrcode.R.string.passport_ott_re_gen_qr_code);
            mQrCodeView.showPrompt(true);
            //可点击，触发重新生成新的二维码
            mQrCodeView.setEnabled(true);
        }
    }

    /**
     * 更快速的完成二维码显示，同时生成二维码
     */
    protected void showQrCodeEfficiently() {
        // Needs a non-null mQrCodeData; onResume calls it only after checking that.
        final String qrCodeUrl = mQrCodeData.qrCodeUrl;

        WeakReference<Bitmap> weakQrBitmap;
        synchronized (mQrCodeImageCache) {
            weakQrBitmap = mQrCodeImageCache.get(qrCodeUrl);
        }
        Bitmap qrCodeBitmap = null;
        if(weakQrBitmap != null){
            qrCodeBitmap = weakQrBitmap.get();
        }

        // Cache hit: the bitmap is drawn at once without re-encoding, and the prompt is hidden and
        // clicks disabled, the same as after a fresh render.
        if (qrCodeBitmap != null) {
            mQrCodeView.showPrompt(false);
            mQrCodeView.setEnabled(false);
            mBitmapDrawable = new BitmapDrawable(qrCodeBitmap);
            mQrCodeView.setQrCodeBitmapDrawable(mBitmapDrawable);
        } else {
            // 处理界面
            if (mQrCodeSize > 0) {
                // With a known size, encoding starts right away.
                showQrCode(qrCodeUrl);
            } else {
                // The width is unknown before layout. The read is therefore posted to the decor
                // view and then to the QR view's own queue, so it runs after the layout work
                // already queued. Without an activity nothing is drawn.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.getWindow().getDecorView().post(new Runnable() {
                        @Override
                        public void run() {
                            mQrCodeView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mQrCodeSize = mQrCodeView.getWidth();
                                    showQrCode(qrCodeUrl);
                                }
                            });
                        }
                    });
                }

            }
        }
    }

    /**
     * 展示二维码
     */
    protected void showQrCode(final String aQrCodeStr) {
        // Skips empty input and a string that is already drawn, tracked through the view's tag.
        // For example, a repeated success message for the same URL changes nothing.
        if (mQrCodeView == null) {
            TLogAdapter.w(TAG, "showQrCode fail");
            return;
        }
        if(TextUtils.isEmpty(aQrCodeStr) || aQrCodeStr.equals(mQrCodeView.getTag())){
            return ;
        }
        // Falls back to the current view width, which is 0 before layout.
        if(mQrCodeSize <= 0){
            mQrCodeSize = mQrCodeView.getWidth();
        }
        // Encoding runs on a pool thread and only the view updates are posted back. The tag is set
        // in that posted block, so the duplicate check matches only once the bitmap is actually
        // shown.
        ThreadPool.getInstance().executeParallel(new Runnable() {
            @Override
            public void run() {
                long t1 = SystemClock.elapsedRealtime();
                final Bitmap qrCodeImage = QrUtil.createQrCode(aQrCodeStr, mQrCodeSize);
                TLogAdapter.d(TAG, "cost:" + (SystemClock.elapsedRealtime() - t1) + ",size:" + mQrCodeSize);
                if (qrCodeImage != null) {
                    mQrCodeView.post(new Runnable() {
                        @Override
                        public void run() {
                            mQrCodeView.showPrompt(false);
                            mQrCodeView.setEnabled(false);
                            mBitmapDrawable = new BitmapDrawable(qrCodeImage);
                            mQrCodeView.setQrCodeBitmapDrawable(mBitmapDrawable);
                            mQrCodeView.setTag(aQrCodeStr);
                        }
                    });
                    // The cache is emptied just before the put, so it holds at most one entry: the
                    // last encoded code, kept only weakly so it can be reclaimed.
                    synchronized (mQrCodeImageCache) {
                        recycleBitmap();
                        mQrCodeImageCache.put(aQrCodeStr, new WeakReference<Bitmap>(qrCodeImage));
                    }
                }
            }
        });
    }

    /**
     * 释放图片资源
     */
    protected void recycleBitmap() {
        // Clears every weak reference and empties the map under the cache lock. The Bitmap objects
        // themselves are left to the garbage collector.
        synchronized (mQrCodeImageCache) {
            for (String key : mQrCodeImageCache.keySet()) {
                WeakReference<Bitmap> weakBitmap = mQrCodeImageCache.get(key);
                if(weakBitmap != null){
                    weakBitmap.clear();
                }
            }
            mQrCodeImageCache.clear();
        }
    }

    /**
     * 二维码授权登录
     */
    protected void qrCodeLogin(QrCodeData qrCodeData) {
        final Activity activity = getActivity();
        // Does nothing when the fragment is detached or its activity is finishing.
        if (activity == null || activity.isFinishing() || isDetached()) {
            return;
        }
        // 网络错误只提醒一次
        if (!QrUtil.isNetworkAvailable(activity) && !mHasToasted) {
            mHasToasted = true;
            Toast.makeText(getActivity(), com.taobao.login4android.qrcode.R.string.aliuser_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mQrCodeView == null || qrCodeData == null) {
            return;
        }

        // Poll interval in ms: the server value if it is at least 2000, otherwise 3000. For
        // example, 1500 becomes 3000 and 2500 stays 2500.
        long cycle = 3000;
        if (this.mQrCodeData.cycleSecs >= 2000) {
            cycle = this.mQrCodeData.cycleSecs;
        }
        // Polling runs in the UIDataComponent singleton and is stopped in onDestroy. A successful
        // login returns RESULT_OK to the caller and closes the activity.
        UIDataComponent.getInstance().qrLogin(qrCodeData.qrCode, cycle, new ICallback<LoginResult>() {
            @Override
            public void onSuccess(@NonNull LoginResult loginResult) {
                Activity activity = getActivity();
                if(activity != null) {
                    activity.setResult(Activity.RESULT_OK, new Intent());
                    activity.finish();
                }
            }

            @Override
            public void onFailure(@NonNull LoginResult loginResult) {
                handleQrLoginFail(loginResult);
            }
        });
    }

    /**
     * 扫码授权失败
     */
    protected void handleQrLoginFail(@NonNull LoginResult loginResult) {
        int resultCode = loginResult.getResultCode();
        String actionType = loginResult.getActionType();

        // With -105 the code and view stay as they are. For any other code, dropping mQrCodeData
        // also means the next onResume generates a new code instead of polling again.
        if (-105 != resultCode) {
            //除 -105 外的失败均视为二维码失效
            mQrCodeData = null;
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MESSAGE_QR_CODE_INVALID);
            }
            if ("H5".equals(actionType)) {
                loginResult.getUrl();
            }
        }
        TLogAdapter.e(TAG, "QrCodeLogin fail resultCode" + resultCode + ",resultMsg="
                + loginResult.getResultMsg());
    }

    @Override
    public void onDestroy() {
        // Unregistered with the same application context used in onCreate.
        if(mLoginReceiver != null) {
            LoginBroadcastHelper.unregisterLoginReceiver(DataProviderFactory.getApplicationContext(), mLoginReceiver);
        }

        super.onDestroy();
        this.mBitmapDrawable = null;
        this.mQrCodeData = null;
        recycleBitmap();
        // Stops the polling that qrCodeLogin started.
        UIDataComponent.getInstance().stopQrLogin();
    }

    @Override
    public boolean handleMessage(Message msg) {
        TLogAdapter.e(TAG, "handleMessage:" + msg.what);
        switch (msg.what) {
            case MESSAGE_GEN_QR_CODE_SUCCESS:
                // The data may already be null here, for example after onDestroy or a failed poll
                // cleared it, so the message is then ignored.
                if (mQrCodeData != null) {
                    showQrCode(mQrCodeData.qrCodeUrl);
                    qrCodeLogin(mQrCodeData);
                }
                break;
            case MESSAGE_RE_GEN_QR_CODE:
                genQrCode();
                break;
            case MESSAGE_QR_CODE_INVALID:
                showRefresh();
                break;
        }
        return false;
    }

    /**
     * 二维码已过期，点击刷新
     */
    @UiThread
    protected void showRefresh() {
        // Same as showReGenQrCode but with the expired-code text, and it also requests focus for
        // the view.
        if (mQrCodeView != null) {
            mQrCodeView.setIcon(com.taobao.login4android.qrcode.R.drawable.aliuser_icon_refresh);
            mQrCodeView.setText(com.taobao.login4android.qrcode.R.string.passport_ott_refresh_qr_code);
            mQrCodeView.showPrompt(true);
            //可点击，触发重新生成新的二维码
            mQrCodeView.setEnabled(true);
            mQrCodeView.requestFocus();
        }
    }

    /**
     * Page name and spm prefix used by the click statistics in goRegister, goSms and goPwd.
     */
    public String getPageName() {
        return "page_passportlogin";
    }


    public String getPageSpm() {
        return "a2h21.12872889";
    }

}

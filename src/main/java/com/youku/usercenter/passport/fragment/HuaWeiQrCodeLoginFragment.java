/*
 * Shows a QR code that is scanned on another device to log in, and finishes the hosting activity
 * once that login succeeds. On resume it either redraws the stored mQrCodeData (from the weak
 * bitmap cache when possible) and restarts polling, or requests a new code over RPC. A successful
 * reply is stored in mQrCodeData and passed through mHandler to handleMessage, which encodes and
 * shows the code and starts polling. A polling failure with any result code other than -105 drops
 * mQrCodeData and shows a refresh prompt, and tapping the QR view asks for a new code. A login
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, also finishes the
 * activity on login success.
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
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.utils.ResourceUtil;
import com.alibaba.fastjson.JSON;
import com.taobao.login4android.UIDataComponent;
import com.taobao.login4android.UIHavanaComponent;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;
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
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.statistics.Statistics;

import java.lang.ref.WeakReference;
import java.util.HashMap;

@Keep
public class HuaWeiQrCodeLoginFragment extends BaseFragment implements Handler.Callback {
    public static final String TAG = "HuaWeiQrCodeLoginFragment";
    /**
     * Parsed from the arguments in initParams; stays null when no non-empty argument string was
     * passed.
     */
    private LoginParam loginParam = null;
    private TextView goSms;
    private View close;

    /**
     * Message codes for mHandler, dispatched in handleMessage: success draws the code and starts
     * polling, re-gen requests a new code, and invalid shows the refresh prompt.
     */
    public static final int MESSAGE_GEN_QR_CODE_SUCCESS = 1103;
    public static final int MESSAGE_RE_GEN_QR_CODE = 1104;
    public static final int MESSAGE_QR_CODE_INVALID = 1105;
    /**
     * Last drawable handed to the QR view; dropped in onDestroy.
     */
    private BitmapDrawable mBitmapDrawable;

    private BroadcastReceiver mLoginReceiver;
    private NoLeakHandler mHandler;
    /**
     * Set by the genQrCode success callback and cleared on a non -105 polling failure and in
     * onDestroy; onResume reuses it only while it reports itself valid.
     */
    private QrCodeData mQrCodeData;
    private QrCodeView mQrCodeView;
    /**
     * Pixel size for both the request and the encoded bitmap; 0 until measured from the QR view
     * width, so an early request can carry 0.
     */
    private int mQrCodeSize;

    /**
     * Makes the offline toast in qrCodeLogin appear at most once per fragment instance; once set,
     * an offline check no longer returns early.
     */
    private boolean mHasToasted;
    /**
     * Keyed by the QR content string; showQrCode clears the map before each put, so it holds at
     * most one entry. Access is synchronized on the map because the put runs on a worker thread.
     */
    private HashMap<String, WeakReference<Bitmap>> mQrCodeImageCache = new HashMap<>(
        1);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams();
        // The fragment is passed in as the Handler.Callback so posted message codes land in
        // handleMessage.
        mHandler = new NoLeakHandler(this);
        // The receiver keeps only a weak reference to this fragment.
        mLoginReceiver = new LoginBroadcastReceiver(this);

        // 注册登录广播事件接收器
        LoginBroadcastHelper.registerLoginReceiver(
            DataProviderFactory.getApplicationContext(), mLoginReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.getRootView(inflater, container, R.layout.passport_car_qr_code_login);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public void initViews(View view) {
        goSms = view.findViewById(R.id.goSms);
        goSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSms();
            }
        });
        close = view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if(activity != null){
                    activity.finish();
                }
            }
        });

        // The hint image is only loaded when the data provider supplies an image loader; otherwise
        // it keeps whatever the layout gives it.
        ImageView hint = view.findViewById(R.id.hint);
        // load hint
        if (DataProviderFactory.getDataProvider().getImageLoader() != null) {
            DataProviderFactory.getDataProvider().getImageLoader().show(hint.getContext(), hint, "https://gw.alicdn.com/imgextra/i2/O1CN016mMoO81aruwe77CQD_!!6000000003384-2-tps-378-626.png");
        }

        mQrCodeView = view.findViewById(R.id.qrcodeview);
        // A tap goes through the handler, so genQrCode runs from handleMessage rather than inside
        // the click.
        mQrCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MESSAGE_RE_GEN_QR_CODE);
                }
            }
        });
        // 扫码提示文字,部分高亮
        TextView scanTextView = view.findViewById(R.id.scan_text);
        String text = getResources().getString(R.string.passport_login_scan_by_youku);
        SpannableString spannableString = new SpannableString(text);
        // Colours characters from index 2 up to, but not including, index 9; the string resource
        // must be at least 9 characters long or setSpan throws.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#38B2FF")),2,9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        scanTextView.setText(spannableString);
    }

    /**
     * Blanks the argument after reading it, so a later call on the same arguments finds an empty
     * string and leaves loginParam null.
     */
    protected void initParams() {
        Bundle bundle = getArguments();
        loginParam = null;
        if (bundle != null) {
            String paramStr = (String) bundle.get("PARAM_LOGIN_PARAM");
            bundle.putString("PARAM_LOGIN_PARAM", "");
            if (!TextUtils.isEmpty(paramStr)) {
                loginParam = JSON.parseObject(paramStr, LoginParam.class);
            }
        }
    }

    /**
     * The login type is set before the click event is built, so its loginfrom property reads
     * mobile_sms_code.
     */
    private void goSms() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("launchMobileLoginFragment", true);
        LoginController.getInstance().userLogin(true, true, bundle);
        Statistics.setLoginType("mobile_sms_code");
        HashMap<String, String> properties = new HashMap<>();
        properties.put("loginfrom", Statistics.getLoginType());
        Statistics.UIClick(getPageName(), "switch", getPageSpm() + ".switch.1", properties);
    }

    @Override
    public void onResume() {
        // The handler is marked valid before any path below can send it a message.
        if (mHandler != null) {
            mHandler.setValid(true);
        }
        super.onResume();
        // A stored, still-valid code is shown again and polled rather than requesting a new one.
        if (null != mQrCodeData && mQrCodeData.isValid()) {
            showQrCodeEfficiently();
            qrCodeLogin(mQrCodeData);
        } else {
            genQrCode();
        }
    }

    protected void genQrCode() {
        Activity activity = getActivity();
        // When detached or offline, only a toast is shown; no request is made and the QR view is
        // left unchanged.
        if (null == activity || !QrUtil.isNetworkAvailable(activity)) {
            Toast.makeText(getActivity(), com.taobao.login4android.qrcode.R.string.aliuser_network_error,
                Toast.LENGTH_SHORT).show();
            return;
        }

        // Start time used only to log how long the request took.
        final long t1 = System.currentTimeMillis();
        UIHavanaComponent.genQrCode(genQrCodeParam(), new RpcRequestCallback() {

            @Override
            public void onSuccess(RpcResponse msg) {
                // A null response returns silently and leaves the view unchanged.
                if (null == msg) {
                    return;
                }

                GenQrResponse response = (GenQrResponse) msg;
                // A reply without an image URL is treated as failure and gets the regenerate
                // placeholder.
                if (response == null || response.returnValue == null || android.text.TextUtils.isEmpty(response.returnValue.qrCodeImgUrl)) {
                    showDefaultQrCode();
                    return;
                }
                /* 预览二维码 */
                mQrCodeData = new QrCodeData();
                mQrCodeData.qrCode = response.returnValue.token;
                mQrCodeData.qrCodeUrl = response.returnValue.qrCodeUrl;
                // The poll interval in milliseconds is stored in cycleSecs and read as
                // milliseconds by qrCodeLogin.
                mQrCodeData.cycleSecs = response.returnValue.pollMilliseconds;
                /* 轮询登陆结果 */
                if (null != mHandler) {
                    TLogAdapter.e(HuaWeiQrCodeLoginFragment.TAG,
                        "genQrcode=" + (System.currentTimeMillis() - t1));
                    // Drawing and polling are not done here but handed to handleMessage through
                    // the handler.
                    mHandler.sendEmptyMessage(MESSAGE_GEN_QR_CODE_SUCCESS);
                }
            }

            @Override
            public void onSystemError(RpcResponse rpcResponse) {
                // System errors take the same path as ordinary errors.
                onError(rpcResponse);
            }

            @Override
            public void onError(RpcResponse msg) {
                TLogAdapter.e(HuaWeiQrCodeLoginFragment.TAG,
                    "reqFail" + msg.message);
                TLogAdapter.e(HuaWeiQrCodeLoginFragment.TAG, "reqFail" + msg);
                // Falls back to a generic network error text unless the server returned its own
                // message.
                String errMsg = ResourceUtil
                    .getStringById("passport_sdk_network_error");
                if (!TextUtils.isEmpty(msg.message)) {
                    errMsg = msg.message;
                }
                Activity currentActivity = getActivity();
                // When detached, neither the toast nor the placeholder is shown.
                if (currentActivity == null) {
                    return;
                }
                Toast.makeText(currentActivity, errMsg, Toast.LENGTH_SHORT).show();
                showDefaultQrCode();
            }
        });
    }

    /**
     * Only the size is set, which is still 0 before the QR view has been measured.
     */
    protected QrCodeParam2 genQrCodeParam() {
        QrCodeParam2 param = new QrCodeParam2();
        param.qrCodeSize = mQrCodeSize;
        return param;
    }

    protected void showDefaultQrCode() {
        if (null == mQrCodeView) {
            TLogAdapter.e(HuaWeiQrCodeLoginFragment.TAG,
                "Can not show default qrCode, the qrCodeView is null");
            return;
        }

        // Encodes the regenerate prompt text itself as a QR image at the view's current width, on
        // the calling thread; only the view update is posted to the UI thread.
        final Bitmap defaultQrImg = QrUtil.createQrCode(
            getString(com.taobao.login4android.qrcode.R.string.passport_ott_re_gen_qr_code),
            mQrCodeView.getWidth());
        ThreadPool.getInstance().postOnUi(new Runnable() {
            @Override
            public void run() {
                if (null != mQrCodeView) {
                    mBitmapDrawable = new BitmapDrawable(defaultQrImg);
                    mQrCodeView.setQrCodeBitmapDrawable(mBitmapDrawable);
                }

                showReGenQrCode();
            }
        });
    }

    /**
     * 显示刷新二维码按钮
     */
    @UiThread
    protected void showReGenQrCode() {
        if (null != mQrCodeView) {
            mQrCodeView.setIcon(com.taobao.login4android.qrcode.R.drawable.aliuser_icon_refresh);
            mQrCodeView.setText(com.taobao.login4android.qrcode.R.string.passport_ott_re_gen_qr_code);
            mQrCodeView.showPrompt(true);
            mQrCodeView.setEnabled(true);
        }
    }

    /**
     * Cached bitmap first, then a direct encode when the size is known, otherwise the encode is
     * deferred until the view has a width.
     */
    protected void showQrCodeEfficiently() {
        final String qrCodeUrl = mQrCodeData.qrCodeUrl;

        WeakReference<Bitmap> ref;
        synchronized (mQrCodeImageCache) {
            ref = mQrCodeImageCache.get(qrCodeUrl);
        }
        Bitmap qrCodeBmp = null;
        if (null != ref) {
            qrCodeBmp = ref.get();
        }

        // A cache hit skips encoding; the prompt is hidden and the view disabled, the reverse of
        // what the refresh prompts set.
        if (null != qrCodeBmp) {
            mQrCodeView.showPrompt(false);
            mQrCodeView.setEnabled(false);

            mBitmapDrawable = new BitmapDrawable(qrCodeBmp);
            mQrCodeView.setQrCodeBitmapDrawable(mBitmapDrawable);
            return;
        }

        /* 已知二维码尺寸时直接显示 */
        if (mQrCodeSize > 0) {
            showQrCode(qrCodeUrl);
            return;
        }

        Activity activity = getActivity();
        if (null == activity) {
            return;
        }

        /* 尺寸未知时,等布局完成后再取qrCodeView宽度 */
        activity.getWindow().getDecorView()
                .post(new Runnable() {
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

    protected void showQrCode(final String aQrCodeStr) {
        if (mQrCodeView == null) {
            TLogAdapter.w(HuaWeiQrCodeLoginFragment.TAG, "showQrCode fail");
            return;
        }

        // Content equal to the view's tag is already on screen, so a second call with the same URL
        // does no encoding.
        if (TextUtils.isEmpty(aQrCodeStr) || aQrCodeStr.equals(mQrCodeView.getTag())) {
            return;
        }

        // Falls back to the current view width when no size has been recorded yet.
        if (mQrCodeSize <= 0) {
            mQrCodeSize = mQrCodeView.getWidth();
        }

        // Encoding runs on a pool thread; only the view changes are posted back to the view.
        ThreadPool.getInstance().executeParallel(new Runnable() {
            @Override
            public void run() {
                long s = SystemClock.elapsedRealtime();
                final Bitmap qrCodeImage = QrUtil
                    .createQrCode(aQrCodeStr, mQrCodeSize);

                TLogAdapter.d(TAG, "cost:"
                    + (SystemClock.elapsedRealtime() - s) + ",size:"
                    + mQrCodeSize);

                if (null != qrCodeImage) {
                    /* 使二维码和Tag值一致 */
                    mQrCodeView.post(new Runnable() {
                        @Override
                        public void run() {
                            mQrCodeView.showPrompt(false);
                            mQrCodeView.setEnabled(false);
                            mBitmapDrawable = new BitmapDrawable(
                                qrCodeImage);
                            mQrCodeView
                                .setQrCodeBitmapDrawable(mBitmapDrawable);
                            // The tag is set in the same runnable as the image so the tag always
                            // names the content being shown.
                            mQrCodeView.setTag(aQrCodeStr);
                        }
                    });

                    // Clearing before the put leaves the new code as the only cache entry.
                    synchronized (mQrCodeImageCache) {
                        recycleBitmap();
                        mQrCodeImageCache.put(
                            aQrCodeStr,
                            new WeakReference<Bitmap>(
                                qrCodeImage));
                    }
                }

            }
        });

    }

    /**
     * Clears each weak reference and then the map; the bitmaps are only unreferenced by the cache,
     * not recycled.
     */
    protected void recycleBitmap() {
        synchronized (mQrCodeImageCache) {
            for (String key : mQrCodeImageCache.keySet()) {
                WeakReference<Bitmap> ref = mQrCodeImageCache.get(key);
                if (null != ref) {
                    ref.clear();
                }
            }

            mQrCodeImageCache.clear();
        }
    }

    protected void qrCodeLogin(final QrCodeData qrCodeData) {
        Activity activity = getActivity();
        // No polling once the activity is gone or finishing or the fragment is detached.
        if (null == activity || activity.isFinishing() || isDetached()) {
            return;
        }
        if (!QrUtil.isNetworkAvailable(activity) && !mHasToasted) {
            mHasToasted = true;
            Toast.makeText(getActivity(), com.taobao.login4android.qrcode.R.string.aliuser_network_error,
                Toast.LENGTH_SHORT).show();
            return;
        }

        if (null == mQrCodeView || null == qrCodeData) {
            return;
        }
        // Intervals of 2000 ms or more are used as given; anything smaller, including 0, becomes
        // 3000. For example 1500 gives 3000 and 5000 stays 5000.
        long timeout = mQrCodeData.cycleSecs >= 2000 ? mQrCodeData.cycleSecs : 3000;

        // On success the activity is finished with RESULT_OK and an empty intent.
        UIDataComponent.getInstance().qrLogin(qrCodeData.qrCode, timeout, new ICallback<LoginResult>() {
            @Override
            public void onSuccess(@NonNull LoginResult loginResult) {
                Activity activity = getActivity();
                if(activity != null){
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

    protected void handleQrLoginFail(@NonNull LoginResult result) {
        int resultCode = result.getResultCode();
        String actionType = result.getActionType();
        // Result code -105 leaves the code and view as they are; any other code drops mQrCodeData
        // so the next onResume requests a new code, and shows the refresh prompt.
        if (-105 != resultCode) {

            mQrCodeData = null;
            if (null != mHandler) {
                mHandler.sendEmptyMessage(MESSAGE_QR_CODE_INVALID);
            }

            if ("H5".equals(actionType)) {
                result.getUrl();
            }
        }

        TLogAdapter.e(TAG, "QrCodeLogin fail resultCode" + resultCode + ",resultMsg=" + result.getResultMsg());
    }

    @Override
    public void onDestroy() {
        // Unregistered first so a late broadcast cannot reach the fragment during teardown.
        if (mLoginReceiver != null) {
            LoginBroadcastHelper.unregisterLoginReceiver(
                DataProviderFactory.getApplicationContext(), mLoginReceiver);
        }
        super.onDestroy();
        mBitmapDrawable = null;
        mQrCodeData = null;
        recycleBitmap();

        // Stops any polling started by qrCodeLogin.
        UIDataComponent.getInstance().stopQrLogin();
    }

    @Override
    public boolean handleMessage(Message aMsg) {
        switch (aMsg.what) {
            case MESSAGE_GEN_QR_CODE_SUCCESS:
                // Does nothing when the data was cleared before the message arrived.
                if (null != mQrCodeData) {
                    /* 展示二维码 */
                    showQrCode(mQrCodeData.qrCodeUrl);
                    /* 执行登录 */
                    qrCodeLogin(mQrCodeData);
                }
                break;

            case MESSAGE_RE_GEN_QR_CODE:
                genQrCode();
                break;

            case MESSAGE_QR_CODE_INVALID:
                showRefresh();
                break;

            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    /**
     * 显示刷新二维码按钮
     */
    @UiThread
    protected void showRefresh() {
        if (null != mQrCodeView) {
            mQrCodeView.setIcon(com.taobao.login4android.qrcode.R.drawable.aliuser_icon_refresh);
            mQrCodeView.setText(com.taobao.login4android.qrcode.R.string.passport_ott_refresh_qr_code);
            mQrCodeView.showPrompt(true);
            mQrCodeView.setEnabled(true);
            // Unlike showReGenQrCode, this uses the refresh text and also requests focus.
            mQrCodeView.requestFocus();
        }
    }

    /**
     * Static with a weak reference so the registration does not keep a destroyed fragment
     * reachable.
     */
    static class LoginBroadcastReceiver extends BroadcastReceiver {
        WeakReference<HuaWeiQrCodeLoginFragment> ref;

        LoginBroadcastReceiver(HuaWeiQrCodeLoginFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            if (aIntent == null) {
                return;
            }
            // Maps the intent's action string to a LoginAction constant; only the success action
            // acts below.
            LoginAction action = LoginAction.valueOf(aIntent.getAction());
            HuaWeiQrCodeLoginFragment fragment = ref.get();
            if (action == null || fragment == null) {
                return;
            }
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

    /**
     * Page name and the value from getPageSpm are what goSms reports with its click event.
     */
    public String getPageName() {
        return "page_passportlogin";
    }

    public String getPageSpm() {
        return "a2h21.12872889";
    }

}

/*
 * Runs a Huawei login dialog with a Huawei sign-in button, an optional button to use a Youku
 * account instead, a close icon, a protocol line and a server-driven operation image. onCreate
 * registers a local receiver that finishes the host activity on "CLOSE_HUAWEI", and onAttach
 * registers the fragment as a PassportService login listener; onDetach undoes both. The Huawei
 * button starts SNSAuth sign-in and sets goHuawei, which makes onLoginSuccess and onLoginCancel
 * handle the result as a Huawei login. The Youku button clears goHuawei and relaunches the login
 * activity with a transparent dialog. The image URL and whether to ask the server for it live in
 * static LoginStatus fields shared across instances.
 */
package com.youku.usercenter.passport.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.callback.RpcRequestCallback;
import com.ali.user.mobile.log.TLogAdapter;
import com.ali.user.mobile.login.model.AppLaunchInfo;
import com.ali.user.mobile.login.model.AppLaunchInfoResponseData;
import com.ali.user.mobile.login.service.impl.UserLoginServiceImpl;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.register.ProtocolModel;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.utils.ImageUtil;
import com.ali.user.mobile.utils.LoadImageTask;
import com.ali.user.mobile.utils.MD5Util;
import com.ali.user.mobile.utils.ProtocolHelper;
import com.taobao.android.sns4android.SNSAuth;
import com.taobao.android.sns4android.SNSPlatform;
import com.taobao.login4android.constants.LoginStatus;
import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportPreference;
import com.youku.usercenter.passport.PassportService;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.orange.RollBackSwitch;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.util.Logger;
import com.youku.usercenter.passport.util.MiscUtil;
import com.youku.usercenter.passport.util.SysUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuaWeiFragment extends BaseFragment implements View.OnClickListener, PassportService.TaobaoLoginListener {


    /**
     * Value put under "fragment" when the Youku button starts the login activity.
     */
    public static final String HUAWEI_DIALOG = "HuaweiDialog";
    protected TextView mProtocolTV;
    /**
     * Page name handed to ProtocolHelper; it is empty unless a subclass changes it.
     */
    protected String PAGE_NAME = "";
    protected TextView mContent;
    protected ImageView mClose;
    protected LinearLayout mHuaweiLogin;
    protected TextView mYoukuLogin;
    /**
     * Host activity set in onAttach; the close receiver and the login callbacks call finish or
     * setResult on it.
     */
    protected Activity mAttachedActivity;
    protected String mFrom;

    //收到关闭广播时结束页面
    private BroadcastReceiver mReceiver;

    /**
     * Time in ms of the last accepted Huawei click; it starts at 0, so the first click always
     * passes the 3000 ms check.
     */
    private long mLastClickTime;

    /**
     * Separate timestamp for the Youku button, so one button's debounce never blocks the other.
     */
    private long mLastClickOtherTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishes the host activity when the close action arrives; intents with another action or
        // a null intent are ignored.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent == null){
                    return;
                }

                if("CLOSE_HUAWEI".equals(intent.getAction()) && mAttachedActivity != null){
                    mAttachedActivity.finish();
                }
            }
        };

        // Registered with the application context's LocalBroadcastManager, so it stays active
        // until onDetach unregisters it.
        LocalBroadcastManager.getInstance(DataProviderFactory.getApplicationContext())
            .registerReceiver(mReceiver, new IntentFilter("CLOSE_HUAWEI"));
    }

    @Override
    public void onDetach() {
        if(mReceiver != null){
            LocalBroadcastManager.getInstance(DataProviderFactory.getApplicationContext())
                .unregisterReceiver(mReceiver);
        }
        super.onDetach();
        PassportManager.getInstance().getService().unregisterTaobaoLoginListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAttachedActivity = activity;
        // Login results from PassportService arrive at onLoginSuccess, onLoginFail and
        // onLoginCancel until onDetach unregisters this listener.
        PassportManager.getInstance().getService().registerTaobaoLoginListener(this);
        if(getArguments() != null){
            mFrom = getArguments().getString("from");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a page view with this dialog's spm and the caller from the "from" argument.
        Statistics.PageSpm(getActivity(), "page_passportlogin_huawei", "a2h21.12762761",MiscUtil.getFromExt(mFrom));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View ret = getRootView(inflater, container, R.layout.passport_huawei_dialog);
        return ret;
    }

    @Override
    protected void initView() {
        super.initView();

        View root = mRootView;
        mYoukuLogin = (TextView) root.findViewById(R.id.passport_protocol_confirm_yk);
        mHuaweiLogin = (LinearLayout) root.findViewById(R.id.passport_protocol_confirm_hy);
        mClose = (ImageView) root.findViewById(R.id.passport_protocol_close);
        mProtocolTV = (TextView) root.findViewById(R.id.passport_huawei_protocol);
        mContent = (TextView) root.findViewById(R.id.passport_protocol_content_part);
        // mOperationLocation must be found before handleYunying runs, since that method
        // dereferences it.
        mOperationLocation = (ImageView) root.findViewById(R.id.passport_operation_location);
        // When a server request is still pending, the stored URL (if any) is shown first; rpc may
        // then replace it.
        if (LoginStatus.askServerForGuide) {
            handleYunying();
        }
        // A remote switch hides the Youku button; when hidden it gets no click listener.
        if(RollBackSwitch.willConfig("huaweiHideYouku")){
            mYoukuLogin.setVisibility(View.GONE);
        }else{
            mYoukuLogin.setVisibility(View.VISIBLE);
            mYoukuLogin.setOnClickListener(this);
        }
        mHuaweiLogin.setOnClickListener(this);
        mClose.setOnClickListener(this);
        // The rollback switch hides the operation image and skips the server request altogether.
        if(RollBackSwitch.willRollBack("rollbackAds")){
            Log.e("YKLogin.PassportManager","rollback ads");
            mOperationLocation.setVisibility(View.GONE);
        }else{
            mOperationLocation.setVisibility(View.VISIBLE);
            rpc();
        }

        ProtocolHelper.generateProtocol(getProtocolModel(), mAttachedActivity, mProtocolTV, PAGE_NAME, false);
    }

    /**
     * While askServerForGuide is set, requests launch info. A success whose returnValue is
     * non-null clears the flag, so later instances skip the request, and then stores leadPicUrl
     * and refreshes the image. Every other outcome, including a thrown exception, falls back to
     * handleYunying with whatever URL is already stored.
     */
    private void rpc() {
        if(LoginStatus.askServerForGuide){
            Log.e("YKLogin.PassportManager","askServer=true");
            LoginParam param = new LoginParam();
            try {
                UserLoginServiceImpl.getInstance().getAppLaunchInfo(param, new RpcRequestCallback() {
                    @Override
                    public void onSuccess(RpcResponse response) {
                        if(response instanceof AppLaunchInfoResponseData){
                            AppLaunchInfoResponseData res = (AppLaunchInfoResponseData) response;
                            if(res.returnValue != null){
                                LoginStatus.askServerForGuide = false;
                                Log.e("YKLogin.PassportManager","url="+LoginStatus.locationUrl);
                                LoginStatus.locationUrl = ((AppLaunchInfo)res.returnValue).leadPicUrl;
                                handleYunying();
                            }else{
                                onError(response);
                            }
                        }else{
                            onError(response);
                        }
                    }

                    @Override
                    public void onSystemError(RpcResponse response) {
                        onError(response);
                    }

                    @Override
                    public void onError(RpcResponse response) {
                        handleYunying();
                    }
                });
            } catch (Throwable throwable) {
                handleYunying();
                throwable.printStackTrace();
            }
        }else{
            Log.e("YKLogin.PassportManager","askServer=false");
            handleYunying();
        }
    }

    /**
     * A non-empty locationUrl shows the image, records an exposure event and loads the bitmap; a
     * null or empty URL hides the view.
     */
    private void handleYunying() {
        if(!TextUtils.isEmpty(LoginStatus.locationUrl)){
            Statistics.UIShown("page_passportlogin_huawei", "operation", "a2h21.12762761.operation.1");
            mOperationLocation.setVisibility(View.VISIBLE);
            setImageViewUrl(mOperationLocation, LoginStatus.locationUrl);
        }else{
            Log.e("YKLogin.PassportManager","no ads url,hide");
            mOperationLocation.setVisibility(View.GONE);
        }
    }

    /**
     * Looks in the memory cache under the MD5 of the URL and on a miss starts a LoadImageTask that
     * fills the ImageView asynchronously.
     */
    public static void setImageViewUrl(ImageView imageView, String url){
        Bitmap bitmap = ImageUtil.getBitmapFromMemoryCache(MD5Util.getMD5(url));
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            new LoadImageTask(DataProviderFactory.getApplicationContext(), imageView, "HeadImages", 1200).execute(new String[]{url});
        }
    }

    /**
     * Expects the stored preference to be a JSON array of objects, each mapping a link label to
     * its URL; only the first key of each object is read. For [{"A":"u1"},{"B":"u2"}] the title is
     * the base string followed by "A、B" and the map is A→u1, B→u2.
     */
    protected ProtocolModel getProtocolModel(){
        String huaweiProtocol = PassportPreference.getInstance(mAttachedActivity).getHuaweiProtocols();
        JSONArray array = null;
        try {
            array = new JSONArray(huaweiProtocol);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        Map<String, String> protocolUrlMap = new HashMap<String, String>();
        String uniteProtocol = getString(R.string.passport_huawei_protocol);
        boolean useDefault = false;
        // An object without keys is skipped and adds no separator. An exception partway through
        // keeps the items read so far and does not switch to defaults.
        if(array != null && array.length() > 0){
            try {
                boolean isFirst = true;
                for(int i = 0; i < array.length(); i++){
                    JSONObject obj = array.getJSONObject(i);
                    Iterator<String> it = obj.keys();
                    String name = "";
                    if(it.hasNext()){
                        name = it.next();
                        String url = obj.optString(name);
                        protocolUrlMap.put(name, url);
                        if(!isFirst){
                            uniteProtocol += "、";
                        }else{
                            isFirst = false;
                        }
                        uniteProtocol += name;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.printStackTrace(e);
            }
        }else{
            useDefault = true;
        }


        // Defaults are the two Huawei item strings plus the child-protocol string, linked to the
        // agreement, privacy and child URLs from PassportConfig.
        if(useDefault){
            String agg = getString(R.string.passport_huawei_protocol_item1);
            String privacy = getString(R.string.passport_huawei_protocol_item2);
            String child = getString(R.string.passport_child);

            PassportConfig config = PassportManager.getInstance().getConfig();
            protocolUrlMap.put(agg, config.mAgreementUrl);
            protocolUrlMap.put(privacy, config.mPrivacyUrl);
            protocolUrlMap.put(child, config.mChildUrl);
            uniteProtocol += (agg + "、");
            uniteProtocol += (privacy + "、");
            uniteProtocol += child;
        }

        ProtocolModel model = new ProtocolModel();
        model.protocolTitle = uniteProtocol;
        model.protocolItems = protocolUrlMap;
        model.protocolItemColor = R.color.aliuser_youku_send_sms;
        return model;
    }

    @Override
    public void onClick(View view) {
        if(mClose == view){
            onBackPressed();
        }else if(mHuaweiLogin == view){

            //防抖，3秒内重复点击直接返回
            long current = System.currentTimeMillis();
            if(current - mLastClickTime < 3000L){
                Log.e("YKLogin.PassportManager","click login many times");
                TLogAdapter.e("YKLogin.PassportManager", "click login many times,just return");
                return;
            }
            mLastClickTime = current;
            // Set before sign-in so the login callbacks treat the coming result as a Huawei login.
            goHuawei = true;
            SNSAuth.init(SNSPlatform.PLATFORM_HUAWEI, "","");
            SNSAuth.signIn(SNSPlatform.PLATFORM_HUAWEI, getActivity());
            // The login type is stored first and then read back into the click event's properties.
            Statistics.setLoginType("huawei");
            HashMap<String,String> properties = new HashMap<String,String>();
            properties.put("loginfrom", Statistics.getLoginType());
            Statistics.UIClick("page_passportlogin_huawei", "huawei", "a2h21.12762761.huawei.1", properties);
        }else if(mYoukuLogin == view){
            long current = System.currentTimeMillis();
            if(current - mLastClickOtherTime < 3000L){
                Log.e("YKLogin.PassportManager","click login many times");
                TLogAdapter.e("YKLogin.PassportManager", "click login many times,just return");
                return;
            }
            mLastClickOtherTime = current;
            Statistics.UIClick("page_passportlogin_huawei", "youku", "a2h21.12762761.youku.1");
            goHuawei = false;
            Bundle bundle = new Bundle ();
            // When arguments exist, that same Bundle is reused, so "transparent" and "fragment"
            // are also added to this fragment's own arguments.
            if(getArguments() != null){
                bundle = getArguments();
            }
            //华为用透明的登录框
            bundle.putBoolean("transparent", true);
            bundle.putString("fragment", HUAWEI_DIALOG);
            PassportManager.getInstance().startLoginActivity(getActivity(), mFrom, bundle);
        }
    }

    @Override
    public void onBackPressed() {
        Statistics.UIClick("page_passportlogin_huawei", "close", "a2h21.12762761.close.1");
        super.onBackPressed();
        LocalBroadcastManager.getInstance(DataProviderFactory.getApplicationContext())
            .sendBroadcast(new Intent("passport_login_close"));
    }

    /**
     * True while the current login came from the Huawei button; the login callbacks read it to
     * choose their path.
     */
    protected boolean goHuawei;

    protected ImageView mOperationLocation;
    /**
     * Failures need no handling here.
     */
    @Override
    public void onLoginFail() {
    }

    @Override
    public void onLoginSuccess(boolean isFirstLogin) {
        // A Huawei login is finished through MiscUtil.handleSuccess; a Youku-account login returns
        // RESULT_OK and closes the host activity.
        if (goHuawei) {
            MiscUtil.handleSuccess(mAttachedActivity,isFirstLogin);
        }else{
            mAttachedActivity.setResult(Activity.RESULT_OK);
            mAttachedActivity.finish();
        }
    }

    @Override
    public void onLoginCancel(int loginSource) {
        // The cancel toast appears only for a Huawei-started login cancelled by the user.
        if(goHuawei && loginSource == PassportService.CODE_USER_CANCEL){
            SysUtil.showQuickToast(mAttachedActivity,mAttachedActivity.getResources().getString(R.string.passport_sns_cancel));
        }
    }
}

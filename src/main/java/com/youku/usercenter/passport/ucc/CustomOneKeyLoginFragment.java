/*
 * Shows a one-key phone login screen that reads a masked number, a protocol title and URL, and a
 * serialized LoginParam from the fragment arguments, then renders a linked protocol line under the
 * number. A login click asks NumberAuthService for a token, stores it on mLoginParam, and calls
 * login() on the SNSOneKeyLoginPresenter, which was built with that same LoginParam. The framework
 * callbacks for success, fingerprint prompts, errors and the need to register are all handed back
 * to the presenter. Token failure, the switch-account link and the disagree link all open
 * UserLoginActivity with the SNS fields copied into a fresh LoginParam. initParams runs in
 * onCreate, so the presenter and mLoginParam exist before initViews and any click use them.
 */
package com.youku.usercenter.passport.ucc;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.data.model.Login2RegParam;
import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.login.LoginType;
import com.ali.user.mobile.login.presenter.BaseLoginPresenter;
import com.ali.user.mobile.login.ui.BaseLoginFragment;
import com.ali.user.mobile.login.ui.BaseLoginView;
import com.ali.user.mobile.login.ui.RegProtocolDialog;
import com.ali.user.mobile.login.ui.UserLoginActivity;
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
import com.alibaba.fastjson.JSON;
import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.util.Logger;
import com.youku.usercenter.passport.util.SysUtil;
import com.youku.usercenter.passport.util.ThemeUtil;
import com.youku.usercenter.passport.view.HavanaUrlSpan;

import java.util.List;

/**
 * TaoBao API for one key login
 * 
 *
 */
public class CustomOneKeyLoginFragment extends BaseLoginFragment implements BaseLoginView {

    /**
     * Log tag used when goTokenLogin drops a click that comes too fast.
     */
    public static final String TAG = "loginsdk.oneKeyLogin";
    
    //login presenter
    protected BaseLoginPresenter mLoginPresenter;
    //phone number
    private String mNumber;
    //text view for phone number
    private TextView mMaskNumber;
    //text view for other login account(switch account)
    private TextView mGoOtherAccount;
    //button for login one key
    private Button mOneKeyLoginButton;
    
    /**
     * Parsed from the arguments or newly created, so it is non-null once initParams has run; the
     * same instance goes to the presenter and later receives tokenType and token.
     */
    private LoginParam mLoginParam;
    
    /**
     * Taken from the "protocolURL" argument, and empty when that argument is absent.
     */
    private String mProtocolUrl;
    
    /**
     * Taken from the "protocolName" argument; whichever protocol setup runs rewrites it in place
     * with 《》 around it.
     */
    private String mProtocolTitle;
    
    private TextView mProtocolView;
    
    
    private EditText mFakeToken;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the view exists, because initViews and every callback rely on
        // mLoginPresenter and mLoginParam.
        initParams();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Reports the page view on every resume, not only on first display.
        Statistics.PageSpm(getActivity(), "page_passportothers_phone", "a2h21.12872909", null);
    }
    
    @Override
    protected int getLayoutContent() {
        return R.layout.passport_bind_onekey;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        mMaskNumber = (TextView) view.findViewById(R.id.aliuser_login_mobile_tv);
        // mNumber was filled in onCreate; it is an empty string when the argument is missing and
        // null when there are no arguments at all.
        mMaskNumber.setText(mNumber);
        mOneKeyLoginButton = (Button) view.findViewById(R.id.aliuser_login_login_btn);
        mOneKeyLoginButton.setOnClickListener(this);
        ThemeUtil.setButtonFilled(mOneKeyLoginButton);
        mGoOtherAccount = (TextView) view.findViewById(R.id.aliuser_login_switch_more_login);
        mGoOtherAccount.setOnClickListener(this);
        ImageView youkuLogo = ((ImageView)view.findViewById(R.id.passport_youku_logo));
        ThemeUtil.setLogo(youkuLogo);
        mProtocolView = (TextView) view.findViewById(R.id.passport_login_protocol);
        
        // When HuaweiService is registered, the line shows the bind agreement plus the provider
        // protocol; otherwise it shows only the provider protocol.
        if (ServiceFactory.getService(HuaweiService.class) != null){
            initProtocol();
        } else { 
            //init protocol for NumAuth
            initNumAuthProtocol();
        }
        
        mFakeToken = (EditText) view.findViewById(R.id.fake_token);
       
        if (mAttachedActivity.getSupportActionBar() != null) {
            mAttachedActivity.getSupportActionBar().setTitle(getResources().getString(R.string.passport_bind_mobile));
        }
        
        Logger.e("isLogining: " + PassportManager.getInstance().isLogining());
        
        
        // The disagree link goes to the same onClick handler and ends in the same fallback as
        // switch account.
        TextView tv = (TextView) view.findViewById(R.id.passport_disagree_bind);
        tv.setOnClickListener(this);
    }
    
    protected void initParams(){
        Bundle bundle = getArguments();
        if (null != bundle) {
            try {
                mNumber = bundle.getString("number","");
                mProtocolTitle = bundle.getString("protocolName", "");
                mProtocolUrl = bundle.getString("protocolURL","");
                String mLoginParamString = (String)bundle.get("PARAM_LOGIN_PARAM");
                // Blanks the serialized param in the arguments after it is read, so a later
                // initParams on the same arguments finds it empty and starts from a new
                // LoginParam.
                bundle.putString("PARAM_LOGIN_PARAM","");
                if (!TextUtils.isEmpty(mLoginParamString)) {
                    // A parse failure is swallowed by the catch below, which leaves mLoginParam
                    // null so that the fallback replaces it.
                    mLoginParam  = JSON.parseObject(mLoginParamString, LoginParam.class);
                }
                
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
        
        // Guarantees a non-null LoginParam for the presenter and for the token callback.
        if(mLoginParam == null){
            mLoginParam = new LoginParam();
        }

        mLoginPresenter = new SNSOneKeyLoginPresenter(this, mLoginParam);
    }
    
    private void initNumAuthProtocol(){
        
        Resources resources = mAttachedActivity.getResources();
        int color = ThemeUtil.getProtocolColor(resources);
        String beforeNumAuth = resources.getString(R.string.passport_bind_protocol2);

        // An empty title becomes "《》", so the span still covers two characters.
        mProtocolTitle = "《"+mProtocolTitle+"》";
        HavanaUrlSpan urlSpan = new HavanaUrlSpan(mAttachedActivity, mProtocolUrl, mProtocolTitle, color, null);
        String protocolStr = beforeNumAuth + mProtocolTitle;
        SpannableString protocolSS = new SpannableString(protocolStr);
        
        try{
            // The title is appended after the prefix, so indexOf finds it; for a prefix of length
            // 10 the span covers 10 to 10 plus the title length. Flag 18 is
            // SPAN_INCLUSIVE_INCLUSIVE.
            int index6 = protocolStr.indexOf(mProtocolTitle);
            protocolSS.setSpan(urlSpan, index6, index6 + mProtocolTitle.length(), 18);
        }catch(Throwable e){
            e.printStackTrace();
        }
        
        mProtocolView.setText(protocolSS);
        // A transparent highlight hides the tap flash, and LinkMovementMethod is what makes the
        // spans respond to clicks.
        mProtocolView.setHighlightColor(0);
        mProtocolView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    private void initProtocol() {
        Resources resources = mAttachedActivity.getResources();
        int color = ThemeUtil.getProtocolColor(resources);
        String bindStr = resources.getString(R.string.passport_bind);
        // bindStr is formatted into the text, so indexOf below finds its first occurrence inside
        // the prefix.
        String protocol = resources.getString(R.string.passport_bind_protocol, bindStr);
        
        PassportConfig config = PassportManager.getInstance().getConfig();
        HavanaUrlSpan bindUrl = new HavanaUrlSpan(mAttachedActivity, config.mBindUrl, bindStr, color, null);
        mProtocolTitle = "《"+mProtocolTitle+"》";
        HavanaUrlSpan otherProtocolUrl = new HavanaUrlSpan(mAttachedActivity, mProtocolUrl, mProtocolTitle, color, null);
        
        
        String protocolStr = protocol + mProtocolTitle;
        SpannableString protocolSS = new SpannableString(protocolStr);
        int index1 = protocolStr.indexOf(bindStr);
        // Unlike the title span, this span is set outside any try, so an exception here propagates
        // out of initViews.
        protocolSS.setSpan(bindUrl, index1, index1 + bindStr.length(), 18);

        try{
            int index6 = protocolStr.indexOf(mProtocolTitle);
            protocolSS.setSpan(otherProtocolUrl, index6, index6 + mProtocolTitle.length(), 18);
        }catch(Throwable e){
            e.printStackTrace();
        }
        
        mProtocolView.setText(protocolSS);
        mProtocolView.setHighlightColor(0);
        mProtocolView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    @Override
    public void onSuccess(LoginParam loginParam, RpcResponse rpcResponse) {
        // Success, leadSetFingerPrintLogin and leadSetFingerPrint all do the same thing: dismiss
        // loading and finish through the presenter, with no fingerprint setup step.
        dismissLoading();
        mLoginPresenter.onLoginSuccess(loginParam, rpcResponse);
    }


    @Override
    protected void leadSetFingerPrintLogin(LoginParam loginParam,
            RpcResponse<LoginReturnData> rpcResponse, BaseLoginPresenter loginPresenter) {
        dismissLoading();
        mLoginPresenter.onLoginSuccess(loginParam, rpcResponse);
    }


    @Override
    public void onError(RpcResponse response) {
        // Error handling is left entirely to the presenter.
        mLoginPresenter.onLoginFail(response);
    }
    
    @Override
    public void dismissAlertDialog() {
        super.dismissAlertDialog();
    }

    @Override
    public void onNeedVerification(String resultCode, int source) {
        // Opens the verification page with the result code and source the caller supplied.
        NavigatorManager.getInstance().navToVerificationPage(getActivity(), resultCode, source);
    }

    @Override
    public boolean loginFailHandler(RpcResponse response) {
        return false;
    }
 
    
    @Override
    public void onGetRegion(List<RegionInfo> regionInfoList) {
        
    }

    @Override
    public LoginType getLoginType() {
        // Reports this screen to the framework as a Taobao-account login.
        return LoginType.TAOBAO_ACCOUNT;
    }
    
    @Override
    public int getLoginSite() {
        return DataProviderFactory.getDataProvider().getSite();
    }
    
    @Override
    public void leadSetFingerPrint(LoginParam loginParam, RpcResponse<LoginReturnData> rpcResponse, BaseLoginPresenter loginPresenter) {
        dismissLoading();
        mLoginPresenter.onLoginSuccess(loginParam, rpcResponse);
    }
    
    @Override
    public String getPageName() {
        return "Page_SNS_SMS_ONEKEY";
    }
    
    @Override
    public HistoryAccount getHistoryAccount() {
        // There is no history account, which matches isHistoryMode returning false.
        return null;
    }
    
    @Override
    public boolean isHistoryMode() {
        return false;
    }
    
    @Override
    public void showFingerprintLogin() {
        
    }

    @Override
    public void setLoginAccountInfo(String value) {
        
    }
    
    @Override
    public void onNeedReg(Login2RegParam param) {
        // Of these fields, only token (passed as the result code) and needTaobao affect the
        // request below.
        String userId = param.tips;
        String resultCode = param.token;
        String registRecommendUrl = param.h5Url;
        boolean needTaobaoAuth = param.needTaobao;
        boolean alert = param.needAlert;

        // Registers only while the activity is available; otherwise the request is dropped without
        // notice.
        if(isActive()){
            UserTrackAdapter.sendControlUT(getPageName(), "Button-AgreeReg");
            RegistParam bundle = getRegistParam();
            if(needTaobaoAuth){
                // A Taobao authorization requirement switches the registration site string to
                // "taobao".
                bundle.registerSiteString = "taobao";
            }
            mLoginPresenter.directRegister(bundle, resultCode, false);
        }
    }

    /**
     * Builds the base registration request with registSite 23 and userSiteHere set, the same
     * values CustomRegisterFragment uses.
     */
    public static RegistParam getRegistParam(){
        RegistParam param = new RegistParam();
        param.userSiteHere = true;
        param.registSite = 23;
        return param;
    }
    
    protected RegProtocolDialog getRegProtocolDialog(){
        return new RegProtocolDialog();
    }
    
    @Override
    public boolean isActive() {
        return isActivityAvaiable();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go to the presenter without a super call.
        mLoginPresenter.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onClick(View button) {
        int id = button.getId();
        if (id == R.id.aliuser_login_login_btn) { //login one key
            goTokenLogin();
            
        } else if (id == R.id.aliuser_login_switch_more_login) { //switch account
            //go other login page
            Statistics.UIClick("page_passportothers_phone", "switch", "a2h21.12872909.switch.1");
            goDefaultBind();
            
        } else if (id == R.id.passport_disagree_bind){
            Statistics.UIClick("page_passportothers_phone", "switch", "a2h21.12872909.switch.1");
            goDefaultBind();
        }
    }
    
    /**
     * Copies only snsToken, snsType, bindProtocolUrl and supportOverseaMobile into a fresh
     * LoginParam, so the token fields set by goTokenLogin are not carried over. Launch failures
     * are printed and swallowed.
     */
    private void goDefaultBind() {
    	LoginParam loginParam = new LoginParam();
        if(mLoginParam != null){
            loginParam.snsToken = mLoginParam.snsToken;
            loginParam.snsType = mLoginParam.snsType;
            loginParam.bindProtocolUrl = mLoginParam.bindProtocolUrl;
            loginParam.supportOverseaMobile = mLoginParam.supportOverseaMobile;
            
            try{
                if(mAttachedActivity != null){
                    Intent intent = UserLoginActivity.getCallingIntent(mAttachedActivity, JSON.toJSONString(loginParam),false,false,false,true,true);
                    mAttachedActivity.startActivity(intent);
                }
            }catch(Throwable e){
                e.printStackTrace();
            }
        }    	
    }
    
    //last click time
    protected long mLastClickTime;
  
    /**
     * Drops clicks that come within 3000 ms of the last accepted one. With an accepted click at
     * 10000 ms, a click at 12500 ms returns early (2500 < 3000) and one at 13000 ms proceeds. The
     * initial 0 lets the first click through.
     */
    void goTokenLogin() {
        long now = System.currentTimeMillis();
        if (now - mLastClickTime < 3000) {
            Log.e(TAG, "click too fast ,return");
            return;
        }

        mLastClickTime = now;
        Statistics.UIClick("page_passportothers_phone", "confirm", "a2h21.12872909.confirm.1");
        UserTrackAdapter.sendUT("SNS_AUTH_GET_TOKEN");
        // With no NumberAuthService registered, the click is counted and timed but nothing else
        // happens.
        if (ServiceFactory.getService(NumberAuthService.class) != null) {
            ServiceFactory.getService(NumberAuthService.class).getLoginToken(new NumAuthTokenCallback() {
                @Override
                public void onGetAuthTokenSuccess(String token) {
                    UserTrackAdapter.sendUT("SNS_AUTH_GET_TOKEN_SUCCESS");
                    // The token is written onto the shared mLoginParam before login(), so the
                    // presenter's request carries it as a NUMBER-type token.
                    mLoginParam.tokenType = "NUMBER";
                    mLoginParam.token = token;
                    mLoginPresenter.login();
                }
    
                @Override
                public void onGetAuthTokenFail(int errorCode, String errorMsg) {
                    // Passes 0 as the length so that toast does not trigger the fallback itself;
                    // goDefaultBind is then called explicitly.
                    toast(mAttachedActivity.getString(R.string.passport_onekye_login_fail), 0);
                    goDefaultBind();
                }
            });
        }
    }
    
    @Override
    public void toast(String msgCode, int toastLength){
        // toastLength is not used as a duration; a quick toast is always shown.
        SysUtil.showQuickToast(mAttachedActivity, msgCode);
        // Only the value 14076 also sends the user to the fallback login page.
        if(toastLength == 14076){
            goDefaultBind();
        }
    }
}

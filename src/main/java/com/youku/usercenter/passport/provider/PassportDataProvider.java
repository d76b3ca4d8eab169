/*
 * Configures the account login SDK for this app by subclassing its default provider. The
 * constructor sets fixed flags for guides, styles and fingerprint login, and takes orientation,
 * the auth service switch and auth info from PassportConfig. The overrides supply server domains,
 * extra request data and the current account. isLoginAccountChanged uses getLoginingAccoutnID to
 * pull the user id out of a login response and compare it with the id stored at the last login.
 * The nested loader sends the SDK's image requests through Phenix.
 */
package com.youku.usercenter.passport.provider;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.app.dataprovider.ImageLoader;
import com.ali.user.mobile.rpc.login.model.AliUserResponseData;
import com.taobao.login4android.login.DefaultTaobaoAppProvider;
import com.taobao.phenix.intf.Phenix;
import com.youku.usercenter.passport.Account;
import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.login.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PassportDataProvider extends DefaultTaobaoAppProvider {
    /**
     * Copied from PassportConfig in the constructor and returned unchanged by getAuthSDKInfo.
     */
    String authSDKInfo;

    public PassportDataProvider(PassportConfig config) {
        //不展示淘宝SSO协议弹窗
        this.needTaobaoSsoGuide = false;
        this.needPwdGuide = false;
        //不展示支付宝SSO协议弹窗
        needAlipaySsoGuide = false;
        //支付宝SSO加密密钥
        this.alipaySsoDesKey = "ALIPAY_SSO_DES_KEY_PLACEHOLDER";
        //弹窗左上角logo与appName
        this.guideAppName = "ali_user_sso_hema";
        //弹窗背景图
        this.guideBackground = "ali_user_sso_guide_bg";

        //标识是否为淘宝的应用
        this.isTaobaoApp = false;
        this.isYoukuApps = true;
        this.registerSidToMtop = false;

        //注册页UI
        this.loginStyle = R.style.AliUserAppThemeLoginU;

        //toolbar back 图片
        this.toolbarBack =  R.drawable.passport_back_black;
        this.closeAutoFill = false;
        this.supportFingerprintLogin = true;
        // Only orientation, one-key login and auth info depend on the caller's config; every other
        // setting here is fixed.
        this.orientation = config.orientation;
        this.enableAuthService = config.needOneKeyLogin;
        authSDKInfo = config.authSDKInfo;

        this.setImageLoader(new PassportImageLoader());
    }

    /**
     * 是否优先展示短信登录
     * @return 是否短信登录优先展示
     */
    @Override
    public boolean isSmsLoginPriority(){
        return true;
    }

    /**
     * Reports a change only when a last-login id was stored and it differs from the id in the
     * response. A first login with nothing stored gives false, and so does any exception.
     */
    @Override
    public boolean isLoginAccountChanged(AliUserResponseData response) {
        try {
            String loginingAccountId = getLoginingAccoutnID(response);
            String lastLoginYoukuID = Account.getLastLoginYtid(context);
            if (!TextUtils.isEmpty(lastLoginYoukuID)
                    && !TextUtils.equals(lastLoginYoukuID, loginingAccountId)) {
                return true;
            }
            else {
                return false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public String getLoginingAccoutnID(AliUserResponseData aliUserResponseData) {
        // The id is nested in three levels of JSON strings: loginServiceExt holds youkuExt as a
        // string, that string holds content as a string, and content holds the userInfo object
        // with ytid. A missing youkuExt or content becomes an empty string, which the JSONObject
        // constructor rejects, so the catch returns an empty id. A null response or null extension
        // also gives an empty string, never null.
        if (aliUserResponseData != null && aliUserResponseData.loginServiceExt != null) {
            try {
                JSONObject loginServiceExt = new JSONObject(aliUserResponseData.loginServiceExt);
                String jsonYoukuExt = loginServiceExt.optString("youkuExt");
                JSONObject youkuObj = new JSONObject(jsonYoukuExt);
                String jsonYoukuContent = youkuObj.optString("content");
                JSONObject contentObj = new JSONObject(jsonYoukuContent);
                JSONObject userInfo = contentObj.optJSONObject("userInfo");
                return userInfo != null ? userInfo.optString("ytid") : "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    @Override
    public Map<String, String> getCurrentAccount() {
        Map<String, String> data = new HashMap<String, String>();
        Account account = PassportManager.getInstance().getAccount();
        if (account != null) {
            data.put("nick", account.mNickName);
            data.put("mobile", account.mMaskMobile);
            data.put("avatar", account.mAvatarUrl);
        }
        return data;
    }

    @Override
    public Map<String, String> getExternalData() {
        // The upgrade flag is always sent. The pid entry is added only when the SDK reports
        // environment type 1.
        Map<String, String> map = new HashMap<>();
        if (DataProviderFactory.getDataProvider().getEnvType() == 1) {
            map.put("youkuPid", "PID_PLACEHOLDER");
        }
        map.put("youkuUpgradeAfterLogin", "true");
        return map;
    }

    @Override
    public String getAuthSDKInfo() {
        return authSDKInfo;
    }

    @Override
    public int getCheckBoxDrawable() {
        return R.drawable.aliuser_checkbox_bg;
    }

    @Override
    public String getAuthManagerUrl() {
        String url = "https://id.example/m/thirdparty/manage.htm?spm=a2h26.8290239.2865677.4";
        return url;
    }

    @Override
    public String getUtdid() {
        return null;
    }

    @Override
    public String getSessionDailyDomain() {
        return "daily-session.example";
    }

    @Override
    public String getSessionOnlineDomain() {
        return "session.example";
    }

    @Override
    public String getSessionPreDomain() {
        return "pre-session.example";
    }

    @Override
    public String getDailyDomain() {
        return "gateway-daily.example";
    }

    @Override
    public String getOnlineDomain() {
        return "gateway.example";
    }

    @Override
    public String getPreDomain() {
        return "gateway-pre.example";
    }

    static class PassportImageLoader implements ImageLoader {
        @Override
        public void show(Context ctx, ImageView imageView, String url) {
            // With a null context nothing is loaded, and the ImageView keeps whatever it showed
            // before.
            if(ctx!=null){
                Phenix.instance().with(ctx).load(url).into(imageView);
            }
        }
    }

}

// Stand-in for the login SDK (not served): the app's settings for the SDK, with the SDK defaults.
// The app subclasses it and hands it over when it initialises the SDK.
package com.ali.user.mobile.app.dataprovider;

import android.content.Context;

import com.ali.user.mobile.rpc.login.model.AliUserResponseData;

import java.util.HashMap;
import java.util.Map;

public class DataProvider {
    public Context context;
    protected int envType = 3;
    protected String appkey = "";
    protected int site = 0;
    protected int orientation = 1;
    protected boolean supportFingerprintLogin;
    protected boolean enableAuthService;
    private ImageLoader mImageLoader;

    public int getEnvType() {
        return envType;
    }

    public void setEnvType(int envType) {
        this.envType = envType;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public int getSite() {
        return site;
    }

    public int getOrientation() {
        return orientation;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public boolean enableRegPwdCheck() {
        return true;
    }

    public boolean enableRegEmailCheck() {
        return false;
    }

    public boolean isSmsLoginPriority() {
        return false;
    }

    public boolean isLoginAccountChanged(AliUserResponseData response) {
        return false;
    }

    public String getLoginingAccoutnID(AliUserResponseData response) {
        return response == null ? "" : response.userId;
    }

    public Map<String, String> getCurrentAccount() {
        return new HashMap<>();
    }

    public Map<String, String> getExternalData() {
        return new HashMap<>();
    }

    public String getAuthSDKInfo() {
        return null;
    }

    public int getCheckBoxDrawable() {
        return 0;
    }

    public String getAuthManagerUrl() {
        return null;
    }

    public String getUtdid() {
        return null;
    }

    public String getSessionDailyDomain() {
        return null;
    }

    public String getSessionOnlineDomain() {
        return null;
    }

    public String getSessionPreDomain() {
        return null;
    }

    public String getDailyDomain() {
        return null;
    }

    public String getOnlineDomain() {
        return null;
    }

    public String getPreDomain() {
        return null;
    }
}

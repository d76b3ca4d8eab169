// Stand-in for the login SDK (not served): the password login page's presenter.
package com.ali.user.mobile.login.presenter;

import android.app.Activity;

import com.ali.user.mobile.login.ui.BaseLoginView;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.model.UrlParam;
import com.ali.user.mobile.navigation.NavigatorServiceImpl;

public class UserLoginPresenter extends BaseLoginPresenter {
    /**
     * Page of the account server where a password is reset.
     */
    public static final String URL_RESET_PASSWORD = "https://passport.example/resetPwd.htm";

    public UserLoginPresenter(BaseLoginView view, LoginParam loginParam) {
        super(view, loginParam);
    }

    public void loginByPassword(String account, String password) {
        mLoginParam.loginAccount = account;
        mLoginParam.loginPassword = password;
        mLoginParam.smsCode = null;
        mLoginParam.token = null;
        mLoginParam.tokenType = null;
        mLoginParam.loginType = "passport_pwd";
        login();
    }

    /**
     * Opens the server page for scene (e.g. "retrivePwd") with the account filled in.
     */
    public void fetchUrlAndToWebView(Activity activity, String account, String scene, int site) {
        UrlParam param = new UrlParam();
        param.url = URL_RESET_PASSWORD + "?scene=" + scene + "&site=" + site
                + (account == null ? "" : "&account=" + android.net.Uri.encode(account));
        new NavigatorServiceImpl().openWebViewPage(activity, param);
    }
}

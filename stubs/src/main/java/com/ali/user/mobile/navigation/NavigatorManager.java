// Stand-in for the login SDK (not served): opens the identity verification page the server asks
// for, in the SDK's HtmlActivity.
package com.ali.user.mobile.navigation;

import android.app.Activity;

import com.ali.user.mobile.model.UrlParam;

public class NavigatorManager {
    private static final NavigatorManager sInstance = new NavigatorManager();

    public static NavigatorManager getInstance() {
        return sInstance;
    }

    public void navToVerificationPage(Activity activity, String url, int type) {
        UrlParam param = new UrlParam();
        param.url = url;
        new NavigatorServiceImpl().openWebViewPage(activity, param);
    }
}

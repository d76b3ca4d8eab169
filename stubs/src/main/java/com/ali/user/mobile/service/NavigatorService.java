// Stand-in for the login SDK (not served): opens the SDK's web pages.
package com.ali.user.mobile.service;

import android.app.Activity;

import com.ali.user.mobile.model.UrlParam;

public interface NavigatorService {
    void openWebViewPage(Activity activity, UrlParam param);
}

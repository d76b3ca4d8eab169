// Stand-in for the login SDK (not served): opens SDK web pages in its HtmlActivity.
package com.ali.user.mobile.navigation;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ali.user.mobile.model.UrlParam;
import com.ali.user.mobile.service.NavigatorService;
import com.ali.user.mobile.webview.HtmlActivity;

public class NavigatorServiceImpl implements NavigatorService {
    @Override
    public void openWebViewPage(Activity activity, UrlParam param) {
        if (activity == null || param == null || TextUtils.isEmpty(param.url)) {
            return;
        }
        Intent intent = new Intent(activity, HtmlActivity.class);
        addData(param, intent);
        activity.startActivity(intent);
    }

    /**
     * Puts the page of param into an intent for an SDK web page screen.
     */
    public static void addData(UrlParam param, Intent intent) {
        intent.putExtra(HtmlActivity.EXTRA_URL, param.url);
        intent.putExtra("scene", param.scene);
        intent.putExtra("site", param.site);
    }
}

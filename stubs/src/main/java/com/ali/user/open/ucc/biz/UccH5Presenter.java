// Stand-in for the member SDK (not served): opens a member-SDK web page (bundle "url") in the
// login SDK's web page screen. The pages answer through the SDK's bridge, which no page reachable
// here calls, so the callback hears a cancel (USER_CANCEL) once the user leaves the page.
package com.ali.user.open.ucc.biz;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ali.user.mobile.webview.HtmlActivity;
import com.ali.user.open.ucc.UccCallback;

public class UccH5Presenter {
    public static final String ACTION_OPEN_URL = "openUrl";
    public static final int USER_CANCEL = 10004;
    public static final int BAD_PARAM = 10010;

    public static void openUrl(Context context, Bundle bundle, final UccCallback callback) {
        final String url = bundle == null ? null : bundle.getString("url");
        if (context == null || TextUtils.isEmpty(url)) {
            callback.onFail(ACTION_OPEN_URL, BAD_PARAM, "参数错误");
            return;
        }
        final Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private Activity mPage;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (mPage == null && activity instanceof HtmlActivity
                        && url.equals(activity.getIntent().getStringExtra(HtmlActivity.EXTRA_URL))) {
                    mPage = activity;
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == mPage) {
                    app.unregisterActivityLifecycleCallbacks(this);
                    callback.onFail(ACTION_OPEN_URL, USER_CANCEL, "user cancel");
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        Intent intent = new Intent(context, HtmlActivity.class);
        intent.putExtra(HtmlActivity.EXTRA_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

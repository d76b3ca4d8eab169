// Stand-in for the third-party sign-in SDK (sns4android, not served). Signing in goes through the
// other platform's app; when it is not installed the user is told so and the login fails
// (NOTIFY_LOGIN_FAILED, code 707). The platforms' app-to-app authorisation is not available in
// this build, so with the app installed the login fails too (code 702).
package com.taobao.android.sns4android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.ali.user.mobile.base.helper.BroadCastHelper;

import java.util.HashMap;
import java.util.Map;

public class SNSAuth {
    public static final int CODE_APP_NOT_INSTALLED = 707;
    public static final int CODE_AUTH_FAILED = 702;

    private static final Map<SNSPlatform, SNSConfig> sConfigs = new HashMap<>();

    public static void init(SNSPlatform platform, String appId, String appSecret) {
        init(platform, appId, appSecret, null);
    }

    public static void init(SNSPlatform platform, String appId, String appSecret, String redirectUrl) {
        SNSConfig config = new SNSConfig();
        config.platform = platform;
        config.app_id = appId;
        config.appsecret = appSecret;
        config.redirectUrl = redirectUrl;
        init(config);
    }

    /**
     * Stored configs are never read by signIn or auth in this stub, so app ids, secrets and
     * redirect URLs change nothing here, unlike the SDK, which needs them to reach each platform.
     */
    public static synchronized void init(SNSConfig config) {
        if (config != null && config.platform != null) {
            sConfigs.put(config.platform, config);
        }
    }

    public static void signIn(SNSPlatform platform, Activity activity) {
        String name = appName(platform);
        if (!isInstalled(activity, packageOf(platform))) {
            String msg = "请先安装" + name + "客户端";
            Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            BroadCastHelper.sendLoginFailBroadcast(CODE_APP_NOT_INSTALLED, msg);
            return;
        }
        String msg = name + "授权失败";
        Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        BroadCastHelper.sendLoginFailBroadcast(CODE_AUTH_FAILED, msg);
    }

    /**
     * Authorisation only (no login) for platform, answered to listener; it fails like signIn.
     */
    public static void auth(SNSPlatform platform, Activity activity, SNSSignInListener listener) {
        String name = appName(platform);
        if (!isInstalled(activity, packageOf(platform))) {
            listener.onError(platform.getPlatform(), CODE_APP_NOT_INSTALLED, "请先安装" + name + "客户端");
        } else {
            listener.onError(platform.getPlatform(), CODE_AUTH_FAILED, name + "授权失败");
        }
    }

    /**
     * Empty in this stub: signIn and auth never start a platform app, so no result comes back to
     * pass on, unlike the SDK, which hands such results to the platform's handler.
     */
    public static void onActivityResult(SNSPlatform platform, int requestCode, int resultCode, Intent data) {
    }

    private static boolean isInstalled(Activity activity, String pkg) {
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String packageOf(SNSPlatform platform) {
        switch (platform) {
            case PLATFORM_TAOBAO:
                return "com.taobao.taobao";
            case PLATFORM_ALIPAY3:
            case PLATFORM_ALIPAYINSIDE:
                return "com.eg.android.AlipayGphone";
            case PLATFORM_HUAWEI:
                return "com.huawei.hwid";
            case PLATFORM_QQ:
                return "com.tencent.mobileqq";
            case PLATFORM_WEIXIN:
                return "com.tencent.mm";
            default:
                return "com.sina.weibo";
        }
    }

    private static String appName(SNSPlatform platform) {
        switch (platform) {
            case PLATFORM_TAOBAO:
                return "淘宝";
            case PLATFORM_ALIPAY3:
            case PLATFORM_ALIPAYINSIDE:
                return "支付宝";
            case PLATFORM_HUAWEI:
                return "华为帐号";
            case PLATFORM_QQ:
                return "QQ";
            case PLATFORM_WEIXIN:
                return "微信";
            default:
                return "微博";
        }
    }
}

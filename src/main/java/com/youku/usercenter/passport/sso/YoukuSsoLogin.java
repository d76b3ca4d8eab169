package com.youku.usercenter.passport.sso;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.rpc.safe.Rsa;
import com.alibaba.wireless.security.open.SecException;
import com.taobao.android.sso.v2.security.SSOSecurityService;
import com.youku.usercenter.passport.PassportService;
import com.youku.usercenter.passport.activity.YoukuSsoEntranceActivity;
import com.youku.usercenter.passport.data.SSOSlaveParam;
import com.youku.usercenter.passport.exception.SSOException;
import com.youku.usercenter.passport.jsbridge.AuthConstants;

import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * 优酷SSO V2
 *
 */
public class YoukuSsoLogin {

    public static final String TAG = "YKLogin.YoukuSsoLogin";
    /**
     * Public key passed to Rsa.encrypt to encrypt the per-launch UUID.
     */
    public static final String SSO_RSA_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCN1SZgYt8OZk+Aq8PSAR2VqLKxvxvz7ASCnCTYJx1oS3dH9y/CWPh6nK6ndAWbnQG7sLyvFBTeZIc6Y7cmUFUiWJg9IZUattq6TO1Jg9OVWun4V2N2aqnOnzzVwFFyWqLMSK7E1aVZ5AXeL4KLJx14ZCxMtbqtAKdIc4Q7y1T3ywIDAQAB";

    /**
     * Holds the UUID of the most recent launchYouku call; each call overwrites it and also stores
     * it under "uuid" in SharedPreferences.
     */
    private static String uuid;
    public static int requestCode = 1025;

    /**
     * Throws SSOException on null arguments, on encryption or signing failure, on start failure,
     * or when nothing resolves the intent. Only the last two send the failure broadcast before
     * throwing.
     */
    public static void launchYouku(Activity context,final ISsoRemoteParam remoteParam,String callbackClass) throws SSOException {
        UserTrackAdapter.sendUT("TaobaoAuth_Open");
        if(context == null || remoteParam == null){
            UserTrackAdapter.sendUT("TaobaoAuth_Open_ParamError");
            throw new SSOException("activity and remoteParam can't be null");
        }
        SSOSlaveParam ssoSlaveParam = new SSOSlaveParam();

        ssoSlaveParam.appKey = remoteParam.getAppKey();    //appkey
        ssoSlaveParam.ssoVersion = "android:2";           //版本，android
        ssoSlaveParam.t = System.currentTimeMillis();
        ssoSlaveParam.targetUrl=getTargetUrl(context);
        uuid = UUID.randomUUID().toString();
        // Mode 0 is MODE_PRIVATE. apply() updates the in-memory preferences at once and writes to
        // disk in the background.
        SharedPreferences sp=context.getSharedPreferences("uuid",0);
        sp.edit().putString("uuid",uuid).apply();
        try {
            // An SSOException thrown here reaches the catch below, which rethrows it with its
            // message prefixed by "get RSA exception===> ".
            if(TextUtils.isEmpty(SSO_RSA_KEY)){
                Log.e(TAG, "RSAKey == null");
                UserTrackAdapter.sendUT("TaobaoAuth_Open_EncError");
                throw new SSOException("getRsaKeyResult is null");
            }
            // Only the encrypted UUID goes into the request; the plain value stays in the static
            // field and preferences.
            ssoSlaveParam.uuidKey = Rsa.encrypt(uuid,SSO_RSA_KEY);
        } catch (SSOException e) {
            UserTrackAdapter.sendUT("TaobaoAuth_Open_EncError");
            throw new SSOException("get RSA exception===> "+e.getMessage());
        }

        String sign;
        try {
            // Signs the map form of the fields set so far. The sign field is still unset when the
            // map is built, and the atlas from remoteParam may be null.
            sign = SSOSecurityService.getInstace(context.getApplicationContext()).sign(remoteParam.getAppKey(),ssoSlaveParam.toMap(),remoteParam.getAtlas());
        } catch (SecException e) {
            Properties properties = new Properties();
            properties.setProperty("code", e.getErrorCode() + "");
            UserTrackAdapter.sendUT("TaobaoAuth_Open_SignError",properties);
            // A signing failure surfaces as SSOException code 505, with the security library's
            // error code both in the message and in the tracking properties.
            throw new SSOException(505,"errorCode="+e.getErrorCode());
        }
        ssoSlaveParam.sign = sign;

        //调用优酷。
        Intent intent = new Intent();
        intent.setAction("com.youku.open.intent.action.GETWAY");
        // The explicit component means only that package's entrance activity can receive the
        // intent.
        intent.setComponent(new ComponentName("com.youku.phone", YoukuSsoEntranceActivity.class.getCanonicalName()));

        StringBuilder ssoParamsPair = new StringBuilder("youku://passport/sso?");
        ssoParamsPair.append("appKey" + "=" + ssoSlaveParam.appKey + "&");
        ssoParamsPair.append("ssoVersion" + "=" + ssoSlaveParam.ssoVersion + "&");
        ssoParamsPair.append("t" + "=" + ssoSlaveParam.t + "&");
        ssoParamsPair.append("uuidKey" + "=" + ssoSlaveParam.uuidKey + "&");
        ssoParamsPair.append("targetUrl" + "=" + ssoSlaveParam.targetUrl + "&");
        ssoParamsPair.append("sign" + "=" + ssoSlaveParam.sign+ "&");
        ssoParamsPair.append(AuthConstants.TYPE + "=" + AuthConstants.Type.AUTH_INNER);
        if(!TextUtils.isEmpty(callbackClass)){
            ssoParamsPair.append("&");
            ssoParamsPair.append("callbackClass"+ "=" + callbackClass);
        }

        intent.setData(Uri.parse(ssoParamsPair.toString()));

        // Resolving before starting avoids ActivityNotFoundException. An empty list means the
        // target package is missing or has no matching entrance.
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent,0);

        if(resolveInfos.size()>0){
            try{
                // setFlags replaces any existing flags. NEW_TASK with CLEAR_TASK starts the target
                // in a fresh task, clearing any existing task for it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }catch (Exception e){
                PassportService.sendFailBroadcast(-1, "failed");
                e.printStackTrace();
                UserTrackAdapter.sendUT("TaobaoAuth_Open_StartError");
                throw new SSOException("startActivity Exception");
            }
        }else{
            PassportService.sendFailBroadcast(-1, "failed");
            UserTrackAdapter.sendUT("TaobaoAuth_Open_Unsupported");
            throw new SSOException("taobao isn't support sso v2");
        }


    }

    /**
     * Unlike launchYouku, this neither encrypts, signs nor throws. Failures show only as the
     * broadcast and a stack trace. A null callbackClass is appended as the text "null".
     */
    public static void launchYoukuThird(Activity context,ISsoRemoteParam remoteParam,String callbackClass){
        Intent intent = new Intent();
        intent.setAction("com.youku.open.intent.action.GETWAY");
        intent.setComponent(new ComponentName("com.youku.phone", YoukuSsoEntranceActivity.class.getCanonicalName()));
        StringBuilder builder = new StringBuilder("youku://passport/oauth?");
        // The app key is sent under both spellings, appkey and appKey.
        builder.append("appkey=").append(remoteParam.getAppKey());
        builder.append("&appKey=").append(remoteParam.getAppKey());
        builder.append("&pluginName=").append(AuthConstants.OAUTH_API);
        builder.append("&" + AuthConstants.TYPE + "=" + AuthConstants.Type.AUTH_OPEN);
        builder.append("&targetUrl=" + getTargetUrl(context));
        builder.append("&callbackClass=" + callbackClass);

        intent.setData(Uri.parse(builder.toString()));

        if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            try {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            } catch (Throwable ex) {
                ex.printStackTrace();
                PassportService.sendFailBroadcast(-1, "failed");
            }
        }else{
            PassportService.sendFailBroadcast(-1, "failed");
        }
    }

    /**
     * The caller's own package name, sent as targetUrl.
     */
    private static String getTargetUrl(Context context){
        return context.getPackageName();
    }


    /**
     * 判断优酷是否含有sso v2的组件
     * @param context
     * @return
     */
    public static boolean isSupportYoukuSsoV2(Context context) {
        PackageManager pm = context.getPackageManager();
        try{
            // Throws NameNotFoundException when the package is not installed; the catch then leads
            // to false without querying intents.
            pm.getPackageInfo("com.youku.phone", PackageManager.GET_ACTIVITIES);
            Intent intentSso = new Intent();

            intentSso.setComponent(new ComponentName("com.youku.phone", YoukuSsoEntranceActivity.class.getCanonicalName()));
            intentSso.setAction("com.youku.open.intent.action.GETWAY");
            // The probe URI carries no parameters. Matching relies on its scheme, host and path,
            // the same as in launchYouku's URI.
            StringBuilder sb = new StringBuilder("youku://passport/sso?");
            intentSso.setData(Uri.parse(sb.toString()));

            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intentSso,0);
            if(resolveInfos.size()>0){
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return false ;
    }

    /**
     * 判断优酷是否含有Auth v2 的组件
     * @param context
     * @return
     */
    public static boolean isSupportYoukuAuthV2(Context context) {
        PackageManager pm = context.getPackageManager();
        try{
            pm.getPackageInfo("com.youku.phone", PackageManager.GET_ACTIVITIES);
            Intent intentSso = new Intent();

            intentSso.setComponent(new ComponentName("com.youku.phone", YoukuSsoEntranceActivity.class.getCanonicalName()));
            intentSso.setAction("com.youku.open.intent.action.GETWAY");
            StringBuilder sb = new StringBuilder("youku://passport/oauth?");
            intentSso.setData(Uri.parse(sb.toString()));
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intentSso,0);
            if(resolveInfos.size()>0){
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return false ;
    }
}

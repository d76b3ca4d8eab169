/*
 * Shows an H5 page for a UiH5Opt passed as a serializable "opt" extra. onCreate first sets up the
 * WindVane SDK and its JS plugins once per process, then chooses either the H5-cast fragment or
 * the plain WindVane fragment for the URL. A new intent delivered to a running instance installs a
 * fresh fragment for its options. Activity results are passed on to whichever fragment is current.
 */
package com.yunos.tvhelper.ui.h5.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.taobao.windvane.WindVaneSDK;
import android.taobao.windvane.config.WVAppParams;
import android.taobao.windvane.extra.jsbridge.TBUploadService;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.taobao.windvane.jsbridge.api.WVAPI;
import android.taobao.windvane.jsbridge.api.WVCamera;
import android.util.Log;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.model.DevIdc;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public.UiH5Opt;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.h5.fragment.BaseWebFragment;
import com.yunos.tvhelper.ui.h5.fragment.H5CastUCFragment;
import com.yunos.tvhelper.ui.h5.fragment.WindVaneFragment;
import com.yunos.tvhelper.ui.h5.h5cast.MTWebPagePublic;
import com.yunos.tvhelper.ui.h5.plugin.H5BridgePlugin;
import com.yunos.tvhelper.ui.h5.plugin.NativePlugin;
import com.yunos.tvhelper.utils.securityguard.SecGuard;

public class WindVaneActivity extends BaseActivity {
    private static final String TAG = "WindVaneActivity";
    private BaseWebFragment mFragment;

    private IDeviceBridge mDeviceBridge;

    public static void open(Context ctx, UiH5Opt opt) {
        AssertEx.logic(ctx != null);
        AssertEx.logic(opt != null);

        Intent t_intent = new Intent(ctx, WindVaneActivity.class).putExtra("opt", opt);
        if (!(ctx instanceof Activity)) {
            t_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        ctx.startActivity(t_intent);
    }

    public WindVaneActivity() {
    	// The device bridge is fetched at construction, so initFragment can check the connection
    	// state without a null check.
    	mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the fragment is built, because the fragment's web view depends on an
        // initialised SDK and registered plugins.
        initWindVane();

        UiH5Opt t_opt = (UiH5Opt) getIntent().getSerializableExtra("opt");
        if (t_opt == null) {
            // Without options the activity stays open with no fragment installed.
            return;
        }
        initFragment(t_opt);

    }

    private void initWindVane() {
        // The SDK is initialised once per process; later activities skip both the setup and the
        // plugin registration.
        if (WindVaneSDK.isInitialized()) {
            return;
        }

        WVAppParams appParams = new WVAppParams();
        appParams.imei = SupportApiBu.api().taid().getTaid();
        // The TAID fills both the imei and imsi fields.
        appParams.imsi = SupportApiBu.api().taid().getTaid(); // the same with imei
        appParams.appKey = SecGuard.getInst().appKey();
        appParams.appVersion = LegoApp.verName();

        // Remote h5cast config decides whether the UC web core is configured or the system web
        // view is used.
        if (SupportApiBu.api().orange().h5cast().isUseUCCore()) {
            appParams.ucsdkappkeySec = new String[]{"YOUR_UC_SDK_APP_KEY"};
            Log.i(TAG, "useUCCore");
        } else {
            Log.i(TAG, "useSystemCore");
        }

        WindVaneSDK.init(LegoApp.ctx(), "image", appParams);

        // This plugin name is the one UiH5Bu unregisters when the bundle is destroyed.
        WVPluginManager.registerPlugin("TVHWebHandler", H5BridgePlugin.class);
        WVPluginManager.registerPlugin("WVNative", NativePlugin.class);
        WVAPI.setup();
        WVCamera.registerUploadService(TBUploadService.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragment = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UiH5Opt t_opt = (UiH5Opt) intent.getSerializableExtra("opt");
        if (t_opt == null) {
            return;
        }
        // A new intent replaces the current page with a fragment built from the new options.
        initFragment(t_opt);
    }

    private void initFragment(UiH5Opt opt) {
        // The cast fragment is used only when the URL is recognised as an H5-cast page and the
        // options allow casting; otherwise the plain WindVane fragment is used.
        boolean t_isH5Cast = MTWebPagePublic.isH5CastUrl(opt.mUrl) && opt.mSupportH5Cast;
        mFragment = t_isH5Cast ? H5CastUCFragment.create(opt) : //
                WindVaneFragment.create(opt);

        // For example, with mNeedNowbar true and a WAN connection established, the fragment is
        // installed as is; with no connection or a non-WAN one, the now-bar-wrapped fragment is
        // installed.
        boolean bIdcEstablished = mDeviceBridge.isIdcEstablished() && mDeviceBridge.getEstablishedDevIdcInfo().mDevType == DevIdc.IdcDevType.WAN;
        if (!opt.mNeedNowbar || bIdcEstablished) {
            installFragment(mFragment);
            return;
        }

        // step: request now-bar
        installFragment(mFragment.requestNowbar(null));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // mFragment is null after onDestroy and stays null if onCreate returned early, so results
        // are dropped in those cases.
        if (mFragment != null) {
            mFragment.onResult(requestCode, resultCode, data);
        }
    }

}

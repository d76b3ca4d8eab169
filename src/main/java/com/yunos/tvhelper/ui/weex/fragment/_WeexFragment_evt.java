/*
 * Forwards app and view events into the Weex page as the global event "onTvhelperWeexInfo",
 * carrying a "notify" name and optional "params". onViewCreated registers layout, connectivity,
 * device-ability and two login listeners, and onDestroyView removes them. Resume and pause send
 * appear and disappear events and start or stop shake detection. Layout changes and render success
 * both go through notifySizeChangeIf, which reports the view size in Weex units when it changed.
 * Events are dropped while the Weex instance has no root component.
 */
package com.yunos.tvhelper.ui.weex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.weex.utils.WXViewUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.account.api.AcctPublic;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.devability.DevAbility;
import com.yunos.tvhelper.ui.weex.WeexPrivDef;
import com.yunos.tvhelper.utils.shake.ShakeBiz;
import com.yunos.tvhelper.utils.shake.ShakeDef;

import java.util.HashMap;
import java.util.Map;

public class _WeexFragment_evt extends _WeexFragment_sdk {

    private IDeviceBridge mDeviceBridge;
    private View.OnLayoutChangeListener mOnLayoutChangeListener = new View
            .OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(
                View v,
                int left,
                int top,
                int right,
                int bottom,
                int oldLeft,
                int oldTop,
                int oldRight,
                int oldBottom) {

            notifySizeChangeIf();
        }

    };
    /**
     * Last size reported to Weex. Both start at 0 and zero-sized layouts are skipped, so the first
     * non-empty layout seen with a root component is always reported.
     */
    private int mPreWidth;
    private int mPreHeight;
    private ConnectivityMgr.IConnectivityListener mConnListener = new ConnectivityMgr
            .IConnectivityListener() {

        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType arg0) {
            notifyWeexEvt(WeexPrivDef.WeexApi.ON_NETWORK_CHANGE);
        }

    };
    private UiAppDef.IDevAbilityListener mDevAbilityListener = new UiAppDef.IDevAbilityListener() {

        @Override
        public void onDevAbilityUpdated() {
            notifyWeexEvt(WeexPrivDef.WeexApi.ON_DEV_ABILITY_CHANGE);
        }

    };
    private AcctPublic.ITbLoginStatListener mTbLoginStatListener = new AcctPublic.ITbLoginStatListener() {

        @Override
        public void onTbLoginStatChanged(AcctPublic.TbLoginStatChangeReason reason) {
            notifyWeexEvt(WeexPrivDef.WeexApi.ON_ACCTS_INFO_UPDATE);
        }

    };
    private AcctykPublic.IYkLoginStatListener mYkLoginStatListener = new AcctykPublic.IYkLoginStatListener() {

        @Override
        public void onYkLoginStatChanged(AcctykPublic.YkLoginStatChangeReason reason) {
            notifyWeexEvt(WeexPrivDef.WeexApi.ON_ACCTS_INFO_UPDATE);
        }

    };
    /**
     * Records that shake detection was requested through enableShakeIf. onPause always disables
     * the shared ShakeBiz detector without clearing this flag, so onResume can restart it.
     */
    private boolean mEnableShake;
    private ShakeDef.IOnShakeListener mOnShake = new ShakeDef.IOnShakeListener() {

        @Override
        public void onShaking() {
            LogEx.i(tag(), "hit");

            // A shake is delivered once: detection is turned off before Weex is notified, so
            // enableShakeIf must be called again to receive the next shake.
            disableShakeIf();
            notifyWeexEvt(WeexPrivDef.WeexApi.ON_SHAKE);
        }

    };

    private String tag() {
        return LogEx.tag(this);
    }

    {
        mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view().addOnLayoutChangeListener(mOnLayoutChangeListener);
        ConnectivityMgr.getInst().registerConnectivityListener(mConnListener);
        DevAbility.getInst().registerListener(mDevAbilityListener);
        AcctApiBu.api().tbLogin().registerLoginListener(mTbLoginStatListener);
        AcctykApiBu.api().ykLogin().registerLoginListener(mYkLoginStatListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Listeners are removed in the reverse order of their registration in onViewCreated.
        AcctykApiBu.api().ykLogin().unregisterLoginListenerIf(mYkLoginStatListener);
        AcctApiBu.api().tbLogin().unregisterLoginListenerIf(mTbLoginStatListener);
        DevAbility.getInst().unregisterListenerIf(mDevAbilityListener);
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);
        view().removeOnLayoutChangeListener(mOnLayoutChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        notifyWeexEvt(WeexPrivDef.WeexApi.ON_VIEW_APPEAR);

        if (mEnableShake) {
            ShakeBiz.getInst().enable(mOnShake);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        ShakeBiz.getInst().disableIf();

        notifyWeexEvt(WeexPrivDef.WeexApi.ON_VIEW_DISAPPEAR);
    }

    @Override
    protected void onWeexRenderSuccess() {
        super.onWeexRenderSuccess();

        // Layout changes that arrived before a root component existed were dropped, so the size is
        // sent again once rendering succeeds.
        notifySizeChangeIf();
    }

    /**
     * Repeat calls while shake is already enabled do nothing; disableShakeIf likewise does nothing
     * when it is already off.
     */
    public void enableShakeIf() {
        if (!mEnableShake) {
            LogEx.i(tag(), "hit");
            mEnableShake = true;
            ShakeBiz.getInst().enable(mOnShake);
        }
    }

    public void disableShakeIf() {
        if (mEnableShake) {
            LogEx.i(tag(), "hit");
            mEnableShake = false;
            ShakeBiz.getInst().disableIf();
        }
    }

    private void notifyWeexEvt(WeexPrivDef.WeexApi wxaApi) {
        AssertEx.logic(null != wxaApi);
        notifyWeexEvt(wxaApi, null);
    }

    /**
     * Builds {"notify": api name, "params": map} and fires it as a global event on the Weex
     * instance. The "params" key is left out when params is null.
     */
    private void notifyWeexEvt(WeexPrivDef.WeexApi wxaApi, Map<String, Object> params) {
        AssertEx.logic(null != wxaApi);

        if (null != mWXSDKInstance.getRootComponent()) {
            Map<String, Object> jo = new HashMap<>();
            jo.put("notify", wxaApi.mApi);

            if (null != params) {
                jo.put("params", params);
            }

            mWXSDKInstance.fireGlobalEventCallback("onTvhelperWeexInfo",
                    jo);

            LogEx.d(tag(), "notify: " + wxaApi.mApi);
        }
    }

    private void notifySizeChangeIf() {
        if (null != mWXSDKInstance.getRootComponent()) {
            if (view().getWidth() > 0
                    && view().getHeight() > 0
                    && (view().getWidth() != mPreWidth
                        || view().getHeight() != mPreHeight)) {

                // Width is converted to Weex px, and height is scaled by the same ratio to keep
                // the aspect. For example, a 1080 x 1920 view whose width maps to 750 Weex px
                // gives 1920 * 750 / 1080 = 1333 high, because integer division truncates.
                int wxW = Math.round(WXViewUtils.getWeexPxByReal(view().getWidth()));
                int wxH = view().getHeight() * wxW / view().getWidth();

                LogEx.i(tag(), "size: " + view().getWidth() + " * " + view().getHeight()
                        + ", weex size: " + wxW + " * " + wxH);

                Map<String, Object> p = new HashMap<>();
                p.put("w", wxW);
                p.put("h", wxH);

                mPreWidth = view().getWidth();
                mPreHeight = view().getHeight();
                // The SDK instance is resized in real pixels, while the page is told the Weex-unit
                // size.
                mWXSDKInstance.setSize(view().getWidth(), view().getHeight());

                notifyWeexEvt(WeexPrivDef.WeexApi.ON_VIEW_SIZE_CHANGE, p);
            }
        }
    }

}

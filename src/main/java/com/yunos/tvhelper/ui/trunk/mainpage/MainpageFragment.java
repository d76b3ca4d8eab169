/*
 * Hosts the home page. It inflates a layout with a no-network layer and a Weex content layer, and
 * picks which one to show from the current connectivity. It then renders a Weex page whose script
 * address comes from the MAINPAGE_URL config value. A connectivity listener is registered while
 * the page content view is created and unregistered in onDestroyView, so those two calls stay
 * paired across the view lifecycle.
 */
package com.yunos.tvhelper.ui.trunk.mainpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tmalltv.tv.lib.ali_tvsharelib.all.appcfgs.Appcfgs;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.weex.fragment.WeexFragment;
import com.yunos.tvhelper.ui.weex.fragment.WeexParams;

public class MainpageFragment extends PageFragment {

    private LayerLayout mLayerLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layer layout and the child WeexFragment below both come from fragment_mainpage,
        // which onCreatePageContentView inflates into the page frame.
        mLayerLayout = (LayerLayout) view.findViewById(R.id.weex_main_page);
        // layer 0: no network, layer 1: content
        if (ConnectivityMgr.getInst().getCurrentConnectivity() == ConnectivityMgr.ConnectivityType.NONE)
            mLayerLayout.showLayer(0);
        else
            mLayerLayout.showLayer(1);

        WeexParams params = new WeexParams(getUrl());
        // The cast assumes the layout declares mainpage_weex as a WeexFragment; render gets only
        // the address chosen by getUrl.
        WeexFragment fragment = (WeexFragment) getChildFragmentManager().findFragmentById(R.id.mainpage_weex);
        fragment.render(params);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the listener added in onCreatePageContentView, so connectivity changes stop
        // reaching this fragment after its views are gone.
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnetivityListener);
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup pageFrame) {
        super.onCreatePageContentView(inflater, pageFrame);

        inflater.inflate(R.layout.fragment_mainpage, pageFrame);

        ConnectivityMgr.getInst().registerConnectivityListener(mConnetivityListener);
    }

    private ConnectivityMgr.IConnectivityListener mConnetivityListener = new ConnectivityMgr.IConnectivityListener() {

        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType curConn) {
            // The first call comes at once on registration, before onViewCreated finds the layer
            // layout; onViewCreated picks the layer for that state itself.
            if (curConn != ConnectivityMgr.ConnectivityType.NONE && null != mLayerLayout) {
                // Only a connection becoming available switches layers here; a loss of network
                // leaves the current layer as it is.
                mLayerLayout.showLayer(1);
            }
        }
    };

    @Override
    protected UtPublic.UtPage getUtPage() {

        return UtPublic.UtPage.HOME;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Maps the MAINPAGE_URL config value to a script address. Online, beta and debug select fixed
     * addresses, in any letter case, so Beta also matches. Any other non-empty value is used as
     * the address itself, and a missing or empty value falls back to the online address.
     */
    private String getUrl() {
        String result;
        if (StrUtil.isValidStr((result = Appcfgs.getInst().getString("MAINPAGE_URL", "")))) {
            if(result.equalsIgnoreCase("online")){
                result = "https://g.alicdn.com/yuntv/tvhelper_weex/page/home-android-online.js";
            }else if(result.equalsIgnoreCase("beta")){
                result = "https://g.alicdn.com/yuntv/tvhelper_weex/page/home-android-daily.js";
            }else if(result.equalsIgnoreCase("debug")){
                result = "http://g-assets.daily.taobao.net/yuntv/tmall-tvhelper/page/home_new.js";
            }
        } else {
            result = "https://g.alicdn.com/yuntv/tvhelper_weex/page/home-android-online.js";
        }
        return result;
    }
}

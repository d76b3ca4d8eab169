/*
 * Loads hotwords with an mtop request and shows them in a HotwordsView, with a LayerLayout
 * switching between content, empty and waiting layers. A connectivity listener drives the request.
 * A connected state shows waiting and sends it, while no connection cancels it and shows the empty
 * layer through the failure callback. The click listener set by the parent is passed straight to
 * the HotwordsView.
 */
package com.yunos.tvhelper.ui.trunk.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.mtop.MtopTaGetHotWordReq;
import com.yunos.tvhelper.ui.trunk.mtop.MtopTaGetHotWordResp;
import com.yunos.tvhelper.ui.trunk.mtop.MtopTaHotWord;

import java.util.ArrayList;
import java.util.Collections;

public class SearchHotwordsFragment extends BaseFragment {
    // log etc
    private String tag() {
        return LogEx.tag(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_hotwords, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.mLayers = (LayerLayout)this.view().findViewById(R.id.search_hotwords_layers);
        this.mLayers.setGoldenGravityLayers(1, 2);
        this.mLayers.showOneLayer(LAYER_WAITING);

        this.mHotwordsView = (HotwordsView)mLayers.findViewById(R.id.search_hotwords_view);

        // Reporting NONE before registering starts the page empty with no request pending, until
        // the listener reports a connection.
        this.mConnListener.onConnectivityChanged(ConnectivityMgr.ConnectivityType.NONE);
        ConnectivityMgr.getInst().registerConnectivityListener(this.mConnListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(this.mConnListener);
        // Called after unregistering and before mLayers is nulled, so the pending request is
        // cancelled while the failure callback can still reach the layers.
        this.mConnListener.onConnectivityChanged(ConnectivityMgr.ConnectivityType.NONE);

        this.mHotwordsView = null;
        this.mLayers = null;
    }

    public void setHotwordClickListener(SearchDef.IHotwordClickListener listener) {
        AssertEx.logic(null != listener);
        // The HotwordsView exists only while the view does, so the listener must be set between
        // onViewCreated and onDestroyView.
        AssertEx.logic(this.stat().haveView());

        this.mHotwordsView.setHotwordClickListener(listener);
    }

    private HotwordsView mHotwordsView;
    private LayerLayout mLayers;

    private ConnectivityMgr.IConnectivityListener mConnListener = new ConnectivityMgr.IConnectivityListener() {

        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType type) {
            MtopTaGetHotWordReq req = new MtopTaGetHotWordReq();

            // Every change to a connected type sends a fresh request, shown as waiting until it
            // returns.
            if (ConnectivityMgr.ConnectivityType.NONE != type) {
                mLayers.showOneLayer(LAYER_WAITING);
                SupportApiBu.api().mtop().sendReq(req, MtopTaGetHotWordResp.class, mMtopListener);
            } else {
                SupportApiBu.api().mtop().cancelReqIf(mMtopListener);
                // Going through onMtopFailed reuses its one step of showing the empty layer.
                mMtopListener.onMtopFailed(req, MtopPublic.MtopErr.ERR_TVH_UNDEFINE);
            }
        }
    };

    private MtopPublic.IMtopListener<MtopTaGetHotWordResp> mMtopListener = new MtopPublic.IMtopListener<MtopTaGetHotWordResp>() {

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopTaGetHotWordResp resp,
                MtopPublic.MtopDataSource source) {
            ArrayList<String> hws = new ArrayList<String>();
            // Only each hot word's name is shown, and HotwordsView requires none of them to be
            // empty.
            for (MtopTaHotWord hw : resp.result) {
                hws.add(hw.name);
            }

            mHotwordsView.setHotwords(Collections.unmodifiableList(hws));

            mLayers.showOneLayer(LAYER_CONTENT);
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            mLayers.showOneLayer(LAYER_EMTPY);
        }
    };

    /**
     * Child indices in the hotwords LayerLayout; setGoldenGravityLayers receives the empty and
     * waiting indices.
     */
    private static final int LAYER_CONTENT = 0;
    private static final int LAYER_EMTPY = 1;
    private static final int LAYER_WAITING = 2;
}

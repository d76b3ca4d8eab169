/*
 * Runs the pairing step. When the view is created, it reads the pairing's PairData and shows the
 * tips text. It then builds a WiFiPairController with the target network, the dongle's access
 * point, name and MAC, and the network to go back to, and starts it. The controller's callbacks
 * move the container to the succeed or fail step, and the fail step gets the result code. If
 * startPair returns false, the page goes straight to the fail step with CODE_SEND_FAIL.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.dongle.PairData;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairPageManager;
import com.yunos.tvhelper.ui.dongle.pair.controller.IWifiPairController;
import com.yunos.tvhelper.ui.dongle.pair.controller.imp.WiFiPairController;

/**
 * The pairing runs: the phone hands the network to the dongle over the dongle's access point
 * (WiFiPairController), then the page moves on to the result. Leaving the page drops the pairing.
 */
public class DonglePairActionFragment extends DongleBaseFragment {

    /**
     * Set only when the view was created with PairData, so onDestroy has to check it for null.
     */
    private IWifiPairController mController;

    private String tag() {
        return LogEx.tag(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dongle_pair_action, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final PairData pairData = getPairData();
        // Without PairData no text is set and no pairing starts, so the page stays on its bare
        // layout.
        if (null == pairData) {
            return;
        }
        ((TextView) view.findViewById(R.id.pair_action_tips)).setText(
                getString(R.string.dongle_pair_action_tips, pairData.getDisplayName(), pairData.wifiSSID));

        mController = new WiFiPairController(getActivity().getApplicationContext());
        mController.setTargetNetworkConfiguration(pairData.wifiSSID, pairData.wifiSecret,
                pairData.wifiSecurity, pairData.hotelMode);
        mController.setTargetDevice(pairData.getDonglePairApName(), pairData.newDisplayName, pairData.deviceMac);
        // The phone goes back to the same network it hands to the dongle.
        mController.setReconnectAP(pairData.wifiSSID);
        boolean started = mController.startPair(new IWifiPairController.PairCallback() {
            @Override
            public void onConfigSucceed(String deviceSsid, int detectTimeout) {
                LogEx.i(tag(), "pair succeed: " + deviceSsid + " detect timeout: " + detectTimeout);
                // Each callback checks isAdded first, so a result that arrives after the fragment
                // has left its activity changes no page.
                if (isAdded()) {
                    moveToState(IPairPageManager.State.pair_result_succeed, pairData);
                }
            }

            @Override
            public void onConfigFail(int code, String deviceSsid) {
                LogEx.i(tag(), "pair failed: " + deviceSsid + " code: " + code);
                if (isAdded()) {
                    moveToState(IPairPageManager.State.pair_result_fail, pairData, code);
                }
            }
        });
        // Per the interface, startPair returns false when no target network is set. The page then
        // shows the fail step with the send-failure code, the same as a failed hand-over.
        if (!started) {
            moveToState(IPairPageManager.State.pair_result_fail, pairData, IWifiPairController.CODE_SEND_FAIL);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the view was never built with PairData, or after an earlier destroy, so a
        // second call does nothing.
        if (null != mController) {
            mController.destroy();
            mController = null;
        }
    }

    @Override
    protected boolean showBarFaq() {
        return false;
    }
}

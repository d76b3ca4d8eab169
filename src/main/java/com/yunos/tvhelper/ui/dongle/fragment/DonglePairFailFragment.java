/*
 * Picks the failure text from the arguments the container gave this step. The hotel state comes
 * first regardless of the code, then the known IWifiPairController codes in turn, and any other
 * code is shown as a number. PairData supplies the network name and the dongle's access point name
 * used in the texts. Retry hands the same PairData back to gotoPair, which starts the pairing
 * again.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tvhelper.ui.dongle.PairData;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairPageManager;
import com.yunos.tvhelper.ui.dongle.pair.controller.IWifiPairController;

/**
 * The pairing failed: the page says why, by the result code (argument "code"), and "retry" starts
 * the pairing again with what the user entered.
 */
public class DonglePairFailFragment extends DongleBaseFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dongle_pair_fail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PairData pairData = getPairData();
        if (null == pairData) {
            // Without PairData no reason is shown and the retry button gets no listener.
            return;
        }
        // Defaults to -1, the container's NO_CODE. A step started without a code therefore ends in
        // the generic branch with -1 as its code.
        int code = getArgumentsEx(false).getInt(IPairPageManager.KEY_CODE, -1);
        // pair_hotel_fail reaches this page through the container's default branch. Only the state
        // tells it apart, and in that case the code is not looked at.
        boolean hotel = IPairPageManager.State.pair_hotel_fail == getArgumentsEx(false).getSerializable(IPairPageManager.KEY_STATE);

        String reason;
        if (hotel) {
            reason = getString(R.string.dongle_pair_fail_hotel);
        } else if (IWifiPairController.CODE_PSD_ERROR == code) {
            reason = getString(R.string.dongle_pair_fail_psd, pairData.wifiSSID);
        } else if (IWifiPairController.CODE_AP_NOT_FOUND == code) {
            reason = getString(R.string.dongle_pair_fail_ap_not_found, pairData.wifiSSID);
        } else if (IWifiPairController.CODE_CONNECT_DONGLE_TIMEOUT == code) {
            reason = getString(R.string.dongle_pair_fail_connect_dongle, pairData.getDonglePairApName());
        } else if (IWifiPairController.CODE_SEND_FAIL == code) {
            reason = getString(R.string.dongle_pair_fail_send);
        } else {
            reason = getString(R.string.dongle_pair_fail_other, code);
        }
        ((TextView) view.findViewById(R.id.pair_fail_reason)).setText(reason);
        view.findViewById(R.id.pair_fail_retry).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pair_fail_retry) {
            // The listener is only set when PairData was present at view creation, so the data is
            // normally there.
            gotoPair(getPairData());
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.dongle_pair_fail_title);
    }
}

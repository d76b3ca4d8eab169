package com.yunos.tvhelper.ui.dongle.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.dongle.PairData;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairPageManager;
import com.yunos.tvhelper.ui.dongle.utils.DongleStarter;

/**
 * A step of the pairing, shown by the pair page (IPairPageManager, the nearest parent fragment
 * that is one). The step finds the pairing's PairData in its arguments, else in the pair page's,
 * and hands the next step to the pair page. A step right inside the pair page chooses the right
 * button of the page's title bar (showBarFaq, showBarScan).
 */
public class DongleBaseFragment extends BaseFragment {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (checkPairData() && null == getPairData()) {
            LogEx.w(tag(), "no pair data");
            if (null != getActivity()) {
                getActivity().finish();
            }
            return;
        }
        updateTitle(getTitle());
    }

    /**
     * @return the pairing's data, null when there is none
     */
    protected PairData getPairData() {
        PairData pairData = (PairData) getArgumentsEx(false).getSerializable(PairData.KEY);
        if (null == pairData) {
            IPairPageManager page = pairPage();
            if (page instanceof Fragment) {
                Bundle args = ((Fragment) page).getArguments();
                pairData = null != args ? (PairData) args.getSerializable(PairData.KEY) : null;
            }
        }
        return pairData;
    }

    protected void moveToState(IPairPageManager.State state, PairData pairData) {
        IPairPageManager page = pairPage();
        if (null != page) {
            page.moveToState(state, pairData);
        }
    }

    protected void moveToState(IPairPageManager.State state, PairData pairData, int code) {
        IPairPageManager page = pairPage();
        if (null != page) {
            page.moveToState(state, pairData, code);
        }
    }

    /**
     * Starts the pairing again from its first step, keeping what pairData holds.
     */
    protected void gotoPair(PairData pairData) {
        if (null == pairData) {
            LogEx.w(tag(), "gotoPair without pair data");
            return;
        }
        moveToState(PairData.PAIR_MODE_WIFI == pairData.pairMode
                ? IPairPageManager.State.pair_input : IPairPageManager.State.pair_input_home, pairData);
    }

    /**
     * @return true while the step is in front: resumed and not being removed
     */
    protected boolean isActive() {
        return stat().isResumed() && isAdded() && !isRemoving()
                && null != getActivity() && !getActivity().isFinishing();
    }

    protected void updateTitle(String title) {
        IPairPageManager page = pairPage();
        if (null != page && null != title) {
            page.updateTitle(title);
        }
    }

    /**
     * @return the title of the pair page while this step shows: the dongle's name
     */
    protected String getTitle() {
        PairData pairData = getPairData();
        return null != pairData ? pairData.getDisplayName() : getString(R.string.dongle_add_device);
    }

    /**
     * @return true when the step cannot do without PairData (the activity finishes without it)
     */
    protected boolean checkPairData() {
        return true;
    }

    /**
     * The scan button of the title bar: scan the dongle's pairing QR code.
     */
    protected void onClickScan() {
        DongleStarter.openQrcode(activity());
    }

    protected boolean showBarFaq() {
        return true;
    }

    protected boolean showBarScan() {
        return false;
    }

    private IPairPageManager pairPage() {
        for (Fragment f = getParentFragment(); null != f; f = f.getParentFragment()) {
            if (f instanceof IPairPageManager) {
                return (IPairPageManager) f;
            }
        }
        return null;
    }
}

/*
 * Hosts the pairing steps as child fragments in one content view and swaps them by state through
 * moveToState. The PairData lives in the container's own arguments, and each step gets a new
 * Bundle holding it plus the step's state and result code. A child lifecycle callback is
 * registered in onViewCreated and removed in onDestroyView. While registered, it sets the title
 * bar's right button each time a step's view is created. The first step is only added when the
 * content holds no fragment.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_faq;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_imgbtn;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.dongle.PairData;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairPageManager;

/**
 * The pair page: shows the steps of one pairing one after the other (IPairPageManager.State), each
 * a DongleBaseFragment. Its arguments hold the pairing's PairData ("pairData"); it starts on the
 * input step of the pairing's mode.
 */
public class DonglePairContainerFragment extends PageFragment implements IPairPageManager {

    /**
     * Code given to steps that have no result. DonglePairFailFragment uses the same -1 as its
     * default when reading the code.
     */
    private static final int NO_CODE = -1;

    private String tag() {
        return LogEx.tag(this);
    }

    public static DonglePairContainerFragment create(PairData pairData) {
        // The container cannot work without PairData, because pairData() asserts on it every time
        // a step is built.
        AssertEx.logic(null != pairData);
        DonglePairContainerFragment f = new DonglePairContainerFragment();
        // Kept in the fragment's arguments, which Android restores when the fragment is recreated.
        pairData.saveBundle(f.getArgumentsEx(true));
        return f;
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.DONGLE_CONNECT;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);
        inflater.inflate(R.layout.fragment_dongle_pair_container, parent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titlebar().setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER);
        // The false argument means only steps directly under this container are watched, not
        // fragments nested inside them.
        getChildFragmentManager().registerFragmentLifecycleCallbacks(mStepCallbacks, false);

        // After recreation the child manager restores the last step, so only a fresh page adds the
        // first one. PAIR_MODE_WIFI starts on pair_input, and any other mode starts on
        // pair_input_home.
        if (null == getChildFragmentManager().findFragmentById(R.id.dongle_pair_content)) {
            PairData pairData = pairData();
            moveToState(PairData.PAIR_MODE_WIFI == pairData.pairMode ? State.pair_input : State.pair_input_home,
                    pairData);
        }
    }

    @Override
    public void moveToState(State state, PairData pairData) {
        moveToState(state, pairData, NO_CODE);
    }

    @Override
    public void moveToState(State state, PairData pairData, int code) {
        AssertEx.logic(null != state);
        LogEx.i(tag(), "moveToState " + state + " code: " + code + " " + pairData);
        // PairData passed in replaces the stored copy, so the next step and any later call read
        // the updated data. Passing null keeps the stored copy.
        if (null != pairData) {
            pairData.saveBundle(getArgumentsEx(true));
        }
        // Data is saved even when the container is detached, but no step is shown then.
        if (!isAdded()) {
            return;
        }

        Fragment step;
        // pair_result_fail and pair_hotel_fail both fall to default and show
        // DonglePairFailFragment, which tells them apart by KEY_STATE.
        switch (state) {
            case pair_input:
                step = new DonglePairInputFragment();
                break;
            case pair_input_home:
                step = new DonglePairInputHomeFragment();
                break;
            case pair_action:
                step = new DonglePairActionFragment();
                break;
            case pair_result_succeed:
                step = new DonglePairSucceedFragment();
                break;
            default:
                step = new DonglePairFailFragment();
                break;
        }
        // The stored PairData goes into the new Bundle, together with the state and the code. The
        // code is NO_CODE (-1) whenever the two-argument moveToState was used.
        Bundle args = new Bundle();
        pairData().saveBundle(args);
        args.putSerializable(KEY_STATE, state);
        args.putInt(KEY_CODE, code);
        step.setArguments(args);
        // commitAllowingStateLoss lets a result callback switch steps even after the activity
        // saved its state. A switch made then can be lost if the page is later restored.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.dongle_pair_content, step)
                .commitAllowingStateLoss();
    }

    @Override
    public void updateTitle(String title) {
        // A step may set its title before the view or the centre title element exists, and the
        // title is then dropped.
        if (stat().haveView() && titlebar().haveElemAt(TitlebarDef.TitlebarRoomId.CENTER)) {
            titlebar().center(TitleElem_title.class).setTitle(title);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getChildFragmentManager().unregisterFragmentLifecycleCallbacks(mStepCallbacks);
    }

    private final FragmentManager.FragmentLifecycleCallbacks mStepCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
            // Steps that are not DongleBaseFragment leave the right button as it was.
            if (f instanceof DongleBaseFragment) {
                updateBar((DongleBaseFragment) f);
            }
        }
    };

    /**
     * The right button of the title bar for the step: scan, FAQ or none.
     */
    private void updateBar(final DongleBaseFragment step) {
        // Once the view is gone there is no title bar to change.
        if (!stat().haveView()) {
            return;
        }
        // Scan takes priority over FAQ when a step asks for both. With neither, the right slot is
        // cleared so the previous step's button does not remain.
        if (step.showBarScan()) {
            TitleElem_imgbtn scan = new TitleElem_imgbtn();
            scan.setImg(R.drawable.dongle_icon_scan);
            scan.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    step.onClickScan();
                }
            });
            titlebar().setElemAt(scan, TitlebarDef.TitlebarRoomId.RIGHT_1);
        } else if (step.showBarFaq()) {
            titlebar().setElemAt(new TitleElem_faq(), TitlebarDef.TitlebarRoomId.RIGHT_1);
        } else {
            titlebar().removeElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1);
        }
    }

    private PairData pairData() {
        // Reads the copy that create() and moveToState keep in the arguments.
        PairData pairData = (PairData) getArgumentsEx(false).getSerializable(PairData.KEY);
        AssertEx.logic("no pair data", null != pairData);
        return pairData;
    }
}

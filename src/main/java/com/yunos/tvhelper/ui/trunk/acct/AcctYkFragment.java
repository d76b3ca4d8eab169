/*
 * Shows the signed-in account page: name, VIP status, a buy-VIP button, a remote-account (racct)
 * button and a logout button. The layout is inflated and its views cached before onViewCreated
 * wires clicks and registers mYkLoginStatListener, which refills the views from the login params
 * whenever login state changes. onDestroyView unregisters and nulls the views, so late callbacks
 * skip their UI work. Logout goes through a confirm dialog whose positive button calls logout().
 * The listener then hides the racct button and, on a LOGOUT reason, opens the login UI, whose
 * completion finishes this activity and reopens it if signed in.
 */
package com.yunos.tvhelper.ui.trunk.acct;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.model.DevIdc;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.login.YkManualLoginHelper;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.app.view.AvatarView;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.AcctYkActivity;

public class AcctYkFragment extends PageFragment {
    private TextView mRacctBtn;
    private TextView mLogoutBtn;
    private TextView mAcctName;
    private TextView mAcctVipInfo;
    private TextView mBuyVipBtn;
    private TextView mVipIcon;
    /**
     * Last state applied to the racct button; starts null, so the first setRacctStat call with any
     * non-null state is applied.
     */
    private AcctDef.RacctStat mRacctStat;
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();

    /**
     * Both dialogs exist for the fragment's whole life but are bound to the activity and prepared
     * only in onViewCreated, and dismissed in onDestroyView.
     */
    private AppDlg mRacctConfirmDlg = new AppDlg();
    private AppDlg mLogoutConfirmDlg = new AppDlg();
    private final String VIP_BUY_URL = "https://h5.vip.youku.com/buy?tags=tvhelper_android";

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        // The two-argument inflate attaches the layout to container and returns container, so
        // initView searches within it.
        View rootView = inflater.inflate(R.layout.fragment_acct, container);
        // Must run here, before onViewCreated, which sets listeners on mBuyVipBtn, mRacctBtn and
        // mLogoutBtn and would fail on null fields.
        initView(rootView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init titlebar
        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.acct_title_yk));

        // init view
        AvatarView avatarView = (AvatarView) view().findViewById(R.id.acct_avatar);
        avatarView.setAvatarAcctType(UiAppDef.AvatarAcctType.YOUKU);

        mBuyVipBtn.setOnClickListener(mClickListener);

        mRacctBtn.setBackgroundResource(R.drawable.btn_bg_dark_selector);
        mRacctBtn.setOnClickListener(mClickListener);

        mLogoutBtn.setOnClickListener(mClickListener);

        // init data
        AcctykApiBu.api().ykLogin().registerLoginListener(mYkLoginStatListener);

        // setCaller comes before prepare for each dialog.
        mRacctConfirmDlg.setCaller(activity());
        mRacctConfirmDlg.prepare();

        mLogoutConfirmDlg.setCaller(activity());
        mLogoutConfirmDlg.prepare();
    }

    private void initView(View rootView) {
        mAcctName = (TextView) rootView.findViewById(R.id.acct_name);
        mAcctVipInfo = (TextView) rootView.findViewById(R.id.acct_vip_info);
        mBuyVipBtn = (TextView) rootView.findViewById(R.id.buy_vip_btn);
        mVipIcon = (TextView) rootView.findViewById(R.id.acct_vip_icon);
        mRacctBtn = (TextView) rootView.findViewById(R.id.acct_racct);
        mLogoutBtn = (TextView) rootView.findViewById(R.id.acct_logout);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dialogs are dismissed and the listener removed before the view fields are nulled; the
        // null fields are what make setRacctStat and the login listener skip late calls.
        mLogoutConfirmDlg.dismissIf();
        mRacctConfirmDlg.dismissIf();

        AcctykApiBu.api().ykLogin().unregisterLoginListenerIf(mYkLoginStatListener);

        mLogoutBtn = null;
        mRacctBtn = null;

        mAcctName = null;
        mAcctVipInfo = null;
        mBuyVipBtn = null;
        mVipIcon = null;
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.ACCOUNT_DETAIL_YOUKU;
    }

    /**
     * No-op when the state is unchanged or the button is gone. READY labels the button by
     * connection type, LAN or WAN, and enables it; WORKING shows a disabled in-progress label;
     * OFFLINE dismisses the racct dialog and hides the button. Example: READY then READY does
     * nothing; READY then OFFLINE dismisses, sets GONE and logs the change.
     */
    private void setRacctStat(AcctDef.RacctStat stat) {
        if (mRacctStat != stat && mRacctBtn != null) {
            if (AcctDef.RacctStat.READY == stat) {
                // READY is taken to mean a device connection is established; its type picks the
                // label, and any type other than LAN or WAN trips the assertion.
                DevIdc.IdcInfo established = mDeviceBridge.getEstablishedDevIdcInfo();

                if (established.checkType(DevIdc.IdcDevType.LAN)) {
                    mRacctBtn.setText(R.string.racct_logintv);

                } else if (established.checkType(DevIdc.IdcDevType.WAN)) {
                    mRacctBtn.setText(R.string.racct_logintv_ra);

                } else {
                    AssertEx.logic(false);
                }

                mRacctBtn.setEnabled(true);
                mRacctBtn.setVisibility(View.VISIBLE);

            } else if (AcctDef.RacctStat.WORKING == stat) {
                mRacctBtn.setText(R.string.racct_logintv_working);
                mRacctBtn.setEnabled(false);
                mRacctBtn.setVisibility(View.VISIBLE);

            } else if (AcctDef.RacctStat.OFFLINE == stat) {
                mRacctConfirmDlg.dismissIf();
                mRacctBtn.setVisibility(View.GONE);

            } else {
                AssertEx.logic(false);
            }

            LogEx.i(tag(), "change stat from " + mRacctStat + " to " + stat);
            // Recorded only after the UI is updated, so the next call with the same state is
            // skipped.
            mRacctStat = stat;
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks delivered after the view is torn down are ignored.
            if (!stat().haveView()) {
                return;
            }

            // Reports the clicked view's resource entry name, e.g. the id name of the logout
            // button, as the control name.
            SupportApiBu.api().ut().ctrlClicked(getResources().getResourceEntryName(v.getId()));

            if (R.id.acct_racct == v.getId()) {
                handleRacct();

            } else if (R.id.acct_logout == v.getId()) {
                handleLogout();
            } else if (R.id.buy_vip_btn == v.getId()) {
                // Opens the VIP purchase page in the in-app browser through the h5 API.
                UiH5Public.UiH5Opt h5Opt = new UiH5Public.UiH5Opt(VIP_BUY_URL);
                UiApiBu.h5().openBrowser(getActivity(), h5Opt);
            }
        }

        private void handleLogout() {
            // The dialog appears only when signed in and canShow() permits it; otherwise the click
            // does nothing beyond the report above.
            boolean logined = AcctykApiBu.api().ykLogin().isLogined();

            if (logined && mLogoutConfirmDlg.canShow()) {
                int resMsg;

                // A WAN connection picks the change-account message; no connection or a LAN
                // connection picks the plain logout message. isIdcEstablished is checked first, so
                // getEstablishedDevIdcInfo is only read when a connection exists.
                if (mDeviceBridge.isIdcEstablished()
                        && mDeviceBridge.getEstablishedDevIdcInfo().checkType(DevIdc.IdcDevType.WAN)) {
                    resMsg = R.string.acct_change_acct_dlg_msg;

                } else {
                    resMsg = R.string.acct_logout_dlg_msg;
                }

                // The dialog title reuses the logout button's label, or is empty if the button is
                // gone.
                String dlgTitle = mLogoutBtn != null ? mLogoutBtn.getText().toString() : "";

                // Buttons are reset before OK and Cancel are added, so each show starts from the
                // same two buttons.
                mLogoutConfirmDlg.setDlgListener(mDlgListener)
                        .dlgView().setTitle(dlgTitle).setMsg(resMsg).btns().reset()
                        .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.ok, null)
                        .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.cancel, null);

                mLogoutConfirmDlg.showAsPopup();
            }
        }

        private void handleRacct() {
        }
    };

    private DlgDef.IAppDlgListener mDlgListener = new DlgDef.IAppDlgListener() {

        @Override
        public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId which, Object tag) {
            // Same guard as the click listener: button callbacks after view teardown are dropped.
            if (!stat().haveView()) {
                return;
            }

            // The dialog instance tells which flow this is; the reported name is a prefix plus the
            // button id, e.g. "logout_" followed by the positive id.
            if (mRacctConfirmDlg == dlg) {
                SupportApiBu.api().ut().ctrlClicked("racct_" + which);

                if (DlgDef.DlgBtnId.POSITIVE == which) {
                    setRacctStat(AcctDef.RacctStat.WORKING);
                }

            } else if (mLogoutConfirmDlg == dlg) {
                SupportApiBu.api().ut().ctrlClicked("logout_" + which);

                if (DlgDef.DlgBtnId.POSITIVE == which) {
                    // Only starts logout; the resulting state change reaches mYkLoginStatListener,
                    // which updates this page.
                    AcctykApiBu.api().ykLogin().logout();
                }

            } else {
                AssertEx.logic(false);
            }
        }

        @Override
        public void onCancelled(AppDlg dlg) {
        }
    };

    private AcctykPublic.IYkLoginStatListener mYkLoginStatListener = new AcctykPublic.IYkLoginStatListener() {
        @Override
        public void onYkLoginStatChanged(AcctykPublic.YkLoginStatChangeReason reason) {
            // Signed-in branch fills the views; it returns early when any view is null, i.e. after
            // onDestroyView.
            if (AcctykApiBu.api().ykLogin().isLogined()) {
                if (mAcctName == null || mAcctVipInfo == null || mBuyVipBtn == null || mVipIcon == null) {
                    return;
                }

                mAcctName.setText(AcctykApiBu.api().ykLogin().getLoginParams().name);
                String isVip = AcctykApiBu.api().ykLogin().getLoginParams().isVip;

                // Only the exact string "1" counts as VIP; null or any other value takes the
                // non-VIP branch. INVISIBLE there keeps the badge's layout space.
                if (isVip != null && isVip.equals("1")) {
                    // Vip
                    mAcctVipInfo.setText(getVipMsgInfo());
                    mBuyVipBtn.setText(R.string.acct_buy_long_yk_vip);
                    mVipIcon.setText(AcctykApiBu.api().ykLogin().getLoginParams().memberName);
                    mVipIcon.setVisibility(View.VISIBLE);
                } else {
                    // Not Vip
                    mAcctVipInfo.setText(R.string.acct_not_youku_vip_msg);
                    mBuyVipBtn.setText(R.string.acct_buy_yk_vip);
                    mVipIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                // Signed out: the racct button is hidden, and only the LOGOUT reason opens the
                // login UI; other reasons leave the page as it is.
                setRacctStat(AcctDef.RacctStat.OFFLINE);

                if (AcctykPublic.YkLoginStatChangeReason.LOGOUT == reason) {
                    AcctykApiBu.api().ykLogin().showLoginUi(activity(), mYkManualLoginHelper);
                }
            }
        }
    };

    /**
     * needYkRacctLogin returns true. On completion the current activity is finished and, when
     * sign-in succeeded, a fresh account page is opened, so the page shows the new account.
     */
    private YkManualLoginHelper mYkManualLoginHelper = new YkManualLoginHelper() {
        @Override
        public boolean needYkRacctLogin() {
            return true;
        }

        @Override
        public void onYkManualLoginComplete(boolean success, Object... params) {
            super.onYkManualLoginComplete(success, params);

            // activity() is used below, so nothing is done once the view is gone.
            if (!stat().haveView()) {
                return;
            }

            activity().finish();
            if (AcctykApiBu.api().ykLogin().isLogined()) {
                AcctYkActivity.open(activity());
            }
        }
    };



    private CharSequence getVipMsgInfo() {
        // Fills the format string with memberName, expTime and tickets, in that order, then parses
        // it as HTML into styled text.
        CharSequence charSequence = Html.fromHtml(getString(R.string.racct_vip_info, AcctykApiBu.api().ykLogin().getLoginParams().memberName, AcctykApiBu.api().ykLogin().getLoginParams().expTime, AcctykApiBu.api().ykLogin().getLoginParams().tickets));
        return charSequence;
    }
}

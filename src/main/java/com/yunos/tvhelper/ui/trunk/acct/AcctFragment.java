/*
 * Shows the Taobao account detail page: a title bar, avatar, name, a remote-account button and a
 * logout button, plus a confirmation dialog for each action. Each click is first logged to UT
 * under the view's resource entry name and then routed. Logout runs only while a device connection
 * is established, and it asks for confirmation with a message that depends on whether that
 * connection is WAN. A positive answer in the logout dialog logs out of Taobao. A positive answer
 * in the remote-account dialog moves the button to WORKING through setRacctStat. The view
 * references are cleared in onDestroyView, which is why both listeners first check that the view
 * still exists.
 */
package com.yunos.tvhelper.ui.trunk.acct;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.model.DevIdc;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.app.view.AvatarView;
import com.yunos.tvhelper.ui.trunk.R;

public class AcctFragment extends PageFragment {
    /**
     * Fetched once when the fragment is constructed, from the shared bridge manager.
     */
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();

    private AppDlg mRacctConfirmDlg = new AppDlg();

    private AppDlg mLogoutConfirmDlg = new AppDlg();

    /**
     * Starts as null, so the first setRacctStat call never takes the early return.
     */
    private AcctDef.RacctStat mRacctStat;

    private TextView mAcctName;

    private TextView mRacctBtn;

    private TextView mLogoutBtn;

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onCreatePageContentView(final LayoutInflater inflater, final ViewGroup container) {
        super.onCreatePageContentView(inflater, container);

        inflater.inflate(R.layout.fragment_acct, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        titlebar().center(TitleElem_title.class).setTitle(this.getString(R.string.acct_title_yk));

        ((AvatarView) view().findViewById(R.id.acct_avatar)).setAvatarAcctType(UiAppDef.AvatarAcctType.TAOBAO);
        mAcctName = (TextView) view().findViewById(R.id.acct_name);

        mRacctBtn = (TextView) view().findViewById(R.id.acct_racct);
        mRacctBtn.setBackgroundResource(R.drawable.btn_bg_dark_selector);
        mRacctBtn.setOnClickListener(mClickListener);

        mLogoutBtn = (TextView) view().findViewById(R.id.acct_logout);
        mLogoutBtn.setOnClickListener(mClickListener);

        // The dialogs are bound to the hosting activity only once the view exists, and
        // onDestroyView dismisses them again.
        mRacctConfirmDlg.setCaller(activity());
        mRacctConfirmDlg.prepare();

        mLogoutConfirmDlg.setCaller(activity());
        mLogoutConfirmDlg.prepare();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Open dialogs are closed before the view references are dropped, so no dialog outlives
        // the page's views.
        mLogoutConfirmDlg.dismissIf();
        mRacctConfirmDlg.dismissIf();
        mLogoutBtn = null;
        mRacctBtn = null;
        mAcctName = null;
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores clicks that arrive after the view is gone, because the button fields may
            // already be null.
            if (!stat().haveView()) {
                return;
            }

            // The UT control name is the id's entry name. For example, tapping the logout button
            // logs "acct_logout".
            SupportApiBu.api().ut().ctrlClicked(getResources().getResourceEntryName(v.getId()));

            if (R.id.acct_racct == v.getId()) {
                handleRacct();
            } else if (R.id.acct_logout == v.getId()) {
                handleLogout();
            } else {
                AssertEx.logic(false);
            }
        }

        private void handleRacct() {
        }

        private void handleLogout() {
            // With no established device connection, the tap does nothing and no dialog is shown.
            if (!mDeviceBridge.isIdcEstablished()) {
                return;
            }

            if (!mLogoutConfirmDlg.canShow()) {
                return;
            }

            int logoutMsgResId;
            if (mDeviceBridge.isIdcEstablished()
                    && mDeviceBridge.getEstablishedDevIdcInfo().checkType(DevIdc.IdcDevType.WAN)) {
                logoutMsgResId = R.string.acct_change_acct_dlg_msg;
            } else {
                logoutMsgResId = R.string.acct_logout_dlg_msg;
            }

            // The title reuses the logout button's text. The buttons are reset before the OK and
            // Cancel buttons are set, so buttons from an earlier setup do not remain.
            mLogoutConfirmDlg.setDlgListener(mDlgListener).dlgView().setTitle(mLogoutBtn.getText().toString())
                    .setMsg(logoutMsgResId).btns().reset().setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.ok, null)
                    .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.cancel, null);
            mLogoutConfirmDlg.showAsPopup();
        }
    };

    private DlgDef.IAppDlgListener mDlgListener = new DlgDef.IAppDlgListener() {
        @Override
        public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId dlgBtnId, Object cookie) {
            if (!stat().haveView()) {
                return;
            }

            if (mRacctConfirmDlg == dlg) {
                // Logs the dialog and the button together, for example "racct_" followed by the
                // button id's text form.
                SupportApiBu.api().ut().ctrlClicked("racct_" + dlgBtnId);

                if (DlgDef.DlgBtnId.POSITIVE == dlgBtnId) {
                    setRacctStat(AcctDef.RacctStat.WORKING);
                }
            } else if (mLogoutConfirmDlg == dlg) {
                SupportApiBu.api().ut().ctrlClicked("logout_" + dlgBtnId);

                if (DlgDef.DlgBtnId.POSITIVE == dlgBtnId) {
                    // Only the positive button logs out. Other buttons are just recorded.
                    AcctApiBu.api().tbLogin().logout();
                }
            } else {
                AssertEx.logic(false);
            }
        }

        @Override
        public void onCancelled(AppDlg dlg) {
        }
    };

    /**
     * Updates the remote-account button for the new state. Setting the current state again does
     * nothing, with no log and no UI change.
     */
    private void setRacctStat(AcctDef.RacctStat stat) {
        if (mRacctStat == stat) {
            return;
        }

        if (AcctDef.RacctStat.READY == stat) {
            // READY reads the established connection's info and labels the button for LAN or WAN,
            // so it relies on a connection being present.
            final DevIdc.IdcInfo idcInfo = mDeviceBridge.getEstablishedDevIdcInfo();
            if (idcInfo.checkType(DevIdc.IdcDevType.LAN)) {
                mRacctBtn.setText(R.string.racct_logintv);
            } else if (idcInfo.checkType(DevIdc.IdcDevType.WAN)) {
                mRacctBtn.setText(R.string.racct_logintv_ra);
            } else {
                AssertEx.logic(false);
            }

            mRacctBtn.setEnabled(true);
            mRacctBtn.setVisibility(View.VISIBLE);
        } else if (AcctDef.RacctStat.WORKING == stat) {
            mRacctBtn.setText(R.string.racct_logintv_working);
            // While WORKING the button stays visible but disabled, so it cannot be pressed again.
            mRacctBtn.setEnabled(false);
            mRacctBtn.setVisibility(View.VISIBLE);
        } else if (AcctDef.RacctStat.OFFLINE == stat) {
            // OFFLINE closes a pending remote-account confirmation before hiding the button.
            mRacctConfirmDlg.dismissIf();
            mRacctBtn.setVisibility(View.GONE);
        } else {
            AssertEx.logic(false);
        }

        LogEx.i(tag(), "change stat from " + mRacctStat + " to " + stat);

        // The field is updated after the log line, so the log reports the old and new state, e.g.
        // "from READY to WORKING".
        mRacctStat = stat;
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        // Identifies this page to UT as the Taobao account detail page.
        return UtPublic.UtPage.ACCOUNT_DETAIL_TAOBAO;
    }
}

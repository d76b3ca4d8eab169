/*
 * Shows a full-page remote-account confirm dialog: a popup wrapper holds an AppDlgView, set up
 * with title, message, Cancel and a highlighted OK. The back key and the popup's cancel event are
 * both turned into a NEGATIVE click, so every exit goes through one handler. That handler starts
 * the tb account sync on OK and finishes the activity for any button.
 */
package com.yunos.tvhelper.ui.trunk.acct;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.dialog.AppDlgView;
import com.yunos.tvhelper.ui.app.dialog.DlgBtnsView;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.popup.PopupWrapperView;
import com.yunos.tvhelper.ui.trunk.R;

public class RacctDlgFragment extends PageFragment {
    private AppDlgView mDlgView;

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.fragment_racct_dlg, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final PopupWrapperView pwv = (PopupWrapperView) view().findViewById(R.id.racct_dlg_wrapper);
        pwv.setCancelEventListener(mPopupCancelEvtListener);

        // The dialog view is expected to be the wrapper's first child.
        mDlgView = (AppDlgView) pwv.getChildAt(0);
        mDlgView.setTitle(R.string.racct_logintv).setMsg(R.string.racct_dlg_msg).btns().reset()
                .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.cancel, null).setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.ok, null)
                .setHighlightedBtn(DlgDef.DlgBtnId.POSITIVE).setClickListener(mDlgBtnsClickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDlgView = null;
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.ACCOUNT_RACCT_TAOBAO_DLG;
    }

    // NOTE: for 'back' key
    @Override
    public boolean onBackPressed() {
        // Back is treated like Cancel, and returning true consumes the key.
        mPopupCancelEvtListener.onPopupCancelEvt();
        return true;
    }

    private PopupDef.IPopupCancelEvtListener mPopupCancelEvtListener = new PopupDef.IPopupCancelEvtListener() {
        @Override
        public void onPopupCancelEvt() {
            // Simulates a NEGATIVE button click, so cancelling the popup runs the same path as
            // pressing Cancel.
            mDlgBtnsClickListener.onDlgBtnClicked(mDlgView.btns(), DlgDef.DlgBtnId.NEGATIVE, null);
        }
    };

    private DlgDef.IDlgBtnsClickListener mDlgBtnsClickListener = new DlgDef.IDlgBtnsClickListener() {
        @Override
        public void onDlgBtnClicked(DlgBtnsView btnsView, DlgDef.DlgBtnId btnId, Object btnTag) {
            if (!stat().haveView()) {
                return;
            }

            // POSITIVE syncs the account, any other button only exits

            if (DlgDef.DlgBtnId.POSITIVE == btnId) {
                // getInst creates the singleton if it does not exist yet.
                RacctDlgBiz.getInst().syncTbAcct(activity());
            }

            // Runs for every button, so the page always closes after a choice.
            activity().finish();
        }
    };
}

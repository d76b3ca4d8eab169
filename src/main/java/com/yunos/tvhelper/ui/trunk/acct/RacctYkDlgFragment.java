/*
 * Shows a confirm dialog inside a popup wrapper and finishes its host activity on every exit path.
 * The layout is inflated in onCreatePageContentView, wired up in onViewCreated, and its reference
 * is dropped in onDestroyView. The OK button first calls RacctDlgBiz.getInst().syncYkAcct with the
 * host activity. Cancel, a popup cancel event and the back key all go through the negative-button
 * handler.
 */
package com.yunos.tvhelper.ui.trunk.acct;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.dialog.AppDlgView;
import com.yunos.tvhelper.ui.app.dialog.DlgBtnsView;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.popup.PopupWrapperView;
import com.yunos.tvhelper.ui.trunk.R;

public class RacctYkDlgFragment extends PageFragment {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Routes a popup cancel event into the button handler as a NEGATIVE click, so cancelling and
     * pressing Cancel share one exit.
     */
    private PopupDef.IPopupCancelEvtListener mPopupCancelEvtListener = new PopupDef.IPopupCancelEvtListener() {
        @Override
        public void onPopupCancelEvt() {
            mDlgBtnsClickListener.onDlgBtnClicked(mDlgView.btns(), DlgDef.DlgBtnId.NEGATIVE, null);
        }
    };

    private DlgDef.IDlgBtnsClickListener mDlgBtnsClickListener = new DlgDef.IDlgBtnsClickListener() {
        @Override
        public void onDlgBtnClicked(DlgBtnsView dlgBtnsView, DlgDef.DlgBtnId id, Object param) {
            // Clicks that arrive once the view is gone do nothing; otherwise POSITIVE runs the
            // sync before the finish, and any other button only finishes.
            if (stat().haveView()) {
                if (DlgDef.DlgBtnId.POSITIVE == id) {
                    RacctDlgBiz.getInst().syncYkAcct(activity());
                }
                activity().finish();
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The wrapper comes from fragment_racct_dlg, inflated in onCreatePageContentView; its
        // first child is cast to the AppDlgView that the handlers use.
        PopupWrapperView wrapper = (PopupWrapperView)view().findViewById(R.id.racct_dlg_wrapper);
        wrapper.setCancelEventListener(mPopupCancelEvtListener);
        mDlgView = (AppDlgView)wrapper.getChildAt(0);
        // reset clears earlier buttons before Cancel and OK are added, OK is highlighted, and both
        // buttons carry a null param into the click listener.
        mDlgView.setTitle(R.string.racct_logintv).setMsg(R.string.racct_dlg_msg).btns().reset()
                .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.cancel, null).setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.ok, null)
                .setHighlightedBtn(DlgDef.DlgBtnId.POSITIVE).setClickListener(mDlgBtnsClickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the dialog reference together with the view, so the fragment does not keep it
        // past onDestroyView.
        mDlgView = null;
    }

    @Override
    public boolean onBackPressed() {
        mPopupCancelEvtListener.onPopupCancelEvt();
        // Returning true consumes the back key, so it behaves exactly like the Cancel button
        // instead of the default back handling.
        return true;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.fragment_racct_dlg, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.ACCOUNT_RACCT_YOUKU_DLG;
    }

    private AppDlgView mDlgView;
}

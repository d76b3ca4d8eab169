package com.yunos.tvhelper.ui.app.dialog;

/**
 * Buttons and listeners of the app dialog (AppDlg, AppDlgView, DlgBtnsView).
 */
public class DlgDef {

    /**
     * In display order, left to right: NEGATIVE, POSITIVE.
     */
    public enum DlgBtnId {
        POSITIVE,
        NEGATIVE
    }

    /**
     * The dialog does not close itself: listeners dismiss it when they are done.
     */
    public interface IAppDlgListener {
        void onBtnClicked(AppDlg dlg, DlgBtnId btnId, Object tag);

        void onCancelled(AppDlg dlg);
    }

    public interface IDlgBtnsClickListener {
        void onDlgBtnClicked(DlgBtnsView btnsView, DlgBtnId btnId, Object tag);
    }
}

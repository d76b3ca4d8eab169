/*
 * Shows a scanned code's text in a popup dialog and reports it as not handled once the user leaves
 * it. onStartProcess builds and shows the dialog, the listener reports the outcome, and onFinish
 * dismisses the dialog.
 */
package com.yunos.tvhelper.ui.trunk.qrcode_processor;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;
import com.yunos.tvhelper.ui.trunk.R;

/**
 * A code no other processor takes (plain text): its text is shown; closing the dialog reports it
 * as not handled, so scanning goes on.
 */
public class QrcodeProcessor_default extends BaseQrcodeProcessor {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Set by onStartProcess and cleared by onFinish; it is null when no dialog is up, so onFinish
     * does nothing then.
     */
    private AppDlg mDlg;

    public QrcodeProcessor_default(String qrcode) {
        super(qrcode);
    }

    @Override
    protected void onStartProcess() {
        mDlg = new AppDlg();
        mDlg.setCaller(caller());
        // Touches outside don't close the popup, so it ends only by the button or a cancel, and
        // the listener handles both.
        mDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
        mDlg.setDlgListener(mDlgListener).dlgView()
                .setTitle(R.string.qrcode_content_title).setMsg(qrcode())
                .btns().reset()
                .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.qrcode_scan_again, null)
                .setHighlightedBtn(DlgDef.DlgBtnId.POSITIVE);
        mDlg.showAsPopup();
    }

    @Override
    protected void onCancelProcess() {

    }

    @Override
    protected void onFinish() {
        if (null != mDlg) {
            mDlg.dismissIf();
            mDlg = null;
        }
    }

    /**
     * Both ways out report false, so the caller keeps scanning.
     */
    private DlgDef.IAppDlgListener mDlgListener = new DlgDef.IAppDlgListener() {
        @Override
        public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId btnId, Object tag) {
            notifyQrcodeProcessed(false);
        }

        @Override
        public void onCancelled(AppDlg dlg) {
            notifyQrcodeProcessed(false);
        }
    };
}

package com.yunos.tvhelper.ui.app.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.app.popup.PopupDef;

/**
 * The app's dialog as a popup: an AppDlgView in the middle of the screen. Button clicks and
 * cancel events go to the dialog listener, which dismisses the dialog when it is done. Without a
 * listener, a cancel event dismisses it.
 */
public class AppDlg extends PopupBase {

    private AppDlgView mDlgView;

    private DlgDef.IAppDlgListener mDlgListener;

    public AppDlg setDlgListener(DlgDef.IAppDlgListener listener) {
        mDlgListener = listener;
        return this;
    }

    /**
     * Available after prepare().
     */
    public AppDlgView dlgView() {
        AssertEx.logic("not prepared", null != mDlgView);
        return mDlgView;
    }

    /**
     * Prepared and not showing.
     */
    public boolean canShow() {
        return PopupDef.PopupStat.READY == getPopupStat();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.app_dlg, parent, false);
    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View contentView) {
        super.onContentViewCreated(inflater, contentView);
        mDlgView = (AppDlgView) contentView;
        mDlgView.btns().setClickListener(new DlgDef.IDlgBtnsClickListener() {
            @Override
            public void onDlgBtnClicked(DlgBtnsView btnsView, DlgDef.DlgBtnId btnId, Object tag) {
                if (null != mDlgListener) {
                    mDlgListener.onBtnClicked(AppDlg.this, btnId, tag);
                }
            }
        });
    }

    @Override
    protected void onCancelEvt() {
        if (null != mDlgListener) {
            mDlgListener.onCancelled(this);
        } else {
            super.onCancelEvt();
        }
    }
}

package com.yunos.tvhelper.ui.app.popup;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;

/**
 * A popup over the caller activity: a full-window frame (PopupWrapperView) holding the content
 * the subclass creates. Steps: setCaller, prepare (creates the content once), then showAsPopup and
 * dismissIf as often as needed. The back key and, if the options allow it, a touch outside the
 * content are cancel events; by default they dismiss the popup.
 */
public abstract class PopupBase {

    private String tag() {
        return LogEx.tag(this);
    }

    private Activity mCaller;

    private PopupDef.PopupStat mStat = PopupDef.PopupStat.IDLE;

    private Dialog mDlg;

    public void setCaller(Activity caller) {
        AssertEx.logic(null != caller);
        AssertEx.logic("set caller before prepare", PopupDef.PopupStat.IDLE == mStat);
        mCaller = caller;
    }

    public Activity caller() {
        return mCaller;
    }

    public void prepare() {
        prepare(new PopupDef.PopupOpt());
    }

    public void prepare(PopupDef.PopupOpt opt) {
        AssertEx.logic(null != opt);
        AssertEx.logic("no caller", null != mCaller);
        AssertEx.logic("duplicated prepare", PopupDef.PopupStat.IDLE == mStat);
        LogEx.i(tag(), "opt: " + opt);

        LayoutInflater inflater = LayoutInflater.from(mCaller);
        PopupWrapperView wrapper = new PopupWrapperView(mCaller);
        wrapper.setCancelOnTouchOutside(opt.mCloseOnTouchOutside);
        wrapper.setCancelEventListener(mCancelEvtListener);
        if (opt.mNeedMask) {
            wrapper.setBackgroundColor(mCaller.getResources().getColor(R.color.dlg_mask_bg));
        }

        // Content inflated into the wrapper comes back as the wrapper itself.
        View content = createContentView(inflater, wrapper);
        AssertEx.logic(null != content);
        if (content != wrapper && null == content.getParent()) {
            if (null == content.getLayoutParams()) {
                content.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER));
            }
            wrapper.addView(content);
        }

        mDlg = new Dialog(mCaller, R.style.PopupWindowStyle) {
            @Override
            public void onBackPressed() {
                mCancelEvtListener.onPopupCancelEvt();
            }
        };
        mDlg.setContentView(wrapper, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mDlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (0 != opt.mAnimStyle) {
            mDlg.getWindow().setWindowAnimations(opt.mAnimStyle);
        }

        mStat = PopupDef.PopupStat.READY;
        onContentViewCreated(inflater, content);
    }

    public PopupDef.PopupStat getPopupStat() {
        return mStat;
    }

    /**
     * Shows the prepared popup; does nothing while it is showing or when the caller is finishing.
     */
    public void showAsPopup() {
        AssertEx.logic("not prepared", PopupDef.PopupStat.IDLE != mStat);
        if (PopupDef.PopupStat.READY != mStat || mCaller.isFinishing()) {
            LogEx.w(tag(), "skip show, stat: " + mStat);
            return;
        }

        mDlg.show();
        mStat = PopupDef.PopupStat.SHOW;
        onPopupShow();
    }

    public void dismissIf() {
        dismissIf(new PopupDef.PopupDismissParam());
    }

    /**
     * Hides the popup if it is showing; it can be shown again.
     */
    public void dismissIf(PopupDef.PopupDismissParam param) {
        if (PopupDef.PopupStat.SHOW != mStat) {
            return;
        }

        mStat = PopupDef.PopupStat.READY;
        mDlg.dismiss();
        onPopupDismissedIf(param);
    }

    /**
     * Creates the content, either inflated into parent (and then returning parent) or as a view of
     * its own, which is centred in the popup unless it carries layout params.
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup parent);

    protected void onContentViewCreated(LayoutInflater inflater, View contentView) {
    }

    protected void onPopupShow() {
    }

    protected void onPopupDismissedIf(PopupDef.PopupDismissParam param) {
    }

    /**
     * Back key or touch outside while showing.
     */
    protected void onCancelEvt() {
        dismissIf(new PopupDef.PopupDismissParam().setCancelled(true));
    }

    private PopupDef.IPopupCancelEvtListener mCancelEvtListener = new PopupDef.IPopupCancelEvtListener() {
        @Override
        public void onPopupCancelEvt() {
            if (PopupDef.PopupStat.SHOW == mStat) {
                onCancelEvt();
            }
        }
    };
}

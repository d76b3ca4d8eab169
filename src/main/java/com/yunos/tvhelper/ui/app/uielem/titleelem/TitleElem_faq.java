/*
 * A title-bar image button that shows a FAQ icon and, when tapped, opens a fixed help page in an
 * external browser and then hides the soft keyboard. It extends TitleElem_imgbtn and sets its
 * image and click listener once the fragment view exists. The dialog listener routes every button
 * press and cancel into dismissDlg, which closes and clears any dialog held in mDlg.
 */
package com.yunos.tvhelper.ui.app.uielem.titleelem;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;

public class TitleElem_faq extends TitleElem_imgbtn
{
    private String tag() {
        return LogEx.tag(this);
    }

    // dialog
    private AppDlg mDlg;

    // impl in frag
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setImg(R.mipmap.ic_statusbar_faq);
        setClickListener(mClickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    static final String FAQ_URL = "https://help.example/wow/tvact/act/magiccast";

    // listener
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks that arrive after the view has been torn down are ignored.
            if (!stat().haveView()) {
                return;
            }

            // getContext is needed below for the input method service, so a detached fragment
            // stops here before the browser opens.
            if (getContext() == null) {
                // such as fragment detached
                return;
            }

            // open h5
            UiApiBu.h5().openExtBrowser(getActivity(), FAQ_URL);

            // hide soft input
            try {
                // The keyboard is hidden through this view's window token, so a null view skips
                // it; any exception is printed so a click never crashes the screen.
                if (getView() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getContext().getApplicationContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // dialog listener
    private DlgDef.IAppDlgListener mDlgListener = new DlgDef.IAppDlgListener() {
        @Override
        public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId id, Object token) {
            // Whichever button is pressed, the dialog is dismissed afterward.
            if (DlgDef.DlgBtnId.POSITIVE == id) {
            } else {
            }

            dismissDlg();
        }

        @Override
        public void onCancelled(final AppDlg dlg) {
            // A cancel is handled exactly like a negative button press.
            this.onBtnClicked(dlg, DlgDef.DlgBtnId.NEGATIVE, null);
        }
    };

    /**
     * mDlg is cleared after dismissIf, so repeated calls do nothing.
     */
    private void dismissDlg() {
        if (null != mDlg) {
            mDlg.dismissIf();
            mDlg = null;
        }
    }
}

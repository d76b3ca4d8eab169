/*
 * Tests the app dialog and the popup base class inside a BaseActivity built for each test
 * instance. Listener and dismissal events go into mEvts, so their order can be checked. Each popup
 * gets a caller, is prepared with options and then shown; ShadowDialog.getLatestDialog gives the
 * window whose texts are read. The static helpers texts and find walk a view tree depth-first and
 * are shared with other UI tests.
 */
package com.yunos.tvhelper.ui.app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.app.popup.PopupDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDlgTest {

    /**
     * A field initialiser, so JUnit builds a fresh activity for every test method, since it
     * creates a new test instance per method.
     */
    private final BaseActivity mActivity = Robolectric.buildActivity(BaseActivity.class).setup().get();

    private final List<String> mEvts = new ArrayList<>();

    @Test
    public void showsItsTextsAndReportsTheButtonPressed() {
        AppDlg dlg = new AppDlg();
        dlg.setCaller(mActivity);
        // Touch outside is disabled, so only back and the buttons act on this dialog.
        dlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
        // The third argument of setBtn is the tag handed back to onBtnClicked, which gives the
        // "POSITIVE:all" entry checked below; NEGATIVE's tag is null.
        dlg.setDlgListener(new DlgDef.IAppDlgListener() {
            @Override
            public void onBtnClicked(AppDlg d, DlgDef.DlgBtnId btnId, Object tag) {
                mEvts.add(btnId + ":" + tag);
                // Closing is done by the listener itself, after the event is recorded.
                d.dismissIf();
            }

            @Override
            public void onCancelled(AppDlg d) {
                mEvts.add("cancelled");
            }
        }).dlgView().setTitle("Delete all?").setMsg("This cannot be undone.").btns().reset()
                .setBtn(DlgDef.DlgBtnId.POSITIVE, "Delete", "all")
                .setBtn(DlgDef.DlgBtnId.NEGATIVE, "Keep", null);
        dlg.showAsPopup();

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        View root = shown.getWindow().getDecorView();
        // Keep comes before Delete in tree order, so the negative button is laid out first.
        assertEquals("[Delete all?, This cannot be undone., Keep, Delete]", texts(root).toString());

        // back is a cancel event: the listener hears it and the dialog stays
        shown.onBackPressed();
        assertTrue(shown.isShowing());

        find(root, "Delete").performClick();
        assertEquals("[cancelled, POSITIVE:all]", mEvts.toString());
        assertFalse(shown.isShowing());
        // After dismissal the same dialog can be shown again.
        assertTrue(dlg.canShow());
    }

    @Test
    public void aTouchOutsideCancelsAPopupOnlyWhenAllowed() {
        TipPopup closing = new TipPopup();
        closing.setCaller(mActivity);
        // Prepared with default options, under which a touch outside closes the popup as a cancel.
        closing.prepare();
        closing.showAsPopup();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("[Wi-Fi is off]", texts(root).toString());
        touchOutside(closing);
        assertEquals("[dismissed, cancelled: true]", mEvts.toString());
        assertEquals(PopupDef.PopupStat.READY, closing.getPopupStat());

        mEvts.clear();
        TipPopup staying = new TipPopup();
        staying.setCaller(mActivity);
        staying.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
        staying.showAsPopup();
        touchOutside(staying);
        // With close-on-touch-outside off, the same touch leaves the popup shown and records no
        // event.
        assertEquals(PopupDef.PopupStat.SHOW, staying.getPopupStat());
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Wi-Fi is off").performClick();
        // A dismissIf called from the content reports cancelled as false, unlike the touch
        // outside.
        assertEquals("[clicked, dismissed, cancelled: false]", mEvts.toString());
    }

    private class TipPopup extends PopupBase {
        /**
         * The parent given to createContentView, kept so touchOutside can dispatch straight to the
         * container around the content.
         */
        private ViewGroup mWrapper;

        @Override
        protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
            mWrapper = parent;
            TextView tv = new TextView(parent.getContext());
            tv.setText("Wi-Fi is off");
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEvts.add("clicked");
                    dismissIf();
                }
            });
            return tv;
        }

        @Override
        protected void onPopupDismissedIf(PopupDef.PopupDismissParam param) {
            mEvts.add("dismissed");
            mEvts.add("cancelled: " + param.mCancelled);
        }
    }

    private static void touchOutside(TipPopup popup) {
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_DOWN at (1, 1) in the wrapper's coordinates with no meta state; no
        // ACTION_UP follows.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        popup.mWrapper.dispatchTouchEvent(down);
    }

    public static List<String> texts(View v) {
        List<String> res = new ArrayList<>();
        // A hidden view adds nothing and its children are not visited, so whole hidden subtrees
        // drop out of the list.
        if (v.getVisibility() != View.VISIBLE) {
            return res;
        }
        // Empty texts are skipped so blank views add no "" entries.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            res.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                res.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return res;
    }

    /**
     * Returns the first TextView, depth-first, whose full text equals text, or null. Unlike texts,
     * it also searches hidden views. Callers click the result directly, so a missing text fails
     * with a NullPointerException.
     */
    public static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}

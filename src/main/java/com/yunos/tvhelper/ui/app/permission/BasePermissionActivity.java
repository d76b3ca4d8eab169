/*
 * Queues runtime permission requests and works only on the head of mReqs. commitPermissionReq
 * appends a request. startCurReq then picks for the head one of three paths: finish it at once,
 * show the rationale dialog, or ask the system. The dialog's answer comes back through
 * onPermissionUiResp and the system's answer through onRequestPermissionsResult. Both end in
 * finishCurReq, which removes the head, reports it and starts the next request, so the first
 * element of the list is always the request in flight.
 */
package com.yunos.tvhelper.ui.app.permission;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.popup.PopupDef;

import java.util.LinkedList;

/**
 * Activity that runs runtime permission requests one at a time. A request whose permission is
 * already held finishes at once with granted; otherwise the system asks the user, after a dialog
 * with the request's description when the system says a rationale should be shown. Uses nothing
 * of Lego, since the welcome screen runs before the app is set up.
 */
public class BasePermissionActivity extends FragmentActivity {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Marks system permission results as belonging to this queue; results with any other code are
     * ignored.
     */
    private static final int REQ_CODE_PERMISSION = 0x7e01;

    /**
     * Pending requests; the first element is the one being worked on and stays in the list until
     * finishCurReq removes it.
     */
    private LinkedList<UiAppDef.IPermissionReq> mReqs = new LinkedList<>();

    /**
     * Set while the rationale dialog is up; cleared when a button or a cancel closes it, or when
     * the activity is destroyed.
     */
    private AppDlg mRationaleDlg;

    /**
     * Queued behind any request still running; each request gets exactly one onFinished.
     */
    public void commitPermissionReq(UiAppDef.IPermissionReq req) {
        AssertEx.logic(null != req);
        AssertEx.logic(StrUtil.isValidStr(req.getExpectedPermission()));

        mReqs.add(req);
        // Only a request that lands on an empty queue starts right away. With one request running,
        // adding a second makes the size 2 and nothing starts until finishCurReq reaches it.
        if (1 == mReqs.size()) {
            startCurReq();
        }
    }

    /**
     * Answer of a permission UI (the rationale dialog, StdPermissionDeniedUi): REQUEST asks the
     * system, CANCEL and NEXT finish the current request as not granted.
     */
    public void onPermissionUiResp(UiAppDef.PermissionUiOp op) {
        AssertEx.logic(null != op);
        // An answer with nothing queued, such as a late dialog click, is logged and dropped, since
        // getFirst or removeFirst on an empty LinkedList would throw.
        if (mReqs.isEmpty()) {
            LogEx.w(tag(), "no pending permission req, op: " + op);
            return;
        }

        if (UiAppDef.PermissionUiOp.REQUEST == op) {
            // Only the head's permission is asked for, so grantResults[0] in
            // onRequestPermissionsResult refers to it.
            ActivityCompat.requestPermissions(this,
                    new String[]{mReqs.getFirst().getExpectedPermission()}, REQ_CODE_PERMISSION);
        } else {
            finishCurReq(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (REQ_CODE_PERMISSION != requestCode || mReqs.isEmpty()) {
            return;
        }

        // An empty grantResults counts as not granted.
        finishCurReq(grantResults.length > 0
                && PackageManager.PERMISSION_GRANTED == grantResults[0]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a rationale dialog that is still showing so it does not outlive the activity.
        if (null != mRationaleDlg) {
            mRationaleDlg.dismissIf();
            mRationaleDlg = null;
        }
    }

    private void startCurReq() {
        UiAppDef.IPermissionReq req = mReqs.getFirst();
        String perm = req.getExpectedPermission();
        LogEx.i(tag(), "permission: " + perm);

        // A permission already held finishes as granted without any UI. The rationale is shown
        // only when the system asks for one and the request has a description. Otherwise the
        // system prompt is requested directly.
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, perm)) {
            finishCurReq(true);

        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)
                && StrUtil.isValidStr(req.getPermissionDescription())) {
            showRationale(req.getPermissionDescription());

        } else {
            onPermissionUiResp(UiAppDef.PermissionUiOp.REQUEST);
        }
    }

    private void finishCurReq(boolean granted) {
        UiAppDef.IPermissionReq req = mReqs.removeFirst();
        LogEx.i(tag(), "permission: " + req.getExpectedPermission() + ", granted: " + granted);
        // hasNext is read before onFinished runs. If the queue was empty and the callback commits
        // a new request, commitPermissionReq already started it and it must not be started a
        // second time here.
        boolean hasNext = !mReqs.isEmpty();
        req.onFinished(this, granted);

        // The queue may change inside onFinished, so it is checked again. While the activity is
        // finishing, the remaining requests are finished one by one as not granted through
        // recursion instead of being started.
        if (hasNext && !mReqs.isEmpty()) {
            if (isFinishing()) {
                finishCurReq(false);
            } else {
                startCurReq();
            }
        }
    }

    private void showRationale(String desc) {
        mRationaleDlg = new AppDlg();
        mRationaleDlg.setCaller(this);
        // Touches outside do not cancel this dialog, so only a button or the back key ends it.
        mRationaleDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
        mRationaleDlg.setDlgListener(mRationaleDlgListener).dlgView()
                .setTitle(R.string.permission_rationale_title).setMsg(desc).btns().reset()
                .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.permission_request, null)
                .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.permission_cancel, null)
                .setHighlightedBtn(DlgDef.DlgBtnId.POSITIVE);
        mRationaleDlg.showAsPopup();
    }

    private DlgDef.IAppDlgListener mRationaleDlgListener = new DlgDef.IAppDlgListener() {
        @Override
        public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId btnId, Object tag) {
            dlg.dismissIf();
            // Cleared before answering, because onPermissionUiResp can lead to the next request's
            // showRationale, which sets a new dialog here that must not be wiped.
            mRationaleDlg = null;
            onPermissionUiResp(DlgDef.DlgBtnId.POSITIVE == btnId
                    ? UiAppDef.PermissionUiOp.REQUEST : UiAppDef.PermissionUiOp.CANCEL);
        }

        @Override
        public void onCancelled(AppDlg dlg) {
            // Cancelling the dialog counts as the negative button, so the request finishes as not
            // granted.
            onBtnClicked(dlg, DlgDef.DlgBtnId.NEGATIVE, null);
        }
    };
}

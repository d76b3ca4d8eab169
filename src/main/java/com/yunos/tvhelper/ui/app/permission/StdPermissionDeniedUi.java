/*
 * Shows a permission-rationale dialog for a BasePermissionActivity and reports the user's choice
 * back to that activity. show builds a popup that ignores outside touches. Its message is either a
 * localized string looked up in the static table by permission name, or the caller's text
 * unchanged. One listener handles every outcome: the positive button reports CANCEL and opens the
 * system app-details settings, while the negative button or cancelling reports NEXT. Each instance
 * holds a single dialog, so show can succeed only once per instance.
 */
package com.yunos.tvhelper.ui.app.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgBtnsView;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.popup.PopupDef;

import java.util.HashMap;
import java.util.Map;

public class StdPermissionDeniedUi {
    /**
     * Several permissions share one message: both location permissions map to the location text,
     * both storage permissions to the storage text, and three phone permissions to the phone text.
     * Any key not listed here is shown verbatim by getShowMsg.
     */
    static Map<String, Integer> sPermissionMsg = new HashMap<String, Integer>();

    static {
        sPermissionMsg.put("android.permission.CAMERA", R.string.permission_msg_camera);
        sPermissionMsg.put("android.permission.ACCESS_COARSE_LOCATION",
                R.string.permission_msg_location);
        sPermissionMsg.put("android.permission.ACCESS_FINE_LOCATION",
                R.string.permission_msg_location);
        sPermissionMsg.put("android.permission.WRITE_EXTERNAL_STORAGE",
                R.string.permission_msg_storage);
        sPermissionMsg.put("android.permission.READ_EXTERNAL_STORAGE",
                R.string.permission_msg_storage);
        sPermissionMsg.put("android.permission.READ_PHONE_STATE", R.string.permission_msg_phone);
        sPermissionMsg.put("android.permission.CALL_PHONE", R.string.permission_msg_phone);
        sPermissionMsg.put("android.permission.READ_PHONE_NUMBERS", R.string.permission_msg_phone);
    }

    /**
     * Assigned only in show; the click listener reads the caller back from it, so the listener
     * depends on show having run first.
     */
    private AppDlg mDlg;

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * This overload always offers the negative button.
     */
    public void show(BasePermissionActivity caller, String msg) {
        show(caller, msg, true);
    }

    public void show(BasePermissionActivity caller, String msg, boolean enableNext) {
        AssertEx.logic(null != caller);
        AssertEx.logic(StrUtil.isValidStr(msg));
        // mDlg is never reset in this class, so a second show on the same instance trips this
        // assertion.
        AssertEx.logic("duplicated called", null == mDlg);

        mDlg = new AppDlg();
        mDlg.setCaller(caller);
        // Outside touches do not close the popup, so the user must press a button or cancel the
        // dialog, which onCancelled maps to NEGATIVE.
        mDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));

        DlgBtnsView bv = mDlg.setDlgListener(mDlgListener).dlgView().setTitle(R.string.permission_rationale_title).
                setMsg(getShowMsg(caller, msg)).btns().reset();
        bv.setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.permission_go_setting, null);
        bv.setHighlightedBtn(DlgDef.DlgBtnId.POSITIVE);
        // With enableNext false only the settings button appears, yet cancelling still reports
        // NEXT through onCancelled.
        if (enableNext)
            bv.setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.permission_cancel, null);

        mDlg.showAsPopup();
    }

    /**
     * Example: "android.permission.CAMERA" returns the camera message from ctx resources, while
     * "Need access" is returned unchanged.
     */
    private String getShowMsg(Context ctx, String msg) {
        if (sPermissionMsg.containsKey(msg)) {
            int id = sPermissionMsg.get(msg);
            return ctx.getString(id);
        }

        return msg;
    }

    private DlgDef.IAppDlgListener mDlgListener = new DlgDef.IAppDlgListener() {
        @Override
        public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId emBtnId, Object att) {
            BasePermissionActivity caller = (BasePermissionActivity) (mDlg.caller());

            // positive
            if (DlgDef.DlgBtnId.POSITIVE == emBtnId) {
                // The caller hears CANCEL before the settings screen is launched.
                caller.onPermissionUiResp(UiAppDef.PermissionUiOp.CANCEL);
                // This opens the app-details page for this package in system settings.
                // FLAG_ACTIVITY_NEW_TASK starts that page in its own task.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + LegoApp.ctx().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                caller.startActivity(intent);

            } else if (DlgDef.DlgBtnId.NEGATIVE == emBtnId) {
                // Button ids other than POSITIVE and NEGATIVE fall through with no response to the
                // caller.
                caller.onPermissionUiResp(UiAppDef.PermissionUiOp.NEXT);
            }
        }

        @Override
        public void onCancelled(AppDlg dlg) {
            // Cancelling is handled exactly like the negative button, so the caller receives NEXT.
            onBtnClicked(dlg, DlgDef.DlgBtnId.NEGATIVE, null);
        }
    };
}

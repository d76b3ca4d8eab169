/*
 * Tests the permission request flow of BasePermissionActivity with the camera permission, whose
 * grant state is set through the application's shadow. Each request reports through onFinished
 * with the activity it ran on, and mResults records each outcome in order. The tests cover a
 * permission already held, a denied one answered through onRequestPermissionsResult, a second
 * request queued behind a pending one, the explanation dialog shown before asking again, and both
 * choices of the denied UI. Dialog texts are read and buttons found with AppDlgTest's helpers.
 */
package com.yunos.tvhelper.ui.app.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;

import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoAppInfo;
import com.yunos.tvhelper.ui.app.UiAppDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.yunos.tvhelper.ui.app.dialog.AppDlgTest.find;
import static com.yunos.tvhelper.ui.app.dialog.AppDlgTest.texts;

@RunWith(RobolectricTestRunner.class)
public class BasePermissionActivityTest {

    private static final String CAMERA = Manifest.permission.CAMERA;

    /**
     * A field initialiser, so every test method gets a fresh activity.
     */
    private final BasePermissionActivity mActivity =
            Robolectric.buildActivity(BasePermissionActivity.class).setup().get();

    private final List<String> mResults = new ArrayList<>();

    private final UiAppDef.IPermissionReq mReq = new UiAppDef.IPermissionReq() {
        @Override
        public String getExpectedPermission() {
            return CAMERA;
        }

        @Override
        public String getPermissionDescription() {
            return "扫码需要使用相机。";
        }

        @Override
        public void onFinished(BasePermissionActivity activity, boolean granted, Object... param) {
            // Records "wrong activity" when onFinished names another activity, so the string
            // checks also confirm the caller.
            mResults.add(activity == mActivity ? "granted: " + granted : "wrong activity");
        }
    };

    @Test
    public void reportsGrantedAndDenied() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        mActivity.commitPermissionReq(mReq);
        // A permission already held is reported at once, within commitPermissionReq, without
        // asking the system.
        assertEquals("[granted: true]", mResults.toString());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA);
        // Two requests while denied: the first asks the system and the second waits, so nothing
        // new is recorded yet.
        mActivity.commitPermissionReq(mReq);
        mActivity.commitPermissionReq(mReq);
        // The system request's code is kept so the answer can be delivered to it below.
        ShadowActivity.PermissionsRequest asked = shadowOf(mActivity).getLastRequestedPermission();
        assertEquals(CAMERA, asked.requestedPermissions[0]);
        assertEquals("[granted: true]", mResults.toString());

        // the second request waits for the first one's answer, then finds the permission held
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // The first request takes its result from this grant array, not from the current state,
        // hence false even though the permission was just granted.
        mActivity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("[granted: true, granted: false, granted: true]", mResults.toString());
    }

    @Test
    public void explainsBeforeAskingAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA);
        // When a rationale is due, the activity explains in a dialog before asking.
        shadowOf(mActivity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        mActivity.commitPermissionReq(mReq);

        View dlg = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("[需要权限, 扫码需要使用相机。, 暂不, 允许]",
                texts(dlg).toString());
        // Only this button goes on to the system request; the result stays pending until it is
        // answered below.
        find(dlg, "允许").performClick();
        assertEquals(CAMERA, shadowOf(mActivity).getLastRequestedPermission().requestedPermissions[0]);

        mActivity.onRequestPermissionsResult(shadowOf(mActivity).getLastRequestedPermission().requestCode,
                new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("[granted: false]", mResults.toString());
    }

    @Test
    public void deniedUiGoesOnWithoutThePermissionOrToTheSettings() {
        // LegoApp is initialised here with only the application context, before
        // StdPermissionDeniedUi is used.
        LegoAppInfo info = new LegoAppInfo();
        info.mAppCtx = RuntimeEnvironment.getApplication();
        LegoApp.init(info);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA);

        // The request stays pending while the denied UI is open; the button pressed decides how it
        // ends.
        mActivity.commitPermissionReq(mReq);
        new StdPermissionDeniedUi().show(mActivity, CAMERA);
        Dialog shown = ShadowDialog.getLatestDialog();
        View dlg = shown.getWindow().getDecorView();
        assertEquals("需要权限", texts(dlg).get(0));
        assertTrue(texts(dlg).get(1).startsWith("扫描二维码需要相机权限"));
        // "暂不" ends the pending request as not granted.
        find(dlg, "暂不").performClick();
        assertEquals("[granted: false]", mResults.toString());

        mActivity.commitPermissionReq(mReq);
        new StdPermissionDeniedUi().show(mActivity, CAMERA);
        // "去设置" also ends the request as not granted, and starts the system settings page for this
        // app's details.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去设置").performClick();
        assertEquals("[granted: false, granted: false]", mResults.toString());
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS",
                shadowOf(mActivity).getNextStartedActivity().getAction());
    }
}

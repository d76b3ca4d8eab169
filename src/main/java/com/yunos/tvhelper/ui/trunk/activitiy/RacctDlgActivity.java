/*
 * Shows RacctDlgFragment on a transparent background. open launches it from the application
 * context, so it can be called without an activity.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.content.Intent;
import android.os.Bundle;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.acct.RacctDlgFragment;

public class RacctDlgActivity extends BaseActivity {
    private String tag() {
        return LogEx.tag(this);
    }

    public static void open() {
        // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on the application
        // context, which has no task of its own.
        LegoApp.ctx().startActivity(new Intent(LegoApp.ctx(), RacctDlgActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        installFragment(new RacctDlgFragment().setBgType(UiAppDef.PageBgType.TRANSPARENT));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getScreenOrient() {
        // Orientation value handed to BaseActivity instead of its default.
        return 3;
    }
}

/*
 * Hosts RacctYkDlgFragment on a transparent background, so the dialog appears over whatever lies
 * beneath it. open needs no caller activity because it launches from the application context.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.content.Intent;
import android.os.Bundle;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.acct.RacctYkDlgFragment;

public class RacctYkDlgActivity extends BaseActivity {
    private String tag() {
        return LogEx.tag(this);
    }

    public static void open() {
        // The application context is not an activity, so Android requires FLAG_ACTIVITY_NEW_TASK
        // to start an activity from it.
        LegoApp.ctx().startActivity(new Intent(LegoApp.ctx(), RacctYkDlgActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        installFragment(new RacctYkDlgFragment().setBgType(UiAppDef.PageBgType.TRANSPARENT));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getScreenOrient() {
        // Orientation value passed to BaseActivity, the same value that RacctDlgActivity uses.
        return 3;
    }
}

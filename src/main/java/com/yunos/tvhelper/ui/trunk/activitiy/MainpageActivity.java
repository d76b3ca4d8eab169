/*
 * Runs the main page and the update flow, and handles exiting the app through a double back press.
 * The static s_mUserExit flag links onBackPressed, onDestroy and onCreate: it marks a
 * user-requested exit so that onDestroy tears down the update flow and reports settings. When the
 * config key TERMINATE_APP is true, onDestroy then kills the process after a delay. The update
 * listener lives from onCreate until the first result arrives or the activity pauses. The first
 * positive result creates an UpdateUiLogic that onDestroy closes.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.widget.Toast;

import com.tmalltv.tv.lib.ali_tvsharelib.all.appcfgs.Appcfgs;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.UiTrunkDef;
import com.yunos.tvhelper.ui.trunk.mainpage.MainpageFragment;
import com.yunos.tvhelper.ui.trunk.update.biz.UpdateChecker;
import com.yunos.tvhelper.ui.trunk.update.ui.UpdateUiLogic;
import com.yunos.tvhelper.utils.pref.PrefMgr;

import java.util.Properties;

/**
 * 主页，同时管理升级流程 <br>
 * 关联Fragment: <br>
 * - 主页 {@link MainpageFragment} <br>
 * - 升级 {@link UpdateUiLogic} <br>
 * <br>
 */
public class MainpageActivity extends BaseActivity {

    private String tag() {
        return LogEx.tag(this);
    }

    public static void open(BaseActivity caller) {
        caller.startActivity(new Intent(caller, MainpageActivity.class));
    }

    /**
     * Intent extra that onNewIntent checks to reinstall the main page fragment.
     */
    private static final String EXTRA_FORCE_UPDATE = "force_update";

    /**
     * Takes any Activity, not only a BaseActivity, and sets the force-update extra to true.
     */
    public static void openAndForceUpdate(Activity caller) {
        caller.startActivity(new Intent(caller, MainpageActivity.class).putExtra(EXTRA_FORCE_UPDATE, true));
    }

    // ////////////////////////////////////////////////////////////////////////////
    // create & destroy activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // While a user exit is pending, meaning TERMINATE_APP kept the flag set until the delayed
        // process kill, a new instance skips its setup entirely.
        if (!s_mUserExit) {
            installFragment(new MainpageFragment().requestNowbar(null));
            UpdateChecker.getInst().registerUpdateListener(mUpdateListener);
            reportSettingVal();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Teardown runs only for a user exit; other destroys, such as a configuration change,
        // leave the update flow and listener as they are.
        if (s_mUserExit) {
            reportSettingVal();
            UpdateChecker.getInst().unregisterUpdateListenerIf(mUpdateListener);

            if (null != mUpdateUiLogic) {
                mUpdateUiLogic.closeObj();
                mUpdateUiLogic = null;
            }

            // With TERMINATE_APP true, the flag is left set and the process is killed 4000 ms
            // later; otherwise the flag is reset so a later launch sets up normally.
            if (Appcfgs.getInst().getBoolean("TERMINATE_APP", false)) {
                Toast.makeText(LegoApp.ctx(), getString(R.string.debug_killprocess), Toast.LENGTH_SHORT).show();
                LegoApp.handler().postDelayed(mDelayDestroyRunnable, 4000);

            } else {
                s_mUserExit = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops listening for update results once the page is paused; registration happens only in
        // onCreate, so results that arrive after this are not seen here.
        UpdateChecker.getInst().unregisterUpdateListenerIf(mUpdateListener);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Stores the new intent so that getIntent reads the force-update extra from it and not
        // from the launching intent.
        setIntent(newIntent);

        if (getIntent().getBooleanExtra(EXTRA_FORCE_UPDATE, false)) {
            installFragment(new MainpageFragment().requestNowbar(null));
        }
    }

    // ////////////////////////////////////////////////////////////////////////////
    // biz operation

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();

        // Two presses less than 2000 ms apart exit. mBackPressedTick starts at 0, so the first
        // press always shows the toast. Example: a press at t=10000 arms the tick, a press at
        // t=11500 (gap 1500) exits, but a press at t=12500 (gap 2500) only re-arms the tick and
        // toasts again.
        if (now - mBackPressedTick < 2000) {
            super.onBackPressed();
            // The flag is set after super.onBackPressed, before onDestroy can run, so the coming
            // onDestroy treats this as a user exit.
            s_mUserExit = true;

        } else {
            mBackPressedTick = now;
            Toast.makeText(this, R.string.mainpage_press_again_to_exit, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static so that it outlives the activity instance and is still visible to the next onCreate
     * while the process kill is pending.
     */
    private static boolean s_mUserExit;

    /**
     * Static and free of any activity reference, so the delayed kill does not hold the destroyed
     * activity; it frees LegoApp before ending the process.
     */
    private static Runnable mDelayDestroyRunnable = new Runnable() {

        @Override
        public void run() {
            LegoApp.freeIf();

            // 释放后结束进程
            Process.killProcess(Process.myPid());
        }
    };

    private boolean mIsBackPressed;

    private long mBackPressedTick;

    // ////////////////////////////////////////////////////////////////////////////
    // update operation

    /** 升级流程的页面逻辑 */
    private UpdateUiLogic mUpdateUiLogic;

    private UiTrunkDef.IUpdateCheckerListener mUpdateListener = new UiTrunkDef.IUpdateCheckerListener() {
        @Override
        public void onStartChecking() { // 不需要关心是否开始
        }

        @Override
        public void onUpdateAvailable() {

            // Any UpdateUiLogic left from an earlier result is closed first, so at most one update
            // flow is open at a time.
            if (null != mUpdateUiLogic) {
                mUpdateUiLogic.closeObj();
                mUpdateUiLogic = null;
            }

            mUpdateUiLogic = new UpdateUiLogic(MainpageActivity.this);
            mUpdateUiLogic.start(false);
            // Every result ends the subscription, so each registration handles at most one update
            // check outcome.
            UpdateChecker.getInst().unregisterUpdateListenerIf(this);
        }

        @Override
        public void onNoUpdate() {
            UpdateChecker.getInst().unregisterUpdateListenerIf(this);
        }

        @Override
        public void onCheckFailed() {
            UpdateChecker.getInst().unregisterUpdateListenerIf(this);
        }
    };

    /**
     * Reports the vibrate and showmsg preferences as the strings "true" or "false" under one
     * tracking event; it runs on setup and again on user exit.
     */
    private void reportSettingVal() {
        LogEx.i(tag(), "hit");

        Properties props = new Properties();
        props.setProperty("setting_vibrate", String.valueOf(PrefMgr.getInst().getBoolean(
                getString(R.string.pref_key_vibrate))));
        props.setProperty("setting_showmsg", String.valueOf(PrefMgr.getInst().getBoolean(
                getString(R.string.pref_key_showmsg))));
        SupportApiBu.api().ut().commitEvt("setting_val_update", props);
    }
}

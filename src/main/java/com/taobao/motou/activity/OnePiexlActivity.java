/*
 * Shrinks its window to a single pixel in the top-left corner and stays open only while the screen
 * is off. It finishes itself when created or resumed with the screen on, and when it receives the
 * "ACTION_FINISH_ONE_PIEXL_ACTIVITY" broadcast. The receiver for that broadcast is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.taobao.motou.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public class OnePiexlActivity extends BaseActivity {

    private final String TAG = "OnePiexlActivity";
    private BroadcastReceiver mScreenOnOffReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        // Top-left gravity with x and y at 0 pins the 1 by 1 window to the screen corner.
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        final WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.height = 1;
        params.width = 1;
        window.setAttributes(params);
        mScreenOnOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // Any broadcast with this plain action string finishes the activity.
        registerReceiver(mScreenOnOffReceiver, new IntentFilter("ACTION_FINISH_ONE_PIEXL_ACTIVITY"));
        checkScreenOn();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogEx.w("PlayController", "onNewIntent intent=" + intent);
    }

    @Override
    protected void onDestroy() {
        try {
            // Catches IllegalArgumentException, which unregisterReceiver throws for a receiver
            // that is not registered.
            unregisterReceiver(mScreenOnOffReceiver);
        } catch (IllegalArgumentException e) {
            LogEx.e(TAG, "receiver is not resisted: " + e);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on resume so the activity also closes when it returns to the front with
        // the screen on.
        checkScreenOn();
    }

    private void checkScreenOn() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

        boolean isScreenOn = pm.isScreenOn();
        LogEx.i(TAG, "isScreenOn: " + isScreenOn);
        if (isScreenOn) {
            finish();
        }
    }

    private void alarm() {
        Intent intent = new Intent(this, OnePiexlActivity.class);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 10 * 1000,
                PendingIntent.getBroadcast(this, 0, intent, 0));
    }
}

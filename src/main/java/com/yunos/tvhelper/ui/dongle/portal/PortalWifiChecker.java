/*
 * Decides when to open or close the captive-portal login screen by combining Wi-Fi changes with
 * the app's activity lifecycle. A connect to an SSID that DevicesUtils accepts as a dongle name
 * schedules a PortalLoginCheckTask 500 ms later. Its answer comes back to needPortalLogin, which
 * schedules the login activity after LAUNCHER_DELAY or closes it. A disconnect, an empty SSID or
 * any other SSID also closes it. Lifecycle callbacks, registered only between start and stop,
 * track created activities and a resumed count, which gate the launch and reset state when the app
 * leaves the foreground.
 */
package com.yunos.tvhelper.ui.dongle.portal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.motou.DevicesUtils;
import com.taobao.motou.WifiStateManager;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.dongle.activity.CaptivePortalLoginActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;

public class PortalWifiChecker extends WifiStateManager.AdaptWifiStateListener implements PortalLoginCheckTask.CheckCallBack {
    static final String TAG = "PortalWifiChecker";

    /**
     * Created lazily by getInstance, which does no locking, so callers share one instance only if
     * they reach it from one thread.
     */
    private static PortalWifiChecker instance;
    /**
     * Milliseconds between a positive portal check and the attempt to open the login activity.
     */
    private static int LAUNCHER_DELAY = 3 * 1000;
    private boolean isStart;
    /**
     * Set once the login activity has been started; it blocks further launches until close runs or
     * the app goes to the background.
     */
    private boolean isLaunched;
    private WifiStateManager mWifiStateManager;
    private Context mContext;
    /**
     * Activities created and not yet destroyed; used to tell that the app still has UI and to find
     * login activities for close to finish.
     */
    private List<Activity> activities;
    private Handler mMainHandler;
    /**
     * Resumed minus paused activities; the launch runnable needs it above zero so the login screen
     * only opens while something is in the foreground.
     */
    private int mResumeActivityCount;
    private CheckLoginListener mCheckLoginListener;


    public static PortalWifiChecker getInstance() {
        if (instance == null) {
            instance = new PortalWifiChecker();
        }
        return instance;
    }

    private PortalWifiChecker() {
        activities = new ArrayList<>();
        isLaunched = false;
        mResumeActivityCount = 0;
        mContext = LegoApp.ctx();
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public void start() {
        Log.i(TAG, "start");
        isStart = true;
        mWifiStateManager = WifiStateManager.getInstance(mContext);
        mWifiStateManager.registerWifiStateListener(this);
        LegoApp.ctx().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    public void stop() {
        Log.i(TAG, "stop");
        isStart = false;
        if (mWifiStateManager != null) {
            mWifiStateManager.unregisterWifiStateListener(this);
            mWifiStateManager = null;
        }
        // Dropping all pending checks and launches keeps a queued runnable from acting after stop.
        mMainHandler.removeCallbacksAndMessages(null);
        LegoApp.ctx().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }


    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (WelcomeActivity.class.equals(activity.getClass())) {
                clearLast();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mResumeActivityCount++;
            if (!CaptivePortalLoginActivity.class.equals(activity.getClass())) {
                clearLast();
                // Callbacks exist only between start and stop, so mWifiStateManager is set
                // whenever this runs.
                mWifiStateManager.registerWifiStateListener(PortalWifiChecker.this);
                Log.i(TAG, "onActivityStarted " + activity.getClass().getName());
            }
            Log.i(TAG, "mResumeActivityCount:" + mResumeActivityCount);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            mResumeActivityCount--;
            Log.i(TAG, "onActivityPaused mResumeActivityCount:" + mResumeActivityCount);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // On a switch from A to B, A pauses (1 to 0), B resumes (0 to 1), then A stops and
            // sees 1, so state survives. Only a stop with nothing resumed counts as leaving the
            // foreground and clears isLaunched so a later return can launch again.
            if (mResumeActivityCount <= 0) {
                clearLast();
                mMainHandler.removeCallbacksAndMessages(null);
                isLaunched = false;
                Log.i(TAG, "onActivityStopped clearLast");
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.i(TAG, "onActivityDestroyed " + activity.getClass().getName());
            activities.remove(activity);
            // With the last tracked activity gone there is nothing left to launch from, so queued
            // checks and launches are discarded.
            if (activities.isEmpty()) mMainHandler.removeCallbacksAndMessages(null);
        }
    };

    @Override
    public void onWifiChange(boolean connected, String ssid) {
        if (!connected) {
            Log.i(TAG, "onWifiStateChange not connected");
            close();
            return;
        }

        if(TextUtils.isEmpty(ssid)){
            Log.w(TAG, "onWifiStateChange wifiInfo.getSSID() null");
            close();
            return;
        }

        Log.w(TAG, "onWifiStateChange ssid:" + ssid);
        // Removing before posting debounces a burst of change events into one check 500 ms after
        // the last one.
        if (DevicesUtils.isDongleName(ssid)) {
            mMainHandler.removeCallbacks(mCheckRunnable);
            mMainHandler.postDelayed(mCheckRunnable, 500);
        } else close();
    }

    private Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // isStart is read again because the runnable may fire after stop.
            if (isStart) {
                PortalLoginCheckTask.startPortalLoginCheck(PortalWifiChecker.this);
            }
        }
    };

    private Runnable mLaunchRunnable = new Runnable() {
        @Override
        public void run() {
            boolean launchPortal = needLaunchPortal();
            Log.i(TAG, "launch CaptivePortalLoginActivity isStart：" + isStart + " needLaunchPortal：" + launchPortal + " mResumeActivityCount:" + mResumeActivityCount);
            // All three conditions are re-read at run time, since three seconds may have changed
            // them; NEW_TASK is needed because mContext is the Application, not an Activity.
            if (isStart && launchPortal && mResumeActivityCount > 0) {
                try {
                    //启动登录界面
                    Intent intent = new Intent(mContext, CaptivePortalLoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    isLaunched = true;
                } catch (Exception e) {
                    Log.e(TAG, "start CaptivePortalLoginActivity error", e);
                }
            }
        }
    };

    @Override
    public void needPortalLogin(boolean needLogin) {
        if (mCheckLoginListener != null) {
            // The listener sees every result, even when needLaunchPortal stops any launch below.
            mCheckLoginListener.onLoginCallback(needLogin);
        }
        boolean launchPortal = needLaunchPortal();
        LogEx.i("", "needPortalLogin: " + needLogin + " needLaunchPortal:" + launchPortal);
        // With no activities or with the login screen already launched the result is ignored;
        // otherwise true schedules a launch and false closes the screen.
        if (!launchPortal)return;
        if (needLogin) {
            mMainHandler.removeCallbacks(mLaunchRunnable);
            mMainHandler.postDelayed(mLaunchRunnable, LAUNCHER_DELAY);
        } else close();
    }

    public interface CheckLoginListener {
        void onLoginCallback(boolean needLogin);
    }

    public void startCheckNeedLogin(CheckLoginListener listener) {
        LogEx.i("", "startCheckNeedLogin");
        mMainHandler.removeCallbacks(mCheckRunnable);
        // The check fires after one second regardless of the current SSID and still only if
        // isStart is set; the listener stored below is in place before the task can report.
        mMainHandler.postDelayed(mCheckRunnable, 1000);
        mCheckLoginListener = listener;
    }

    public void removeCheckLoginListener() {
        mCheckLoginListener = null;
    }

    private boolean needLaunchPortal() {
        // For example, two live activities and no launch yet give true; any launch since the last
        // reset gives false.
        return !activities.isEmpty() && !isLaunched;
    }

    private void close() {
        // A pending launch is cancelled first, then every tracked CaptivePortalLoginActivity not
        // already finishing is finished.
        mMainHandler.removeCallbacks(mLaunchRunnable);
        isLaunched = false;
        if (!activities.isEmpty()) {
            Log.i(TAG, "close");
            for (Activity activity : activities) {
                if (activity != null && activity.getClass().equals(CaptivePortalLoginActivity.class) && !activity.isFinishing())
                    activity.finish();
            }
        }
    }

}

/*
 * Watches every activity's lifecycle for the login module once it is registered as an
 * application's activity lifecycle callback. Each system callback first passes the event to any
 * listener registered for that activity's ComponentName and state, then updates shared state.
 * Stops are subtracted from starts to detect the app coming to the foreground, which calls
 * PassportManager.onAppForeground unless a rollback switch is set. Creates and destroys of
 * login-related activities are counted, and the last resumed activity is kept through a weak
 * reference. Registering and unregistering lock on the class object, while dispatching reads the
 * same collections without that lock.
 */
package com.youku.usercenter.passport;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.util.SparseArray;

import com.youku.usercenter.passport.activity.MiscLoginActivity;
import com.youku.usercenter.passport.orange.RollBackSwitch;
import com.youku.usercenter.passport.util.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 界面的生命周期监控
 * 
 */
public final class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "YKLogin.ActivityLifecycle";
    
    /**
     * These values are passed as the state argument to ILifecycleCallback and used as keys into
     * mMonitorCns; the annotation declares no retention or allowed-value check of its own.
     */
    public @interface LifecycleState {
        int ON_CREATED   = 1;
        int ON_STARTED   = 2;
        int ON_RESUMED   = 3;
        int ON_PAUSED    = 4;
        int ON_SAVE_STATE= 5;
        int ON_STOPPED   = 6;
        int ON_DESTROYED = 7;
    }

    /**
     * 界面生命周期回调
     *
     */
    public static interface ILifecycleCallback {
        /**
         * 生命周期回调
         * @param state 生命周期, 参见 {@link LifecycleState} 的定义
         * @param activity 指定的界面
         */
        void onLifecycle(@LifecycleState int state, Activity activity);
    }

    /**
     * Kept weak so that remembering the last resumed activity does not stop it from being garbage
     * collected; getCurrentActivity then returns null.
     */
    private WeakReference<Activity> mCurrentActivity;   // 当前界面
    
    /**
     * Goes up on each start and down on each stop, so it counts activities that are started and
     * not yet stopped.
     */
    private int mLiveActivities = 0;    // 活动界面数量
    /**
     * Changes only when an activity that isLoginActivity matches is created or destroyed.
     */
    private int mLoginActivities = 0;   // 登录相关界面数量
    private PassportConfig mConfig;     // 登录配置参数

    // 根据指定的生命周期，保存监控的界面列表
    private SparseArray<HashSet<ComponentName>> mMonitorCns = new SparseArray<>();
    // 监控的界面的回调 - Map<ComponentName, ILifecycleCallback>
    private HashMap<ComponentName, ILifecycleCallback> mLifecycleCbs = new HashMap<>();
    
    // 登录结束回调开关
    private boolean mOpenLoginFinishCallback = true;
    
    public ActivityLifecycle(PassportConfig config) {
        mConfig = config;
    }

    /**
     * 注册界面生命周期回调
     * 
     * @param lifecycleState 生命周期类型, 参见 {@link LifecycleState}
     * @param cn 界面 {@link ComponentName}
     * @param cb 生命周期回调
     */
    public void registerLifecycleCallback(@LifecycleState int lifecycleState, ComponentName cn,
                                          ILifecycleCallback cb) {
        // Locking on the class object means every instance of this class shares one lock.
        synchronized (ActivityLifecycle.class) {
            HashSet<ComponentName> cns = mMonitorCns.get(lifecycleState);
            if (cns == null) {
                cns = new HashSet<>();
                mMonitorCns.put(lifecycleState, cns);
            }
            cns.add(cn);
            
            // Only one callback is kept per ComponentName, so registering the same component for a
            // second state replaces its callback for every state it is monitored in.
            mLifecycleCbs.put(cn, cb);
        }
    }

    /**
     * 取消注册指定界面的生命周期回调<br/>
     * 
     * @param cn 已经注册的界面
     */
    public void unregisterLifecycleCallback(ComponentName cn) {
        synchronized (ActivityLifecycle.class) {
            if (mLifecycleCbs.size() > 0) {
                mLifecycleCbs.remove(cn);
                
                // Removes the component from each state's set as well, so no later event for any
                // state will look up its callback.
                final int sz = mMonitorCns.size();
                if (sz > 0) {
                    for (int i = 0; i < sz; i++) {
                        HashSet<ComponentName> cns = mMonitorCns.valueAt(i);
                        if (cns != null) {
                            cns.remove(cn);
                        }
                    }
                }
            }
        }
    }

    // 通知指定界面的生命周期回调
    private void notifyLifecycleCallback(@LifecycleState int lifecycleState,
                                         Activity activity) {
        final HashSet<ComponentName> cns = mMonitorCns.get(lifecycleState);
        if (cns == null || cns.size() <= 0) { return; }
        
        // 通知回调时, 需要复制对象列表(避免回调中修改对象列表)
        final HashSet<ComponentName> cns1 = new HashSet<>(cns);
        
        ComponentName cn = activity.getComponentName();
        Iterator<ComponentName> iterator = cns1.iterator();
        while (iterator.hasNext()) {
            ComponentName fcn = iterator.next();
            // The loop returns after the first match, and a set holds each name once, so at most
            // one callback runs per event.
            if (cn.equals(fcn)) {
                ILifecycleCallback cb = mLifecycleCbs.get(fcn);
                if (cb != null) {
                    cb.onLifecycle(lifecycleState, activity);
                }
                return;
            }
        }
    }
    
    /**
     * 当前界面<br/>
     * 
     * @return 应用最上层的当前界面
     */
    public Activity getCurrentActivity() {
        return mCurrentActivity != null ? mCurrentActivity.get() : null;
    }
    
    /**
     * 获取登录相关界面数目<br/>
     * 
     * @return 当前开启登录界面的数目
     */
    public int getLoginActivities() {
        return mLoginActivities;
    }
    
    /* 以下是系统回调的生命周期事件 ////////////////////////////////////////////////////////////////////////////////////////////// */
    
    /* (non-Javadoc)
     * @see ActivityLifecycleCallbacks#onActivityCreated(Activity, Bundle)
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        notifyLifecycleCallback(LifecycleState.ON_CREATED, activity);
        
        if (isLoginActivity(activity)) {
            mLoginActivities++;
        }
    }
    
    /**
     * 判断指定界面是否为登录相关界面<br/>
     * 
     * @param activity 某个界面 {@link Activity}
     * @return true 该 Activity 是登录界面/注册界面/MiscLoginActivity
     */
    protected boolean isLoginActivity(Activity activity) {
        // The classes must match exactly, so a subclass of the configured login or register
        // activity is not counted.
        return activity.getClass().equals(mConfig.mLoginActivity) 
            || activity.getClass().equals(mConfig.mRegisterActivity)
            || activity.getClass().equals(MiscLoginActivity.class);
    }

    /* (non-Javadoc)
     * @see ActivityLifecycleCallbacks#onActivityStarted(Activity)
     */
    @Override
    public void onActivityStarted(Activity activity) {
        notifyLifecycleCallback(LifecycleState.ON_STARTED, activity);
        
        mLiveActivities ++;
        // Only the step from 0 to 1 counts as entering the foreground. When one activity opens
        // another, the new one starts (count 2) before the old one stops (count 1), so no
        // foreground event fires.
        if (mLiveActivities == 1) {
            // When this switch is set, onAppForeground is skipped entirely; otherwise the second
            // switch's value is passed to it as its argument.
            boolean rollBackVerifyCookie2 = RollBackSwitch.willRollBack("rollbackVerifyCookie2");
            if (!rollBackVerifyCookie2) {
                Logger.e(TAG, "before onAppForeground");
                PassportManager.getInstance().onAppForeground(RollBackSwitch.willRollBack("rollbackAppForegroundGenStoken"));
            }
            
            Logger.e("app to foreground!");
        }
    }

    /* (non-Javadoc)
     * @see ActivityLifecycleCallbacks#onActivityResumed(Activity)
     */
    @Override
    public void onActivityResumed(Activity activity) {
        notifyLifecycleCallback(LifecycleState.ON_RESUMED, activity);
        
        // This is set on every resume and never cleared on pause, so it can still point at a
        // paused or stopped activity until another one resumes.
        mCurrentActivity = new WeakReference<>(activity);
    }

    /* (non-Javadoc)
     * @see ActivityLifecycleCallbacks#onActivityPaused(Activity)
     */
    @Override
    public void onActivityPaused(Activity activity) {
        notifyLifecycleCallback(LifecycleState.ON_PAUSED, activity);
    }

    /* (non-Javadoc)
     * @see ActivityLifecycleCallbacks#onActivityStopped(Activity)
     */
    @Override
    public void onActivityStopped(Activity activity) {
        notifyLifecycleCallback(LifecycleState.ON_STOPPED, activity);
        
        mLiveActivities --;
        // The clamp keeps a stop without a matching start from leaving the count below zero, which
        // would stop the next start from being seen as the step from 0 to 1.
        if (mLiveActivities < 0) {
            mLiveActivities = 0;
        }
    }

    /* (non-Javadoc)
     * @see ActivityLifecycleCallbacks#onActivitySaveInstanceState(Activity, Bundle)
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        notifyLifecycleCallback(LifecycleState.ON_SAVE_STATE, activity);
    }

    /* (non-Javadoc)
     * @see ActivityLifecycleCallbacks#onActivityDestroyed(Activity)
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        notifyLifecycleCallback(LifecycleState.ON_DESTROYED, activity);
        
        if (isLoginActivity(activity)) {
            mLoginActivities--;
        }
    }
    
    /**
     * The flag is only stored and returned here; nothing in this class reads it.
     */
    public void setLoginFinishCallbackSwitch(boolean doCallback) {
        mOpenLoginFinishCallback = doCallback;
    }
    
    public boolean getLoginFinishCallbackSwitch() {
        return mOpenLoginFinishCallback;
    }
}

/*
 * Keeps an identity set of started activities, fed by lifecycle callbacks registered on the
 * Application. The listener list fires when that set goes from empty to one entry and again when
 * it goes back to empty. The single instance is rebuilt whenever the share lib's context changes,
 * and each new instance registers its own callbacks on that Application.
 */
package com.tmalltv.tv.lib.ali_tvsharelib.all.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tmalltv.tv.lib.ali_tvsharelib.SharelibCtx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Tells when the app goes to the foreground (an activity of it started) or to the background (the
 * last started activity stopped). Activities started before the observer was created are not counted.
 */
public class AppStatObserver {
    private static AppStatObserver mInst;

    /**
     * The instance belongs to the share lib's context; a new context (a new Application, as in tests)
     * gets a new instance.
     */
    public static synchronized AppStatObserver getInst() {
        // The reference comparison of mApp with the current context decides whether to reuse the
        // instance; a rebuilt instance starts with an empty set of activities.
        if (null == mInst || mInst.mApp != SharelibCtx.ctx()) {
            mInst = new AppStatObserver();
        }
        return mInst;
    }

    public interface IAppStatListener {
        void onAppForeground();

        void onAppBackground();
    }

    /**
     * The set is backed by an IdentityHashMap, so activities are told apart by reference rather
     * than by equals, and a repeated start of the same activity is not counted twice.
     */
    private final Set<Activity> mStartedActivities = Collections.newSetFromMap(new IdentityHashMap<Activity, Boolean>());
    /**
     * Listeners are called in the order they registered.
     */
    private final List<IAppStatListener> mListeners = new LinkedList<>();

    private String tag() {
        return LogEx.tag(this);
    }

    private final Application mApp;

    private AppStatObserver() {
        // The context must be an Application, or this cast throws ClassCastException; the
        // callbacks are registered at once, so only activities started after this point are seen.
        mApp = (Application) SharelibCtx.ctx();
        mApp.registerActivityLifecycleCallbacks(mCallbacks);
    }

    public void registerListener(IAppStatListener listener) {
        AssertEx.logic(null != listener);
        // contains uses equals, so a listener equal to one already registered also fails the
        // check; while crashing is disallowed the duplicate is still added.
        AssertEx.logic("duplicated register", !mListeners.contains(listener));
        mListeners.add(listener);
    }

    public void unregisterListenerIf(IAppStatListener listener) {
        mListeners.remove(listener);
    }

    private final Application.ActivityLifecycleCallbacks mCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            // add returns false for an activity already in the set, so only a real change from
            // zero to one fires; for example, starting A and then B fires once, on A.
            if (mStartedActivities.add(activity) && 1 == mStartedActivities.size()) {
                LogEx.i(tag(), "app foreground");
                // Iterating over a copy lets a listener unregister itself or others inside the
                // callback without a ConcurrentModificationException.
                for (IAppStatListener listener : new ArrayList<>(mListeners)) {
                    listener.onAppForeground();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // remove returns false for an activity that started before this instance existed, so
            // stopping it never fires; for example, with A and B counted, stopping B and then A
            // fires once, on A.
            if (mStartedActivities.remove(activity) && mStartedActivities.isEmpty()) {
                LogEx.i(tag(), "app background");
                for (IAppStatListener listener : new ArrayList<>(mListeners)) {
                    listener.onAppBackground();
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}

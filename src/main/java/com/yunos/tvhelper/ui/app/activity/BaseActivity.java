package com.yunos.tvhelper.ui.app.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;

/**
 * Activity hosting one page fragment in its content area. Back goes to that fragment first, and
 * the state the fragment saves through onSaveStateToActivity comes back in fragmentSavedStat()
 * after the activity is re-created.
 */
public class BaseActivity extends BasePermissionActivity {

    private String tag() {
        return LogEx.tag(this);
    }

    private static final String SAVED_FRAGMENT_STAT = "base_activity_fragment_stat";

    private Bundle mFragmentSavedStat;

    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(getScreenOrient());

        Bundle stat = null != savedInstanceState
                ? savedInstanceState.getBundle(SAVED_FRAGMENT_STAT) : null;
        mFragmentSavedStat = null != stat ? stat : new Bundle();
    }

    /**
     * Orientation requested in onCreate; an ActivityInfo.SCREEN_ORIENTATION_* value.
     */
    protected int getScreenOrient() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Replaces the fragment of the content area. Installing the fragment already installed does
     * nothing.
     */
    public void installFragment(Fragment fragment) {
        AssertEx.logic(null != fragment);
        if (fragment == installedFragment()) {
            return;
        }

        LogEx.i(tag(), "fragment: " + fragment.getClass().getSimpleName());
        mFragment = fragment;
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    /**
     * What the installed fragment saved before the activity was destroyed; empty, never null.
     */
    public Bundle fragmentSavedStat() {
        return mFragmentSavedStat;
    }

    @Override
    public void onBackPressed() {
        Fragment f = installedFragment();
        if (f instanceof BaseFragment && f.isAdded() && ((BaseFragment) f).onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Fragment f = installedFragment();
        if (f instanceof BaseFragment) {
            Bundle stat = new Bundle();
            ((BaseFragment) f).onSaveStateToActivity(stat);
            outState.putBundle(SAVED_FRAGMENT_STAT, stat);
        }
    }

    /**
     * The fragment of the last installFragment; after a re-creation, the one the fragment manager
     * restored into the content area.
     */
    private Fragment installedFragment() {
        return null != mFragment
                ? mFragment : getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}

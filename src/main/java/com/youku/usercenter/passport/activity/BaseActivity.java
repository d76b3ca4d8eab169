/*
 * Common base for passport screens: it sets window flags before the layout is created, makes the
 * status bar transparent once, and reports page appear and disappear statistics. Fragments
 * register back-press listeners through addOnBackListener and removeOnBackListener, and the
 * activity keeps them in a list used as a stack. It sends the back key to the most recently added
 * listener. It treats its own page as hidden while any listener is registered, so onResume skips
 * the appear event and onFirstFragmentAdded reports a disappear.
 */
package com.youku.usercenter.passport.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.youku.usercenter.passport.fragment.BaseFragment;
import com.youku.usercenter.passport.fragment.onBackPressedListener;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.util.ThemeUtil;

import java.util.ArrayList;

public class BaseActivity extends Activity implements BaseFragment.IFragmentBackManager {

    protected ArrayList<onBackPressedListener> mFragmentBackStack;
    protected boolean mHandled = false;

    public static final int ANIMATION_DURATION = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are applied before super.onCreate. FLAG_SECURE keeps the window out of
        // screenshots and non-secure displays, and a failure while adding it is only printed.
        if (DataProviderFactory.getDataProvider().getOrientation() == 0) {
            getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        mHandled = false;
        Statistics.skipPage(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        doTransparent();
    }

    /**
     * mHandled is reset in each onCreate, so the status-bar change is applied once per instance,
     * on its first onStart.
     */
    protected void doTransparent() {
        if(!mHandled){
            mHandled = true;
            ThemeUtil.setStatusBarTransparent(this, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!hasFragment()) {
            Statistics.pageAppearDonotSkip(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Statistics.pageDisAppear(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        FragmentManager fm = getFragmentManager();
        // A new intent discards every fragment on the back stack and clears the listener list,
        // without calling onAllFragmentsRemoved.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (null != mFragmentBackStack) {
            mFragmentBackStack.clear();
        }
    }

    @Override
    public void onBackPressed() {

        try {
            if (null != mFragmentBackStack && mFragmentBackStack.size() > 0) {
                // The last listener added gets the back key, so the topmost registered fragment
                // decides. Any Throwable from it or from the default handling is printed, not
                // rethrown.
                onBackPressedListener fragment = mFragmentBackStack.get(mFragmentBackStack.size() - 1);
                fragment.onBackPressed();
            } else {
                super.onBackPressed();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addOnBackListener(onBackPressedListener listener) {
        if (mFragmentBackStack == null) {
            mFragmentBackStack = new ArrayList<onBackPressedListener>();
        }
        mFragmentBackStack.add(listener);

        // Fires on every change from an empty list to one listener, including after the list was
        // emptied earlier.
        if (mFragmentBackStack.size() == 1) {
            onFirstFragmentAdded();
        }
    }

    @Override
    public void removeOnBackListener(onBackPressedListener listener) {
        if (null == mFragmentBackStack || mFragmentBackStack.size() <= 0) {
            return;
        }

        int index = -1;
        int size = mFragmentBackStack.size();
        // Matches by reference and removes only the first occurrence, so a listener added twice
        // needs two removals.
        for (int i = 0; i < size; i++) {
            if (listener == mFragmentBackStack.get(i)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            mFragmentBackStack.remove(index);
            if (mFragmentBackStack.size() == 0) {
                onAllFragmentsRemoved();
            }
        }
    }

    @Override
    public void onFirstFragmentAdded() {
        Statistics.pageDisAppear(this);
    }

    @Override
    public void onAllFragmentsRemoved() {
    }

    protected boolean hasFragment() {
        return mFragmentBackStack != null && mFragmentBackStack.size() > 0;
    }
}

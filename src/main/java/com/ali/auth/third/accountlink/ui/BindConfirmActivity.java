/*
 * Hosts the account-binding flow as one activity that swaps two fragments, the bind page and the
 * agreement page, in a single container. Switching goes through addFragment, which hides the
 * visible fragment and shows or adds the requested one, remembering it in mCurrentFragment. The
 * back key and both fragments' own controls call addFragment to move between pages. onDestroy
 * clears the shared login callback and the login flag.
 */
package com.ali.auth.third.accountlink.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.ali.auth.third.login.util.LoginStatus;
import com.ali.auth.third.ui.R;
import com.ali.auth.third.ui.context.CallbackContext;

public class BindConfirmActivity extends FragmentActivity {

    /**
     * Page selectors accepted by addFragment; any other value selects no fragment.
     */
    public static final int TBOPEN_BIND = 2;
    public static final int TBOPEN_AGREEMENT = 3;

    /**
     * Fragment tags, used so onCreate can find fragments the FragmentManager re-created after a
     * restart.
     */
    private static final String TAG_BIND = "aliauth_bind";
    private static final String TAG_AGREEMENT = "aliauth_agreement";

    private BindFragment mBindFragment;
    private AgreementFragment mAgreementFragment;
    /**
     * The fragment now visible, compared by identity in onKeyDown to choose the back behaviour.
     */
    private Fragment mCurrentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aliauth_activity_auth);
        // After recreation the old fragments already exist, so they are looked up by tag rather
        // than created again; a visible agreement page wins over the bind page.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            mBindFragment = (BindFragment) fm.findFragmentByTag(TAG_BIND);
            mAgreementFragment = (AgreementFragment) fm.findFragmentByTag(TAG_AGREEMENT);
            if (mAgreementFragment != null && !mAgreementFragment.isHidden()) {
                mCurrentFragment = mAgreementFragment;
            } else if (mBindFragment != null && !mBindFragment.isHidden()) {
                mCurrentFragment = mBindFragment;
            }
        }
        // On a fresh start, or when no restored fragment is visible, the bind page is shown first.
        if (mCurrentFragment == null) {
            init();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void init() {
        addFragment(TBOPEN_BIND);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (mBindFragment != null && ft != null) {
            ft.remove(mBindFragment);
        }
        mBindFragment = null;
        mAgreementFragment = null;
        mCurrentFragment = null;

        // Clears the global login callback and resets the login flag when this screen is
        // destroyed.
        CallbackContext.loginCallback = null;
        LoginStatus.resetLoginFlag();
    }

    /**
     * 根据类型 ，和页面，显示相应fragment
     */
    public void addFragment(int type) {
        // An unknown type leaves newFragment null, so mCurrentFragment ends up null.
        Fragment newFragment = null;
        String tag = null;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        switch (type) {
            case TBOPEN_BIND:
                if (mBindFragment == null) {
                    mBindFragment = BindFragment.newInstance();
                }
                newFragment = mBindFragment;
                tag = TAG_BIND;
                break;
            case TBOPEN_AGREEMENT:
                if(mAgreementFragment == null){
                    mAgreementFragment = new AgreementFragment();
                }
                newFragment = mAgreementFragment;
                tag = TAG_AGREEMENT;
                break;
            default:
                break;
        }

        //判断当前显示的fragment是否为空
        if (mCurrentFragment == null) {
            //当前fragment为空，新fragment不为空且未attach，则添加
            if (newFragment != null && !newFragment.isAdded()) {
                // commitAllowingStateLoss lets the switch run even after state is saved, and
                // executePendingTransactions applies it at once so isAdded() is current on the
                // next call.
                ft.add(R.id.aliuser_auth_content, newFragment, tag).commitAllowingStateLoss();
                // 立即执行挂起的事务
                fm.executePendingTransactions();
            }

            mCurrentFragment = newFragment;
        } else {
            // The hide shares the transaction with the show or add below, so one commit swaps both
            // fragments.
            ft.hide(mCurrentFragment);
            //当前fragment不为空
            if (newFragment != null) {
                //新fragment已经attach了，则show
                if (newFragment.isAdded()) {
                    ft.show(newFragment).commitAllowingStateLoss();
                } else {
                    ft.add(R.id.aliuser_auth_content, newFragment, tag).commitAllowingStateLoss();
                }
                // 立即执行挂起的事务
                fm.executePendingTransactions();
            }
            mCurrentFragment = newFragment;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the agreement page, back returns to the bind page and consumes the key. On the
            // bind page, the fragment is told first and the key then still goes to the default
            // handling.
            if (mCurrentFragment == mAgreementFragment) {
                addFragment(BindConfirmActivity.TBOPEN_BIND);
                return true;
            } else if (mCurrentFragment == mBindFragment) {
                mBindFragment.onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}

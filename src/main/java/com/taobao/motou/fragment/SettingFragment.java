/*
 * Builds the settings page with rows for about, the update check, the policy links, security,
 * privacy and logout, and keeps the update and login rows in step with outside events. It listens
 * to UpdateChecker from onCreate to onDestroy, so update callbacks can arrive before or after the
 * view exists, and those callbacks check the views for null. Login broadcasts are received only
 * between onResume and onPause, and onResume first refreshes the logout and security rows. Every
 * row tap goes through onClick, which dispatches on the view id.
 */
package com.taobao.motou.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.activity.AboutActivity;
import com.taobao.motou.activity.SettingItemActivity;
import com.taobao.motou.dialog.AppDialog;
import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.taobao.motou.usercenter.R;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.usercenter.passport.PassportManager;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.trunk.UiTrunkDef;
import com.yunos.tvhelper.ui.trunk.update.biz.UpdateChecker;
import com.yunos.tvhelper.ui.trunk.update.ui.UpdateUiLogic;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

public class SettingFragment extends PageFragment implements View.OnClickListener, UiTrunkDef.IUpdateCheckerListener {
    private static final String TAG = "SettingFragment";

    /**
     * Subtitle of the update row, rewritten by each UpdateChecker callback.
     */
    private TextView mUpdateStatusView;
    private View mUpdateView;
    private View mSecureView;
    private View mPrivacyView;
    private View mLogoutView;
    /**
     * Resolved in onCreate, so both colors exist before onViewCreated or any update callback uses
     * them. The highlight color marks an available update, and the subtitle color is used
     * otherwise.
     */
    private int mHighlightColor;
    private int mSubTitleColor;
    /**
     * Replaced on each showUpdateDialog call and closed in onDestroyView.
     */
    private UpdateUiLogic mUpdateUiCtrl;

    /**
     * All three passport actions lead to the same refresh, since each one can change whether a
     * user is logged in.
     */
    private BroadcastReceiver mLoginStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogEx.d(TAG, "onReceive:" + action);
            if (TextUtils.equals("passport_user_login", action)) {
                updateLogoutView();
            } else if (TextUtils.equals("passport_expire_logout", action)) {
                updateLogoutView();
            } else if (TextUtils.equals("passport_user_logout", action)) {
                updateLogoutView();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources res = getResources();
        mHighlightColor = res.getColor(R.color.user_center_highlight_color);
        mSubTitleColor = res.getColor(R.color.user_center_setting_item_sub_title_color);

        // Registered here rather than in onViewCreated, so listening lasts for the fragment's
        // whole lifetime. It is paired with unregisterUpdateListenerIf in onDestroy.
        UpdateChecker.getInst().registerUpdateListener(this);
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);
        inflater.inflate(R.layout.user_center_setting, parent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.user_center_back).setOnClickListener(this);
        View titleView = view.findViewById(R.id.user_center_title_bar);
        titleView.setBackgroundColor(Color.WHITE);
        TextView titleTextView = (TextView) titleView.findViewById(R.id.user_center_title);
        titleTextView.setText(R.string.user_center_setting);
        titleTextView.setVisibility(View.VISIBLE);

        View aboutView = view.findViewById(R.id.user_center_setting_about);
        TextView titleTv = (TextView) aboutView.findViewById(R.id.user_center_setting_item_title);
        titleTv.setText(R.string.user_center_about);
        TextView summaryTv = (TextView) aboutView.findViewById(R.id.user_center_setting_sub_title);
        // Formats the version string resource with the app's version name.
        summaryTv.setText(getString(R.string.user_center_version, LegoApp.verName()));
        aboutView.setOnClickListener(this);

        mUpdateView = view.findViewById(R.id.user_center_setting_check_update);
        titleTv = (TextView) mUpdateView.findViewById(R.id.user_center_setting_item_title);
        titleTv.setText(R.string.user_center_check_update);
        mUpdateStatusView = (TextView) mUpdateView.findViewById(R.id.user_center_setting_sub_title);
        // The initial status reflects the checker's current state. Later changes arrive through
        // the listener callbacks below.
        if (UpdateChecker.getInst().isUpdateAvailable()) {
            mUpdateStatusView.setText(UpdateChecker.getInst().determineUpdatePromptTitle());
            mUpdateStatusView.setTextColor(mHighlightColor);
        } else {
            mUpdateStatusView.setText(R.string.user_center_latest_version);
            mUpdateStatusView.setTextColor(mSubTitleColor);
        }

        View moreView = mUpdateView.findViewById(R.id.user_center_setting_item_more);
        // The more arrow is hidden on the update row only.
        moreView.setVisibility(View.GONE);
        mUpdateView.setOnClickListener(this);

        View privacyView = view.findViewById(R.id.user_center_setting_policy);
        titleTv = (TextView) privacyView.findViewById(R.id.user_center_setting_item_title);
        titleTv.setText(R.string.privacy_policy);
        privacyView.setOnClickListener(this);

        View histryView = view.findViewById(R.id.user_center_setting_policy_history);
        titleTv = (TextView) histryView.findViewById(R.id.user_center_setting_item_title);
        titleTv.setText(R.string.privacy_policy_histry);
        histryView.setOnClickListener(this);

        View userPrivacyView = view.findViewById(R.id.user_center_setting_user);
        titleTv = (TextView) userPrivacyView.findViewById(R.id.user_center_setting_item_title);
        titleTv.setText(R.string.user_policy);
        userPrivacyView.setOnClickListener(this);

        mSecureView = view.findViewById(R.id.user_secure_center);
        titleTv = (TextView) mSecureView.findViewById(R.id.user_center_setting_item_title);
        titleTv.setText(R.string.user_secure_center);
        mSecureView.setOnClickListener(this);

        mPrivacyView = view.findViewById(R.id.user_privacy);
        titleTv = (TextView) mPrivacyView.findViewById(R.id.user_center_setting_item_title);
        titleTv.setText(R.string.user_privacy);
        mPrivacyView.setOnClickListener(this);
        mPrivacyView.setVisibility(View.VISIBLE);

        // Its listener and visibility depend on login state, so they are set in updateLogoutView,
        // which onResume calls.
        mLogoutView = view.findViewById(R.id.user_center_setting_logout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing before registering covers login changes that happened while the receiver was
        // unregistered.
        updateLogoutView();
        registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mUpdateUiCtrl != null) {
            // Closes the update UI held from the most recent showUpdateDialog call as the view
            // goes away.
            mUpdateUiCtrl.closeObj();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UpdateChecker.getInst().unregisterUpdateListenerIf(this);
    }

    /**
     * Branches that open a page first check that the activity exists and is not finishing. The
     * exceptions are the security and privacy rows, which pass getActivity() straight to
     * SettingItemActivity.open.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.user_center_back == id) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.onBackPressed();
            }
        } else if (R.id.user_center_setting_check_update == id) {
            // If an update is already known, the dialog opens at once; otherwise a fresh check is
            // requested from UpdateChecker.
            if (UpdateChecker.getInst().isUpdateAvailable()) {
                showUpdateDialog();
            } else {
                UpdateChecker.getInst().checkUpdate();
            }
        } else if (R.id.user_center_setting_about == id) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                AboutActivity.open(activity);
            }
        } else if (R.id.user_center_setting_logout == id) {
            showLogoutDialog();
        } else if (R.id.user_center_setting_policy == id) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                UiApiBu.h5().openExtBrowser(activity, SharedPreferenceUtils.getPrivacyUrl());
            }
        } else if (R.id.user_center_setting_policy_history == id) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                UiApiBu.h5().openExtBrowser(activity, SharedPreferenceUtils.getPrivacyHistoryUrl());
            }
        } else if (R.id.user_secure_center == id) {
            // 0 and 1 are passed unchanged to SettingItemActivity.open, while PrivacyFragment's
            // permission row uses 2.
            SettingItemActivity.open(getActivity(), 0);
        } else if (R.id.user_privacy == id) {
            SettingItemActivity.open(getActivity(), 1);
        } else if (R.id.user_center_setting_user == id) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                UiApiBu.h5().openExtBrowser(activity, SharedPreferenceUtils.getUserUrl());
            }
        }
    }

    /**
     * Asks for confirmation before logging out. The positive button logs out through
     * PassportManager, dismisses the dialog and finishes the host activity. The negative button
     * only dismisses the dialog.
     */
    private void showLogoutDialog() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            final AppDialog logoutDialog = new AppDialog(activity);
            logoutDialog.setTitle(R.string.user_center_logout_dialog_title);
            logoutDialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassportManager.getInstance().logout("MotouUserCenterSetting");
                    logoutDialog.dismiss();
                    getActivity().finish();
                }
            });
            logoutDialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logoutDialog.dismiss();
                }
            });
            logoutDialog.show();
        }
    }

    private void showUpdateDialog() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // The cast requires the host activity to be a BaseActivity; any other host throws
            // ClassCastException here.
            mUpdateUiCtrl = new UpdateUiLogic((BaseActivity) activity);
            mUpdateUiCtrl.start(true);
        }
    }

    /**
     * When logged in, the logout and security rows are shown and clickable. When logged out, both
     * are set to GONE, which removes their space and stops them from receiving taps even though
     * their listeners stay set.
     */
    private void updateLogoutView() {
        if (PassportManager.getInstance().isLogin()) {
            mLogoutView.setOnClickListener(this);
            mLogoutView.setVisibility(View.VISIBLE);
            mSecureView.setOnClickListener(this);
            mSecureView.setVisibility(View.VISIBLE);
        } else {
            mLogoutView.setVisibility(View.GONE);
            mSecureView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStartChecking() {
        // mUpdateView and mUpdateStatusView are assigned together in onViewCreated, so checking
        // one covers both, and a callback that arrives before the view exists changes nothing.
        // Disabling the row blocks taps while a check runs, and onUpdateAvailable and onNoUpdate
        // enable it again.
        if (mUpdateView != null) {
            mUpdateStatusView.setText(R.string.user_center_checking_update);
            mUpdateView.setEnabled(false);
        }
    }

    @Override
    public void onUpdateAvailable() {
        if (mUpdateStatusView != null) {
            mUpdateStatusView.setText(UpdateChecker.getInst().determineUpdatePromptTitle());
            mUpdateStatusView.setTextColor(mHighlightColor);
            mUpdateView.setEnabled(true);
        }

        // The dialog opens automatically unless the version preferences hold true under this
        // version name. When there is no update info, the lookup key stays an empty string.
        UiTrunkDef.AppUpdateInfo appUpdateInfo = UpdateChecker.getInst().getUpdateInfo();
        String versionName = "";
        if (appUpdateInfo != null) {
            versionName = appUpdateInfo.verName;
        }

        Boolean hasDialogShow = SpMgr.getInst().versionSp().getBoolean(versionName, false);

        if (!hasDialogShow) {
            showUpdateDialog();
        }
    }

    @Override
    public void onNoUpdate() {
        if (mUpdateStatusView != null) {
            mUpdateStatusView.setText(R.string.user_center_latest_version);
            mUpdateStatusView.setTextColor(mSubTitleColor);
            mUpdateView.setEnabled(true);
        }
    }

    @Override
    public void onCheckFailed() {
        // A failed check shows the same latest-version text as no update and re-enables the row.
        onNoUpdate();
    }

    /**
     * Registers on the application context through LocalBroadcastManager, so only broadcasts sent
     * through that manager inside this app arrive.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("passport_user_login");
        filter.addAction("passport_user_logout");
        filter.addAction("passport_expire_logout");
        LocalBroadcastManager.getInstance(LegoApp.ctx())
                .registerReceiver(mLoginStatusReceiver, filter);
    }

    /**
     * Paired with registerReceiver; onPause and onResume keep the two calls balanced.
     */
    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(LegoApp.ctx())
                .unregisterReceiver(mLoginStatusReceiver);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }
}

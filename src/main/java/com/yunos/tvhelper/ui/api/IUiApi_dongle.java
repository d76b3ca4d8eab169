/*
 * Declares the dongle UI bundle's entry points: opening the dongle, new-device, setting,
 * home-pair, remote-control, environment-selector and rename screens from a calling activity, plus
 * a connection query. UiApiBu.dongle() reaches the implementation by looking up the bundle name
 * below.
 */
package com.yunos.tvhelper.ui.api;

import android.app.Activity;
import android.content.Intent;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public interface IUiApi_dongle {

    final static String bundle = "com.yunos.tvhelper.ui.dongle.UiDongleBu";

    /**
     * Source codes for the from argument of openDongleEntry; UiApiBu.open_dongle_entry passes
     * SRC_UNKNOWN.
     */
    public final static int SRC_UNKNOWN = 0;
    public final static int SRC_LAUNCHER = 1;
    public final static int SRC_VIDEO = 2;
    public final static int SRC_SETTING = 3;

    void openDongleEntry(BaseActivity fromActivity, int from);

    void openNewDeviceEntry(BaseActivity fromActivity);

    void openDongleSetting(BaseActivity fromActivity);

    boolean isDongleConnect(BaseActivity fromActivity);

    void openHomePairActivity(BaseActivity activity);

    boolean openRC(BaseActivity activity);

    void openEnvSelectorActivity(Activity activity);

    Intent getRenameEntryIntent(BaseActivity activity, String devId);
}

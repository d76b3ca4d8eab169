/*
 * Declares the trunk UI bundle's navigation calls for search, device list, about, settings,
 * account, device picker, push message, QR code and miracast screens, plus account dialogs and a
 * guide flag. UiApiBu.trunk() obtains the implementation through the bundle name below.
 */
package com.yunos.tvhelper.ui.api;

import android.app.Activity;
import android.content.Intent;

public interface IUiApi_trunk {

    final static String bundle = "com.yunos.tvhelper.ui.trunk.UiTrunkBu";

    void openSearch(Activity activity, SearchTarget... targets);

    void openDeviceList(Activity activity);

    void openAbout(Activity activity);

    void openSetting(Activity activity);

    void openAcctyk(Activity activity);

    void openAccts(Activity activity);

    void openDevpicker(Activity activity);

    void openPushmsg(Activity activity);

    /**
     * Receives the decoded text when the openQrcode overload that takes a callback finishes
     * scanning.
     */
    public static interface QrCodeCallback {
        public void onResult(String qrcodeText);
    }

    void openQrcode(Activity activity, Intent savedIntent);

    void openQrcode(Activity activity, Intent savedIntent, QrCodeCallback cb);

    void setIdcdiagGuideAlreadyShow();

    void openRacctTbDlg();

    void openRacctYkDlg();

    void openMiracast(Activity activity,String ykMiracast);

    /**
     * Content kinds a search can cover; both search methods take them as varargs, so a caller may
     * pass none, one or several.
     */
    enum SearchTarget {
        VIDEO,
        GAME,
        APP
    }

}

/*
 * Declares the video UI bundle's screens: main page, history, recommendations, search, detail,
 * cast control, photo casting and local photos, plus launch tracking. UiApiBu.video() looks it up
 * by the bundle name below, which lies under a different package root from the other UI bundles.
 */
package com.yunos.tvhelper.ui.api;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;

public interface IUiApi_video {

    final static String bundle = "com.taobao.motou.UiVideoBu";

    void openMainPage(BaseActivity fromActivity);

    void openHistory(BaseActivity fromActivity);

    void openRecommend(BaseActivity fromActivity);

    void openSearch(BaseActivity fromActivity, IUiApi_trunk.SearchTarget... targets);

    void openDetail(BaseActivity fromActivity, String id);

    /**
     * The control screen has three overloads: by content id and type, the same with an extra
     * string, and by URL and title from an activity that can request permissions.
     */
    void openControl(BaseActivity fromActivity, String id, String type, String from, int deviceType);

    void openControl(BaseActivity fromActivity, String id, String type, String from, int deviceType, String extra);

    void openControl(BasePermissionActivity fromActivity, String url, String title);

    /**
     * Opens the control screen for a cast started from an H5 page, carrying the device identity,
     * product code and session id along with the content fields.
     */
    void openControlFromH5Cast(BaseActivity fromActivity, String id, long deviceProCode, String from, String type, String thumbnail, String deviceId, String deviceName, long sessionId);

    void openCastPhoto(BaseActivity fromActivity);

    void openLocalPhoto(BaseActivity fromActivity, String localPlaySearchJson);

    void startLaunchTrack();

}

/*
 * Acts as the central lookup for UI bundles: each static accessor fetches a bundle by its name
 * through getLegoBundle and casts it to that bundle's interface. Some names come from the
 * interface's bundle constant and others are string literals written here. The open_* helpers
 * assert that an activity is given, then either delegate to the dongle bundle or launch a Weex
 * page with a page-tracking tag.
 */
package com.yunos.tvhelper.ui.api;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.weex.fragment.WeexParams;
import com.yunos.tvhelper.ui.weex.std.StdWeexActivity;

public class UiApiBu extends LegoApiBundle {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * The cast assumes the bundle registered under this name implements IUiApi_rc; a mismatch
     * would fail with ClassCastException at the call site.
     */
    public static IUiApi_rc rc() {
        return (IUiApi_rc)getLegoBundle("com.yunos.tvhelper.ui.rc.UiRcBu");
    }
    public static IUiApi_screenshot screenshot() {
        return (IUiApi_screenshot)getLegoBundle("com.yunos.tvhelper.ui.screenshot.UiScreenshotBu");
    }
    public static IUiApi_trunk trunk() {
        return (IUiApi_trunk)getLegoBundle(IUiApi_trunk.bundle);
    }
    public static IUiApi_video video() {
        return (IUiApi_video)getLegoBundle(IUiApi_video.bundle);
    }
    public static IUiApi_dongle dongle() {
        return (IUiApi_dongle)getLegoBundle(IUiApi_dongle.bundle);
    }
    public static IUiApi_lebo lebo() {
        return (IUiApi_lebo)getLegoBundle("com.yunos.tvhelper.ui.lebo.UiLeboBu");
    }
    public static IUiApi_h5 h5() {
        return (IUiApi_h5)getLegoBundle(IUiApi_h5.bundle);
    }
    public static IUiApiUserCenter userCenter() {
        return (IUiApiUserCenter)getLegoBundle("com.taobao.motou.UiUserCenterBu");
    }
    public static IUiApiLocalPlay localPlay() {
        return (IUiApiLocalPlay)getLegoBundle("com.taobao.motou.ui.localplay.UiLocalPlayBu");
    }
    public static IUiApi_lproj lproj() {
        return (IUiApi_lproj)getLegoBundle("com.yunos.tvhelper.ui.localprojection.UiLocalProjectionBu");
    }

    @Override
    protected void onBundleCreate() {
    }

    @Override
    protected void onBundleDestroy() {
    }

    /**
     * Opens the dongle entry with SRC_UNKNOWN, since this helper is not told where the request
     * came from.
     */
    public static void open_dongle_entry(BaseActivity fromActivity) {
        AssertEx.logic(fromActivity != null);
        dongle().openDongleEntry(fromActivity, IUiApi_dongle.SRC_UNKNOWN);
    }

    public static void open_dongle_setting(BaseActivity fromActivity) {
        AssertEx.logic(fromActivity != null);
        dongle().openDongleSetting(fromActivity);
    }

    /**
     * Video chat and home monitor are Weex pages rather than native bundles; each WeexParams pairs
     * the script URL with the page tag used for tracking.
     */
    public static void open_videochat(BaseActivity fromActivity) {
        AssertEx.logic(fromActivity != null);
        StdWeexActivity.open(fromActivity, new WeexParams("https://static.example/page/video_chat.js")
                .setUtPage(UtPublic.UtPage.VIDEO_CHAT));
    }

    public static void open_homemonitor(BaseActivity fromActivity) {
        AssertEx.logic(fromActivity != null);
        StdWeexActivity.open(fromActivity, new WeexParams("https://static.example/page/family_monitor.js")
                .setUtPage(UtPublic.UtPage.HOME_MONITOR));
    }
}

/*
 * Records every screen request as a short string in `calls`, so a test can check which video
 * screens were asked for and in what order. `install()` puts one recorder into `LegoApp`'s static
 * bundle list and into its bundle map under `IUiApi_video.bundle`, so code that looks up that
 * bundle gets this recorder. Only the screen-opening methods record anything; the lifecycle hooks
 * and `startLaunchTrack` do nothing.
 */
package com.taobao.motou.history;

import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.ui.api.IUiApi_trunk;
import com.yunos.tvhelper.ui.api.IUiApi_video;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands for the video UI bundle (control screen) in tests while that bundle is not in the
 * build: records which screens the history code asks for.
 */
public class VideoUiRecorder extends LegoBundle implements IUiApi_video {
    /**
     * Entries are appended in call order and never cleared, so a test reads the whole sequence
     * from one instance; for example, `openDetail(a, "s0001")` appends "detail s0001".
     */
    public final List<String> calls = new ArrayList<>();

    /**
     * Reaches `LegoApp`'s private fields by reflection and reads them with a null receiver, so
     * both must be static; a missing field throws `NoSuchFieldException`. Installing twice adds
     * two list entries, but the map keeps only the later recorder.
     */
    @SuppressWarnings("unchecked")
    public static VideoUiRecorder install() throws Exception {
        VideoUiRecorder ui = new VideoUiRecorder();
        Field fl = LegoApp.class.getDeclaredField("mBundles");
        Field fm = LegoApp.class.getDeclaredField("mBundleMap");
        fl.setAccessible(true);
        fm.setAccessible(true);
        ((List<LegoBundle>) fl.get(null)).add(ui);
        ((Map<String, LegoBundle>) fm.get(null)).put(IUiApi_video.bundle, ui);
        return ui;
    }

    @Override
    protected void onBundleCreate() {
    }

    @Override
    protected void onBundleDestroy() {
    }

    @Override
    public void openMainPage(BaseActivity fromActivity) {
        calls.add("main");
    }

    @Override
    public void openHistory(BaseActivity fromActivity) {
        calls.add("history");
    }

    @Override
    public void openRecommend(BaseActivity fromActivity) {
        calls.add("recommend");
    }

    @Override
    public void openSearch(BaseActivity fromActivity, IUiApi_trunk.SearchTarget... targets) {
        calls.add("search");
    }

    @Override
    public void openDetail(BaseActivity fromActivity, String id) {
        calls.add("detail " + id);
    }

    @Override
    public void openControl(BaseActivity fromActivity, String id, String type, String from, int deviceType) {
        calls.add("control " + id + " " + type + " " + deviceType);
    }

    /**
     * Records the same text as the shorter overload, with `from` and `extra` dropped, so a test
     * cannot tell the two apart; `openControl(a, "v1", "ep", f, 2)` gives "control v1 ep 2".
     */
    @Override
    public void openControl(BaseActivity fromActivity, String id, String type, String from, int deviceType, String extra) {
        calls.add("control " + id + " " + type + " " + deviceType);
    }

    /**
     * This overload records the url and title, so its text has one token fewer than the id-based
     * overloads.
     */
    @Override
    public void openControl(BasePermissionActivity fromActivity, String url, String title) {
        calls.add("control " + url + " " + title);
    }

    /**
     * Only the id is kept; every other cast detail is dropped.
     */
    @Override
    public void openControlFromH5Cast(BaseActivity fromActivity, String id, long deviceProCode, String from, String type,
                                      String thumbnail, String deviceId, String deviceName, long sessionId) {
        calls.add("h5control " + id);
    }

    @Override
    public void openCastPhoto(BaseActivity fromActivity) {
        calls.add("photo");
    }

    @Override
    public void openLocalPhoto(BaseActivity fromActivity, String localPlaySearchJson) {
        calls.add("localPhoto");
    }

    @Override
    public void startLaunchTrack() {
    }
}

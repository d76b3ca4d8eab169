/*
 * Implements the video UI API bundle. Creating the bundle sets up the tracking, source-site,
 * definition and account-permission singletons. Destroying it frees them and stops play-status
 * tracking on the device bridge. Each open method forwards the caller's activity and arguments to
 * a static open method on the matching screen.
 */
package com.taobao.motou;

import com.taobao.motou.activity.HistoryActivity;
import com.taobao.motou.activity.ProgrammeDetailActivity;
import com.taobao.motou.activity.RecommendActivity;
import com.taobao.motou.activity.SearchActivity;
import com.taobao.motou.activity.VideoControlActivity;
import com.taobao.motou.common.SourceSiteMgr;
import com.taobao.motou.common.photo.LocalPhotoActivity;
import com.taobao.motou.common.photo.LocalVideoActivity;
import com.taobao.motou.common.photo.PhotoDirActivity;
import com.taobao.motou.common.play.DefinitionMgr;
import com.taobao.motou.common.ut.DlnaTrack;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.utils.AccountPermissonMgr;
import com.yunos.lego.LegoApiBundle;
import com.yunos.tvhelper.ui.api.IUiApi_trunk;
import com.yunos.tvhelper.ui.api.IUiApi_video;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;

public class UiVideoBu extends LegoApiBundle implements IUiApi_video {

    public static final String REAL_VID = "realVid";

    @Override
    protected void onBundleCreate() {

        // startLaunchTrack reads DlnaTrack.getInst(), so these must be created before it is
        // called.
        DlnaTrack.createInst();
        SourceSiteMgr.createInst();
        DefinitionMgr.createInst();
        AccountPermissonMgr.createInst();
    }

    @Override
    protected void onBundleDestroy() {

        // Frees the same four singletons created in onBundleCreate, one for one.
        DlnaTrack.freeInst();
        SourceSiteMgr.freeInst();
        DefinitionMgr.freeInst();
        AccountPermissonMgr.freeInst();

        // Play-status tracking is stopped on whichever bridge DevBridgeManager currently holds,
        // alongside releasing the singletons.
        DevBridgeManager.getInstance().getDeviceBridge().stopTrackPlayStatus();
    }

    @Override
    public void openSearch(BaseActivity activity, IUiApi_trunk.SearchTarget... searchTarget) {
        SearchActivity.open(activity, searchTarget);
    }

    @Override
    public void openRecommend(BaseActivity activity) {
        RecommendActivity.open(activity);
    }

    @Override
    public void openDetail(BaseActivity activity, String siteKey) {
        ProgrammeDetailActivity.open(activity, siteKey);
    }

    @Override
    public void openMainPage(BaseActivity activity) {
        VideoControlActivity.open(activity);
    }

    @Override
    public void openControl(BasePermissionActivity activity, String siteKey, String proName) {
        // This is the shortest form. It passes no cover, episode 0 and an empty trackFrom, so
        // VideoControlActivity gets the same six arguments as the fuller overloads.
        VideoControlActivity.open(activity, siteKey, proName, null, 0L, "");
    }

    @Override
    public void openControl(BaseActivity activity, String siteKey, String proName, String cover, int selectEpisode) {
        // Same as the six-argument overload, with trackFrom left empty.
        VideoControlActivity.open(activity, siteKey, proName, cover, selectEpisode, "");
    }

    @Override
    public void openControl(BaseActivity activity, String siteKey, String proName, String cover, int selectEpisode, String trackFrom) {
        VideoControlActivity.open(activity, siteKey, proName, cover, selectEpisode, trackFrom);
    }

    @Override
    public void openControlFromH5Cast(BaseActivity activity, String programUrl, long currentTime, String proName, String ccode, String cover,
            String epsNo, String siteNo, long duration) {
        // The H5 cast path passes a program URL with the current playback position and the total
        // duration, instead of a site key.
        VideoControlActivity.openFromH5Cast(activity, programUrl, currentTime, proName, ccode, cover, epsNo, siteNo, duration);
    }

    @Override
    public void openHistory(BaseActivity activity) {
        HistoryActivity.open(activity);
    }

    @Override
    public void openCastPhoto(BaseActivity activity) {
        PhotoDirActivity.open(activity);
    }

    @Override
    public void openLocalPhoto(BaseActivity activity, String key) {
        // The key "video_dir_name" routes to the local video list. Any other key, including null,
        // is treated as a photo directory name and passed on.
        if ("video_dir_name".equals(key)) {
            LocalVideoActivity.open(activity);
        } else {
            LocalPhotoActivity.open(activity, key);
        }
    }

    @Override
    public void startLaunchTrack() {
        // Uses the DlnaTrack instance created in onBundleCreate.
        DlnaTrack.getInst().startLaunchTrack();
    }
}

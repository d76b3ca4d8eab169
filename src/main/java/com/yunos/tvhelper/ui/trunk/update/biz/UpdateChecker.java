/*
 * Keeps one lazily created checker that asks a remote endpoint whether a newer app build exists
 * and reports the outcome to registered listeners. A check moves the state from IDLE to CHECKING
 * and then, in the response callback, to UPDATE_AVAILABLE, NO_UPDATE or FAILED. cancelCheckIf
 * returns the state to IDLE and drops the update info. Each state change goes out to every
 * listener, and a newly registered listener is told the current state at once. Once an update is
 * known, helpers decide whether the package must be downloaded, where it is stored, how the prompt
 * is titled and whether the prompt should show today, using a timestamp saved in shared
 * preferences.
 */
package com.yunos.tvhelper.ui.trunk.update.biz;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.taobao.motou.share.util.DateUtil;
import com.taobao.motou.share.util.FileUtils;
import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.UiTrunkDef;
import com.yunos.tvhelper.ui.trunk.mtop.MtopAppUpdateReq;
import com.yunos.tvhelper.ui.trunk.mtop.MtopAppUpdateResp;

import java.io.File;
import java.util.Date;
import java.util.LinkedList;

public class UpdateChecker {

    /**
     * Shared-preference key for the epoch millis saved by saveLastUpdateTime.
     */
    public static final String LAST_UPDATE_TIME = "last_update_time";

    private static UpdateChecker mInst;

    private enum UpdaterStat {
        IDLE, CHECKING, UPDATE_AVAILABLE, NO_UPDATE, FAILED,
    }

    private LinkedList<UiTrunkDef.IUpdateCheckerListener> mListeners;
    private UpdaterStat mStat;
    /**
     * Set only when the state is UPDATE_AVAILABLE. It is null in every other state.
     */
    private UiTrunkDef.AppUpdateInfo mUpdateInfo;
    private MtopPublic.IMtopListener<MtopAppUpdateResp> mMtopListener;

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new UpdateChecker();
    }

    /**
     * The static field is cleared before closeObj runs. When there is no instance, this does
     * nothing.
     */
    public static void freeInstIf() {
        final UpdateChecker tmp = mInst;

        if (null != tmp) {
            mInst = null;
            tmp.closeObj();
        }
    }

    /**
     * Creates the instance on first use, which keeps createInst's single-instance assertion true
     * here.
     */
    public static UpdateChecker getInst() {
        if (null == mInst) {
            createInst();
        }

        AssertEx.logic(null != mInst);

        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private UpdateChecker() {
        this.mListeners = new LinkedList<UiTrunkDef.IUpdateCheckerListener>();
        this.mStat = UpdaterStat.IDLE;

        this.mMtopListener = new MtopPublic.IMtopListener<MtopAppUpdateResp>() {

            @Override
            public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopAppUpdateResp resp,
                                   MtopPublic.MtopDataSource dataSrc) {
                // A response is only expected after checkUpdate, which clears mUpdateInfo and sets
                // CHECKING.
                AssertEx.logic(UpdaterStat.CHECKING == mStat);
                AssertEx.logic(null == mUpdateInfo);

                // Only a strictly greater remote version counts as an update; an equal version
                // gives NO_UPDATE.
                if (resp.version > LegoApp.verCode()) {
                    mStat = UpdaterStat.UPDATE_AVAILABLE;
                    mUpdateInfo = new UiTrunkDef.AppUpdateInfo(resp);
                    LogEx.i(tag(), "have update info: " + mUpdateInfo);
                } else {
                    mStat = UpdaterStat.NO_UPDATE;
                    LogEx.i(tag(), "no update info");
                }

                notifyListeners();
            }

            @Override
            public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
                LogEx.e(tag(), "hit, err: " + err);
                AssertEx.logic(UpdaterStat.CHECKING == mStat);
                AssertEx.logic(null == mUpdateInfo);

                mStat = UpdaterStat.FAILED;
                notifyListeners();
            }
        };
    }

    /**
     * Cancels any check, then logs and clears the listeners still registered. Callers are expected
     * to have unregistered them all.
     */
    private void closeObj() {
        cancelCheckIf();

        if (!this.mListeners.isEmpty()) {
            for (UiTrunkDef.IUpdateCheckerListener item : this.mListeners) {
                LogEx.e(tag(), "remain item: " + item);
            }
            this.mListeners.clear();

            AssertEx.logic("should unregister all update listener", false);
        }
    }

    /**
     * Registering replays the current state. For example, a listener added after a check found an
     * update gets onUpdateAvailable immediately, while a listener added in IDLE gets no callback.
     */
    public void registerUpdateListener(UiTrunkDef.IUpdateCheckerListener listener) {
        AssertEx.logic(null != listener);
        AssertEx.logic("duplicated register", !this.mListeners.contains(listener));

        this.mListeners.add(listener);

        notifyOneListener(listener);
    }

    public void unregisterUpdateListenerIf(UiTrunkDef.IUpdateCheckerListener listener) {
        AssertEx.logic(null != listener);

        this.mListeners.remove(listener);
    }

    public void checkUpdate() {
        LogEx.i(tag(), "hit");

        // Cancels any pending request and resets the state to IDLE, so a second call restarts the
        // check. The IDLE assertion below depends on this.
        cancelCheckIf();

        AssertEx.logic(UpdaterStat.IDLE == this.mStat);

        this.mStat = UpdaterStat.CHECKING;
        // Listeners get onStartChecking before the request is sent.
        notifyListeners();

        MtopAppUpdateReq req = new MtopAppUpdateReq();

        req.systemVersion = String.valueOf(Build.VERSION.SDK_INT);

        req.uuid = SupportApiBu.api().taid().getTaid();
        req.code = "motou";

        req.versionCode = LegoApp.verCode();
        req.versionName = LegoApp.verName();
        req.channelId = 0L;
        req.appVersion = LegoApp.verName();
        req.os = "android";
        req.modelName = "";

        LogEx.w(tag(), "mobile phone uuid=" + req.uuid + ",utdid=" + SupportApiBu.api().taid().getRawTaid());
        SupportApiBu.api().mtop().sendReq(req, MtopAppUpdateResp.class, this.mMtopListener);
    }

    public boolean isUpdateAvailable() {
        return UpdaterStat.UPDATE_AVAILABLE == mStat;
    }

    //文件未存在，文件md5不相同，都需要去下载独立安装包文件
    public boolean needDownload() {
        // Returns false only when an update is available and the file at the download path exists
        // with an MD5 matching the update info, compared case-insensitively. Every other case,
        // including no update at all, returns true.
        if (isUpdateAvailable()) {
            String path = getDownloadFilePath();
            if (!TextUtils.isEmpty(path)) {
                File downloadFile = new File(path);
                if (downloadFile.exists()) {
                    String fileMd5 = FileUtils.md5(downloadFile);
                    if (!TextUtils.isEmpty(fileMd5) && fileMd5.equalsIgnoreCase(this.mUpdateInfo.md5)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Uses the external cache dir first and the internal one second, each only if it exists and is
     * readable and writable. Returns null if neither qualifies; otherwise returns that dir plus a
     * fixed APK file name.
     */
    public String getDownloadFilePath() {
        final File cache = LegoApp.ctx().getExternalCacheDir();
        String dir = null;

        if (null != cache && cache.exists() && cache.canRead() && cache.canWrite()) {
            dir = cache.getAbsolutePath();
        } else {
            dir = null;

            final File internalCacheDir = LegoApp.ctx().getCacheDir();
            if (null != internalCacheDir && internalCacheDir.exists()
                    && internalCacheDir.canRead() && internalCacheDir.canWrite()) {

                dir = internalCacheDir.getAbsolutePath();
            }
        }

        String path = null;

        if (StrUtil.isValidStr(dir)) {
            path = dir + File.separatorChar + "tvhelper_update.apk";
            LogEx.w(tag(), "download path: " + path);
        }

        return path;
    }

    @NonNull
    public UiTrunkDef.AppUpdateInfo getUpdateInfo() {
        AssertEx.logic(UpdaterStat.UPDATE_AVAILABLE == this.mStat);
        AssertEx.logic(null != this.mUpdateInfo);

        return this.mUpdateInfo;
    }

    /**
     * Valid only in UPDATE_AVAILABLE, because getUpdateInfo asserts that state. A version name
     * ending in beta, in any letter case, selects the beta title.
     */
    public String determineUpdatePromptTitle() {
        String verName = (getUpdateInfo() != null && getUpdateInfo().verName != null ? getUpdateInfo().verName : "");
        return LegoApp.ctx().getString(verName.toLowerCase().endsWith("beta") ? R.string.update_title_beta : R.string.update_title);
    }

    /**
     * Saves the current time only when a check has found an update.
     */
    public void saveLastUpdateTime() {
        if (mUpdateInfo != null) {
            SharedPreferenceUtils.apply(LAST_UPDATE_TIME, System.currentTimeMillis());
        }
    }

    public long getLastUpdateTime() {
        return SharedPreferenceUtils.getLong(LAST_UPDATE_TIME, 0L);
    }

    /**
     * Shows whenever an update is available and no time has been saved. If a time was saved, both
     * dates are cut to the day: a save made yesterday allows the dialog today if the update info's
     * ver exceeds the installed code, and a save made earlier today hides it. If either truncation
     * returns null, the availability result is kept.
     */
    public boolean shouldShowUpdateDialog() {
        boolean show = isUpdateAvailable();
        if (show && getLastUpdateTime() > 0) {
            Date lastUpdateTime = DateUtil.truncatToDay(new Date(getLastUpdateTime()));
            Date currentDate = DateUtil.truncatToDay(new Date());
            if (currentDate != null && lastUpdateTime != null) {
                if (currentDate.after(lastUpdateTime) && mUpdateInfo.ver > LegoApp.verCode()) {
                    show = true;
                } else {
                    show = false;
                }
            }
        }

        return show;
    }

    private void cancelCheckIf() {
        SupportApiBu.api().mtop().cancelReqIf(this.mMtopListener);

        this.mStat = UpdaterStat.IDLE;
        this.mUpdateInfo = null;
    }

    private void notifyListeners() {
        // Loops over a snapshot so listeners can register or unregister during their callbacks
        // without disturbing the loop.
        final Object[] array = this.mListeners.toArray();

        for (Object item : array) {
            notifyOneListener((UiTrunkDef.IUpdateCheckerListener) item);
        }
    }

    private void notifyOneListener(UiTrunkDef.IUpdateCheckerListener target) {
        AssertEx.logic(null != target);

        // IDLE notifies nobody, so listeners are not told about a cancel.
        if (UpdaterStat.IDLE == this.mStat) {
            return;
        } else if (UpdaterStat.CHECKING == this.mStat) {
            target.onStartChecking();
        } else if (UpdaterStat.UPDATE_AVAILABLE == this.mStat) {
            AssertEx.logic(null != this.mUpdateInfo);
            target.onUpdateAvailable();
        } else if (UpdaterStat.NO_UPDATE == this.mStat) {
            target.onNoUpdate();
        } else if (UpdaterStat.FAILED == this.mStat) {
            target.onCheckFailed();
        } else {
            AssertEx.logic(false);
        }
    }

    private String tag() {
        return LogEx.tag(this);
    }
}

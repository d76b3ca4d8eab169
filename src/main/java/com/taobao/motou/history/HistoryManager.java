/*
 * Keeps a play history of cast videos in a local store and, for a logged-in user, in the cloud,
 * and reopens an entry when the user picks one. A track-status callback on the device bridge turns
 * progress reports from the selected device into HistoryItem records. upload() normalizes each
 * record, writes it locally on a five-thread pool and then hands it to CloudHistoryManager on the
 * main thread. Login, logout and device-unbind events push unsent records to the cloud or remove
 * local ones stored under the previous account uid or the unbound device uuid. Queries and updates
 * run on the pool, and each method notes which thread its listener is called on.
 */
package com.taobao.motou.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.model.DevProjStat;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.dev.model.HurlRequest;
import com.taobao.motou.dev.util.AppSourceMgr;
import com.taobao.motou.history.listener.SyncHistoryListener;
import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.history.model.HistoryResult;
import com.taobao.motou.history.model.Scheme;
import com.taobao.motou.history.model.SchemeResult;
import com.taobao.motou.history.mtop.BatchDeleteHistoryMTop;
import com.taobao.motou.history.mtop.HistoryResultMTop;
import com.taobao.motou.history.mtop.SchemeMTop;
import com.taobao.motou.listener.OnSchemeRequestListener;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.share.util.DateUtil;
import com.taobao.motou.share.util.ListUtil;
import com.taobao.motou.share.util.ResUtils;
import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.taobao.motou.share.util.ToastUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.youku.dlnadmc.api.MediaInfo;
import com.youku.dlnadmc.api.PlayStatus;
import com.youku.dlnadmc.callback.TrackPlayStatusCallback;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.result.UserInfo;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HistoryManager {
    private final String TAG = "HistoryManager";
    /**
     * Size of the fixed pool that runs all database tasks; tasks beyond five wait in the pool's
     * queue.
     */
    private final int MAX_THREAD_COUNT = 5;
    /**
     * Sentinel that some sources put in string fields; comparisons against it ignore case, so
     * "null" and "Null" also count as missing.
     */
    private final String NULL = "NULL";
    /**
     * SharedPreferences key holding the uid of the last logged-in account, read back on logout to
     * know whose local records to drop.
     */
    private final String ACCOUNT_UID = "account_uid";

    private ExecutorService mExecutor = Executors.newFixedThreadPool(MAX_THREAD_COUNT);
    private CloudHistoryManager mCloudManger;
    private LocalHistoryManager mLocalManager;
    /**
     * Static so any thread can hand work back to the main looper; shared by runOnUIThread and the
     * direct posts below.
     */
    private static Handler mMainHandler = new Handler(Looper.getMainLooper());
    private SchemeManager mSchemeMgr;
    private SchemeMTop mSchemeMTop;
    /**
     * Compared against each reported track in uploadHistory and set back to null when a track
     * finishes; while it is non-null, reports for any other media are ignored.
     */
    private MediaInfo mCurrentMediaInfo;
    /**
     * Last item that the track callback handed to upload(), reset to null when playback finishes.
     */
    public HistoryItem mCurrentPlayHistoryItem;
    /**
     * Counts track-status reports so that only every hisInterval-th accepted report is recorded;
     * it wraps to 0 at Integer.MAX_VALUE instead of overflowing to a negative value.
     */
    private int mHisInterval = 0;
    /**
     * Play URL of the bridge request, refreshed on each report that reaches the URL check in
     * uploadHistory.
     */
    public String curUrl = "";

    /**
     * 获取当前播放的历史记录HistoryItem
     * @return
     */
    public HistoryItem getCurrentPlayHistoryItem(){
        return mCurrentPlayHistoryItem;
    }
    // 单例模式构造方法
    private static class SingletonHolder {
        /**
         * Holder idiom: the class loader creates INSTANCE on first access to getInstance(), so
         * construction and listener registration happen once, without explicit locking.
         */
        private static final HistoryManager INSTANCE = new HistoryManager();
    }

    /**
     * 获取实例
     *
     * @return
     */
    public static HistoryManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Receives play-state reports from the device bridge. A report is used only while a projection
     * is active and the client uuid of the bridge request equals the uuid of the selected local
     * device, so reports from another device cannot write history.
     */
    private TrackPlayStatusCallback mTrackPlayStatusCallback = new TrackPlayStatusCallback() {

        @Override
        public void onTrackPlayStatus(String s, PlayStatus playStatus) {
            IDeviceBridge deviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
            if (deviceBridge.stat() == DevProjStat.IDLE ||
                deviceBridge.req() == null) {
                return;
            }

            LocalDevPublic.LocalDevice curDev = LocalDevApiBu.api().getCurrentSelectDevice();
            DeviceClient deviceNow = deviceBridge.req().getClient();
            if(curDev==null||deviceNow==null){
                return;
            }
            if (TextUtils.isEmpty(curDev.uuid) ||
                deviceNow.getDeviceUuid() == null) {
                return;
            }
            // 通过设备的uuid来匹配设备
            if (!TextUtils.equals(curDev.uuid, deviceNow.getDeviceUuid())) {
                return;
            }
            //当播放完成时，不再记录到历史记录中
            if(playStatus.getTransportInfo().getTransportState()== 1){
                // Clearing both fields makes getCurrentPlayHistoryItem() return null, and the next
                // track is no longer filtered against the finished media.
                mCurrentPlayHistoryItem=null;
                mCurrentMediaInfo=null;
                return;
            }else{
                uploadHistory(playStatus);
            }

        }

        @Override
        public void onTrackError(String s, int i) {
            // do nothing;
        }
    };

    /**
     * Second step of the goToThirdApp fallback: when a history deep link fails, a scheme is
     * fetched from the server and this listener retries with fromHistory false, so a second
     * failure only shows a toast and does not request again.
     */
    private OnSchemeRequestListener mOnchemeRequestListener = new OnSchemeRequestListener() {

        @Override
        public void onSchemeRequestSucc(SchemeResult result) {
            if (result == null || result.model == null) {
                LogEx.i(TAG, "result is invalidate,result=" + result);
                return;
            }
            goToThirdApp(null, result.model, false);
        }

        @Override
        public void onSchemeRequestFail(Exception e) {
            // do nothing;
        }
    };

    /**
     * Handles local broadcast actions from the passport module; the stored uid lets logout find
     * the right records after PassportManager no longer reports a user.
     */
    private BroadcastReceiver mAccountStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("passport_user_login".equals(action)) {
                // The uid is saved before login() runs, so a later logout can delete this
                // account's local records even though getUid() then returns "".
                SharedPreferenceUtils.apply(ACCOUNT_UID, getUid());
                login();
            } else if ("passport_user_logout".equals(action) || "passport_expire_logout".equals(action)) {
                String preUID = SharedPreferenceUtils.getString(ACCOUNT_UID, "");
                // An empty stored uid means no login was seen since the last cleanup, so nothing
                // is deleted; the key is cleared first so a repeated logout event does not delete
                // again.
                if (!TextUtils.isEmpty(preUID)) {
                    SharedPreferenceUtils.apply(ACCOUNT_UID, "");
                    HistoryManager.this.delete(preUID, null);
                }
            }
        }
    };

    /**
     * On unbind, local records stored under the device uuid are removed on the pool; cloud copies
     * are not touched here.
     */
    private LocalDevPublic.DevBindListener mDevListener = new LocalDevPublic.DevBindListener() {

        @Override
        public void onUnBind(LocalDevPublic.LocalDevice dev) {
            if (dev == null || TextUtils.isEmpty(dev.uuid)) {
                return;
            }
            HistoryManager.this.delete(dev.uuid, null);
        }

        @Override
        public void onBind(LocalDevPublic.LocalDevice dev) {
            // do nothing;
        }
    };

    /**
     * Runs once through the holder and needs LegoApp.ctx() to be ready; it registers the account
     * receiver, the bind listener and the track callback.
     */
    private HistoryManager() {
        mLocalManager = new LocalHistoryManager(LegoApp.ctx());
        mCloudManger = new CloudHistoryManager();
        mSchemeMTop = new SchemeMTop();
        mSchemeMgr = new SchemeManager();
        IntentFilter filter = new IntentFilter();
        filter.addAction("passport_user_login");
        filter.addAction("passport_user_logout");
        filter.addAction("passport_expire_logout");
        LocalBroadcastManager.getInstance(LegoApp.ctx()).registerReceiver(mAccountStatusReceiver, filter);

        LocalDevApiBu.api().registerDevBindListener(mDevListener);
        IDeviceBridge bridge = DevBridgeManager.getInstance().getDeviceBridge();
        bridge.registerTrackPlayStatusListener(mTrackPlayStatusCallback);
    }


    /**
     * 上传历史记录数据
     * @param playStatus
     */
    private void uploadHistory(PlayStatus playStatus) {
        // Only builds the item; storage and upload are left to upload().
        MediaInfo mediaInfo = playStatus.getMediaInfo();
        if (mediaInfo == null) {
            return;
        }

        // 以下情况不需要上报服务器
        if (mCurrentMediaInfo != null && !mediaInfo.equals(mCurrentMediaInfo)) {
            return;
        }
        // H5-cast tracks are skipped while the remote config disables H5 casting, which matches
        // onHistoryClick refusing to open such entries then.
        if (mediaInfo.getPrivateH5Cast() == 1 && !SupportApiBu.api().orange().h5cast().isSupportH5Cast()) {
            return;
        }
        IDeviceBridge bridge = DevBridgeManager.getInstance().getDeviceBridge();
        HurlRequest req = bridge.req();
        curUrl = req.getPlayUrl();
        // Sampling gate. With hisInterval 3, reports at counter 0, 3 and 6 pass, while reports at
        // 1, 2, 4 and 5 only bump the counter. A URL mismatch also just bumps it, so a stale
        // bridge request never records the progress of a new track.
        if (TextUtils.isEmpty(curUrl) || !curUrl.equalsIgnoreCase(mediaInfo.getCurrentUri()) || mHisInterval % SupportApiBu.api().orange().motou().hisInterval != 0) {
            mHisInterval++;
            if (mHisInterval == Integer.MAX_VALUE) {
                mHisInterval = 0;
            }
            return ;
        }
        LocalDevPublic.LocalDevice loaclDev = LocalDevApiBu.api().getCurrentSelectDevice();
        // Without a selected device uuid the record has no owner, because item.uid below is set to
        // the device uuid, not the account uid.
        if (loaclDev == null || !StrUtil.isValidStr(loaclDev.uuid)) {
            mHisInterval++;
            if (mHisInterval == Integer.MAX_VALUE) {
                mHisInterval = 0;
            }
            return;
        }
        //当前位置，时长
        HistoryItem item = new HistoryItem();
        item.uid = loaclDev.uuid;
        // Divided by 1000 with integer division and stored as strings: a relTime of 125400 becomes
        // point "125", which onHistoryClick later parses back as the resume position.
        long position = playStatus.getPositionInfo().getRelTime();
        long duration = playStatus.getPositionInfo().getTrackDuration();
        item.point = (position / 1000 + "");
        item.seconds = (duration / 1000 + "");
        item.playUrl = req.getPlayUrl();
        // 设置页面类型
        item.pageType = mediaInfo.getPrivateH5Cast() == 1 ? "1" : "0";
        item.pageUrl = mediaInfo.getPrivatePageUrlWhenH5Cast();
        // 获取clientname
        AppSourceMgr.ClientApp clientApp = AppSourceMgr.getClientName(mediaInfo.getPrivateFrom(), item.playUrl);
        // The request vid wins unless it is empty or the "NULL" sentinel, in which case the
        // track's own vid is used; for example, request vid "NULL" with track vid "X1" gives
        // videoId "X1".
        if (StrUtil.isValidStr(req.getVid())&&!NULL.equalsIgnoreCase(req.getVid())) {
            item.videoId = req.getVid();
        } else {
            item.videoId = mediaInfo.getPrivateVId();
        }
        // Returns here and in the next check do not advance mHisInterval, so the next report is
        // tried again at once.
        if (clientApp == AppSourceMgr.ClientApp.YOUKU && TextUtils.isEmpty(item.videoId)) {
            LogEx.w(TAG, "vid is null,name=" + req.getTitle());
            return;
        }
        // For YOUKU, a chosen vid that differs from the track vid means the bridge request and
        // the playing track are out of sync. Nothing is recorded then, so progress is not stored
        // under the wrong video.
        if (clientApp == AppSourceMgr.ClientApp.YOUKU && !TextUtils.equals(item.videoId, mediaInfo.getPrivateVId())) {
            LogEx.w(TAG, "request and track vid is not equal, request vid=" + req.getVid() + ", name=" + req.getTitle() +
                ", track vid=" + mediaInfo.getPrivateVId() + ",name=" + mediaInfo.getPrivateTitle());
            return;
        }
        // A missing or "NULL" showId or title becomes an empty string, so the stored record never
        // holds the sentinel.
        if (StrUtil.isValidStr(req.getShowId())&&!NULL.equalsIgnoreCase(req.getShowId())) {
            item.showId = req.getShowId();
        } else {
            item.showId = "";
        }
        if (StrUtil.isValidStr(req.getTitle())&&!NULL.equalsIgnoreCase(req.getTitle())) {
            item.name = req.getTitle();
        } else {
            item.name = "";
        }
        // 记录当前时间
        Date date = new Date();
        item.publishTime = DateUtil.longToDate(date.getTime());
        item.showVideoType = req.getCustomProp("showVideoType", "");
        item.lang = HistoryUtils.getIntByLangCode(req.getCustomProp("langCode", ""));
        item.realVid = req.getCustomProp("realVid", "");
        String category = req.getCustomProp("category", "");
        String categoryId = req.getCustomProp("categoryId", "");

        // category is set only when categoryId parses as an int and category itself is non-empty;
        // a non-numeric id throws inside the try and leaves item.category unset.
        if (StrUtil.isValidStr(categoryId)) {
            try {
                String categoryById = HistoryUtils.getCategoryById(Integer.parseInt(categoryId), category);
                if (StrUtil.isValidStr(category)) {
                    item.category = categoryById;
                }
            } catch (Exception e) {
                // do nothing;
            }
        }

        item.site = String.valueOf(clientApp.mSite);
        item.siteName = clientApp.mClientName;

        // Goes through upload(), so the scheme merge, login status and local and cloud writes
        // apply as for any other item; mCurrentPlayHistoryItem is updated even if upload() later
        // drops the item.
        HistoryManager.getInstance().upload(item, null);
        mCurrentPlayHistoryItem = item;
        // The counter advances after a recorded report too, so the next report lands at counter 1
        // and waits for the following multiple.
        mHisInterval++;
        if (mHisInterval == Integer.MAX_VALUE) {
            mHisInterval = 0;
        }

    }

    /**
     * 登录后上传本地未上传的历史记录
     */
    public void login() {
        // The query for unsent records runs on the pool; the batch upload is posted to the main
        // thread, where upload() also sends single cloud uploads.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<HistoryItem> items = mLocalManager.queryUnuploadHistory();
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCloudManger.batchUpload(items);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 同步所有历史并进行合并
     *
     * @param listener
     */
    public void sysncHistory(SyncHistoryListener listener) {
        // Unlike syncHistory, does nothing and never calls the listener when logged out.
        if (isLogin()) {
            mCloudManger.sync(getUid(), getDeviceId(), listener);
        }
    }

    /**
     * 上传一条历史记录
     *
     * @param item
     * @param listener
     */
    public void upload(final HistoryItem item, final DBOperatorListener listener) {
        // An item needs a uid; uploadHistory fills it with the device uuid, so those records are
        // keyed per device.
        if (item == null || TextUtils.isEmpty(item.uid)) {
            LogEx.e(TAG, "item or uid is null!");
            return;
        }

        // Items that are neither Youku nor H5 need a jump scheme; without one the item is dropped
        // and the listener is never called. Scheme values replace item values only when non-empty,
        // so a scheme siteName of "" keeps the item's siteName.
        if (!HistoryUtils.isYKHistory(item) && !item.isH5()) {
            Scheme scheme = mSchemeMgr.getScheme(item);
            if (scheme == null) {
                return;
            }
            // merge items;
            item.siteName = newUnlessEmpty(scheme.siteName, item.siteName);
            item.site = newUnlessEmpty(scheme.site, item.site);
            item.androidUrl = newUnlessEmpty(scheme.android_url, item.androidUrl);
            item.videoId = newUnlessEmpty(scheme.videoId, item.videoId);
            item.name = retEmptyIfNull(item.name);
        }

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 处理原始上传数据
                handleOrignalUploadItem(item);
                // status records the login state at write time: 1 means the item is also sent to
                // the cloud below, and 0 keeps it local only.
                if (PassportManager.getInstance().isLogin()) {
                    item.status = 1;
                } else {
                    item.status = 0;
                }
                // 执行缓存优酷历史信息
                if (HistoryUtils.isYKHistory(item) && TextUtils.isEmpty(item.showId)) {
                    item.showId = HistoryUtils.getShowId(item);
                }
                // The video key is assigned before the local write, since delete() later finds
                // stored rows by videoKey.
                HistoryUtils.assignHistoryVideoKey(item);
                boolean bSuccess = mLocalManager.write(item);
                // The cloud upload is posted to the main thread once the item is complete.
                if (item.status == 1) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mCloudManger.upload(item);
                        }
                    });
                }
                // The listener is called on the pool thread, not the main thread, and reports only
                // the result of the local write.
                if (listener != null) {
                    DBOperatorResult result = new DBOperatorResult();
                    result.setSuccess(bSuccess);
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * 批量插入历史记录
     *
     * @param items    历史记录列表
     * @param listener 回调
     */
    public void upload(final List<HistoryItem> items, final DBOperatorListener listener) {
        // The local write on the pool and the cloud batch upload below start independently; the
        // cloud call runs on the caller's thread, does not wait for the local result and is not
        // gated on login here.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean bSuccess = mLocalManager.write(items);
                if (listener != null) {
                    DBOperatorResult result = new DBOperatorResult();
                    result.setSuccess(bSuccess);
                    listener.onResult(result);
                }
            }
        });
        // 批量更新云端播放历史
        mCloudManger.batchUpload(items);
    }

    /**
     * 删除多条历史记录
     *
     * @param items
     */
    public void delete(final List<HistoryItem> items, final DBOperatorListener listener) {
        // Flow: find which items are known to the cloud, delete those remotely first if logged in,
        // and delete locally only after remote success. On remote failure nothing local is
        // removed, a toast shows and the listener gets false on the main thread.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<HistoryItem> clouds = getCloudItems(items);
                if (!ListUtil.isEmpty(clouds)) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Login is checked on the main thread just before the cloud call; when
                            // logged out, deleteDB runs right here on the main thread, so the
                            // listener is called there too.
                            if (PassportManager.getInstance().isLogin()) {
                                LogEx.w(TAG, "delete history, user is login.");
                                mCloudManger.delete(clouds, new BatchDeleteHistoryMTop.OnCloudHistoryDeleteListener() {

                                    @Override
                                    public void onSuccess() {
                                        // Local deletion after cloud success runs on a new thread
                                        // rather than the pool, which keeps database work out of
                                        // the cloud callback.
                                        new Thread(new Runnable() {

                                            @Override
                                            public void run() {
                                                deleteDB(items, listener);
                                            }
                                        }).start();
                                    }

                                    @Override
                                    public void onFailure() {
                                        runOnUIThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                Toast.makeText(LegoApp.ctx(), ResUtils
                                                    .getString(R.string.delete_history_failure), Toast.LENGTH_SHORT).show();
                                                if (listener != null) {
                                                    DBOperatorResult result = new DBOperatorResult();
                                                    result.setSuccess(false);
                                                    listener.onResult(result);
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                deleteDB(items, listener);
                            }
                        }
                    });
                } else {
                    LogEx.w(TAG, "no cloud history, only delete local history.");
                    // No stored item has a cloud id, so only local rows are removed, on the pool
                    // thread.
                    deleteDB(items, listener);
                }
            }

        });
    }

    /**
     * 取消删除操作
     */
    public void cancelDelete() {
        mCloudManger.cancelDelete();
    }

    /**
     * Runs on whichever thread calls it and calls the listener on that same thread.
     */
    private void deleteDB(List<HistoryItem> items, DBOperatorListener listener) {
        boolean bSuccess = mLocalManager.delete(items);
        if (listener != null) {
            DBOperatorResult result = new DBOperatorResult();
            result.setSuccess(bSuccess);
            listener.onResult(result);
        }

    }

    /**
     * Removes local records stored under the given key; callers here pass either an account uid or
     * a device uuid.
     */
    public void delete(final String uid, final DBOperatorListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean bSuccess = mLocalManager.delete(uid);
                if (listener != null) {
                    DBOperatorResult result = new DBOperatorResult();
                    result.setSuccess(bSuccess);
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * listener.onComplete is called with true once merge returns; the merge result itself is not
     * checked.
     */
    public void merge(final HistoryResult result, final HistoryResultMTop.SyncHistoryMTopListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mLocalManager.merge(result);
                if (listener != null) {
                    listener.onComplete(true);
                }
            }
        });
    }

    /**
     * 查询最近历史记录
     *
     * @param nums
     * @param listener
     */
    public void query(final int nums, final DBOperatorListener listener) {
        // Scoped to the current account uid and selected device id, either of which may be ""; the
        // result, always marked as success, is delivered on the main thread.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<HistoryItem> items = mLocalManager.query(getUid(), getDeviceId(), nums);
                if (listener != null) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            DBOperatorResult result = new DBOperatorResult();
                            result.setSuccess(true);
                            result.setHistoryItems(items);
                            listener.onResult(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Same as the query above, but with an explicit device id in place of the selected device.
     */
    public void query(final String deviceId, final int nums, final DBOperatorListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<HistoryItem> items = mLocalManager.query(getUid(), deviceId, nums);
                if (listener != null) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            DBOperatorResult result = new DBOperatorResult();
                            result.setSuccess(true);
                            result.setHistoryItems(items);
                            listener.onResult(result);
                        }
                    });
                }
            }
        });
    }

    public void query(final String vid, final DBOperatorListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // With no listener, the lookup is skipped entirely.
                if (listener != null) {
                    // The lookup runs on the executor. success is set only when a record is found.
                    final HistoryItem item = mLocalManager.queryByVid(getUid(), getDeviceId(), vid);
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            DBOperatorResult result = new DBOperatorResult();
                            if (item != null) {
                                result.setSuccess(true);
                                List<HistoryItem> items = new ArrayList<HistoryItem>();
                                items.add(item);
                                result.setHistoryItems(items);
                            }
                            listener.onResult(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Uses the current uid and device; when logged out with no selected device, both are "" and
     * the listener gets onComplete(false) right away.
     */
    public void syncHistory(SyncHistoryListener listener) {
        syncHistory(getUid(), getDeviceId(), listener);
    }

    /**
     * 同步设备或用户的历史
     *
     * @param listener
     */
    public void syncHistory(String uid, String deviceId, SyncHistoryListener listener) {
        // Either key alone is enough, so a device-only sync works without login.
        if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(deviceId)) {
            LogEx.i(TAG, "both uid and deviceId are empty!");
            if(listener!=null){
                listener.onComplete(false);
            }
            return;
        }

        mCloudManger.sync(uid, deviceId, listener);
    }

    /**
     * 取消同步
     */
    public void cancelSyncHistory(SyncHistoryListener listener) {
        mCloudManger.cancelSync(listener);
    }

    public void onHistoryClick(BaseActivity activity, HistoryItem item) {
        // position is in seconds, as stored in item.point by uploadHistory.
        int position = 0;
        if (HistoryUtils.isYKHistory(item)) {
            try {
                // A non-numeric point falls back to 0 and a completed item restarts from 0; for
                // example, point "125" resumes at 125 unless the item is completed.
                position = Integer.parseInt(item.point);
            } catch (Exception e) {
                position = 0;
            }
            if (item.isCompleted()) {
                position = 0;
            }
            UiApiBu.video().openControl(activity, item.videoId, item.name, "", position, item.realVid);
        } else if (item.isH5()) {
            if (!SupportApiBu.api().orange().h5cast().isSupportH5Cast()) {
                ToastUtils.toastShort(R.string.not_support_ht_cast);
                return;
            }
            // An H5 item with an empty pageUrl does nothing on click.
            if (!TextUtils.isEmpty(item.pageUrl)) {
                UiH5Public.UiH5Opt h5Opt = new UiH5Public.UiH5Opt(item.pageUrl);
                UiApiBu.h5().openBrowser(activity, h5Opt);
            }
        } else {
            goToThirdApp(item, null, true);
        }
    }

    /**
     * 多条数据批量更新视频状态
     *
     * @param items
     * @param listener
     */
    public void updateStatus(final List<HistoryItem> items, final DBOperatorListener listener) {
        // The listener result is posted to the main thread, as in the query methods.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean bSuccess = mLocalManager.updateStatus(items);
                if (listener != null) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            DBOperatorResult result = new DBOperatorResult();
                            result.setSuccess(bSuccess);
                            listener.onResult(result);
                        }
                    });

                }

            }
        });
    }

    /**
     * 获取当前账号uid
     *
     * @return
     */
    private String getUid() {
        // Returns "" when no user info is available, which callers then pass as an empty uid key
        // to query and sync.
        UserInfo info = PassportManager.getInstance().getUserInfo();
        return info != null ? info.mUid : "";
    }

    /**
     * 获取当前投屏设备唯一id
     *
     * @return
     */
    private String getDeviceId() {
        // The catch covers the case where no device is selected and getCurrentSelectDevice() gives
        // null; "" is returned then.
        try {
            return LocalDevApiBu.api().getCurrentSelectDevice().uuid;
        } catch (Exception e) {
            LogEx.e(TAG, "getDeviceId error=" + e.getMessage());
        }
        return "";
    }

    /**
     * 获取用户是否登录
     *
     * @return
     */
    private boolean isLogin() {
        return PassportManager.getInstance().isLogin();
    }

    /**
     * Keeps only items with a non-empty cloud id.
     */
    private List<HistoryItem> filterCloudHistory(List<HistoryItem> hisList) {
        List<HistoryItem> cloudHis = new ArrayList<HistoryItem>();
        if (!ListUtil.isEmpty(hisList)) {
            for (HistoryItem item : hisList) {
                if (!TextUtils.isEmpty(item.id)) {
                    cloudHis.add(item);
                }
            }
        }
        return cloudHis;
    }

    /**
     * Looks up the stored rows by videoKey, so cloud ids come from the database and not from the
     * passed items; items without a videoKey are not looked up.
     */
    private List<HistoryItem> getCloudItems(List<HistoryItem> items) {
        List<String> keys = new ArrayList<String>();
        if (!ListUtil.isEmpty(items)) {
            for (HistoryItem item : items) {
                if (!TextUtils.isEmpty(item.videoKey)) {
                    keys.add(item.videoKey);
                }
            }
        }

        List<HistoryItem> cloudItems = new ArrayList<HistoryItem>();
        List<HistoryItem> targetItems = mLocalManager.query(keys);
        if (!ListUtil.isEmpty(targetItems)) {
            for (HistoryItem item : targetItems) {
                if (!TextUtils.isEmpty(item.id)) {
                    cloudItems.add(item);
                }
            }
        }

        return cloudItems;
    }

    private void handleOrignalUploadItem(HistoryItem item) {
        if (item != null) {
            item.showId = retEmptyIfNull(item.showId);
            item.videoId = retEmptyIfNull(item.videoId);
        }
    }

    private String retEmptyIfNull(String str) {
        // Example: null, "null", "NULL" and "  " all give "", while " a " is returned unchanged,
        // spaces included.
        if ((str == null) || NULL.equalsIgnoreCase(str) || TextUtils.isEmpty(str.trim())) {
            return "";
        }

        return str;
    }

    private String newUnlessEmpty(String newStr, String oldStr) {
        // Example: ("", "old") gives "old", and ("new", "old") gives "new".
        return TextUtils.isEmpty(newStr) ? oldStr : newStr;
    }

    private void runOnUIThread(Runnable runnable) {
        mMainHandler.post(runnable);
    }


    /**
     * 跳转第三方App播放
     * @param history
     * @param scheme
     * @param fromHistory
     */
    public void goToThirdApp(HistoryItem history, Scheme scheme, boolean fromHistory) {
        // A history item supplies only androidUrl, while a scheme supplies androidUrl and a
        // package name.
        Intent intent = new Intent();
        String url = fromHistory ? (history != null ? history.androidUrl : "") : (scheme != null ? scheme.android_url : "");
        String pkg = fromHistory ? "" : (scheme != null ? scheme.pkg : "");
        LogEx.i(TAG, "androidUrl=" + url + ",pkg=" + pkg);
        // Order: deep link if a URL exists, else launch the installed package, else send the user
        // to the market for a named package and stop.
        if (!TextUtils.isEmpty(url)) {
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (HistoryUtils.isInstalled(pkg)) {
            intent = LegoApp.ctx().getPackageManager().getLaunchIntentForPackage(pkg);
        } else if (!TextUtils.isEmpty(pkg)) {
            HistoryUtils.showToast(R.string.install_tip, Toast.LENGTH_SHORT);
            HistoryUtils.goToMarket(pkg);
            return;
        }
        // For a history item, a failed start triggers a scheme request whose success calls back
        // here with fromHistory false; a failure with a scheme only logs and shows a toast.
        try {
            LegoApp.ctx().startActivity(intent);
        } catch (Exception e) {
            if (!fromHistory) {
                LogEx.e(TAG, "fail to start activity,error=" + e.getMessage());
                ToastUtils.toastLong(R.string.fail_to_jump_other);
            } else {
                if (history != null) {
                    mSchemeMTop.requestScheme(history, mOnchemeRequestListener);
                }
            }
        }
    }
}

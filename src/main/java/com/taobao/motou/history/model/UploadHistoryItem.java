/*
 * Converts a local HistoryItem into the entry shape that is serialized for batch upload. The
 * item's uid always goes to deviceId. userId comes from the logged-in passport account instead of
 * the item. String point, site and publishTime become numbers.
 */
package com.taobao.motou.history.model;

import android.text.TextUtils;

import com.taobao.motou.share.util.DateUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.result.UserInfo;

public class UploadHistoryItem {
    public String showId;
    public String videoId;
    public String playUrl;
    public String name;
    public String showVideoType;
    public String category;
    public String userId;
    public int lang;
    public String extra;
    public long publishTime;
    /**
     * The constructor replaces this "0" default with item.pageType, which may be null.
     */
    public String pageType = "0";
    public String pageUrl;
    public String deviceId;
    public int point;
    public int site;
    public String hd;
    private final String TAG = "UploadHistoryItem";

    public UploadHistoryItem(HistoryItem item) {
        deviceId = item.uid;
        showId = item.showId;
        videoId = item.videoId;
        playUrl = item.playUrl;
        name = item.name;
        showVideoType = item.showVideoType;
        category = item.category;
        userId = getUid();
        lang = item.lang;
        extra = item.extra;
        publishTime = DateUtil.stringTimeToLong(item.publishTime);
        pageType = item.pageType;
        pageUrl = item.pageUrl;

        // A null or non-numeric point is logged, and point stays 0.
        try {
            point = Integer.parseInt(item.point);
        } catch (Exception e) {
            LogEx.e(TAG, "error=" + e.getMessage());
        }

        // A bad site is logged and set to 0 explicitly, the same value as the int default.
        try {
            site = Integer.parseInt(item.site);
        } catch (Exception e) {
            LogEx.e(TAG, "error=" + e.getMessage());
            site = 0;
        }
    }

    /**
     * Reads the current passport user; a missing user or an empty mUid yields "0".
     */
    private String getUid() {
        UserInfo info = PassportManager.getInstance().getUserInfo();
        String uid = "0";
        if (info != null && !TextUtils.isEmpty(info.mUid)) {
            uid = info.mUid;
        }

        return uid;
    }
}

/*
 * Holds one play record as strings and derives display text and state from it. The progress
 * helpers parse point (the position reached) and seconds (the total length) into integers. A
 * remaining time of ten seconds or less counts as finished. status 1 marks an entry as uploaded.
 */
package com.taobao.motou.history.model;

import android.text.TextUtils;

import com.taobao.motou.history.R;
import com.taobao.motou.share.util.ResUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;

public class HistoryItem {
    public String androidUrl;
    public String imgUrl;
    public String hd;
    public String name;
    public String playUrl;
    public String point;
    public String seconds;
    public String publishTime;
    public String site;
    public String siteName;
    public String siteLogo;
    public String videoId;
    public String uid;
    public String showId;
    public String videoUniqueKey;

    public String id;
    public String showVideoType;
    public String category;
    /**
     * Defaults to "0"; "1" marks uid as a user id. HistoryResultMTop sets "0" for device-owned
     * entries and "1" otherwise.
     */
    public String accountType = "0";
    public String videoKey;
    public int lang;

    public String extra;

    public int status;

    public String realVid;
    public String pageType;
    public String pageUrl;

    public HistoryItem() {
    }

    /**
     * Copies the fields one by one; status, realVid, pageType and pageUrl are not copied, so a
     * copy starts with status 0 and isUploaded returns false.
     */
    public HistoryItem(HistoryItem item) {
        androidUrl = item.androidUrl;
        imgUrl = item.imgUrl;
        name = item.name;
        playUrl = item.playUrl;
        point = item.point;
        seconds = item.seconds;
        this.publishTime = item.publishTime;
        site = item.site;
        siteName = item.siteName;
        siteLogo = item.siteLogo;
        videoId = item.videoId;
        uid = item.uid;
        showId = item.showId;
        videoUniqueKey = item.videoUniqueKey;

        id = item.id;
        showVideoType = item.showVideoType;
        category = item.category;
        accountType = item.accountType;

        videoKey = item.videoKey;
        lang = item.lang;
        hd = item.hd;
        extra = item.extra;
    }

    /**
     * If point fails to parse, both values stay 0; if only seconds fails, point keeps its parsed
     * value and seconds stays 0, so the tip is empty.
     */
    public String getProgressTip() {
        int point = 0;
        int seconds = 0;
        try {
            point = Integer.parseInt(this.point);
            seconds = Integer.parseInt(this.seconds);
        } catch (Exception e) {
            LogEx.e("HistoryItem", "point is not a number!" + "point=" + this.point);
        }

        String tipMessage = "";
        // Needs seconds of at least 2 to produce a tip, while isCompleted accepts any positive
        // value; otherwise the empty string is returned.
        if (seconds > 1) {
            int remainTime = seconds - point;
            // Example: with seconds 600, point 595 leaves 5 and gives the complete text. Point 45
            // gives the under-a-minute text. Point 130 gives minute 2 by integer division.
            if (remainTime <= 10) {
                tipMessage = ResUtils.getString(R.string.play_complete);
            } else if (point < 60) {
                tipMessage = LegoApp.ctx().getResources().getString(R.string.play_hisotry_less_one_min);
            } else {
                int minute = point / 60;
                tipMessage = LegoApp.ctx().getResources().getString(R.string.play_history_progress, minute);
            }
        }

        return tipMessage;
    }

    /**
     * pageType "1" marks the entry as H5; null or any other value does not.
     */
    public boolean isH5() {
        return "1".equals(pageType);
    }

    /**
     * Uses the same parsing and ten-second rule as getProgressTip, but any positive seconds
     * counts. For example, seconds 1 and point 0 leave 1 remaining, which reports completed.
     */
    public boolean isCompleted() {
        boolean completed = false;
        int point = 0;
        int seconds = 0;
        try {
            point = Integer.parseInt(this.point);
            seconds = Integer.parseInt(this.seconds);
        } catch (Exception e) {
            LogEx.e("HistoryItem", "point is not a number!" + "point=" + this.point);
        }

        if (seconds > 0) {
            int restSeconds = seconds - point;
            if (restSeconds <= 10) {
                completed = true;
            }
        }

        return completed;
    }

    /**
     * BatchUploadHistoryMTop sets status to 1 after a successful batch upload.
     */
    public boolean isUploaded() {
        return 1 == status;
    }

    /**
     * True only for a non-empty imgUrl that starts with "/"; null or empty gives false.
     */
    public boolean isLocalPic() {
        return !TextUtils.isEmpty(imgUrl) && imgUrl.startsWith("/");
    }

    @Override
    public String toString() {

        // Concatenates name=value pairs with no separator between pairs.
        String str = "uid=" + uid + "videoKey=" + videoKey + "videoId=" + videoId + "accountType="
                + accountType + "showVideoType=" + showVideoType + "category=" + category
                + "name=" + name + "playUrl=" + playUrl + "point=" + point + "seconds=" + seconds
                + "site=" + site + "siteName=" + siteName + "siteLogo=" + siteLogo + "publishTime="
                + publishTime + "imgUrl=" + imgUrl + "androidUrl=" + androidUrl;

        return str;
    }
}

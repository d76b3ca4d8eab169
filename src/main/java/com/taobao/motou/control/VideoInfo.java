/*
 * Identifies a video to control, either as a Youku video keyed by vid and realVid or as another
 * source keyed by its play URL. Instances are built from a history item, copied, or created from a
 * vid with an optional play URL. The play URL decides isYouku, and a vid alone is treated as
 * Youku. equals compares only by the key that fits the source, and getDecodeVid puts encoded vids
 * into the numeric form before they are compared.
 */
package com.taobao.motou.control;

import android.text.TextUtils;
import android.util.Base64;

import com.taobao.motou.history.HistoryUtils;
import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.history.model.SchemeResult;
import com.taobao.motou.dev.util.AppSourceMgr;

public class VideoInfo {

    public String vid;
    public SchemeResult schemeResult;
    public boolean isYouku;
    public String playUrl;
    public String realVid;
    public HistoryItem historyItem;

    public VideoInfo(HistoryItem item) {
        vid = item.videoId;
        realVid = item.realVid;
        // isYouku chooses which fields equals compares, so it must be set before any comparison.
        isYouku = HistoryUtils.isYKHistory(item);
        playUrl = item.playUrl;
        historyItem = item;
    }

    public VideoInfo(VideoInfo info) {
        // A null source leaves every field at its default, so isYouku is false and the strings are
        // null.
        if(info != null) {
            vid = info.vid;
            realVid = info.realVid;
            isYouku = info.isYouku;
            playUrl = info.playUrl;
            historyItem = info.historyItem;
        }
    }

    public VideoInfo(String vid, String playUrl) {
        this.vid = vid;
        isYouku = AppSourceMgr.getClientName(playUrl) == AppSourceMgr.ClientApp.YOUKU;
        this.playUrl = playUrl;
    }

    /**
     * With no play URL the video is assumed to be Youku, and the play URL becomes empty rather
     * than null.
     */
    public VideoInfo(String vid) {
        this.vid = vid;
        this.isYouku = true;
        this.playUrl = "";
    }

    public boolean isLive() {
        // A Youku video with no vid counts as live.
        return isYouku && TextUtils.isEmpty(vid);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof VideoInfo)) {
            return false;
        }
        VideoInfo other = (VideoInfo)obj;
        if (other.isYouku != isYouku) {
            return false;
        }
        if (isYouku) {
            // Two Youku entries that both have no vid are treated as the same, so two live entries
            // match each other.
            if (TextUtils.isEmpty(vid) && TextUtils.isEmpty(other.vid)) {
                return true;
            }

            //phone decode
            String cVid = getDecodeVid(vid);
            String oVid = getDecodeVid(other.vid);
            String cRealVid = getDecodeVid(realVid);
            String oRealVid = getDecodeVid(other.realVid);
            // Both the decoded vid and the decoded realVid must be non-empty and equal, so entries
            // with no realVid never match unless they are the same object.
            if (!TextUtils.isEmpty(cVid) && cVid.equals(oVid) &&
                !TextUtils.isEmpty(cRealVid) && cRealVid.equals(oRealVid)) {
                return true;
            }
        } else {
            // For non-Youku videos, two empty play URLs count as equal, and otherwise the URLs
            // must match exactly.
            if ((TextUtils.isEmpty(playUrl) && TextUtils.isEmpty(other.playUrl)) ||
                (!TextUtils.isEmpty(playUrl) && playUrl.equals(other.playUrl))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only vids starting with "X" are decoded, and any other value comes back unchanged.
     */
    public static String getDecodeVid(String vid) {
        if (!TextUtils.isEmpty(vid)) {
            String preFix = vid.substring(0, 1);
            if (preFix.equals("X")) {
                // Base64 padding is restored from the length after the prefix; a remainder of 3
                // appends "=", a remainder of 2 appends "==", and a remainder of 0 or 1 adds
                // nothing.
                int l = vid.substring(1).getBytes().length % 4;
                if (l == 3) {
                    vid = vid + "=";
                } else if (l == 2) {
                    vid = vid + "==";
                }

                try {
                    // The decoded text is parsed as a long and shifted right by two bits. If
                    // decoding or parsing fails, the padded vid is returned instead.
                    vid = "" + (Long.parseLong(
                        new String(Base64.decode(vid.substring(1), Base64.DEFAULT)))
                        >> 2);
                } catch (Exception e) {
                }
            }
        }

        return vid;
    }

    @Override
    public String toString() {
        return "VideoInfo{" +
               "vid='" + vid + '\'' + ",realVid=" + realVid + '\'' +
               ", isYouku=" + isYouku +
               ", playUrl='" + playUrl + '\'' +
               '}';
    }
}

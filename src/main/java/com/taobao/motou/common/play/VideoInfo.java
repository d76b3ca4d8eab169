/*
 * Describes one video to play, identified by Youku vid and upgraded vid or, for other sources, by
 * play URL, with optional history, scheme and H5-cast data. Constructors fill it from a vid, a
 * URL, a history entry or another instance; equals and hashCode choose the identity by isYouku.
 */
package com.taobao.motou.common.play;

import android.text.TextUtils;

import com.taobao.motou.dev.util.AppSourceMgr;
import com.taobao.motou.history.HistoryUtils;
import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.history.model.SchemeResult;

public class VideoInfo {
    /**
     * 普通的vid
     */
    public String vid;

    /**
     * vid升级后的vid
     */
    public String realVid;
    
    //是否是优酷
    public boolean isYouku;
    
    /** 
     * 从哪里开始播放
     */
    public String from;

    /** 
     * 播放的url
     */
    public String playUrl;
    
    public HistoryItem historyItem;
    
    public SchemeResult schemeResult;

    public boolean isH5Cast;
    public String pageUrlForH5Cast;
    public String headerForH5Cast;


    /**
     * Copies only vid, realVid, isYouku, playUrl and historyItem; from, schemeResult and the H5
     * fields keep their defaults. A null source gives an empty instance.
     */
    public VideoInfo(VideoInfo videoInfo) {
        if (videoInfo != null) {
            this.vid = videoInfo.vid;
            this.realVid = videoInfo.realVid;
            this.isYouku = videoInfo.isYouku;
            this.playUrl = videoInfo.playUrl;
            this.historyItem = videoInfo.historyItem;
        }
    }

    /**
     * A bare vid is taken as Youku, with an empty rather than null play URL.
     */
    public VideoInfo(String vid) {
        this.vid = vid;
        this.isYouku = true;
        this.playUrl = "";
    }
    
    public VideoInfo() {}
    
    public VideoInfo(String vid, String playUrl) {
        this.vid = vid;
        // Source is inferred from the client app that the URL maps to.
        this.isYouku = AppSourceMgr.getClientName(playUrl) == AppSourceMgr.ClientApp.YOUKU;
        this.playUrl = playUrl;
    }
    
    /**
     * item must not be null; it is read directly.
     */
    public VideoInfo(HistoryItem item) {
        this.vid = item.videoId;
        this.realVid = item.realVid;
        this.isYouku = HistoryUtils.isYKHistory(item);
        this.playUrl = item.playUrl;
        this.historyItem = item;
        this.isH5Cast = item.isH5();
        this.pageUrlForH5Cast = item.pageUrl;
        this.playUrl = item.playUrl;
    }
    
    /**
     * Youku entries without a vid count as live.
     */
    public boolean isLive(){
        return isYouku && TextUtils.isEmpty(vid);
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o instanceof VideoInfo) {
            VideoInfo videoInfo = (VideoInfo) o;
            if (videoInfo.isYouku != isYouku) {
                return false;
            }

            // Youku: two empty vids match; otherwise decoded vid and decoded realVid must both be
            // non-empty and equal, so equal vids with a missing realVid still differ.
            if (isYouku) {
                if (TextUtils.isEmpty(this.vid) && TextUtils.isEmpty(videoInfo.vid)) {
                    return true;
                } else {
                    String uuId1 = VideoUtils.getDecodeVid(vid);
                    String uuId2 = VideoUtils.getDecodeVid(videoInfo.vid);
                    
                    String realVid1 = VideoUtils.getDecodeVid(realVid);
                    String realVid2 = VideoUtils.getDecodeVid(videoInfo.realVid);
                    
                    return !TextUtils.isEmpty(uuId1) && uuId1.equals(uuId2) && !TextUtils.isEmpty(realVid1) && realVid1.equals(realVid2); 
                }
            } else {
                // Other sources: the same non-empty play URL, or both empty.
                if (TextUtils.isEmpty(this.playUrl) && TextUtils.isEmpty(videoInfo.playUrl)) {
                    return true;
                } else {
                    return !TextUtils.isEmpty(this.playUrl) && this.playUrl.equals(videoInfo.playUrl);
                }
            }
        }
        
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only the decoded vid or the URL, which equals needs to match, so equal objects
        // get equal hashes; the added 31 separates Youku from other sources.
        String key = isYouku ? (TextUtils.isEmpty(vid) ? null : VideoUtils.getDecodeVid(vid)) : playUrl;
        return (isYouku ? 31 : 0) + (TextUtils.isEmpty(key) ? 0 : key.hashCode());
    }

    @Override
    public String toString() {
        return "VideoInfo{vid='" + vid + "',realVid=" + realVid + "', isYouku=" + isYouku + ", from="+ from + ", playUrl='" + playUrl + '\'' + '}';
    }
}

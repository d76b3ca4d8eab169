/*
 * Request body for the play-log publish MTop call; each public field carries one attribute of a
 * history entry, filled in by UploadHistoryMTop.
 */
package com.taobao.motou.history.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class UploadHistoryReq extends MtopPublic.TvhMtopReq{

    public String API_NAME = "mtop.youku.dongle.video.playlog.publish";
    public String VERSION = "1.0";
    public boolean async = true;

    public String videoId;
    public String playUrl;
    public String hd;
    public String seconds;
    public String point;
    public String showId;
    public String site;
    public String showVideoType;
    public String category;
    public String name;
    /**
     * Holds the numeric value DateUtil.stringTimeToLong produces from the item's publish time
     * string.
     */
    public long publishTime;
    public int lang;
    public String deviceId;
    public String pageUrl;
    public String pageType;
    public String extra;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

}

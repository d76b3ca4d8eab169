/*
 * Request for the play log query API: it sends the device id and uid and asks for page 1 with a
 * page size of 50.
 */
package com.taobao.motou.history.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class HistoryResultReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.youku.dongle.video.playlog";
    public String VERSION = "1.0";

    public String deviceId;
    public String uid;
    public int page = 1;
    public int pageSize = 50;

    public boolean checkValidMtopDo() {
        return true;
    }
}

/*
 * Request parameters for the batch publish API: API name, version, and the JSON array of upload
 * entries in data.
 */
package com.taobao.motou.history.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class BatchUploadHistoryReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.youku.dongle.video.playlog.batchPublish";
    public String VERSION = "1.0";
    public String data;

    public boolean checkValidMtopDo() {
        return true;
    }
}

/*
 * Request parameters for the batch delete API: API name, version, and the JSON array of entries in
 * data.
 */
package com.taobao.motou.history.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class BatchDeleteHistoryReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.youku.dongle.video.playlog.batchDelete";
    public String VERSION = "1.0";
    public String data;

    public boolean checkValidMtopDo() {
        return true;
    }
}

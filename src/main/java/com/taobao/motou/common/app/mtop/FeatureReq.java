package com.taobao.motou.common.app.mtop;

import com.taobao.motou.common.app.Utils;
import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * Asks for the feature list (apps, H5 sites and functions grouped in modules). params is the JSON
 * text of Utils.getFeatureReqParams(), e.g. {"phone_brand":"HUAWEI"} or {}.
 */
public class FeatureReq extends MtopPublic.TvhMtopReq {

    public String API_NAME = "mtop.youku.dongle.apps.features";
    public String VERSION = "1.0";

    public String params = Utils.getFeatureReqParams();

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}

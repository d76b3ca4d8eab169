package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * Asks for the hot words of the search-all page; no parameters.
 */
public class MtopTaGetHotWordReq extends MtopPublic.MtopBaseReq {

    public String API_NAME = "mtop.alitv.ta.search.hotword";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = false;

    public boolean NEED_SESSION = false;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}

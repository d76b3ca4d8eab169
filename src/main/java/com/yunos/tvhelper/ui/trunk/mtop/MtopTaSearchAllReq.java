/*
 * Request bean for the search-all API. Its public fields carry the API name, version, flags and
 * keyword, and checkValidMtopDo returns true whatever keyword holds.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * Searches videos, games and apps at once for keyword.
 */
public class MtopTaSearchAllReq extends MtopPublic.MtopBaseReq {

    public String API_NAME = "mtop.alitv.ta.search.all";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = false;

    public boolean NEED_SESSION = false;

    public String keyword;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}

package com.yunos.tvhelper.ui.app.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * Asks for the abilities of the app's devices and the online configs; no parameters.
 */
public class MtopTaAbilitySearchReq extends MtopPublic.MtopBaseReq {

    public String API_NAME = "mtop.alitv.ta.ability.search";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = false;

    public boolean NEED_SESSION = false;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}

package com.yunos.tvhelper.ui.app.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.List;

public class MtopTaAbilitySearchResp implements MtopPublic.IMtopDo {

    public List<String> supportAbility;

    public MtopTaOnlineCfgs config;

    /**
     * Both parts must be present: DevAbility walks the list and OnlineCfgs reads the config.
     */
    @Override
    public boolean checkValidMtopDo() {
        return null != supportAbility && null != config;
    }
}

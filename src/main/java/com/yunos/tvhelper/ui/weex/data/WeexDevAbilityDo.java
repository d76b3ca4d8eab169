/*
 * Pairs a list of supported ability names with an MtopTaOnlineCfgs config; checkValid accepts any
 * values, including null.
 */
package com.yunos.tvhelper.ui.weex.data;

import com.yunos.tvhelper.ui.app.mtop.MtopTaOnlineCfgs;

import java.util.List;

public class WeexDevAbilityDo implements IWeexDo {

    public List<String> supportAbility;
    public MtopTaOnlineCfgs config;

    @Override
    public boolean checkValid() {
        return true;
    }

}

package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * A game hit: its name, icon and package (opened as game detail).
 */
public class MtopTaSearch_game implements MtopPublic.IMtopDo {

    public String name;

    public String icon;

    public String packageName;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}

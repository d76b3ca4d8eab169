package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * An app hit: its name, icon and package (opened as app detail).
 */
public class MtopTaSearch_app implements MtopPublic.IMtopDo {

    public String name;

    public String icon;

    public String packageName;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}

/*
 * A hot word passes validation only when StrUtil.isValidStr accepts its name. MtopTaGetHotWordResp
 * rejects the whole list if any entry fails.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * One hot word of the search-all page.
 */
public class MtopTaHotWord implements MtopPublic.IMtopDo {

    public String name;

    @Override
    public boolean checkValidMtopDo() {
        return StrUtil.isValidStr(name);
    }
}

package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.List;

/**
 * The hot words of the search-all page, in the order shown.
 */
public class MtopTaGetHotWordResp implements MtopPublic.IMtopDo {

    public List<MtopTaHotWord> result;

    /**
     * SearchHotwordsFragment walks the list and shows each name, so it must be there and every
     * name non-empty.
     */
    @Override
    public boolean checkValidMtopDo() {
        if (null == result) {
            return false;
        }
        for (MtopTaHotWord hw : result) {
            if (null == hw || !hw.checkValidMtopDo()) {
                return false;
            }
        }
        return true;
    }
}

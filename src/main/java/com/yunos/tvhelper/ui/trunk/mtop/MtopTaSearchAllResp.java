package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.List;

/**
 * The hits of a search-all request by kind; a kind without hits may be null or empty.
 */
public class MtopTaSearchAllResp implements MtopPublic.IMtopDo {

    public List<MtopTaSearch_program> programList;

    public List<MtopTaSearch_game> gameList;

    public List<MtopTaSearch_app> appList;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}

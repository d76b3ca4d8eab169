package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * A video hit: the programme's id (opened as video detail), name and picture.
 */
public class MtopTaSearch_program implements MtopPublic.IMtopDo {

    public String id;

    public String name;

    public String picUrl;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}

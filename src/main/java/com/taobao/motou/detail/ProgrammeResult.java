/*
 * Holds a parsed programme lookup response, the status code text and the programme model, and
 * passes validation unconditionally.
 */
package com.taobao.motou.detail;

import com.taobao.motou.search.result.SRProgramme;
import com.yunos.tvhelper.support.api.MtopPublic;

public class ProgrammeResult implements MtopPublic.IMtopDo {
    public String httpStatusCode;
    public SRProgramme model;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}

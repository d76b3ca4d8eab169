/*
 * Receives the outcome of a programme lookup: a parsed result or an error.
 */
package com.taobao.motou.detail;

import com.yunos.tvhelper.support.api.MtopPublic;

public interface IProgrammeDetail {
    public void onProgrammeSuccess(ProgrammeResult mtopDo);
    public void onProgrammeFail(MtopPublic.MtopErr emErr);
}

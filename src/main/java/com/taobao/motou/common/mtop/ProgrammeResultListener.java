/*
 * Receives the outcome of a ProgrammeMtop request; the error passed to onFail may be null.
 */
package com.taobao.motou.common.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public interface ProgrammeResultListener {

    void onProgrammeSuccess(ProgrammeResult result);

    void onFail(MtopPublic.MtopErr error);
}

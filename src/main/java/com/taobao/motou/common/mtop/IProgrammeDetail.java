/*
 * Callbacks a programme detail view implements to receive the loaded result or the request error
 * from ProgrammePresenter.
 */
package com.taobao.motou.common.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public interface IProgrammeDetail {

    /**
     * 请求数据成功
     */
    void onProgrammeSuccess(ProgrammeResult result);
    /**
     * 请求数据失败
     */
    void onProgrammeFail(final MtopPublic.MtopErr err);
}

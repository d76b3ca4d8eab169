/*
 * Callback pair that ProgrammeMtop uses to report a programme lookup's parsed result or its error
 * code.
 */
package com.taobao.motou.detail;

import com.yunos.tvhelper.support.api.MtopPublic;

public interface ProgrammeResultListener {
    /**
     * 请求成功回调接口
     */
    void onProgrammeSuccess(ProgrammeResult mtopRespDo);

    /**
     * 请求失败回调接口
     *
     * @param emErr 错误码
     */
    void onFail(MtopPublic.MtopErr emErr);
}

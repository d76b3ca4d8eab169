package com.taobao.motou.dev.funif;

import com.taobao.motou.dev.model.DevIdc;

/**
 * Answer to a command sent over the inter-device link, together with the request it answers.
 * Called on the main thread.
 */
public interface IIdcCmdCallback {
    void onResp(DevIdc.IdcCmdPackageScreenShotReq req, DevIdc.IdcCmdPackageReqResult resp);
}

/*
 * Callback that delivers a loaded dongle ad result or the failure.
 */
package com.taobao.motou.common.devlist;

import com.taobao.motou.common.devlist.mtop.DongleAdResult;

public interface IDongleAdCallback {
    void onSuccess(DongleAdResult result);

    void onFailed(Exception e);
}

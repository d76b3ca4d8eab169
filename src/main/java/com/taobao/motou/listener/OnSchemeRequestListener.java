/*
 * Callbacks through which SchemeMTop reports a scheme result or a failure.
 */
package com.taobao.motou.listener;

import com.taobao.motou.history.model.SchemeResult;

public interface OnSchemeRequestListener {

    void onSchemeRequestSucc(SchemeResult result);

    void onSchemeRequestFail(Exception e);
}

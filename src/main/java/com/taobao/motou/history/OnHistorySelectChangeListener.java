/*
 * Callback for a history selection change, saying whether deletion should run.
 */
package com.taobao.motou.history;

public interface OnHistorySelectChangeListener {
    /**
     * @param isNeedDelete 是否需要执行历史删除操作
     */
    void onChanged(boolean isNeedDelete);
}

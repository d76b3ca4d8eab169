/*
 * Callback interface told once a history sync finishes, with a flag named for login state.
 */
package com.taobao.motou.history.listener;

public interface SyncHistoryListener {
    void onComplete(boolean isLogin);
}

// Stand-in for the prompt-control SDK (not served): what a prompt layer hears from the manager.
package com.youku.promptcontrol.interfaces;

import com.youku.usercenter.passport.push.PromptErrorCode;

public interface PromptControlLayerStatusCallback {
    void onReady();

    void onWaiting();

    void onShowing();

    void onResume();

    void onPause();

    void onFail(PromptErrorCode code);

    void onRemove(boolean forcePopRespectingPriority);
}

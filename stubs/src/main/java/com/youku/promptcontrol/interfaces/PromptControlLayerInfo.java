// Stand-in for the prompt-control SDK (not served): one prompt layer and its callback.
package com.youku.promptcontrol.interfaces;

public class PromptControlLayerInfo {
    final String mLayerId;
    final PromptControlLayerStatusCallback mCallback;

    public PromptControlLayerInfo(String layerId, PromptControlLayerStatusCallback callback) {
        mLayerId = layerId;
        mCallback = callback;
    }
}

// Stand-in for the prompt-control SDK (not served): one prompt shows at a time; a prompt that
// asks while another shows waits and is shown when that one is removed.
package com.youku.promptcontrol.interfaces;

import java.util.ArrayList;
import java.util.List;

public class PromptControlFactory {

    public interface IPromptControlManager {
        void tryOpen(PromptControlLayerInfo layer);

        void remove(PromptControlLayerInfo layer);
    }

    private static final IPromptControlManager sManager = new IPromptControlManager() {
        private PromptControlLayerInfo mShowing;
        private final List<PromptControlLayerInfo> mWaiting = new ArrayList<>();

        @Override
        public synchronized void tryOpen(PromptControlLayerInfo layer) {
            if (mShowing == null) {
                mShowing = layer;
                layer.mCallback.onReady();
                layer.mCallback.onShowing();
            } else if (mShowing != layer && !mWaiting.contains(layer)) {
                mWaiting.add(layer);
                layer.mCallback.onWaiting();
            }
        }

        @Override
        public synchronized void remove(PromptControlLayerInfo layer) {
            mWaiting.remove(layer);
            if (mShowing == layer) {
                mShowing = null;
                if (!mWaiting.isEmpty()) {
                    tryOpen(mWaiting.remove(0));
                }
            }
        }
    };

    public static IPromptControlManager createPromptControlManager() {
        return sManager;
    }
}

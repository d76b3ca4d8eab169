package com.youku.dlnadmc;

/**
 * Settings handed to the stack at init. MTDlnaImpl builds a default one when none is given.
 */
public class MTDlnaConfig {
    private boolean mEnableDebug;

    public MTDlnaConfig() {
    }

    /**
     * Turns on the extra Wi-Fi state logs (see MTDlnaApi.isEnableDebug).
     */
    public void setEnableDebug(boolean enableDebug) {
        mEnableDebug = enableDebug;
    }

    public boolean isEnableDebug() {
        return mEnableDebug;
    }
}

package com.youku.dlnadmc.api;

import android.content.Context;

import com.youku.dlnadmc.MTDlna;
import com.youku.dlnadmc.MTDlnaConfig;
import com.youku.dlnadmc.MTDlnaImpl;

/**
 * Holds the process-wide DLNA control point. init(Context) creates and initialises it once;
 * later calls return the same instance. getInstance() is null until then.
 *
 * The HTTP server's virtual dir and Server* callbacks reach the stack only when it (re)starts,
 * so whoever sets them after init calls getInstance().reset() afterwards.
 */
public class MTDlnaApi {
    private static MTDlna sInstance;

    public static MTDlna init(Context context) {
        return init(context, new MTDlnaConfig());
    }

    public static synchronized MTDlna init(Context context, MTDlnaConfig config) {
        if (null == sInstance) {
            MTDlnaImpl impl = new MTDlnaImpl(context);
            // Set before impl.init, which already reads isEnableDebug() through the Wi-Fi checks.
            sInstance = impl;
            impl.init(config);
        }
        return sInstance;
    }

    public static MTDlna getInstance() {
        return sInstance;
    }

    public static boolean haveInstance() {
        return null != sInstance;
    }

    /**
     * Stops tracking and detaches the instance; the next init builds a new one.
     */
    public static synchronized void destroy() {
        if (null != sInstance) {
            sInstance.stopTrack();
            sInstance.destroy();
            sInstance = null;
        }
    }

    public static boolean isEnableDebug() {
        MTDlna inst = sInstance;
        return null != inst && null != inst.getDlnaConfig() && inst.getDlnaConfig().isEnableDebug();
    }
}

package com.youku.dlnadmc.callback;

/**
 * Start and end of a device search (one searchDevice call).
 */
public interface DiscoveryObserver {
    void onSearchStart();

    void onSearchStop();
}

package com.yunos.tvhelper.ui.dongle.data;

import java.util.List;

/**
 * The page behind a WifiListAdapter: it holds the networks and the chosen one.
 */
public interface WifiListener {
    List<WifiData> onGetSsidList();

    /**
     * @return the chosen network, or null
     */
    WifiData onGetCurrentSsid();

    void onSelectSsid(WifiData data);
}

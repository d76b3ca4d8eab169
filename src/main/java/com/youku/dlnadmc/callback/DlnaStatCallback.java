package com.youku.dlnadmc.callback;

import java.util.Map;

/**
 * Statistics events of the stack, e.g. "SetAVTransportURI" with its udn, uri, result and cost.
 */
public interface DlnaStatCallback {
    void onDlnaStat(String event, Map<String, String> props);
}

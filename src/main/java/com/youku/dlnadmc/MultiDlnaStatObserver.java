package com.youku.dlnadmc;

import com.youku.dlnadmc.callback.DlnaStatCallback;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one statistics observer given to the stack; it passes each event on to every callback
 * added here.
 */
public class MultiDlnaStatObserver implements DlnaStatCallback {
    private final CopyOnWriteArrayList<DlnaStatCallback> mCallbacks = new CopyOnWriteArrayList<DlnaStatCallback>();

    public void addDlnaStatCallback(DlnaStatCallback callback) {
        if (null != callback) {
            mCallbacks.addIfAbsent(callback);
        }
    }

    public void removeDlnaStatCallback(DlnaStatCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public void onDlnaStat(String event, Map<String, String> props) {
        for (DlnaStatCallback callback : mCallbacks) {
            callback.onDlnaStat(event, props);
        }
    }
}

package com.youku.dlnadmc.callback;

/**
 * Phone-side HTTP server: opens the content a request asks for.
 */
public interface ServerOpenCallback {
    /**
     * @param uri request path and query, e.g. "/motouphotocast/downloadimage?&dirname=..."
     * @return a handle (>= 0) for the read and close callbacks, or a negative value when the
     * content cannot be opened
     */
    int onOpen(String uri);
}

package com.youku.dlnadmc.api;

/**
 * Given to the stack with each SetAVTransportURI; the stack reports through it how the request
 * went, and the values land in the request (see PlayRequest.getRetryTime).
 */
public class DlnaSetAVTransportURIStat {
    private final PlayRequest mPlayRequest;

    public DlnaSetAVTransportURIStat(PlayRequest playRequest) {
        mPlayRequest = playRequest;
    }

    public PlayRequest getPlayRequest() {
        return mPlayRequest;
    }

    public void setRetryTime(int retryTime) {
        mPlayRequest.setRetryTime(retryTime);
    }
}

package com.yunos.tvhelper.support.api;

/**
 * Trace of the first cast ("hurl screen") of the app: events are collected while it is the
 * first one and sent once as a single UT event.
 */
public interface IFirstHurlScreenUT {

    /**
     * True until the first cast trace has been sent.
     */
    boolean isFirst();

    /**
     * Adds a piece of text to the trace; ignored once the trace has been sent.
     */
    void appendEvent(String event);

    /**
     * Sends the collected trace for this video id and ends the first-cast phase.
     */
    void sendUT(String vid);
}

// Stand-in for the Phenix image loader (not served): base of the events of one request.
package com.taobao.phenix.intf.event;

import com.taobao.phenix.intf.PhenixTicket;

public class PhenixEvent {
    private final String mUrl;
    private final PhenixTicket mTicket;

    public PhenixEvent(String url, PhenixTicket ticket) {
        mUrl = url;
        mTicket = ticket;
    }

    public String getUrl() {
        return mUrl;
    }

    public PhenixTicket getTicket() {
        return mTicket;
    }
}

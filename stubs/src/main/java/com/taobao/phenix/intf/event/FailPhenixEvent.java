// Stand-in for the Phenix image loader (not served): the image could not be loaded.
package com.taobao.phenix.intf.event;

import com.taobao.phenix.intf.PhenixTicket;

public class FailPhenixEvent extends PhenixEvent {
    public FailPhenixEvent(String url, PhenixTicket ticket) {
        super(url, ticket);
    }
}

package com.taobao.motou.search.result;

public class SearchException extends Exception {
    /**
     * Only a message is carried, with no cause attached.
     */
    public SearchException(String detailMessage) {
        super(detailMessage);
    }
}

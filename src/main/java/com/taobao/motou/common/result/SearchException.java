/*
 * Checked exception that carries only a detail message.
 */
package com.taobao.motou.common.result;

public class SearchException extends Exception {
    public SearchException(String detailMessage) {
        super(detailMessage);
    }
}

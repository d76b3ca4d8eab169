/*
 * Callback receiving the outcome of an asynchronous history database operation.
 */
package com.taobao.motou.history;

/**
 * DBOperator over
 *
 */
public interface DBOperatorListener {

    void onResult(DBOperatorResult result);

}

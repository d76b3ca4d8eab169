/*
 * Contract for Weex data objects: checkValid reports usability and may fill defaults.
 */
package com.yunos.tvhelper.ui.weex.data;

public interface IWeexDo {

    boolean checkValid();

}

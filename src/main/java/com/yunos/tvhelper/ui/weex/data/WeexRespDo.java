/*
 * Response envelope of api name, integer code and arbitrary data; always valid.
 */
package com.yunos.tvhelper.ui.weex.data;

public class WeexRespDo implements IWeexDo {

    public String api;
    public int code;
    public Object data;

    @Override
    public boolean checkValid() {
        return true;
    }

}

/*
 * Names a new page by bizType plus an extra string; always valid.
 */
package com.yunos.tvhelper.ui.weex.data;

public class WeexNewPageDo implements IWeexDo {

    public String bizType;
    public String extra;

    @Override
    public boolean checkValid() {
        return true;
    }

}

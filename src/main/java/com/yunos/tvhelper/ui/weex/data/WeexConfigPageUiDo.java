/*
 * Two flags for the title bar and bottom bar; always valid.
 */
package com.yunos.tvhelper.ui.weex.data;

public class WeexConfigPageUiDo implements IWeexDo {

    public boolean titleBar;
    public boolean bottomBar;

    @Override
    public boolean checkValid() {
        return true;
    }

}

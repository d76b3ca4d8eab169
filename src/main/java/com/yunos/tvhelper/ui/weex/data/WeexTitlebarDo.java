/*
 * Show and animation flags for the title bar; always valid.
 */
package com.yunos.tvhelper.ui.weex.data;

public class WeexTitlebarDo implements IWeexDo {

    public boolean show;
    public boolean animation;

    @Override
    public boolean checkValid() {
        return true;
    }

}

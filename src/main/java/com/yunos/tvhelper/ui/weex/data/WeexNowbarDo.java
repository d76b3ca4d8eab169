/*
 * Show and animation flags for the now bar; always valid.
 */
package com.yunos.tvhelper.ui.weex.data;

public class WeexNowbarDo implements IWeexDo {

    public boolean show;
    public boolean animation;

    @Override
    public boolean checkValid() {
        return true;
    }

}

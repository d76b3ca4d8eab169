/*
 * Holds a navigation title; checkValid accepts it even when null.
 */
package com.yunos.tvhelper.ui.weex.data;

public class WeexNavTitleDo implements IWeexDo {

    public String title;

    @Override
    public boolean checkValid() {
        return true;
    }

}

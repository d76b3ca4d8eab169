/*
 * A single shake support flag; checkValid always accepts it.
 */
package com.yunos.tvhelper.ui.weex.data;

public class WeexConfigShakeDo implements IWeexDo {

    public boolean support;

    @Override
    public boolean checkValid() {
        return true;
    }

}

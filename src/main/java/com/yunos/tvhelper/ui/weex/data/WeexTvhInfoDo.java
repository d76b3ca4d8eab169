/*
 * Version and system strings describing the helper app; checkValid accepts any values.
 */
package com.yunos.tvhelper.ui.weex.data;

public class WeexTvhInfoDo implements IWeexDo {

    public String tvhelper_version;
    public String system;
    public String system_version;

    @Override
    public boolean checkValid() {
        return true;
    }

}

/*
 * Right navigation button data; checkValid needs a valid icon string and ignores fromNative.
 */
package com.yunos.tvhelper.ui.weex.data;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class WeexNavRightDo implements IWeexDo {

    public String icon;
    public boolean fromNative;


    @Override
    public boolean checkValid() {
        return StrUtil.isValidStr(icon);
    }

}

/*
 * Describes a request by type, name and a Properties set. checkValid needs both strings valid.
 */
package com.yunos.tvhelper.ui.weex.data;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.util.Properties;

public class WeexUtReqDo implements IWeexDo {

    public String type;
    public String name;
    public Properties property;

    @Override
    public boolean checkValid() {
        if (!StrUtil.isValidStr(type) || !StrUtil.isValidStr(name)) {
            return false;
        } else {
            // On success a null property becomes an empty Properties, so callers can read it
            // without a null check after validation.
            if (property == null) {
                property = new Properties();
            }

            return true;
        }
    }

}

/*
 * Wraps one string. getData returns it only when StrUtil deems it valid, and null otherwise, while
 * checkValid always passes.
 */
package com.yunos.tvhelper.ui.weex.data;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class WeexObjDo implements IWeexDo {

    public String mString;

    public Object getData() {
        if (StrUtil.isValidStr(mString)) {
            return mString;
        } else {
            return null;
        }
    }

    @Override
    public boolean checkValid() {
        return true;
    }

}

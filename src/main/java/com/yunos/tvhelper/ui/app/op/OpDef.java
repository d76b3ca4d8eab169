/*
 * Defines statistics hooks that a view can carry. When performUt() runs, OpUtParam_ctrl reports a
 * click on control mCtrl with the properties in mProp through SupportApiBu, and mCtrl must already
 * hold a valid string.
 */
package com.yunos.tvhelper.ui.app.op;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.Properties;

public class OpDef {

    public static abstract class OpUtParam {
        public abstract void performUt();
    }

    public static class OpUtParam_ctrl extends OpUtParam {

        public String mCtrl;
        public Properties mProp = new Properties();

        @Override
        public void performUt() {
            AssertEx.logic(StrUtil.isValidStr(mCtrl));

            SupportApiBu.api().ut().ctrlClicked(mCtrl, mProp);
        }

    }

}

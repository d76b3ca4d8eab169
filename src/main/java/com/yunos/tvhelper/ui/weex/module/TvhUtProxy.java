/*
 * Forwards analytics requests from Weex pages to the app's UT support API. process parses the
 * JSON, then routes by type, matched case-insensitively, to click, custom event or exposure
 * reporting with the given name and properties. Unparsable JSON and types other than these three
 * are ignored. One process-wide instance lives in a static field, created lazily by getInst.
 */
package com.yunos.tvhelper.ui.weex.module;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.weex.data.WeexUtReqDo;
import com.yunos.tvhelper.ui.weex.utils.WeexUtils;

class TvhUtProxy {

    private static TvhUtProxy mInst;

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new TvhUtProxy();
    }

    /**
     * The static field is cleared before closeObj runs, so haveInst reports false during shutdown.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            TvhUtProxy tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    public static TvhUtProxy getInst() {
        if (null == mInst) {
            createInst();
        }

        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private TvhUtProxy() {
        LogEx.i(tag(), "hit");
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
    }

    public void process(String utData) {
        LogEx.d(tag(), "ut req: " + utData);

        final WeexUtReqDo wurd = WeexUtils.safeParseWeexDo(utData, WeexUtReqDo.class);
        if (null != wurd) {
            // Matching ignores case, so the types CLICK and Click both report a control click.
            if (wurd.type.equalsIgnoreCase("click")) {
                SupportApiBu.api().ut().ctrlClicked(wurd.name, wurd.property);
            }
            else if (wurd.type.equalsIgnoreCase("event")) {
                SupportApiBu.api().ut().commitEvt(wurd.name, wurd.property);
            }
            else if (wurd.type.equalsIgnoreCase("expose")) {
                SupportApiBu.api().ut().commitExposureEvt(wurd.name, wurd.property);
            }
        }
    }

    private String tag() {
        return LogEx.tag(this);
    }
}

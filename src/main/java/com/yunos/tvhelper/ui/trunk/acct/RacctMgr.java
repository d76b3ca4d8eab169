/*
 * Holds one lazily created instance in a static field. getInst builds it on first request,
 * createInst asserts that none exists yet, and freeInstIf releases it.
 */
package com.yunos.tvhelper.ui.trunk.acct;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.trunk.R;

public class RacctMgr {

    private RacctMgr() {}

    private String tag() {
        return LogEx.tag(this);
    }

    /** 重建单例 */
    public static void createInst() {
        // createInst may only run while no instance exists, so a second call without freeInstIf in
        // between fails this logic assertion.
        AssertEx.logic(null == mInst);
        mInst = new RacctMgr();
    }

    /** 释放单例 */
    public static void freeInstIf() {
        if (null != mInst) {
            RacctMgr fin = mInst;
            // The static reference is cleared before closeObj runs, so during teardown haveInst
            // already reports false and a getInst call would build a fresh instance.
            mInst = null;
            fin.closeObj();
        }
    }

    /** 单例句柄 */
    public static RacctMgr getInst() {
        // getInst never returns null: it falls back to createInst, which is why haveInst is the
        // only way to test for an instance without creating one.
        if (null == mInst) {
            createInst();
        }
        AssertEx.logic(null != mInst);
        return mInst;
    }

    /** 单例是否已经创建，当调用getInst()时，会自动创建单例 */
    public static boolean haveInst() {
        return (null != mInst);
    }

    private static RacctMgr mInst;

    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            LegoApp.ctx().startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(LegoApp.ctx(), LegoApp.ctx().getString(R.string.racct_noviewer),
                    Toast.LENGTH_SHORT).show();
            LogEx.e(tag(), "open url failed: " + e);
        }
    }

    private void closeObj() {
    }
}

/*
 * Keeps one static cache of Typeface objects loaded from the app assets, keyed by
 * UiAppDef.AppFont. getInst() creates the instance lazily, and freeInstIf() drops it and clears
 * the cache. getTypeface() reuses any font that has already loaded successfully.
 */
package com.yunos.tvhelper.ui.app.misc;

import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.UiAppDef;

import java.util.HashMap;

public class FontMgr {

    private String tag() {
        return LogEx.tag(this);
    }

    private static FontMgr mInst;

    private HashMap<UiAppDef.AppFont, Typeface> mFonts = new HashMap<>();

    /**
     * Asserts that no instance exists, so it must not run twice without freeInstIf() in between;
     * getInst() calls it only when mInst is null.
     */
    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new FontMgr();
    }

    /**
     * Clears the static field before closing, so a later getInst() builds a new instance rather
     * than returning the closed one.
     */
    public static void freeInstIf() {
        if (null != FontMgr.mInst) {
            FontMgr tmp = FontMgr.mInst;
            FontMgr.mInst = null;

            tmp.closeObj();
        }
    }

    public static FontMgr getInst() {
        if (null == mInst) {
            createInst();
        }
        AssertEx.logic(null != mInst);

        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private FontMgr() {
        LogEx.i(tag(), "hit");
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
        mFonts.clear();
    }

    /**
     * Returns null below SDK level 21, for an invalid path, or when loading gives null. A null
     * result is not cached, so the next call tries the asset again.
     */
    @Nullable
    public Typeface getTypeface(UiAppDef.AppFont appFont) {
        Typeface retFont = null;

        do {
            if (!shouldUseAppFont()) {
                break;
            }

            if (!StrUtil.isValidStr(appFont.mPath)) {
                break;
            }

            if (mFonts.containsKey(appFont)) {
                retFont = mFonts.get(appFont);
                break;
            }

            retFont = Typeface.createFromAsset(LegoApp.ctx().getAssets(), appFont.mPath);
            if (null == retFont) {
                LogEx.i(tag(), "load font failed: " + appFont);
                break;
            }

            mFonts.put(appFont, retFont);
            LogEx.i(tag(), "load font succ: " + appFont);
        } while (false);

        return retFont;
    }

    private boolean shouldUseAppFont() {
        return Build.VERSION.SDK_INT >= 21;
    }

}

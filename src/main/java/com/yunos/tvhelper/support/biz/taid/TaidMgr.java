/*
 * Hands out the device ids through one lazily made instance whose two getters each compute their
 * value once and cache it. getTaid builds on getRawTaid, and both lock the same instance, so the
 * hash is always taken from the cached raw id. freeInstIf drops the instance along with its cache,
 * and a later getInst builds a new one that reads the raw id again.
 */
package com.yunos.tvhelper.support.biz.taid;

import com.ta.utdid2.device.UTUtdid;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.TaidPublic;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's device id. The raw id is the UT device id; the taid is its MD5 in lower-case hex.
 * getInst creates the instance on demand, because the support bundle reaches it (through ACCS)
 * before its own createInst; createInst then keeps that instance.
 */
public class TaidMgr implements TaidPublic.ITaid {

    private static TaidMgr mInst;

    private String mRawTaid;
    private String mTaid;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        // A repeat call, after getInst has already made the instance, keeps that instance instead
        // of asserting, so its cached ids survive.
        if (null != mInst) {
            LogEx.i("TaidMgr", "already created on demand");
            return;
        }
        mInst = new TaidMgr();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            TaidMgr tmpRef = mInst;
            // Cleared before closeObj runs, so haveInst already reports false while the old
            // instance closes.
            mInst = null;
            tmpRef.closeObj();
        }
    }

    public static TaidMgr getInst() {
        if (null == mInst) {
            createInst();
        }
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private TaidMgr() {
        LogEx.i(tag(), "hit");
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
    }

    @Override
    public synchronized String getRawTaid() {
        // Read once per instance; if UTUtdid gives null, the field stays null and the next call
        // reads it again.
        if (null == mRawTaid) {
            mRawTaid = UTUtdid.instance(LegoApp.ctx()).getValue();
        }
        return mRawTaid;
    }

    @Override
    public synchronized String getTaid() {
        if (null == mTaid) {
            // Calling the synchronized getRawTaid while holding this lock is allowed because Java
            // monitors are reentrant.
            mTaid = md5Hex(getRawTaid());
            LogEx.i(tag(), "taid: " + mTaid);
        }
        return mTaid;
    }

    private static String md5Hex(String str) {
        try {
            // MD5 gives 16 bytes, so the result is always 32 hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff gives an int in 0..255 and %02x pads to two digits: byte -1 prints as
                // "ff" and byte 10 as "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected; it is rethrown
            // unchecked to keep the getters free of checked exceptions.
            throw new IllegalStateException(e);
        }
    }
}

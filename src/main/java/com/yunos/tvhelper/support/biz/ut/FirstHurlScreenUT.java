package com.yunos.tvhelper.support.biz.ut;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.IFirstHurlScreenUT;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.util.Properties;

/**
 * Collects the trace of the app's first cast and sends it once, as the UT event
 * "motou_first_hurl_screen" with the video id and the trace text. Whether it was sent is kept in
 * the forever preferences, so later launches are not "first".
 */
public class FirstHurlScreenUT implements IFirstHurlScreenUT {

    private static final String SP_KEY_SENT = "first_hurl_screen_ut_sent";
    private static final String EVT_NAME = "motou_first_hurl_screen";

    private static FirstHurlScreenUT mInst;

    private final StringBuilder mEvents = new StringBuilder();

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new FirstHurlScreenUT();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            FirstHurlScreenUT tmpRef = mInst;
            mInst = null;
            tmpRef.closeObj();
        }
    }

    public static FirstHurlScreenUT getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private FirstHurlScreenUT() {
        LogEx.i(tag(), "first: " + isFirst());
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
    }

    @Override
    public synchronized boolean isFirst() {
        return !SpMgr.getInst().foreverSp().getBoolean(SP_KEY_SENT, false);
    }

    @Override
    public synchronized void appendEvent(String event) {
        if (isFirst()) {
            mEvents.append(event);
        }
    }

    /**
     * The UT event is committed on the main thread, as UT requires.
     */
    @Override
    public synchronized void sendUT(String vid) {
        if (!isFirst()) {
            return;
        }
        SpMgr.getInst().foreverSp().edit().putBoolean(SP_KEY_SENT, true).apply();

        final Properties prop = new Properties();
        prop.setProperty("vid", null == vid ? "" : vid);
        prop.setProperty("events", mEvents.toString());
        mEvents.setLength(0);
        LogEx.i(tag(), "send: " + prop);
        LegoApp.handler().post(new Runnable() {
            @Override
            public void run() {
                if (Ut.haveInst()) {
                    Ut.getInst().commitEvt(EVT_NAME, prop);
                }
            }
        });
    }
}

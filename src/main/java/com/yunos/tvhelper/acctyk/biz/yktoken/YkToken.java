/*
 * Hands out a Youku access token to callers by exchanging the logged-in passport stoken through an
 * mtop request. A single lazily created instance holds a queue of waiting callbacks and the login
 * data from the first successful response. applyAccessToken either answers at once from that
 * cached data, or queues the callback and sends the request unless one is already pending for the
 * shared listener. The listener then drains the queue with the token, or with null on failure. The
 * user must be logged in whenever a request is sent, since stoken is read at that moment.
 */
package com.yunos.tvhelper.acctyk.biz.yktoken;

import android.support.annotation.NonNull;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.youku.usercenter.passport.PassportManager;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.acctyk.biz.mtop.MtopAlitvAccountYoukuPspTokenLoginReq;
import com.yunos.tvhelper.acctyk.biz.mtop.MtopAlitvAccountYoukuPspTokenLoginResp;
import com.yunos.tvhelper.acctyk.biz.mtop.MtopYoukuPspTokenLoginData;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.LinkedList;

public class YkToken implements AcctykPublic.IYkToken {

    // ======== class property and method begin =========================
    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Process-wide instance that getInst creates on first use and freeInstIf clears.
     */
    private static YkToken mInst;

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new YkToken();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            YkToken tmp = mInst;
            // The static slot is cleared before closeObj runs, so haveInst already reports false
            // during teardown.
            mInst = null;
            tmp.closeObj();
        }
    }

    public static YkToken getInst() {
        if (null == mInst) {
            createInst();
        }

        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }
    // ======== class property and method end ===========================


    // ======== instance property and method begin ======================
    private YkToken() {
        LogEx.i(tag(), "hit");
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");

        // Expects every caller to have received its result or cancelled by now; a callback still
        // queued here means a request was outstanding at shutdown.
        AssertEx.checkEmptyArr(mCbs.toArray(), "apply access token cb");
    }

    /**
     * Callbacks waiting for the in-flight request; one request serves all of them.
     */
    private LinkedList<AcctykPublic.IYkApplyAccessTokenCb> mCbs = new LinkedList<AcctykPublic.IYkApplyAccessTokenCb>();
    /**
     * Only onMtopSucc assigns this, so after the first success every later applyAccessToken call
     * is answered synchronously from it without a new request.
     */
    private MtopYoukuPspTokenLoginData mLoginData;

    @Override
    @NonNull
    public String stoken() {
        String ssoToken = null;

        if (AcctykApiBu.api().ykLogin().isLogined()) {
            ssoToken = PassportManager.getInstance().getSToken();
            AssertEx.logic(StrUtil.isValidStr(ssoToken));

        } else {
            // Reading the token while logged out is treated as a caller error.
            AssertEx.logic("not login, should not be called", false);
        }

        AssertEx.logic(StrUtil.isValidStr(ssoToken));

        return ssoToken;
    }

    @Override
    public void applyAccessToken(AcctykPublic.IYkApplyAccessTokenCb cb) {
        AssertEx.logic(null != cb);
        // A callback registered twice is asserted against, since one result would otherwise invoke
        // it twice.
        AssertEx.logic("duplicated called", !mCbs.contains(cb));

        if (null != mLoginData) {
            LogEx.i(tag(), "login data ready, access token: " + mLoginData.accessToken + ", inline cb");
            cb.onApplyAccessTokenResult(mLoginData.accessToken);

        } else {
            mCbs.add(cb);

            // Pending requests are looked up by the listener object, so a caller arriving before
            // the response just joins the queue instead of sending a second request.
            if (SupportApiBu.api().mtop().isPendingReq(mMtopListener)) {
                LogEx.i(tag(), "login data req pending");

            } else {

                LogEx.i(tag(), "send login data req");

                MtopAlitvAccountYoukuPspTokenLoginReq req = new MtopAlitvAccountYoukuPspTokenLoginReq();
                req.stoken = stoken();

                SupportApiBu.api().mtop().sendReq(req, MtopAlitvAccountYoukuPspTokenLoginResp.class, mMtopListener);
            }
        }
    }

    @Override
    public void cancelApplyAccessTokenIf(AcctykPublic.IYkApplyAccessTokenCb cb) {
        AssertEx.logic(null != cb);
        // Only drops the callback; the request keeps running and, if it succeeds, still fills
        // mLoginData for later callers.
        mCbs.remove(cb);
    }

    private MtopPublic.IMtopListener<MtopAlitvAccountYoukuPspTokenLoginResp> mMtopListener = new MtopPublic.IMtopListener<MtopAlitvAccountYoukuPspTokenLoginResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopAlitvAccountYoukuPspTokenLoginResp resp, MtopPublic.MtopDataSource dataSrc) {
            LogEx.e(tag(), "hit");

            mLoginData = resp.data;

            notifyResult(mLoginData.accessToken);
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            LogEx.e(tag(), "hit, err: " + err);
            // Every waiting caller gets null, and mLoginData stays unset, so the next
            // applyAccessToken call sends a new request.
            notifyResult(null);
        }

        private void notifyResult(String accessToken) {
            LogEx.i(tag(), "access token: " + accessToken);

            // Snapshot and clear before invoking, so a callback that calls applyAccessToken or
            // cancelApplyAccessTokenIf works on a fresh queue rather than the list being walked.
            Object[] cbs = mCbs.toArray();
            mCbs.clear();

            for (Object cb : cbs) {
                AcctykPublic.IYkApplyAccessTokenCb obj = (AcctykPublic.IYkApplyAccessTokenCb) cb;
                obj.onApplyAccessTokenResult(accessToken);
            }
        }
    };
    // ======== instance property and method end ========================

}

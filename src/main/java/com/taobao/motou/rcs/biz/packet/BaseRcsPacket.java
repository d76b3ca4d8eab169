/*
 * Builds and parses the JSON payload that packets carry over the inter-device connection.
 * Subclasses pass a message type to the protected constructor, add their own fields in
 * param_pre_encode and read them back in param_decode, while this class writes and checks the
 * shared header fields. Sending needs pre_encode first: it caches the encoded bytes, which length
 * and encode then read. Receiving goes through decode, which fills the header fields and then
 * hands the same JSON object to the subclass.
 */
package com.taobao.motou.rcs.biz.packet;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRcsPacket extends IIdcVConnPacket.Stub {
    private String tag() { return LogEx.tag(this); }

    public String      mPkg;
    public String      mMsgType;
    public int         mReqId;
    /**
     * Shared by all subclasses and incremented before each typed construction, so the first packet
     * gets request id 1 and the second gets 2.
     */
    private static int s_mImmersiveReqId = 0;

    protected BaseRcsPacket(String msgType) {
        AssertEx.logic(StrUtil.isValidStr(msgType));
        mMsgType = msgType;
        ++s_mImmersiveReqId;
        mReqId = s_mImmersiveReqId;
    }

    /**
     * Leaves the message type null and the request id 0; received packets are built this way and
     * decode fills these fields from the data.
     */
    public BaseRcsPacket() {
    }

    @Override
    public String toString() {
        return "msg: " + mMsgType
                + ", pkg: " + mPkg
                + ", " + param_desc();
    }

    @Override
    public final void pre_encode() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("category", "immersive");
            jObj.put("messageType", mMsgType);
            jObj.put("requestId", mReqId);
            // Subclass fields go into the same object after the header, and any JSONException they
            // throw is caught below.
            param_pre_encode(jObj);
        } catch (JSONException e) {
            AssertEx.logic(e.toString(), false);
        }
        // Uses the platform default charset; these cached bytes are what length and encode work
        // from.
        mJStrBytes = jObj.toString().getBytes();
    }

    @Override
    public final int length() {
        // Depends on pre_encode having already filled the cached bytes.
        AssertEx.logic(mJStrBytes.length > 0);
        return mJStrBytes.length;
    }

    @Override
    public final void encode(byte[] bytes) {
        // Copies exactly bytes.length bytes, so the caller must size the buffer from length().
        System.arraycopy(mJStrBytes, 0, bytes, 0, bytes.length);
    }

    @Override
    public final boolean decode(byte[] bytes) {
        boolean bSucc = false;
        try {
            JSONObject jObj = new JSONObject(new String(bytes));
            // getString throws when a key is missing, which ends in the catch and returns false.
            // This makes messageType and appPackageName required, while requestId is optional and
            // defaults to -1. Fields set before a failure keep their values.
            mMsgType = jObj.getString("messageType");
            if (!StrUtil.isValidStr(mMsgType)) {
                LogEx.e(tag(), "no message type");
            } else {
                mPkg = jObj.getString("appPackageName");
                if (!StrUtil.isValidStr(mPkg)) {
                    LogEx.e(tag(), "no package");
                } else {
                    mReqId = jObj.optInt("requestId", -1);
                    if (!param_decode(jObj)) {
                        LogEx.e(tag(), "param decode failed: " + getClass());
                    } else {
                        bSucc = true;
                    }
                }
            }
        } catch (JSONException e) {
            LogEx.e(tag(), e.toString() + ":" + getClass());
        }
        return bSucc;
    }

    protected void    param_pre_encode(JSONObject jObj) throws JSONException { AssertEx.logic(jObj != null); }

    protected boolean param_decode(JSONObject jObj) throws JSONException {
        AssertEx.logic(jObj != null);
        return true;
    }

    protected String param_desc() { return ""; }

    private byte[] mJStrBytes;
}

// Stand-in for the video-site passport library (not served): base of request results, a code
// with its message; codes without a message of their own map to texts in mMsgMap.
package com.youku.passport.result;

import java.util.HashMap;

public class AbsResult {
    public static final int SUCCESS = 0;

    protected HashMap<Integer, String> mMsgMap = new HashMap<>();
    private int mResultCode = -1;
    private String mResultMsg;

    public int getResultCode() {
        return mResultCode;
    }

    public void setResultCode(int code) {
        mResultCode = code;
    }

    public String getResultMsg() {
        if (mResultMsg == null) {
            return mMsgMap.get(mResultCode);
        }
        return mResultMsg;
    }

    public void setResultMsg(String msg) {
        mResultMsg = msg;
    }
}

/*
 * Adapts a typed result callback to a remote callback that takes a code and a string, sending both
 * success and failure through onResult.
 */
package com.youku.usercenter.passport.callback;

import com.alibaba.fastjson.JSON;
import com.youku.passport.result.AbsResult;
import com.youku.usercenter.passport.util.Logger;

public class RemoteCallback<T extends AbsResult> implements ICallback<T> {

    com.youku.usercenter.passport.remote.ICallback mCallback;

    public RemoteCallback(com.youku.usercenter.passport.remote.ICallback callback) {
        mCallback = callback;
    }

    @Override
    public void onSuccess(T success) {
        onResult(success);
    }

    @Override
    public void onFailure(T t) {
        onResult(t);
    }

    /**
     * The result is serialized to JSON with its own result code. If serialization throws, the
     * plain message is sent under the same code, and a null result becomes code -101 with a fixed
     * retry message.
     */
    private void onResult(T success) {
        if (mCallback != null) {
            try {
                if (success != null) {
                    int rc = success.getResultCode();
                    success.setResultMsg(success.getResultMsg());
                    try {
                        mCallback.onResult(rc, JSON.toJSONString(success));
                    } catch (Throwable e) {
                        e.printStackTrace();
                        mCallback.onResult(rc, success.getResultMsg());
                    }
                } else {
                    mCallback.onResult(-101, "系统开小差，请重试");
                }
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }
    }
}

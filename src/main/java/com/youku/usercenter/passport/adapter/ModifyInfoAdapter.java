/*
 * Copies the reply's code and message into the result and reports success only for code 0. Every
 * other code, message included, goes to onFailure.
 */
package com.youku.usercenter.passport.adapter;

import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.result.Result;

import org.json.JSONObject;

public class ModifyInfoAdapter extends AbsRequestAdapter<Result, ICallback<Result>> {

    public ModifyInfoAdapter(ICallback<Result> callback, Result result) {
        super(callback, result);
    }

    @Override
    public void onSuccess(int resultCode, String resultMsg, JSONObject content) throws Throwable {
        mResult.setResultCode(resultCode);
        mResult.setResultMsg(resultMsg);
        if (resultCode == 0) {
            mCallback.onSuccess(mResult);
        } else {
            mCallback.onFailure(mResult);
        }
    }
}

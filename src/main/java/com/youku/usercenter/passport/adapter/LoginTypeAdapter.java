/*
 * Parses the entire reply with fastjson into a CommonResult of LoginArgument. It replaces mResult
 * with the parsed object and reports success. If the parse yields null, it reports failure with
 * the old result. The override always returns true, so the base resultCode dispatch never runs,
 * and a reply without resultCode is not an error here. A fastjson exception reaches the base catch
 * and becomes -101.
 */
package com.youku.usercenter.passport.adapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.youku.passport.libs.LoginArgument;
import com.youku.passport.result.CommonResult;
import com.youku.usercenter.passport.callback.ICallback;

import org.json.JSONObject;

public class LoginTypeAdapter extends AbsRequestAdapter<CommonResult<LoginArgument>, ICallback<CommonResult<LoginArgument>>> {
    public LoginTypeAdapter(ICallback<CommonResult<LoginArgument>> callback, CommonResult<LoginArgument> result) {
        super(callback, result);
    }

    public LoginTypeAdapter(ICallback<CommonResult<LoginArgument>> callback) {
        super(callback);
    }

    @Override
    protected boolean onSuccess(JSONObject response) {
        com.youku.passport.result.CommonResult<com.youku.passport.libs.LoginArgument> result = (com.youku.passport.result.CommonResult<com.youku.passport.libs.LoginArgument>) JSON.parseObject(response.toString(), new TypeReference<com.youku.passport.result.CommonResult<com.youku.passport.libs.LoginArgument>>(){});
        if (result != null) {
            mResult = result;
            mCallback.onSuccess(mResult);
        } else {
            mCallback.onFailure(mResult);
        }
        return true;
    }
}

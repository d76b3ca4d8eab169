/*
 * Base request handler that turns one network reply into calls on a result callback. The network
 * layer calls onSuccess with raw bytes or onFailure with an error code. Bytes are parsed by
 * getResponse, which unwraps "data" when mUseMtop is set. The boolean hook gets the whole JSON
 * first, and only if it returns false are resultCode, resultMsg and content passed to the
 * three-argument hook that subclasses override. Every path writes into the shared mResult before
 * calling mCallback. cacheRequestData must run before a reply arrives for subclasses to read
 * mRequestData.
 */
package com.youku.usercenter.passport.adapter;

import android.os.Bundle;

import com.youku.passport.result.AbsResult;
import com.youku.passport.util.TypeUtil;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.net.NetRequest;
import com.youku.usercenter.passport.util.RequestUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsRequestAdapter<T extends AbsResult, K extends ICallback<T>> implements NetRequest.IRequestCallback {
    protected K mCallback;
    protected T mResult;
    /**
     * Read only through the package-private getNonce, which AuthLoginAdapter passes on when it
     * processes a login.
     */
    private String mNonce;
    private boolean mUseMtop;
    //将请求中的部分参数缓存，用于流程跳转
    protected Bundle mRequestData;

    public AbsRequestAdapter(K callback) {
        this(callback, null);
    }

    /**
     * A null result is built by TypeUtil.initResult from this class's type arguments. Either way a
     * null callback or result throws, so subclasses can use mCallback and mResult without null
     * checks.
     */
    public AbsRequestAdapter(K callback, T result) {
        mCallback = callback;
        if (result == null) {
            mResult = TypeUtil.initResult(this, AbsRequestAdapter.class);
        } else {
            mResult = result;
        }
        if (mCallback == null || mResult == null) {
            throw new IllegalArgumentException("ICallback and aResult can't be null");
        }
    }

    String getNonce() {
        return mNonce;
    }

    public void setNonce(String nonce) {
        mNonce = nonce;
    }

    public void setUseMtop(boolean userMtop) {
        mUseMtop = userMtop;
    }

    @Override
    public void onSuccess(Map<String, List<String>> headers, byte[] b) {
        // Any Throwable from parsing, from a subclass hook or from a callback itself ends here as
        // result code -101 and onFailure. If a callback throws after onSuccess was called, the
        // caller can therefore see both calls.
        try {
            JSONObject response = getResponse(b);
            if (response == null) {
                return;
            }
            boolean isDispatched = onSuccess(response);
            if (!isDispatched) {
                // getInt throws when resultCode is missing or not numeric, which lands in the -101
                // path. optJSONObject yields null for a missing content object, so overrides may
                // receive null content.
                int resultCode = response.getInt("resultCode");
                onSuccess(resultCode, response.optString("resultMsg"), response.optJSONObject("content"));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            mResult.setResultCode(-101);
            mCallback.onFailure(mResult);
        }
    }

    /**
     * 返回true表示已自行处理响应，不再按resultCode分发到默认的onSuccess
     */
    protected boolean onSuccess(JSONObject response) {
        return false;
    }

    protected void onSuccess(int resultCode, String resultMsg, JSONObject content) throws Throwable {

    }

    @Override
    public void onFailure(int errorCode) {
        mResult.setResultCode(errorCode);
        mCallback.onFailure(mResult);
    }

    private JSONObject getResponse(byte[] b) throws JSONException {
        // The bytes are decoded with the platform default charset.
        JSONObject response = new JSONObject(new String(b));
        if (mUseMtop) {
            // getJSONObject throws when "data" is absent, so resultCode and content are always
            // read from inside the wrapper in this mode.
            response = response.getJSONObject("data");
        }
        RequestUtil.updateSessionId(response);
        return response;
    }

    /**
     * A null map leaves any earlier cache as it is. Otherwise the Bundle is emptied first, so only
     * the latest request's entries remain. Only String, Integer and Boolean values are kept, and
     * null values are dropped. For example, {"tlsite":"s", "n":3, "d":1.5} leaves tlsite and n.
     */
    public void cacheRequestData(HashMap<String, Object> requestData) {
        if (requestData != null) {
            if (mRequestData != null) {
                mRequestData.clear();
            } else {
                mRequestData = new Bundle();
            }
            Iterator<String> iterator = requestData.keySet().iterator();
            String key;
            Object data;
            while (iterator.hasNext()) {
                key = iterator.next();
                data = requestData.get(key);
                if (data instanceof String) {
                    mRequestData.putString(key, (String)data);
                } else if (data instanceof Integer) {
                    mRequestData.putInt(key, (Integer)data);
                } else if (data instanceof Boolean) {
                    mRequestData.putBoolean(key, (Boolean)data);
                }
            }
        }
    }
}

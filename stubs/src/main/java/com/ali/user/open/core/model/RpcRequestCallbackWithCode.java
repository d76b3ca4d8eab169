// Stand-in for the member SDK (not served).
package com.ali.user.open.core.model;

public interface RpcRequestCallbackWithCode {
    void onSuccess(RpcResponse response);

    void onSystemError(String code, RpcResponse response);

    void onError(String code, RpcResponse response);
}

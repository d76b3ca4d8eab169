// Stand-in for the member SDK (not served): requests to the shop-site gateway.
package com.ali.user.open.core.service;

import com.ali.user.open.core.model.RpcRequest;
import com.ali.user.open.core.model.RpcRequestCallbackWithCode;

public interface RpcService {
    void remoteBusiness(RpcRequest request, Class<?> responseClass, RpcRequestCallbackWithCode callback);
}

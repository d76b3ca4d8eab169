// Stand-in for the member SDK (not served): a gateway answer.
package com.ali.user.open.core.model;

public class RpcResponse<T> {
    public int code;
    public String message;
    public T returnValue;
}

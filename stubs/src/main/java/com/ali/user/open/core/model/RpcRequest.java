// Stand-in for the member SDK (not served): one gateway request.
package com.ali.user.open.core.model;

public class RpcRequest {
    public String target;
    public String version;
    public boolean NEED_SESSION;
    public boolean NEED_ECODE;
    public String mtopInstanceName;
}

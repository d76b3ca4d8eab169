// Stand-in for the login SDK (not served): the account-center page the server names for a scene.
package com.ali.user.mobile.rpc.h5;

import com.ali.user.mobile.rpc.RpcResponse;

public class MtopAccountCenterUrlResponseData extends RpcResponse<String> {
    public String h5Url;
    public String errorMessage;
}

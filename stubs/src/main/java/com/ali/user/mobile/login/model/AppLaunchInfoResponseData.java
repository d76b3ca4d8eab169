// Stand-in for the login SDK (not served).
package com.ali.user.mobile.login.model;

import com.ali.user.mobile.rpc.RpcResponse;

public class AppLaunchInfoResponseData extends RpcResponse<AppLaunchInfo> {
}

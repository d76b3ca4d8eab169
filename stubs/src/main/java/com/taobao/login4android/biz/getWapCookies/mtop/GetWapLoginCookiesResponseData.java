// Stand-in for the login SDK (login4android, not served): the answer with the shop-site web
// cookies.
package com.taobao.login4android.biz.getWapCookies.mtop;

import com.ali.user.open.core.model.RpcResponse;

public class GetWapLoginCookiesResponseData extends RpcResponse<String[]> {
}

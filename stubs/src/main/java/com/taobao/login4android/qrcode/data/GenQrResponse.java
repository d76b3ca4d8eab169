// Stand-in for the login SDK (not served): the account server's answer with a new login QR code.
package com.taobao.login4android.qrcode.data;

import com.ali.user.mobile.rpc.RpcResponse;

public class GenQrResponse extends RpcResponse<GenQrResponse.QrCodeInfo> {
    public static class QrCodeInfo {
        public String token;
        public String qrCodeUrl;
        public String qrCodeImgUrl;
        public long pollMilliseconds;
    }
}

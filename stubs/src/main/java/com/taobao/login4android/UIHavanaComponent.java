// Stand-in for the login SDK (not served): asks the account server (PassportServer) for a new
// login QR code for this device to show.
package com.taobao.login4android;

import com.ali.user.mobile.callback.RpcRequestCallback;
import com.ali.user.mobile.rpc.RpcResponse;
import com.taobao.login4android.qrcode.data.GenQrResponse;
import com.taobao.login4android.qrcode.data.QrCodeParam2;
import com.youku.passport.server.PassportServer;

public class UIHavanaComponent {
    /**
     * How often the screen asks whether its code was confirmed.
     */
    public static final long POLL_MILLISECONDS = 2000;

    public static void genQrCode(QrCodeParam2 param, RpcRequestCallback callback) {
        RpcResponse<String> created = PassportServer.getInstance().createQrCode();
        GenQrResponse response = new GenQrResponse();
        response.code = created.code;
        response.message = created.message;
        if (created.code != PassportServer.CODE_SUCCESS) {
            callback.onError(response);
            return;
        }
        response.returnValue = new GenQrResponse.QrCodeInfo();
        response.returnValue.token = created.returnValue;
        response.returnValue.qrCodeUrl = PassportServer.QR_LOGIN_URL + created.returnValue;
        response.returnValue.qrCodeImgUrl = PassportServer.QR_IMAGE_URL + created.returnValue;
        response.returnValue.pollMilliseconds = POLL_MILLISECONDS;
        callback.onSuccess(response);
    }
}

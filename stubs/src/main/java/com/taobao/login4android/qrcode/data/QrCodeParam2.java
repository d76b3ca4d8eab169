// Stand-in for the login SDK (not served): what a new login QR code is asked for with.
package com.taobao.login4android.qrcode.data;

public class QrCodeParam2 {
    public int qrCodeSize;
}

// Stand-in for the login SDK (not served): a login QR code shown on this device: the token polled
// with, the content drawn and the poll interval in milliseconds.
package com.taobao.login4android.qrcode.data;

import android.text.TextUtils;

public class QrCodeData {
    public String qrCode;
    public String qrCodeUrl;
    public long cycleSecs;

    /**
     * Whether the code can still be polled; the account server drops a code once its login ended or
     * it turned out invalid, and the screen then forgets this data.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(qrCode) && !TextUtils.isEmpty(qrCodeUrl);
    }
}

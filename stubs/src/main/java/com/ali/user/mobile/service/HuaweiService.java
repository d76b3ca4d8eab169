// Stand-in for the login SDK (not served): sign-in through the Huawei account of the device.
// Only registered on Huawei devices; this app registers none.
package com.ali.user.mobile.service;

import com.ali.user.mobile.model.CommonDataCallback;

public interface HuaweiService {
    void getAuthCode(CommonDataCallback callback);
}

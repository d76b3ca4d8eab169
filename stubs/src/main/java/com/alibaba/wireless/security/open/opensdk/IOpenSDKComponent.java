// Stand-in for the security guard SDK (not served): the open-id component.
package com.alibaba.wireless.security.open.opensdk;

import com.alibaba.wireless.security.open.SecException;

public interface IOpenSDKComponent {
    int OPEN_BIZ_UID = 1;

    Long analyzeOpenId(String openId, String appIdKey, String saltKey, int bizType, String authCode) throws SecException;
}

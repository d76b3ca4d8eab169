// Stand-in for the member SDK (not served).
package com.ali.user.open.oauth;

import java.util.Map;

public interface OauthCallback {
    void onSuccess(String site, Map map);

    void onFail(String site, int code, String msg);
}

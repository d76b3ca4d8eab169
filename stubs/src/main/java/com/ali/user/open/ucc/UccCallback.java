// Stand-in for the member SDK (not served).
package com.ali.user.open.ucc;

import java.util.Map;

public interface UccCallback {
    void onSuccess(String site, Map ext);

    void onFail(String site, int code, String msg);
}

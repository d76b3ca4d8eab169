// Stand-in for the member SDK (not served): where the SDK gets the host app's user token for a
// trust login or a bind.
package com.ali.user.open.ucc;

import com.ali.user.open.core.callback.MemberCallback;

public interface UccDataProvider {
    void getUserToken(String uuid, MemberCallback<String> callback);
}

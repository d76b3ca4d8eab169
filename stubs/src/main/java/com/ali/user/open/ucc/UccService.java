// Stand-in for the member SDK (not served): logs the host app's user in at another site (trust
// login) or binds the two accounts, with the user token its data provider gives.
package com.ali.user.open.ucc;

import android.app.Activity;

import java.util.Map;

public interface UccService {
    void setUccDataProvider(UccDataProvider provider);

    void trustLogin(Activity activity, String site, Map<String, String> params, UccCallback callback);

    void bind(Activity activity, String site, Map<String, String> params, UccCallback callback);
}

// Stand-in for the member SDK (not served): authorisation by a site's account (through its app).
package com.ali.user.open.oauth;

import android.app.Activity;

import java.util.Map;

public interface OauthService {
    void oauth(Activity activity, String site, Map<String, String> params, OauthCallback callback);

    /**
     * Whether url is a login page of site.
     */
    boolean isLoginUrl(String site, String url);
}

// Stand-in for the member SDK (not served): the SDK's sessions at other sites.
package com.ali.user.open.service;

import com.ali.user.open.session.Session;

public interface SessionService {
    /**
     * The session at site, or null when there is none.
     */
    Session getSession(String site);
}

// Stand-in for the security guard SDK (not served): the static data store (app keys and extra data kept in the app's security image).
package com.alibaba.wireless.security.open.staticdatastore;

import com.alibaba.wireless.security.open.SecException;

public interface IStaticDataStoreComponent {
    String getAppKeyByIndex(int index, String authCode) throws SecException;

    String getExtraData(String key) throws SecException;
}

/*
 * Device-manager operations: DLNA search and listing, choosing the current device, probing by IP,
 * and registering for removal and selection callbacks.
 */
package com.yunos.tvhelper.devmgr.api;

import com.youku.multiscreen.Client;
import com.yunos.tvhelper.devmgr.api.DevmgrPublic.IDlnaDevListener;

import java.util.ArrayList;

public interface IDevmgrApi {
    void search();

    ArrayList<Client> getDlnaClient();

    void setCurrentDlnaClient(Client client);

    Client getCurrentDlnaClient();

    void searchDlnaByIp(String ip);

    void registerDlnaDevListener(IDlnaDevListener listener);

    void unregisterDlnaDevListener(IDlnaDevListener listener);
}

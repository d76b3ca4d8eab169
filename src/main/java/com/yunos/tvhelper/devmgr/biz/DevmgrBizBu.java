/*
 * Tracks one selected DLNA device and keeps an IDC link to it. Selecting a device connects or
 * drops the link, and a lost link or a return to Wi-Fi reconnects to the selected device's IP.
 * Removal of the selected device clears the selection. Listeners are registered with IDC and DLNA
 * in onBundleCreate. Connectivity, app-state and screen-on listeners are registered in
 * onBundleStart, and each is undone in the matching destroy or stop. getDlnaClient keeps only
 * devices whose model starts with "MagicCast", and searchDlnaByIp probes two fixed description
 * URLs. Registered IDlnaDevListener objects are told of selection changes and removals.
 */
package com.yunos.tvhelper.devmgr.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tmalltv.tv.lib.ali_tvidclib.packet.BaseIdcPacket;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_LoginReq.IdcLoginType;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AppStatObserver;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr.ConnectivityType;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.youku.multiscreen.Client;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.devmgr.api.DevmgrApiBu;
import com.yunos.tvhelper.devmgr.api.DevmgrPublic.IDlnaDevListener;
import com.yunos.tvhelper.devmgr.api.IDevmgrApi;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.youku.dlna.api.DlnaApiBu;
import com.yunos.tvhelper.youku.dlna.api.DlnaPublic;
import com.yunos.tvhelper.youku.dlna.api.DlnaPublic.DlnaDiscoverSource;

import java.util.ArrayList;

class DevmgrBizBu extends LegoBundle implements IDevmgrApi {
    /**
     * The selected device, or null when none. The reconnect paths read it through
     * DevmgrApiBu.api().
     */
    private Client mClient;
    private IdcPublic.IIdcCommListenerEx mIdcListener = new IdcPublic.IIdcCommListenerEx() {
        @Override
        public void onToConnectDevInfo(String deviceId, IdcPublic.IdcDevType emType) {
            LogEx.i(tag(), "onToConnectDevInfo:" + deviceId +"emType:" + emType );
        }

        @Override
        public void onDevInfoUpdate(IdcPublic.IdcDevUpdatedItem emUpdatedItem) {
            LogEx.i(tag(), "onToConnectDevInfo:");
        }

        @Override
        public void onEstablished() {
            LogEx.i(tag(), "mIdcListener onEstablished:");
        }

        @Override
        public void onDisconnected() {
            // While a device is selected, a dropped link is reopened at once to that device's IP
            // on IDC_PORT. With no selection, nothing is reconnected.
            if (DevmgrApiBu.api().getCurrentDlnaClient() != null) {
                IdcApiBu.api().idcComm().connect(DevmgrApiBu.api().getCurrentDlnaClient().getIp(), IdcPublic.IDC_PORT, IdcLoginType.NORMAL);
            }
            LogEx.i(tag(), "mIdcListener onDisconnected:");
        }

        @Override
        public void onRawPacket(BaseIdcPacket pkt) {}

        @Override
        public void onConnectDevErr(IdcPublic.IdcCommErr emErr) {

        }
    };
    private DlnaPublic.IDlnaDevsListenerEx mDlnaDevListener = new DlnaPublic.IDlnaDevsListenerEx() {
        @Override
        public void onDevsChanged() {
        }

        @Override
        public void onDevAdded(Client client) {
        }

        @Override
        public void onDevRemoved(Client client) {
            // Removals are handled only while a device is selected. With no selection or no valid
            // uuid, external listeners are not told either.
            if(client == null || !StrUtil.isValidStr(client.getDeviceUuid()) || mClient == null)
                return;
            // Devices are matched by uuid. Removing the selected device clears mClient without
            // calling disconnect, while listeners hear of any removal that passes the check above.
            if(client.getDeviceUuid().equals(mClient.getDeviceUuid())){
                mClient= null;

            }
            for (IDlnaDevListener item : mDlnaDevListeners) {
                item.onDevRemoved(client);
            }
        }

        @Override
        public void onSimulatedDevSearchStop() {
        }

        @Override
        public void onDevSearchStart() {
        }
    };

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        IdcApiBu.api().idcComm().registerCommListener(mIdcListener);
        DlnaApiBu.api().devs().registerListener(mDlnaDevListener);
    }

    @Override
    protected void onBundleDestroy() {
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mIdcListener);
        DlnaApiBu.api().devs().unregisterListenerIf(mDlnaDevListener);
    }
    @Override
    protected void onBundleStart() {
        super.onBundleStart();

        // The connectivity listener acts only on WIFI, so this NONE call neither connects nor
        // searches.
        mConnectivityListener.onConnectivityChanged(ConnectivityType.NONE);
        ConnectivityMgr.getInst().registerConnectivityListener(mConnectivityListener);
        AppStatObserver.getInst().registerListener(mAppStateListener);


        registerScreenListener();

    }

    @Override
    protected void onBundleStop() {
        super.onBundleStop();

        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectivityListener);
        mConnectivityListener.onConnectivityChanged(ConnectivityType.NONE);
        AppStatObserver.getInst().unregisterListenerIf(mAppStateListener);

        unregisterScreenListener();

    }

    private IntentFilter filter = new IntentFilter();

    BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 点亮屏幕和唤醒屏幕
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                LogEx.i("DevmgrBizBu", "screen on");
            }
        }
    };

    AppStatObserver.IAppStatListener mAppStateListener = new AppStatObserver.IAppStatListener() {

        @Override
        public void onAppForeground() {
            LogEx.i("DevmgrBizBu", "onAppForeground");

        }

        @Override
        public void onAppBackground() {
            LogEx.i("DevmgrBizBu", "onAppBackground");
        }
    };

    private void registerScreenListener() {
        filter.addAction(Intent.ACTION_SCREEN_ON);
        LogEx.i("DevmgrBizBu", "registerReceiver");
        LegoApp.ctx().registerReceiver(this.mBatInfoReceiver, filter);
    }

    private void unregisterScreenListener() {
        LegoApp.ctx().unregisterReceiver(mBatInfoReceiver);
    }

    @Override
    public void search() {
        DlnaApiBu.api().devs().search();
    }

    @Override
    public ArrayList<Client> getDlnaClient() {
        ArrayList<Client> outDev = null;
        // Returns null, not an empty list, when the DLNA layer has no devices. Otherwise it
        // returns a new list holding only models that start with MagicCast, and that list may be
        // empty.
        if (DlnaApiBu.api().devs().devs() != null && DlnaApiBu.api().devs().devs().size() != 0) {
            outDev = new ArrayList<Client>();
            for (Client item : DlnaApiBu.api().devs().devs()) {
                if (item.getModel() != null && item.getModel().startsWith("MagicCast")) {
                    outDev.add(item);
                }
            }
        }
        return outDev;

    }

    @Override
    public void setCurrentDlnaClient(Client newDev) {
        // Reselecting the device already chosen (same uuid) returns early, so no link change
        // happens and listeners are not notified.
        if (null != newDev && null != mClient && null != mClient.getDeviceUuid() && mClient.getDeviceUuid().equals(newDev.getDeviceUuid())) {
            return;
        }

        if (null != newDev) {
            mClient = newDev;
            // With no link up, this connects straight to the new device. With a link up, the link
            // is only dropped here. If the IDC layer reports that through onDisconnected,
            // mIdcListener connects to the IP now held in mClient.
            if (!IdcApiBu.api().idcComm().isEstablished()) {
                IdcApiBu.api().idcComm().connect(newDev.getIp(), IdcPublic.IDC_PORT, IdcLoginType.NORMAL);
            } else {
                IdcApiBu.api().idcComm().disconnectIf();
            }
        } else {

            // Clearing drops any link. If onDisconnected follows, it finds no selection and does
            // not reconnect.
            mClient = null;
            IdcApiBu.api().idcComm().disconnectIf();
        }
        // Listeners get mClient as it stands after the change, which is null after a clear.
        for (IDlnaDevListener item : mDlnaDevListeners) {
            item.onDevSelected(mClient);
        }

    }

    @Override
    public Client getCurrentDlnaClient() {

        return mClient;
    }

    @Override
    public void searchDlnaByIp(String ip) {
        ArrayList<String> uriList = new ArrayList<String>();
        // The same host is probed on ports 7300 and 7301 at the path /mdr/desc.xml, tagged with
        // the RCS discovery source.
        uriList.add("http://" + ip + ":7300/mdr/desc.xml");
        uriList.add("http://" + ip + ":7301/mdr/desc.xml");
        DlnaApiBu.api().devs().searchDevDesUrl(DlnaDiscoverSource.RCS, uriList);
    }

    @Override
    public void registerDlnaDevListener(IDlnaDevListener listener) {
        // Duplicates are ignored, so each listener gets one callback per event.
        if (!this.mDlnaDevListeners.contains(listener)) {
            this.mDlnaDevListeners.add(listener);
        }
    }

    @Override
    public void unregisterDlnaDevListener(IDlnaDevListener listener) {
        if (mDlnaDevListeners.contains(listener)) {
            mDlnaDevListeners.remove(listener);
        }
    }

    /**
     * Notifications walk this list in registration order.
     */
    private ArrayList<IDlnaDevListener> mDlnaDevListeners = new ArrayList<>();


    private ConnectivityMgr.IConnectivityListener mConnectivityListener = new ConnectivityMgr.IConnectivityListener() {
        @Override
        public void onConnectivityChanged(ConnectivityType emType) {
            // Only a change to Wi-Fi is handled: it reconnects IDC to the selected device if there
            // is one, then starts a new DLNA search.
            if (emType == ConnectivityType.WIFI) {
                if(DevmgrApiBu.api().getCurrentDlnaClient() != null ){
                    IdcApiBu.api().idcComm().connect(DevmgrApiBu.api().getCurrentDlnaClient().getIp(), IdcPublic.IDC_PORT, IdcLoginType.NORMAL);
                }
                search();

            }
        }


    };

}

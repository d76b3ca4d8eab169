/*
 * Implements the local-device API as a Lego bundle by delegating to two stores. DongleLocalStorage
 * keeps the bound-device list and selection; CurrentDeviceStorage keeps the current DeviceClient
 * and its change listeners. The bundle lifecycle drives them: create initializes
 * DongleLocalStorage with the app context, start starts it and registers a rename callback on the
 * device bridge, and stop and destroy undo these steps. getCurrentSelectDevice prefers the current
 * DeviceClient and, when none is set, converts an older stored LocalDevice into one and saves it.
 * Bind calls build a LocalDevice from a probe result, a DeviceClient or a ready object, then hand
 * it to DongleLocalStorage.
 */
package com.taobao.motou.localdev.biz;

import android.text.TextUtils;
import android.util.Log;

import com.taobao.motou.WifiStateManager;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.funif.DevRenameCallback;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.localdev.api.ILocalDevApi;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.probe.api.ProbePublic;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.dlnadmc.api.DmrDevice;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoBundle;

import java.util.List;

class LocalDevBizBu extends LegoBundle implements ILocalDevApi {

    static final String TAG = "ProbeBizBu";

    /**
     * Fetched once when the bundle is constructed, so the same bridge instance is used both to
     * register and to unregister the rename callback.
     */
    IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        // Runs at create, so the store is initialized before onBundleStart reaches it through
        // getInstance().
        DongleLocalStorage.init(LegoApp.ctx());
    }

    @Override
    protected void onBundleDestroy() {
        DongleLocalStorage.destroy();
    }

    @Override
    protected void onBundleStart() {
        super.onBundleStart();

        // Started before the rename callback is registered; onBundleStop stops it and removes the
        // callback again.
        DongleLocalStorage.getInstance().start();
        mDeviceBridge.registerRenameCallback(renameCallback);
    }

    @Override
    protected void onBundleStop() {
        super.onBundleStop();
        DongleLocalStorage.getInstance().stop();
        mDeviceBridge.unregisterRenameCallback(renameCallback);
    }

    /**
     * get current local device; old stored data is converted into a current DeviceClient
     */

    @Override
    public LocalDevPublic.LocalDevice getCurrentSelectDevice() {
        // A current DeviceClient wins; the stored LocalDevice is read only when none is set.
        DeviceClient client = getCurrentDevice();
        LocalDevPublic.LocalDevice dev = null;
        if(client != null)
            dev = new LocalDevPublic.LocalDevice(client);
        else {
            dev = DongleLocalStorage.getInstance().getCurrentDevice();
            // Migration path: the stored fields are copied onto a DmrDevice, wrapped in a new
            // DeviceClient with the settings JSON, and saved through setCurrentDevice. The value
            // returned is still the stored LocalDevice, not one rebuilt from the new client.
            if(dev != null) {
                DmrDevice dmrDevice = new DmrDevice();
                dmrDevice.setFriendlyName(dev.displayName);
                dmrDevice.setApName(dev.deviceName);
                dmrDevice.setIp(dev.ip);
                dmrDevice.setUdn(dev.uuid);
                dmrDevice.setModelNumber(dev.version);
                dmrDevice.setBssid(dev.wifiBSSID);
                dmrDevice.setSsid(dev.wifiSSID);
                client = new DeviceClient();
                client.setClient(dmrDevice);
                client.setSystemInfo(dev.settingInfo);
                LogEx.i("ProbeBizBu", "convert old data to new data,client="+client);
                setCurrentDevice(client);
            }
        }

        return dev;
    }

    /**
     * select current local device
     */
    @Override
    public LocalDevPublic.LocalDevice selectCurrentFromDeviceGroup() {
        return DongleLocalStorage.getInstance().selectCurrentFromDeviceGroup();
    }

    @Override
    public LocalDevPublic.LocalDeviceGroup getLocalDeviceGroup(String groupName) {
        return DongleLocalStorage.getInstance().getLocalDeviceGroup(groupName);
    }

    @Override
    public List<LocalDevPublic.LocalDevice> getAllLocalDevices() {
        return DongleLocalStorage.getInstance().getAllLocalDevices();
    }

    @Override
    public void registerDevBindListener(LocalDevPublic.DevBindListener listener) {
        DongleLocalStorage.getInstance().registerSelectDevListener(listener);
    }

    @Override
    public void unregisterDevBindListener(LocalDevPublic.DevBindListener listener) {
        DongleLocalStorage.getInstance().unregisterSelectDevListener(listener);
    }

    @Override
    public void registerDevChangeListener(LocalDevPublic.DevChangeListener listener) {
        CurrentDeviceStorage.getInstance().registerDevChangeListener(listener);
    }

    @Override
    public void unregisterDevChangeListener(LocalDevPublic.DevChangeListener listener) {
        CurrentDeviceStorage.getInstance().unregisterDevChangeListener(listener);
    }

    @Override
    public void loadLocalDevices(LocalDevPublic.LoadCallback callback) {
        DongleLocalStorage.getInstance().loadLocalList(true, callback);
    }

    @Override
    public void bindDevice(ProbePublic.Device dev) {
        // A null probe result is ignored and nothing is bound.
        if(dev == null)
            return;
        LocalDevPublic.LocalDevice local = new LocalDevPublic.LocalDevice();
        String ssid = WifiStateManager.getInstance(LegoApp.ctx()).getConnectedSSID();
        String bssid = WifiStateManager.getInstance(LegoApp.ctx()).getConnectedBSSID();
        local.displayName = dev.displayName;
        local.deviceName = dev.deviceName;
        local.ip = dev.getIp();
        // Bind time in epoch milliseconds from the system clock.
        local.lastTime = System.currentTimeMillis();
        local.version = dev.motouVersion;
        local.uuid = dev.dlnaUUID;
        // An SSID or BSSID recorded on the probed device wins; the currently connected Wi-Fi
        // network is used only when that value is empty.
        local.wifiSSID = !TextUtils.isEmpty(dev.bindSSID) ? dev.bindSSID : ssid;
        local.wifiBSSID = !TextUtils.isEmpty(dev.bindBSSID) ? dev.bindBSSID : bssid;
        DongleLocalStorage.getInstance().bindDevice(local);
    }

    @Override
    public void bindDevice(String ssid, DeviceClient client) {
        LocalDevPublic.LocalDevice device = DongleLocalStorage.toDongleDevice(client);
        // The ssid argument replaces the device name taken from the client, so the stored
        // deviceName is the network name the caller passes in.
        device.deviceName = ssid;
        DongleLocalStorage.getInstance().bindDevice(device);
    }

    @Override
    public void bindDevice(LocalDevPublic.LocalDevice dev) {
        DongleLocalStorage.getInstance().bindDevice(dev);
    }

    @Override
    public void unbindDevice() {
        DongleLocalStorage.getInstance().unbindCurrentDevice();
    }

    @Override
    public void selectDevice(LocalDevPublic.LocalDevice dev) {
        DongleLocalStorage.getInstance().selectDevice(dev);
    }

    @Override
    public void setCurrentDevice(DeviceClient selectDevice) {
        CurrentDeviceStorage.getInstance().setCurrentDevice(selectDevice);
    }

    @Override
    public DeviceClient getCurrentDevice() {
        return CurrentDeviceStorage.getInstance().getCurrentDevice();
    }

    /**
     * On a rename from the device bridge, the new name is applied only when getCurrentSelectDevice
     * finds a device; that lookup may also run the old-data migration as a side effect.
     */
    private DevRenameCallback renameCallback = new DevRenameCallback() {
        @Override
        public void onRename(String newName) {
            LocalDevPublic.LocalDevice dev = getCurrentSelectDevice();
            if(dev != null) {
                Log.i(TAG, "onRename newName:"+newName +" from:"+dev.displayName);
                CurrentDeviceStorage.getInstance().rename(newName);
            }
        }
    };
}

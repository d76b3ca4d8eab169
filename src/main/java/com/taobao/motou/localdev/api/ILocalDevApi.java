package com.taobao.motou.localdev.api;

import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.probe.api.ProbePublic;

import java.util.List;

/**
 * The dongles bound on this phone, grouped by the network they were bound on, and the device in
 * use.
 */
public interface ILocalDevApi {
    /**
     * @return the device in use, or null when none is selected
     */
    LocalDevPublic.LocalDevice getCurrentSelectDevice();

    /**
     * Picks the device in use among the bound ones: the most recent one a probe found online,
     * else the most recent one.
     */
    LocalDevPublic.LocalDevice selectCurrentFromDeviceGroup();

    /**
     * @param groupName the network (SSID) of the group; null or empty for all devices
     */
    LocalDevPublic.LocalDeviceGroup getLocalDeviceGroup(String groupName);

    /**
     * @return all bound devices, the one in use first, then by last use
     */
    List<LocalDevPublic.LocalDevice> getAllLocalDevices();

    void registerDevBindListener(LocalDevPublic.DevBindListener listener);

    void unregisterDevBindListener(LocalDevPublic.DevBindListener listener);

    void registerDevChangeListener(LocalDevPublic.DevChangeListener listener);

    void unregisterDevChangeListener(LocalDevPublic.DevChangeListener listener);

    /**
     * Hands the bound devices to the callback on the main thread.
     */
    void loadLocalDevices(LocalDevPublic.LoadCallback callback);

    void bindDevice(ProbePublic.Device dev);

    /**
     * @param ssid the dongle's access point name
     */
    void bindDevice(String ssid, DeviceClient client);

    void bindDevice(LocalDevPublic.LocalDevice dev);

    /**
     * Unbinds the device in use.
     */
    void unbindDevice();

    void selectDevice(LocalDevPublic.LocalDevice dev);

    /**
     * Makes the renderer the device in use; it is bound (or selected, when already bound) and so
     * stays the device in use after a restart.
     */
    void setCurrentDevice(DeviceClient selectDevice);

    /**
     * @return the renderer in use, or null
     */
    DeviceClient getCurrentDevice();
}

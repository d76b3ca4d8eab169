/*
 * Defines the data types and callback interfaces shared by the local-device module. LocalDevice
 * holds a saved device's identity, network and settings, and can be built from a DeviceClient. It
 * can be compared with LocalDevice, ProbePublic.Device or DeviceClient objects, and can parse its
 * settings JSON into a DevSystemInfo. LocalDeviceGroup collects the bound devices under one Wi-Fi
 * SSID. The listener interfaces carry bind, unbind, change, update and load notifications to
 * callers.
 */
package com.taobao.motou.localdev.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taobao.motou.dev.model.DevSystemInfo;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.probe.api.ProbePublic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LocalDevPublic {

    public static class LocalDevice {
        public String deviceName;
        public String displayName;
        public String ip;
        public long lastTime;
        public String version;
        public String uuid;
        public String wifiSSID;
        public String wifiBSSID;
        public String settingInfo;

        /**
         * For each accepted type, only the first identifier that is non-empty on both sides
         * decides the result, checked in a fixed order per type; objects sharing no such
         * identifier, or of any other type, are unequal.
         */
        @Override
        public boolean equals(Object o) {
            if(o == null)
                return false;
            if(o instanceof LocalDevice) {
                LocalDevice ld = (LocalDevice)o;
                // For two LocalDevices the order is uuid, then deviceName, then ip. For example,
                // uuids "a" and "b" with the same deviceName give false, because deviceName is
                // never reached once both uuids exist.
                if(!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(ld.uuid)) {
                    return TextUtils.equals(uuid, ld.uuid);
                } else if(!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(ld.deviceName)) {
                    return TextUtils.equals(deviceName, ld.deviceName);
                } else if(!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(ld.ip)) {
                    return TextUtils.equals(ip, ld.ip);
                }
            }

            // Probed devices are checked by deviceName first, then uuid against dlnaUUID, then
            // displayName.
            if(o instanceof ProbePublic.Device) {
                ProbePublic.Device dev = (ProbePublic.Device)o;
                if(!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(dev.deviceName)) {
                    return TextUtils.equals(deviceName, dev.deviceName);
                } else if(!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(dev.dlnaUUID)) {
                    return TextUtils.equals(uuid, dev.dlnaUUID);
                } else if(!TextUtils.isEmpty(displayName) && !TextUtils.isEmpty(dev.displayName)) {
                    return TextUtils.equals(displayName, dev.displayName);
                }
            }

            // DeviceClient is matched by uuid, then ip; names are not compared.
            if(o instanceof DeviceClient) {
                DeviceClient client = (DeviceClient)o;
                if(!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(client.getDeviceUuid())) {
                    return TextUtils.equals(uuid, client.getDeviceUuid());
                } else if(!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(client.getIp())) {
                    return TextUtils.equals(ip, client.getIp());
                }
            }

            return false;
        }

        /**
         * Joins displayName, deviceName and uuid with colons; a null field appears as the text
         * "null".
         */
        public String toSortString() {
            return displayName + ":" + deviceName + ":" + uuid;
        }

        public LocalDevice() {

        }

        /**
         * Returns null when settingInfo is empty, is not valid JSON, or the parser throws; the
         * JSON is parsed anew on every call.
         */
        public DevSystemInfo getSystemInfo() {
            if(TextUtils.isEmpty(settingInfo)) {
                return null;
            }
            try {
                JSONObject object = new JSONObject(settingInfo);
                return DevSystemInfo.parserFromJson(object);
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * Copies identity, address, version, Wi-Fi and settings from the client; lastTime keeps
         * its default of 0.
         */
        public LocalDevice(DeviceClient client) {
            deviceName = client.getDeviceName();
            displayName = client.getFriendlyName();
            ip = client.getIp();
            settingInfo = client.getSystemInfo();
            uuid = client.getDeviceUuid();
            version = client.getModelVersion();
            wifiBSSID = client.getWifiBssid();
            wifiSSID = client.getSSID();
            settingInfo = client.getSystemInfo();
        }

        /**
         * Renders the device as a JSON string using fastjson.
         */
        @Override
        public String toString() {
            return JSON.toJSONString(this);
        }

    }

    public static class LocalDeviceGroup {
        public String wifiSSID;
        public List<LocalDevice> bindDevices;
        /**
         * A null list and an empty list both count as empty.
         */
        public boolean isEmpty() {
            return bindDevices == null || bindDevices.isEmpty();
        }
        /**
         * Shallow copy: the new list holds the same LocalDevice objects, so adding or removing on
         * one group leaves the other unchanged. An empty source leaves bindDevices null in the
         * copy.
         */
        public LocalDeviceGroup copy() {
            LocalDeviceGroup group = new LocalDeviceGroup();
            group.wifiSSID = wifiSSID;
            if(!isEmpty()) {
                group.bindDevices = new ArrayList<LocalDevice>();
                group.bindDevices.addAll(bindDevices);
            }
            return group;
        }
    }

    public interface DevBindListener {
        public void onBind(LocalDevice dev);
        public void onUnBind(LocalDevice dev);
    }

    /**
     * The UPDATE_* values are the updateType codes passed to onUpdate.
     */
    public interface DevChangeListener {
        int UPDATE_VERSION = 1;
        int UPDATE_NAME = 2;
        int UPDATE_OTHER = 3;
        void onChange(LocalDevice current);
        void onUpdate(LocalDevice current, int updateType);
    }

    public interface LoadCallback {
        public void onLoad(LocalDeviceGroup group);
    }


}

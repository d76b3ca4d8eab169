/*
 * Keeps the locally bound dongle devices, grouped by the Wi-Fi SSID they were bound on, and tracks
 * which one is currently selected. Groups live in dongleGroups under dataLock and are stored as a
 * JSON array in shared preferences by readFromLocal and saveLocal. Public actions such as
 * bindDevice, selectDevice, unbindCurrentDevice and rename change mCurrentDevice and notify
 * listeners on the calling thread, then queue AddTask, UpdateTask or RemoveTask through
 * SingleThread.run; each task edits the groups under the lock and then saves them. The DLNA device
 * observer and the system info callback copy fresh fields into the current device. init must run
 * first because it sets the context and loads the stored groups; start and stop only attach and
 * detach the system info callback.
 */
package com.taobao.motou.localdev.biz;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.motou.DevicesUtils;
import com.taobao.motou.SingleThread;
import com.taobao.motou.WifiStateManager;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.funif.DevInfocallback;
import com.taobao.motou.dev.funif.IDeviceObserver;
import com.taobao.motou.dev.model.DevSystemInfo;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.probe.api.ProbeApiBu;
import com.taobao.motou.probe.api.ProbePublic;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DongleLocalStorage {

    private static final String TAG = "DongleLocalStorage";

    /**
     * Shared preference key whose value is the JSON array of every LocalDeviceGroup, written by
     * saveLocal and parsed by readFromLocal.
     */
    private static final String SP_KEY = "local_dongle_devices";

    /**
     * Set by initInternal and read later by systemInfoCallback, so that callback needs init to
     * have run first.
     */
    private Context context;
    /**
     * Created eagerly, so the bridge lookup in the field initializer below runs when the class
     * loads, before init.
     */
    private static DongleLocalStorage sInstance = new DongleLocalStorage();
    /**
     * The selected device, or null. bindDevice stores this same instance in a group, so later
     * edits to it also change the stored entry until the next save.
     */
    private LocalDevPublic.LocalDevice mCurrentDevice;

    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().
            getDeviceBridge();
    /**
     * Receives system info from the bridge after start. It returns early on null info, and it only
     * acts when the current device has no system info yet or its raw message differs from the new
     * one.
     */
    private DevInfocallback systemInfoCallback = new DevInfocallback() {

        @Override
        public void onGetSystemInfo(DevSystemInfo sysInfo) {
            if (sysInfo == null) {
                return;
            }
            DevSystemInfo devSystemInfo = null;
            if (mCurrentDevice != null) {
                devSystemInfo = mCurrentDevice.getSystemInfo();
            }
            if (devSystemInfo == null
                    || !TextUtils.equals(devSystemInfo.getOriMsg(),
                    sysInfo.getOriMsg())) {
                String currentWifiSsid = WifiStateManager.getInstance(context)
                        .getConnectedSSID();
                // The current device is captured now, so a selection change before the queued task
                // runs does not redirect the write to another device.
                final LocalDevPublic.LocalDevice targetDev = mCurrentDevice;
                if (targetDev == null) {
                    LogEx.i(TAG, "onGetSystemInfo mCurrentDevice null");
                    return;
                }
                LogEx.i(TAG, "onGetSystemInfo ssid:" + currentWifiSsid + " system info : " + sysInfo.getOriMsg());
                final DevSystemInfo finalDevSystemInfo = sysInfo;
                runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        LocalDevPublic.LocalDevice device = null;
                        // Looks for the stored copy that equals the captured device. The break
                        // leaves only the inner loop, so if equal devices sit in several groups,
                        // the match from the group visited last is the one updated.
                        synchronized (dataLock) {
                            for (LocalDevPublic.LocalDeviceGroup group : dongleGroups.values()) {
                                if (group == null || group.isEmpty()) {
                                    continue;
                                }
                                for (LocalDevPublic.LocalDevice localD : group.bindDevices) {
                                    if (localD != null && targetDev.equals(localD)) {
                                        device = localD;
                                        break;
                                    }

                                }
                            }
                        }
                        if (device != null) {
                            LogEx.i(TAG, "onGetSystemInfo save to "+ device.displayName);
                            device.settingInfo = finalDevSystemInfo.getOriMsg();
                        }
                        // The captured object is updated as well, because it may not be the stored
                        // instance. The save then writes whatever the groups hold.
                        targetDev.settingInfo = finalDevSystemInfo.getOriMsg();
                        saveLocal();
                    }
                });
            }
        }
    };
    /**
     * Add and update events both go through updateCurrentLocalDevFromDlna, which only changes
     * anything when a device is selected and it matches by ip or uuid.
     */
    private IDeviceObserver deviceObserver = new IDeviceObserver() {

        @Override
        public void onAdded(DeviceClient device) {
            LogEx.i(TAG,
                    "deviceObserver onAdded: " + (device == null ? null : device.getFriendlyName()));
            updateCurrentLocalDevFromDlna(device);
        }

        @Override
        public void onUpdate(DeviceClient device) {
            LogEx.i(TAG,
                    "deviceObserver onUpdate : " + (device == null ? null : device.getFriendlyName()));
            updateCurrentLocalDevFromDlna(device);
        }

        // A removed DLNA device only gets a log line; the current selection and the stored groups
        // stay as they are.
        @Override
        public void onRemove(DeviceClient device) {
            LogEx.i(TAG,
                    "deviceObserver onRemove : " + (device == null ? null : device.getFriendlyName()));
        }
    };
    /**
     * Groups keyed by wifiSSID. They are read and written under dataLock, because the queued tasks
     * and the public getters reach them from different threads.
     */
    private Map<String, LocalDevPublic.LocalDeviceGroup> dongleGroups = new HashMap<String, LocalDevPublic.LocalDeviceGroup>();
    private final Object dataLock = new Object();
    /**
     * The listener lists have no lock; the register methods skip an instance that is already
     * present, so each listener is called once per event.
     */
    private List<LocalDevPublic.DevBindListener> mDevBindListeners = new ArrayList<LocalDevPublic.DevBindListener>();
    private List<LocalDevPublic.DevChangeListener> mDevChangeListeners = new ArrayList<LocalDevPublic.DevChangeListener>();

    /**
     * Orders devices newest first by lastTime. For example, lhs 100 and rhs 300 give a gap of 200,
     * so the result is 1 and lhs sorts after rhs. Only the sign of the long gap is returned, so
     * narrowing to int cannot flip the order.
     */
    @SuppressWarnings("rawtypes")
    private static Comparator sLocalDevComparator = new Comparator<LocalDevPublic.LocalDevice>() {

        @Override
        public int compare(LocalDevPublic.LocalDevice lhs,
                           LocalDevPublic.LocalDevice rhs) {
            long timeGap = rhs.lastTime - lhs.lastTime;
            return (timeGap == 0 ? 0 : (timeGap > 0 ? 1 : -1));
        }
    };

	private DongleLocalStorage() {
		// single ton
	}

	public static void init(Context context) {
	    sInstance.initInternal(context);
	}

	public static void destroy() {
	    sInstance.destroyInternal();
	}

    public static DongleLocalStorage getInstance() {
        return sInstance;
    }

    /**
     * Loads the stored groups with a fresh read. When the load callback runs on the main thread
     * and nothing has been selected yet, it picks the best device.
     */
    private void initInternal(Context context) {
        this.context = context;
        final String ssid = WifiStateManager.getInstance(context).getConnectedSSID();
        LogEx.i(TAG, "DongleLocalStorage initInternal, ssid : " + ssid);
        loadLocalList(false, new LocalDevPublic.LoadCallback() {
            @Override
            public void onLoad(LocalDevPublic.LocalDeviceGroup group) {
                if (mCurrentDevice == null) {
                    LogEx.i(TAG, "DongleLocalStorage init selectCurrentFromDeviceGroup, ssid:" + ssid);
                    DongleLocalStorage.this.selectCurrentFromDeviceGroup();
                }
            }
        });
        // The observer is registered right away, before the asynchronous load finishes. DLNA
        // events that arrive earlier find mCurrentDevice null and are ignored.
        mDeviceBridge.registerDeviceObserver(deviceObserver);
    }

    /**
     * Only the device observer is removed here; the system info callback is detached by stop.
     */
    private void destroyInternal() {
        LogEx.i(TAG, "DongleLocalStorage destroyInternal");
        mDeviceBridge.unregisterDeviceObserver(deviceObserver);
    }

    /**
     * The callback is registered before getSysInfo is called, so a reply delivered to the callback
     * is not missed.
     */
    public void start() {
        mDeviceBridge.registerSystemInfoCallback(systemInfoCallback);
        mDeviceBridge.getSysInfo();
    }

    public void stop() {
        mDeviceBridge.unregisterSystemInfoCallback(systemInfoCallback);
    }

    /**
     * Renames the current device and every stored device with the same uuid, taking the first
     * match in each group. Null current or an empty name does nothing.
     */
    public void rename(final String name) {
        final LocalDevPublic.LocalDevice localDevice = mCurrentDevice;
        if (localDevice == null || TextUtils.isEmpty(name)) {
            return;
        }

        LogEx.i(TAG, "rename from " + localDevice.displayName
                + " to newName:" + name);
        String old = localDevice.displayName;
        localDevice.displayName = name;
        synchronized (dataLock) {
            for (LocalDevPublic.LocalDeviceGroup group : dongleGroups.values()) {
                if (group == null || group.isEmpty()) {
                    continue;
                }
                for (LocalDevPublic.LocalDevice dev : group.bindDevices){
                    if (dev == null) {
                        continue;
                    }
                    if (TextUtils.equals(localDevice.uuid, dev.uuid)) {
                        dev.displayName = name;
                        break;
                    }
                }
            }
        }
        // Listeners get update type 2 only when the name really changed, but the save below is
        // queued either way.
        if (!TextUtils.equals(old, localDevice.displayName)) {
            triggerDevUpdateListener(localDevice, 2);
        }
        runOnThread(new Runnable() {
            @Override
            public void run() {
                saveLocal();
            }
        });
    }

    /**
     * Throws NullPointerException at once for a null callback, before any work is queued. With
     * fromCache false, the groups are first reloaded from shared preferences on the worker.
     */
    public void loadLocalList(final boolean fromCache, final LocalDevPublic.LoadCallback loadCallback) {
        if (loadCallback == null) {
            throw new NullPointerException("loadLocalList param null");
        }
        final long time = System.currentTimeMillis();
        runOnThread(new Runnable() {
            @Override
            public void run() {
                if (!fromCache) {
                    readFromLocal();
                }
                final LocalDevPublic.LocalDeviceGroup target;
                // A new group is filled under the lock with the sorted devices, so the callback
                // gets a snapshot list that is not the stored one. The group's wifiSSID is left
                // unset.
                synchronized (dataLock) {
                    target = new LocalDevPublic.LocalDeviceGroup();
                    target.bindDevices = new ArrayList<>();
                    target.bindDevices.addAll(getAllDevicesSortedByTime());
                }
                LogEx.i(TAG, "loadLocalList fromCache:"+ fromCache + " time:" + (System.currentTimeMillis() - time));
                // The callback is posted to the main looper, so onLoad always runs on the UI
                // thread, even though the loading happened on the worker.
                runUIThread(new Runnable() {
                    @Override
                    public void run() {
                        loadCallback.onLoad(target);
                    }
                });
            }
        });
    }

    /**
     * 筛选当前设备
     */
    public LocalDevPublic.LocalDevice selectCurrentFromDeviceGroup() {
        // Runs on the calling thread and returns whatever selectBestDevice left as current, which
        // may be null.
        selectBestDevice();
        LocalDevPublic.LocalDevice localDevice = getCurrentDevice();

        return localDevice;
    }

    /**
     * Chooses the current device from the stored devices (newest first, current device at the
     * front) and the devices the probe has detected. When the phone is on a dongle AP, the newest
     * stored device wins. Otherwise it takes the first stored device that equals a detected one,
     * and falls back to the newest stored device.
     */
    private void selectBestDevice() {
        //所有设备按最近使用时间排序
        List<LocalDevPublic.LocalDevice> deviceGroup = getAllDevicesSortedByTime();
        String currentWifiSsid = WifiStateManager.getInstance(LegoApp.ctx())
                .getConnectedSSID();
        List<ProbePublic.Device> devices = ProbeApiBu.api().getDetectedDevices();
        // When the connected SSID is not a dongle name, detected devices with apMode are removed
        // from the probe's list before matching, so they are never picked.
        if ((!DevicesUtils.isDongleName(currentWifiSsid)) && devices != null) {
            //非连接dongleAp，移除小无叉
            Iterator<ProbePublic.Device> iterator = devices.iterator();
            while ((iterator.hasNext())) {
                ProbePublic.Device dev = iterator.next();
                if (dev != null && dev.apMode) {
                    iterator.remove();
                    LogEx.i(TAG, "selectDevice remove apMode :" + dev.getDisplayName());
                }
            }
        }
        if (DevicesUtils.isDongleName(currentWifiSsid)) {
            if (deviceGroup == null || deviceGroup.isEmpty()) {
                LogEx.i(TAG, "selectDevice connet dongle ap , local null");
                // setCurrentDevice runs with isBind true, so if a device was selected before, bind
                // listeners get onUnBind for it.
                setCurrentDevice(null, true);
            } else {
                LocalDevPublic.LocalDevice first = deviceGroup.get(0);
                // On a dongle AP, the newest stored device gets this fixed ip before selection,
                // whatever ip it had saved.
                first.ip = "192.168.49.1";
                selectDevice(first);
                LogEx.i(TAG, "selectDevice connet dongle ap , local not null");
            }
        } else {
            if (deviceGroup != null && !deviceGroup.isEmpty()) {
                LocalDevPublic.LocalDevice targetDev = null;
                LogEx.i(TAG, "selectDevice deviceGroup size :" + deviceGroup.size() + " currentWifiSsid:" + currentWifiSsid);
                if (devices != null) {
                    int index = 0;
                    for (ProbePublic.Device device : devices) {
                        index++;
                        LogEx.i(TAG, "---------- probe dongle index:" + index + " :" + device.displayName);
                    }
                }
                LogEx.i(TAG, "---------- --------------");
                int index = 0;
                // Stored devices are checked in sort order, so the first stored device that equals
                // any detected device wins, not the first detected device.
                for (LocalDevPublic.LocalDevice localDevice : deviceGroup){
                    LogEx.i(TAG, "---------- local dongle index:" + index + " :" + localDevice.toSortString());
                    index++;
                    if (devices != null) {
                        for (ProbePublic.Device device : devices) {
                            if (localDevice.equals(device)) {
                                targetDev = localDevice;
                                break;
                            }
                        }

                    }
                    if (targetDev != null) {
                        break;
                    }
                }
                // No stored device is online, so the most recent one is still selected.
                // selectDevice refuses it and leaves the current device unchanged if its wifiSSID
                // is empty.
                if (targetDev == null) {
                    //没查到设备在线
                    targetDev = deviceGroup.get(0);
                    LogEx.i(TAG, "selectDevice not online, last is : " + targetDev.displayName);
                } else {
                    LogEx.i(TAG, "selectDevice last online : " + targetDev.displayName);
                }
                //默认选取上次选取设备
                selectDevice(targetDev);

            } else {
                if (devices != null && !devices.isEmpty()) {
                    LogEx.i(TAG, "selectDevice local null, Detected Devices size:" + devices.size() + " : " + currentWifiSsid);
                } else {
                    LogEx.i(TAG, "selectDevice local null, Detected Devices null , currentWifiSsid:" + currentWifiSsid);
                }
                setCurrentDevice(null, true);
            }
        }
    }

    /**
     * Binding needs a non-null device with a non-empty wifiSSID, because AddTask files it under
     * that SSID. Its lastTime is stamped with the current time, so the newest-first sort puts it
     * first.
     */
    public boolean bindDevice(LocalDevPublic.LocalDevice localDevice) {
        if (localDevice == null) {
            LogEx.i(TAG, "bindDevice null ");
            return false;
        }
        if (TextUtils.isEmpty(localDevice.wifiSSID)) {
            LogEx.i(TAG, "bindDevice wifiSSID null : " + localDevice);
            return false;
        }
        LogEx.i(TAG, "bindDevice : " + localDevice.toSortString());
        localDevice.lastTime = System.currentTimeMillis();
        //当前选中设备变更
        setCurrentDevice(localDevice, true);

        // AddTask takes any equal entries out of every group and appends this instance to the
        // group for its SSID.
        runOnThread(new AddTask(localDevice));
        return true;
    }

    /**
     * Like bindDevice, but listeners are told with isBind false, so only change listeners fire.
     * The queued UpdateTask just copies lastTime onto stored equal devices and never adds a
     * missing one.
     */
    public boolean selectDevice(LocalDevPublic.LocalDevice localDevice) {
        if (localDevice == null) {
            LogEx.i(TAG, "selectDevice null ");
            return false;
        }
        if (TextUtils.isEmpty(localDevice.wifiSSID)) {
            LogEx.i(TAG, "selectDevice wifiSSID null : " + localDevice);
            return false;
        }
        LogEx.i(TAG, "selectDevice : " + localDevice);
        localDevice.lastTime = System.currentTimeMillis();
        //当前选中设备变更
        setCurrentDevice(localDevice, false);
        runOnThread(new UpdateTask(localDevice, false));
        return true;
    }

    /**
     * Replaces the current device and fires listeners unless the old and new devices are both
     * non-null and equal. For example, going from null to null still counts as a change: bind
     * listeners do nothing, and change listeners get onChange(null).
     */
    private void setCurrentDevice(LocalDevPublic.LocalDevice localDevice, boolean isBind) {
        boolean isChanage = !(localDevice != null && mCurrentDevice != null
                && localDevice.equals(mCurrentDevice));
        final LocalDevPublic.LocalDevice preDev = mCurrentDevice;
        mCurrentDevice = localDevice;
        // When deviceName is empty, it is copied from the detected device with the same ip, before
        // listeners see the device.
        if (localDevice != null && TextUtils.isEmpty(localDevice.deviceName)) {
            List<ProbePublic.Device> devices = ProbeApiBu.api().getDetectedDevices();
            if (devices != null && mCurrentDevice != null) {
                for (ProbePublic.Device dev : devices) {
                    if (TextUtils.equals(dev.getIp(), mCurrentDevice.ip)) {
                        localDevice.deviceName = dev.deviceName;
                        break;
                    }
                }
            }
        }
        if (isChanage) {
            LogEx.i(TAG, "setCurrentDevice " + (localDevice == null ? "null" :
                    localDevice.displayName + ":" + localDevice.deviceName)
                    + " bindAction:" + isBind);
            if (isBind) {
                triggerBindListener(mCurrentDevice, preDev);
            }
            triggerDevChangeListener(mCurrentDevice);
        }

    }

    /**
     * A move to null sends onUnBind for the previous device. Any non-null target sends onBind,
     * even when the previous device was also non-null. Null to null sends nothing.
     */
    private void triggerBindListener(LocalDevPublic.LocalDevice target, LocalDevPublic.LocalDevice preTarget) {
        //设备绑定变更
        if (target == null && preTarget != null) {
            for (LocalDevPublic.DevBindListener listener : mDevBindListeners) {
                listener.onUnBind(preTarget);
            }
        } else if (target != null) {
            for (LocalDevPublic.DevBindListener listener : mDevBindListeners) {
                listener.onBind(target);
            }
        }
    }

    private void triggerDevChangeListener(LocalDevPublic.LocalDevice target) {
        for (LocalDevPublic.DevChangeListener listener : mDevChangeListeners) {
            listener.onChange(target);
        }
    }

    /**
     * The type codes set in this class are 1 for a version change, 2 for a name change and 3 for
     * other field changes.
     */
    private void triggerDevUpdateListener(LocalDevPublic.LocalDevice target, int type) {
        for (LocalDevPublic.DevChangeListener listener : mDevChangeListeners) {
            listener.onUpdate(target, type);
        }
    }

    /**
     *
     * @return current selected local dongle, may be null
     */
    public LocalDevPublic.LocalDevice getCurrentDevice() {
        return mCurrentDevice;
    }

    /**
     * An empty ssid returns a new group holding every stored device, sorted. An unknown ssid
     * returns a new group with only wifiSSID set. A known ssid returns the stored group instance
     * itself, not a copy.
     */
    public LocalDevPublic.LocalDeviceGroup getLocalDeviceGroup(String ssid) {
        Map<String, LocalDevPublic.LocalDeviceGroup> groupMap = new HashMap<String, LocalDevPublic.LocalDeviceGroup>();
        synchronized (dataLock) {
            groupMap.putAll(dongleGroups);
        }
        if (TextUtils.isEmpty(ssid)) {
            LocalDevPublic.LocalDeviceGroup group = new LocalDevPublic.LocalDeviceGroup();
            group.wifiSSID = ssid;
            group.bindDevices = getAllDevicesSortedByTime();
            return group;
        }
        if (!groupMap.containsKey(ssid)) {
            LocalDevPublic.LocalDeviceGroup group = new LocalDevPublic.LocalDeviceGroup();
            group.wifiSSID = ssid;
            return group;
        }
        return groupMap.get(ssid);
    }

    public List<LocalDevPublic.LocalDevice> getAllLocalDevices() {
        return getAllDevicesSortedByTime();
    }

    /**
     * Merges all non-empty groups, sorts them newest first, then moves the current device to the
     * front. The current device is put at the front even when no stored device equals it.
     */
    private List<LocalDevPublic.LocalDevice> getAllDevicesSortedByTime() {
        List<LocalDevPublic.LocalDevice> sorted = new ArrayList<LocalDevPublic.LocalDevice>();
        synchronized (dataLock) {
            Map<String, LocalDevPublic.LocalDeviceGroup> groupMap = new HashMap<String, LocalDevPublic.LocalDeviceGroup>();
            groupMap.putAll(dongleGroups);
            List<LocalDevPublic.LocalDevice> local = new ArrayList<LocalDevPublic.LocalDevice>();
            for (LocalDevPublic.LocalDeviceGroup group : groupMap.values()) {
                if (group != null && !group.isEmpty()) {
                    local.addAll(group.bindDevices);
                }
            }
            sorted.addAll(sortByTime(local));
        }
        final LocalDevPublic.LocalDevice current = mCurrentDevice;
        if (current != null) {
            // remove uses equals, so a stored copy that equals the current device is taken out
            // before the current instance is prepended, which leaves one entry instead of two.
            sorted.remove(current);
            sorted.add(0, current);
            LogEx.i(TAG, "getAllDevicesSortedByTime mCurrentDevice:" + current.displayName);
        }
        return sorted;
    }


    /**
     * Sorts a copy, so the caller's list keeps its order.
     */
    private List<LocalDevPublic.LocalDevice> sortByTime(List<LocalDevPublic.LocalDevice> devices) {
        List<LocalDevPublic.LocalDevice> sortedDevices = new ArrayList<LocalDevPublic.LocalDevice>();
        sortedDevices.addAll(devices);
        Collections.sort(sortedDevices, sLocalDevComparator);
        return sortedDevices;
    }

    public void registerSelectDevListener(LocalDevPublic.DevBindListener bindListener) {
        if (!mDevBindListeners.contains(bindListener)) {
            mDevBindListeners.add(bindListener);
        }
    }

    public void unregisterSelectDevListener(LocalDevPublic.DevBindListener bindListener) {
        mDevBindListeners.remove(bindListener);
    }

    public void registerDevChangeListener(LocalDevPublic.DevChangeListener bindListener) {
        if (!mDevChangeListeners.contains(bindListener)) {
            mDevChangeListeners.add(bindListener);
        }
    }

    public void unregisterDevChangeListener(LocalDevPublic.DevChangeListener bindListener) {
        mDevChangeListeners.remove(bindListener);
    }

    /**
     * 删除当前设备
     */
    public boolean unbindCurrentDevice() {
        // Returns false when nothing is selected. Otherwise it clears the selection with isBind
        // true, so bind listeners get onUnBind for the old device, and then queues removal of
        // every stored equal device.
        if (mCurrentDevice == null) {
            return false;
        }
        LocalDevPublic.LocalDevice current = mCurrentDevice;
        LogEx.i(TAG, "removeDevice : " + current);
        setCurrentDevice(null, true);

        runOnThread(new RemoveTask(current));
        return true;
    }

	/**
	 * Builds a new LocalDevice from a DLNA device, stamped with the current time. deviceName comes
	 * from the detected probe device with the same ip, and SSID and BSSID come from the current
	 * Wi-Fi connection when they are empty.
	 */
	public static LocalDevPublic.LocalDevice toDongleDevice(DeviceClient dlnaDevice) {
        LocalDevPublic.LocalDevice device = new LocalDevPublic.LocalDevice();
        device.lastTime = System.currentTimeMillis();
        device.ip = dlnaDevice.getIp();
        device.uuid = dlnaDevice.getDeviceUuid();
        device.displayName = dlnaDevice.getFriendlyName();
        device.version = dlnaDevice.getModelVersion();
        List<ProbePublic.Device> devices = ProbeApiBu.api().getDetectedDevices();
        if (devices != null) {
            for (ProbePublic.Device dev : devices) {
                if (TextUtils.equals(dev.getIp(), dlnaDevice.getIp())) {
                    device.deviceName = dev.deviceName;
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(device.wifiSSID)) {
            device.wifiSSID = WifiStateManager.getInstance(LegoApp.ctx()).
                    getConnectedSSID();
        }
        if (TextUtils.isEmpty(device.wifiBSSID)) {
            device.wifiBSSID = WifiStateManager.getInstance(LegoApp.ctx()).
                    getConnectedBSSID();
        }
        return device;
	}

    /**
     * Refreshes the current device from a DLNA device that matches it. Returns true only when
     * something changed; then the fields are overwritten, an UpdateTask is queued with updateId
     * true, and update listeners are told.
     */
    public boolean updateCurrentLocalDevFromDlna(final DeviceClient dlnaDevice) {
        if (mCurrentDevice == null) {
            LogEx.i(TAG, "updateCurrentLocalDevFromDlna, mCurrentDevice null");
            return false;
        }
        String currentWifiSsid = WifiStateManager.getInstance(LegoApp.ctx()).
                getConnectedSSID();
        // The ip counts as a match key only when one side lacks a uuid. If both uuids are set, the
        // uuids alone decide.
        boolean shouldUpdateIp = true;
        if (!TextUtils.isEmpty(mCurrentDevice.uuid) && !TextUtils.isEmpty(dlnaDevice.getDeviceUuid())) {
            shouldUpdateIp = false;
        }
        boolean sameUuid = TextUtils.equals(mCurrentDevice.uuid, dlnaDevice.getDeviceUuid());
        boolean sameIp = TextUtils.equals(mCurrentDevice.ip, dlnaDevice.getIp());
        boolean needUpdate = false;
        int updateType = 3;
        // With the same ip and uuid, only a new friendly name counts, and it makes the type 2.
        // Example: current ip X, uuid "a"; DLNA ip Y, uuid "a" takes the next branch instead, with
        // type 3.
        if (sameIp && sameUuid) {
            if (!TextUtils.equals(mCurrentDevice.displayName, dlnaDevice.getFriendlyName())) {
                mCurrentDevice.displayName = dlnaDevice.getFriendlyName();
                needUpdate = true;
                updateType = 2;
                LogEx.i(TAG, "updateCurrentLocalDevFromDlna, update display name");
            }
        } else if ((sameIp && shouldUpdateIp) || sameUuid) {
            LogEx.i(TAG, "updateCurrentLocalDevFromDlna , update:"
                    + mCurrentDevice.deviceName + ":" + mCurrentDevice.ip + ":" + mCurrentDevice.uuid);
            needUpdate = true;
        } else {
            return false;
        }
        // An empty connected SSID never triggers an update by itself, but when an update happens,
        // the current device's wifiSSID is still set to that value below.
        if (!TextUtils.isEmpty(currentWifiSsid)
                && !TextUtils.equals(currentWifiSsid, mCurrentDevice.wifiSSID)) {
            needUpdate = true;
            LogEx.i(TAG, "updateCurrentLocalDevFromDlna , update wifiSSID from"
                    + mCurrentDevice.wifiSSID + " to " + currentWifiSsid);
        }
        // A version change sets type 1, which replaces an earlier 2 or 3, so listeners see only
        // the version change.
        if (!TextUtils.equals(mCurrentDevice.version, dlnaDevice.getModelVersion())) {
            LogEx.i(TAG, "updateCurrentLocalDevFromDlna , update version from"
                    + mCurrentDevice.version + " to " + dlnaDevice.getModelVersion());
            needUpdate = true;
            updateType = 1;
        }
        if (needUpdate) {
            LogEx.i(TAG, "updateCurrentLocalDevFromDlna, triggerChangeListener");
            mCurrentDevice.ip = dlnaDevice.getIp();
            mCurrentDevice.uuid = dlnaDevice.getDeviceUuid();
            mCurrentDevice.displayName = dlnaDevice.getFriendlyName();
            mCurrentDevice.version = dlnaDevice.getModelVersion();
            mCurrentDevice.wifiSSID = currentWifiSsid;
            mCurrentDevice.wifiBSSID = WifiStateManager.getInstance(LegoApp.ctx()).
                    getConnectedBSSID();
            // The current device is the stored instance after a bind, so the task mainly copies
            // ip, uuid and lastTime onto other equal entries and then saves.
            runOnThread(new UpdateTask(mCurrentDevice, true));

            triggerDevUpdateListener(mCurrentDevice, updateType);
            return true;
        }
        return false;
    }


    /**
     * Replaces the in-memory groups with the stored JSON. Groups with an empty wifiSSID are
     * dropped, and a later group with the same SSID replaces an earlier one. Any exception is
     * logged, and the map keeps whatever it held at that point, possibly cleared.
     */
    private void readFromLocal() {
        try {
            String content = SpMgr.getInst().foreverSp().
                    getString(SP_KEY, null);
            synchronized (dataLock) {
                // The map is cleared under the lock before parsing, so readers never see a mix of
                // old and new groups.
                dongleGroups.clear();
                if (!TextUtils.isEmpty(content)) {
                    //解析缓存中设备分组
                    List<LocalDevPublic.LocalDeviceGroup> groups = JSONObject.parseArray(content,
                            LocalDevPublic.LocalDeviceGroup.class);
                    for (LocalDevPublic.LocalDeviceGroup group : groups) {
                        if (!TextUtils.isEmpty(group.wifiSSID)) {
                            dongleGroups.put(group.wifiSSID, group);
                        }
                    }
                }
                LogEx.i(TAG, "readFromLocal group size:" + dongleGroups.size());
                for (LocalDevPublic.LocalDeviceGroup group : dongleGroups.values()) {
                    LogEx.i(TAG, "--- group :" + group.wifiSSID + " devices:"
                            + (group.bindDevices == null ? 0 : group.bindDevices.size()));
                    if (group.bindDevices != null) {
                        int index = 0;
                        for (LocalDevPublic.LocalDevice device : group.bindDevices){
                            LogEx.i(TAG, "------ device " + index + " :" + device.displayName + ":" + device.ip + ":" + device.lastTime);
                            index++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "readFromLocal", e);
        }
    }

    /**
     * Serializes a snapshot of all groups while holding the lock, so the JSON matches one
     * consistent state. The write is done afterwards with commit, which writes synchronously on
     * this thread. Failures are only logged.
     */
    private void saveLocal() {
        try {
            String content;
            List<LocalDevPublic.LocalDeviceGroup> temp = new ArrayList<LocalDevPublic.LocalDeviceGroup>();
            synchronized (dataLock) {
                temp.addAll(dongleGroups.values());
                content = JSON.toJSONString(temp);
            }

            SpMgr.getInst().foreverSp().edit().
                    putString(SP_KEY, content).commit();
        } catch (Exception e) {
            Log.e(TAG, "saveLocal", e);
        }
    }

    /**
     * Every background mutation and save goes through SingleThread.run.
     */
    private void runOnThread(Runnable runnable) {
        SingleThread.run(runnable);
    }

    private Handler mUIHandler;
    private void runUIThread(Runnable runnable) {
        runUIThread(runnable, 0);
    }

    /**
     * The main-looper Handler is created on first use, and the runnable is posted to it.
     */
    private void runUIThread(Runnable runnable, int time) {
        if (mUIHandler == null) {
            mUIHandler = new Handler(Looper.getMainLooper());
        }
        mUIHandler.post(runnable);
    }

    /**
     * Removes every stored entry that equals the device, in every group. Groups left empty stay in
     * the map and are still saved.
     */
    private class RemoveTask implements Runnable {

        private LocalDevPublic.LocalDevice device;

        public RemoveTask(LocalDevPublic.LocalDevice localDevice) {
            device = localDevice;
        }

        @Override
        public void run() {
            synchronized (dataLock) {
                final LocalDevPublic.LocalDevice targetDev = device;
                // remove
                for (LocalDevPublic.LocalDeviceGroup group : dongleGroups.values()) {
                    if (group.bindDevices == null) {
                        continue;
                    }
                    Iterator<LocalDevPublic.LocalDevice> iterator = group.bindDevices.iterator();
                    while ((iterator.hasNext())) {
                        LocalDevPublic.LocalDevice localDev = iterator.next();
                        if (targetDev.equals(localDev)) {
                            LogEx.i(TAG, "RemoveTask, find exist:" + localDev);
                            iterator.remove();
                        }
                    }
                }
            }
            saveLocal();
        }
    }

    /**
     * Copies lastTime, and when updateId is set also ip and uuid, onto every stored device equal
     * to the target. Name, version and SSID are not copied, and a device that is not stored is not
     * added.
     */
    private class UpdateTask implements Runnable {

        private LocalDevPublic.LocalDevice device;
        private boolean updateId = false;

        public UpdateTask(LocalDevPublic.LocalDevice localDevice, boolean updateId) {
            device = localDevice;
            this.updateId = updateId;
        }

        @Override
        public void run() {
            synchronized (dataLock) {
                LocalDevPublic.LocalDevice targetDevice = device;
                LogEx.i(TAG, "UpdateTask, targetDevice:" + targetDevice.ip + ":" + targetDevice.deviceName + ":" + targetDevice.uuid);
                for (LocalDevPublic.LocalDeviceGroup group : dongleGroups.values()) {
                    if (group.isEmpty()) {
                        continue;
                    }
                    for (LocalDevPublic.LocalDevice localDev : group.bindDevices) {
                        if (localDev != null && localDev.equals(targetDevice)) {
                            LogEx.i(TAG, "UpdateTask find device:" + group.wifiSSID + "  dev:" + localDev.ip + ":" + localDev.deviceName
                                    + ":" + localDev.uuid);
                            localDev.lastTime = targetDevice.lastTime;
                            if (updateId) {
                                localDev.ip = targetDevice.ip;
                                localDev.uuid = targetDevice.uuid;
                            }
                        }
                    }
                }
            }
            saveLocal();
        }
    }

    /**
     * Moves a device into the group for its wifiSSID. Step one removes equal entries from all
     * groups and remembers the group whose SSID matches. Step two appends this instance there, or
     * creates that group.
     */
    private class AddTask implements Runnable {

        private LocalDevPublic.LocalDevice device;

        public AddTask(LocalDevPublic.LocalDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            synchronized (dataLock) {
                final LocalDevPublic.LocalDevice targetDev = device;
                LogEx.i(TAG, "AddTask, targetDevice:" + targetDev.ip + ":" + targetDev.deviceName + ":" + targetDev.uuid);
                // 先从原有存储中查找设备，找到后删除
                boolean findExist = false;
                LocalDevPublic.LocalDeviceGroup parentGroup = null;
                // If the device was stored under SSID "A" and is now bound with SSID "B", it is
                // removed from "A" here and then added to "B", which is created if it is missing.
                for (LocalDevPublic.LocalDeviceGroup group : dongleGroups.values()) {
                    if (group.bindDevices != null) {
                        // remove
                        Iterator<LocalDevPublic.LocalDevice> iterator = group.bindDevices.iterator();
                        while ((iterator.hasNext())) {
                            LocalDevPublic.LocalDevice localDev = iterator.next();
                            if (localDev != null && localDev.equals(targetDev)) {
                                findExist = true;
                                LogEx.i(TAG, "AddTask step1, find device bind in " + group.wifiSSID + ", remove "
                                        + localDev.ip + ":" + localDev.deviceName + ":" + localDev.uuid);
                                iterator.remove();
                            }
                        }
                    }
                    //已有分组
                    if (TextUtils.equals(targetDev.wifiSSID, group.wifiSSID)) {
                        parentGroup = group;
                    }
                }
                if (!findExist) {
                    LogEx.i(TAG, "AddTask step1, not find device in history");
                }

                //第二步，添加到对应分组
                if (parentGroup == null) {
                    parentGroup = new LocalDevPublic.LocalDeviceGroup();
                    parentGroup.wifiSSID = device.wifiSSID;
                    parentGroup.bindDevices = new ArrayList<LocalDevPublic.LocalDevice>();
                    parentGroup.bindDevices.add(device);
                    // A group with an empty SSID is never put in the map, so the device would not
                    // be saved. bindDevice already rejects an empty wifiSSID.
                    if (!TextUtils.isEmpty(parentGroup.wifiSSID)) {
                        dongleGroups.put(parentGroup.wifiSSID, parentGroup);
                    }
                    LogEx.i(TAG, "AddTask step2, add new group:" + parentGroup.wifiSSID);
                } else {
                    if (parentGroup.bindDevices == null) {
                        parentGroup.bindDevices = new ArrayList<LocalDevPublic.LocalDevice>();
                    }
                    parentGroup.bindDevices.add(device);
                    LogEx.i(TAG, "AddTask step2, find exist group");
                }
            }

            // The save runs after the lock is released; saveLocal takes the lock again for its own
            // snapshot.
            saveLocal();
        }
    }

}

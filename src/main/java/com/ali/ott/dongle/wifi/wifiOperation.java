/*
 * Helper around a WifiManager for hotspot control and Wi-Fi connection state. Hotspot reads and
 * toggles go through reflection on the WifiManager methods getWifiApConfiguration,
 * setWifiApEnabled and isWifiApEnabled, and failures to find or invoke them are caught. When
 * enabling or disabling the hotspot fails, the user sees a toast and the system tethering screen
 * opens for manual setup. Turning the hotspot on first turns station Wi-Fi off. isHasPermissions
 * gates the write-settings permission on Android 6 and later by sending the user to the matching
 * settings screen.
 */
package com.ali.ott.dongle.wifi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.ott.dongle.bluetoothUtil.BluetoothLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Locale;

/**
 * <p>wifi功能类</p>
 */
public class wifiOperation {
    /**
     * Used for system services, toasts and starting settings activities.
     */
    Context mcontext;
    WifiManager wifiManager;
    /**
     * Updated only by getWifiAPConfig, from isWifiApEnabled.
     */
    private boolean isOpen = false;
    private TextView tvInfo;

    public wifiOperation(Context mcontext, WifiManager manager) {
        this.mcontext = mcontext;
        this.wifiManager = manager;
    }

    public boolean isWifiConnect() {
        ConnectivityManager connectivity = (ConnectivityManager)
                mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // True only when the Wi-Fi network is fully connected, not while connecting.
        return wifiNetInfo.isConnected();
    }

    /**
     * Returns true below API 23 or when the permission is held; otherwise it shows a toast, opens
     * a settings screen and returns false, so callers must check again after the user returns.
     */
    public boolean isHasPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(mcontext)) {
                Toast.makeText(mcontext, "打开热点需要启用“修改系统设置”权限，请手动开启", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + mcontext.getPackageName()));
                // resolveActivity avoids starting an intent nothing handles; if the write-settings
                // screen is missing, the app details screen is tried instead.
                if (intent.resolveActivity(mcontext.getPackageManager()) != null) {
                    mcontext.startActivity(intent);
                } else {
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + mcontext.getPackageName()));
                    if (intent.resolveActivity(mcontext.getPackageManager()) != null) {
                        mcontext.startActivity(intent);
                    }
                }
                return false;
            }
        }
        return true;
    }

    public boolean setWifiApEnabled(boolean enabled, String ssid) {
        // Wi-Fi is turned off only when enabling; turning the hotspot off leaves Wi-Fi as it is.
        if (enabled && wifiManager.isWifiEnabled()) {
            //开热点的时候需要先将Wi-Fi关闭
            wifiManager.setWifiEnabled(false);
        }

        boolean rst = false;
        try {
            //热点的配置类
            WifiConfiguration apConfig = (WifiConfiguration) wifiManager.getClass().getMethod("getWifiApConfiguration").invoke(wifiManager);

            //配置热点的名称
            apConfig.SSID = ssid;

            // Every hotspot set up through this method gets the same fixed passphrase.
            apConfig.preSharedKey = "12345678";
            // The default index stays in use only if "WPA2_PSK" is absent from KeyMgmt.strings;
            // otherwise the loop finds its actual position.
            int index = 4;
            for (int i = 0, len = WifiConfiguration.KeyMgmt.strings.length; i < len; i++) {
                if (WifiConfiguration.KeyMgmt.strings[i].equals("WPA2_PSK")) {
                    index = i;
                    break;
                }
            }
            // Key-management bits already set in the fetched configuration stay set alongside this
            // one.
            apConfig.allowedKeyManagement.set(index);

            // The reflected result is unboxed; a false result or any exception shows the toast,
            // opens the tethering screen and returns false.
            rst = (Boolean) wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class).invoke(wifiManager, apConfig, enabled);
            if (!rst) {
                Toast.makeText(mcontext, "热点创建失败，请手动创建！", Toast.LENGTH_SHORT).show();
                openAPUI();
            }
        } catch (Exception e) {
            Toast.makeText(mcontext, "热点创建失败，请手动创建！", Toast.LENGTH_SHORT).show();
            openAPUI();
        }
        return rst;
    }

    /**
     * Same toggle as setWifiApEnabled, but it passes the stored hotspot configuration unchanged.
     */
    public boolean switchWifiApEnabled(boolean enabled) {
        if (enabled && wifiManager.isWifiEnabled()) {
            //开热点的时候需要先将Wi-Fi关闭
            wifiManager.setWifiEnabled(false);
        }

        boolean rst = false;
        try {
            //热点的配置类
            WifiConfiguration apConfig = (WifiConfiguration) wifiManager.getClass().getMethod("getWifiApConfiguration").invoke(wifiManager);
            rst = (Boolean) wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class).invoke(wifiManager, apConfig, enabled);
            if (!rst) {
                Toast.makeText(mcontext, "热点创建失败，请手动创建！", Toast.LENGTH_SHORT).show();
                openAPUI();
            }
        } catch (Exception e) {
            Toast.makeText(mcontext, "热点创建失败，请手动创建！", Toast.LENGTH_SHORT).show();
            openAPUI();
        }
        return rst;
    }

    public void openAPUI() {
        Intent intent = new Intent();
        // Targets the system tethering screen by explicit component; if it cannot start, the
        // exception is only logged.
        ComponentName comp = new ComponentName("com.android.settings",
                "com.android.settings.Settings$TetherSettingsActivity");
        intent.setComponent(comp);
        try {
            mcontext.startActivity(intent);

        } catch (Exception e) {
            BluetoothLog.d("fail");
        }
    }

    /**
     * 检测热点是否开启
     */
    public boolean isWifiApEnabled() {
        // Stays false if reflection fails, so the hotspot then counts as off.
        boolean rst = false;
        try {
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            rst = (Boolean) method.invoke(wifiManager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return rst;
    }

    /**
     * 获取热点配置
     *
     * @return WifiConfiguration
     */
    public WifiConfiguration getWifiAPConfig() {
        // Logs the hotspot name, a masked password and key management, then returns the
        // configuration; it returns null when none is configured or reflection fails.
        WifiConfiguration config = null;
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
            config = (WifiConfiguration) method.invoke(wifiManager);
            if (config == null) {
                BluetoothLog.d("未配置热点");
                return null;
            }
            BluetoothLog.d(String.format("热点名称：%s\r\n", config.SSID));
            BluetoothLog.d(String.format("密码：%s\n", config.preSharedKey == null ? "null" : "******"));
            // The first set bit names the key management; with no bit set it is -1 and is logged
            // as "null", and bit 4 maps to KeyMgmt.strings[4].
            int keyMgmt = config.allowedKeyManagement.nextSetBit(0);
            String keyMgmtStr = (keyMgmt >= 0 && keyMgmt < WifiConfiguration.KeyMgmt.strings.length)
                    ? WifiConfiguration.KeyMgmt.strings[keyMgmt] : "null";
            BluetoothLog.d(String.format(Locale.getDefault(), "WifiConfiguration.KeyMgmt：%s\r\n", Arrays.toString(WifiConfiguration.KeyMgmt.strings)));
            BluetoothLog.d(String.format(Locale.getDefault(), "安全性：%d，%s\r\n", keyMgmt, keyMgmtStr));
            // Refreshes the cached hotspot state as a side effect of reading the configuration.
            isOpen = isWifiApEnabled();
            BluetoothLog.d("是否已开启：" + isOpen);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return config;
    }

}

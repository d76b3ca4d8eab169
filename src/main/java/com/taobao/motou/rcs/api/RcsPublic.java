/*
 * Declares the contract for controlling a remote device's settings. ISetting sends commands and
 * returns at once. Results come back later through the two callback interfaces, as an ISystemInfo
 * or as a new name string.
 */
package com.taobao.motou.rcs.api;

import java.util.List;

public class RcsPublic {

    public interface ISetting {
        /**
         * Used as the name of the module key over which every setting packet is sent.
         */
        public static final String SETTING_KEY_NAME = "com.ali.ott.dongle.setting";
        public static final String RC_PACKAGE_NAME = "com.yunos.tv.yingshi.boutique";
        public static final String IMMERSIVE_CATEGORY_NAME = "immersive";

        // 调整分辨率到指定值
        boolean adjustResolution(int res);

        // 调整大小比例个
        boolean adjustSize(int large);

        // 重命名 盒子的名称
        boolean rename(String newName);

        // 重启设备
        boolean reboot();

        // 重连APP
        boolean reconnect();

        // 恢复出厂设置
        boolean factoryReset();

        //获取系统信息
        boolean getSysInfo();

        //网络诊断
        boolean netDiagnosis();

        /**
         * register SystemInfo callback
         */
        void registerSystemInfoCallback(RcsPublic.SystemInfoCallback callBack);

        /**
         * unregister SystemInfo callback
         */
        void unregisterSystemInfoCallback(RcsPublic.SystemInfoCallback callBack);

        /**
         * register rename callback
         */
        void registerRenameCallback(RcsPublic.RenameCallback callBack);

        /**
         * unregister rename callback
         */
        void unregisterRenameCallback(RcsPublic.RenameCallback callBack);

        //设备是否登陆
        boolean isDevOnLine();
    }

    /**
     * 该callback调用的时机仅在register之后以及在设备上调用了getSysInfo之后
     */
    public interface SystemInfoCallback {
        /**
         * The implementation delivers this on the main thread. Registering also delivers any
         * cached info right away, so it can run before a new getSysInfo reply arrives.
         */
        void onGetSystemInfo(ISystemInfo systemInfo);
    }

    public interface RenameCallback {
        /**
         * Delivered on the main thread, once for each registered callback, when the device reports
         * a rename result.
         */
        void onRename(String newName);
    }

    public interface ISystemInfo {
        String getSN();
        String getAppVersionName();
        String getAppVersionCode();
        String getFirmwareVersion();
        String getMac();
        String getIP();
        String getSSID();
        String getModel();
        String getProduct();
        String getBoard();
        String getUUID();
        String getCurrentResolution();
        /**
         * The supported resolutions reported by the device, next to the current one given as a
         * string by getCurrentResolution.
         */
        List<IResolution> getSupportResolutions();
        String getOriMsg();
    }

    public interface IResolution {
        int getResolution();
        String getDes();
    }
}

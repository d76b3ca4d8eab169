package com.yunos.tvhelper.support.api;

import android.support.annotation.NonNull;

import com.yunos.tvhelper.support.api.ocfg.AppOcfg_h5cast;
import com.yunos.tvhelper.support.api.ocfg.AppOcfg_motou;

import java.util.Properties;

/**
 * Remote config (orange): each config group is an IAppOCfg fed with its properties.
 */
public class OrangePublic {

    public interface IAppOCfg {
        /**
         * Called with the group's properties; keys that are absent take their defaults.
         */
        void onUpdated(@NonNull Properties properties);
    }

    public interface IAppOCfgListener {
        void onUpdated();
    }

    public interface IOrange {

        AppOcfg_motou motou();

        AppOcfg_h5cast h5cast();
    }
}

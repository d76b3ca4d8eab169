/*
 * Creates the two config groups and feeds each one in the constructor with the keys OrangeConfig
 * holds under the group's name. It then hands out the same objects. feed runs only from the
 * constructor, so values that change on the service after creation do not reach these objects.
 */
package com.yunos.tvhelper.support.biz.orange;

import com.taobao.orange.OrangeConfig;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.OrangePublic;
import com.yunos.tvhelper.support.api.ocfg.AppOcfg_h5cast;
import com.yunos.tvhelper.support.api.ocfg.AppOcfg_motou;

import java.util.Map;
import java.util.Properties;

/**
 * Holds the remote config groups. Each group is fed once, at creation, with the keys the remote
 * config service holds under the group's name; keys it does not hold take their defaults.
 */
public class Orange implements OrangePublic.IOrange {

    private static Orange mInst;

    private final AppOcfg_motou mMotou = new AppOcfg_motou();
    private final AppOcfg_h5cast mH5cast = new AppOcfg_h5cast();

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new Orange();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            Orange tmpRef = mInst;
            mInst = null;
            tmpRef.closeObj();
        }
    }

    public static Orange getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private Orange() {
        LogEx.i(tag(), "hit");
        // The strings passed here are the group names looked up in OrangeConfig.
        feed("AppOcfg_motou", mMotou);
        feed("AppOcfg_h5cast", mH5cast);
    }

    private void feed(String group, OrangePublic.IAppOCfg cfg) {
        Properties properties = new Properties();
        Map<String, String> configs = OrangeConfig.getInstance().getConfigs(group);
        // A null map, meaning the group is not present, gives empty properties, so every key in
        // the group takes its default.
        if (null != configs) {
            properties.putAll(configs);
        }
        cfg.onUpdated(properties);
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
    }

    @Override
    public AppOcfg_motou motou() {
        return mMotou;
    }

    @Override
    public AppOcfg_h5cast h5cast() {
        return mH5cast;
    }
}

// Stand-in for the AliHA SDK (not served): start-up configuration.
package com.alibaba.ha.adapter;

import android.app.Application;
import android.content.Context;

public class AliHaConfig {
    public boolean isAliyunos;
    public String appKey;
    public String channel;
    public String appVersion;
    public Application application;
    public Context context;
}

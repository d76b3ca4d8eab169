// Stand-in for the remote configuration SDK (orange; AccsBiz names its push service): the client
// the app reads its config groups with. Each group comes from the replacement configuration
// service (com.taobao.motou.stub.orangeserver.OrangeServer).
package com.taobao.orange;

import com.taobao.motou.stub.orangeserver.OrangeServer;

import java.util.Map;

public class OrangeConfig {
    private static final OrangeConfig sInst = new OrangeConfig();

    private OrangeConfig() {
    }

    public static OrangeConfig getInstance() {
        return sInst;
    }

    /** The group's keys and values, or null for a group the service does not have. */
    public Map<String, String> getConfigs(String groupName) {
        return OrangeServer.group(groupName);
    }

    public String getConfig(String groupName, String key, String defaultVal) {
        Map<String, String> configs = getConfigs(groupName);
        return null != configs && configs.containsKey(key) ? configs.get(key) : defaultVal;
    }
}

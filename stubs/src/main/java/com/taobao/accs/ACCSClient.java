// Stand-in for the ACCS push SDK (not served; no push channel is opened): a channel client per tag; binds are answered at once with success (200).
package com.taobao.accs;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ACCSClient {
    private static final Map<String, ACCSClient> sClients = new HashMap<String, ACCSClient>();

    private final AccsClientConfig mConfig;
    private IAppReceiver mReceiver;

    private ACCSClient(AccsClientConfig config) {
        mConfig = config;
    }

    public static synchronized void init(Context ctx, AccsClientConfig config) throws AccsException {
        sClients.put(config.mTag, new ACCSClient(config));
    }

    public static synchronized ACCSClient getAccsClient(String tag) throws AccsException {
        ACCSClient client = sClients.get(tag);
        if (null == client) {
            throw new AccsException("no client for tag " + tag + ", init first");
        }
        return client;
    }

    public void bindApp(String ttid, IAppReceiver receiver) {
        mReceiver = receiver;
        receiver.onBindApp(200);
    }

    public void bindUser(String userId) {
        if (null != mReceiver) {
            mReceiver.onBindUser(userId, 200);
        }
    }
}

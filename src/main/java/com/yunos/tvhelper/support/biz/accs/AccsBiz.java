/*
 * Sets up the ACCS long-connection client, but only in the main process or the channel subprocess.
 * There createInst makes the singleton. The constructor maps the Lego environment to an ACCS
 * environment number, registers the app key and initializes the client on the default tag. It then
 * binds the app by ttid with mDelegateAppReceiver, and the main process also binds the user by
 * taid. The receiver logs bind events and answers service lookups from the static mServices map.
 * Any AccsException during setup is logged and the instance is kept.
 */
package com.yunos.tvhelper.support.biz.accs;

import android.util.Log;

import com.taobao.accs.ACCSClient;
import com.taobao.accs.ACCSManager;
import com.taobao.accs.AccsClientConfig;
import com.taobao.accs.AccsException;
import com.taobao.accs.IAppReceiver;
import com.taobao.accs.utl.ALog;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ProcUtil;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.utils.securityguard.SecGuard;

import java.util.HashMap;
import java.util.Map;

/**
 * ACCS.
 */
public class AccsBiz {
    /**
     * Name of the subprocess that, besides the main process, gets an ACCS instance.
     */
    public final static String CHANNEL_PROC = "channel";

    /**
     * Stays null in other processes even after createInst, so callers there should check haveInst
     * before getInst.
     */
    private static AccsBiz mInst;

    private static final String ACCS_TAG = "default";

    // service id -> service class name
    private static final HashMap<String, String> mServices =
            new HashMap<String, String>() {{
                put("orange", "com.taobao.orange.accssupport.OrangeAccsService");
            }};

    private IAppReceiver mDelegateAppReceiver = new IAppReceiver() {
        @Override
        public void onBindApp(int code) {
            Log.d(tag(), "hit, code: " + code);
        }

        @Override
        public void onUnbindApp(int code) {
            Log.d(tag(), "hit, code: " + code);
        }

        @Override
        public void onBindUser(String userId, int code) {
            Log.d(tag(), "hit, user id: " + userId
                    + ", code: " + code);
        }

        @Override
        public void onUnbindUser(int code) {
            Log.d(tag(), "hit, code: " + code);
        }

        @Override
        public void onData(String userId, String dataId, byte[] data) {

        }

        @Override
        public void onSendData(String dataId, int code) {

        }

        @Override
        public String getService(String serviceId) {
            Log.d(tag(), "service id: " + serviceId);
            // An unknown service id yields null from the map.
            return mServices.get(serviceId);
        }

        @Override
        public Map<String, String> getAllServices() {
            return mServices;
        }
    }; // mDelegateAppReceiver

    public static void createInst() {
        Log.i(tag(), "createInst " + ProcUtil.getMyProcName());
        // Calling createInst twice without freeInstIf in between fails this assertion.
        AssertEx.logic(mInst == null);

        if (ProcUtil.isInMainProc() ||
                ProcUtil.isInSubProc(CHANNEL_PROC)) {
            mInst = new AccsBiz();
        }
    }

    public static void freeInstIf() {
        if (null != mInst) {
            AccsBiz inst = mInst;
            // The field is cleared before closeObj, so haveInst already reports false during
            // teardown.
            mInst = null;

            inst.closeObj();
        }
    }

    public static AccsBiz getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }

    public static boolean haveInst() {
        return (null != mInst);
    }

    private AccsBiz() {
        Log.i(tag(), "hit, proc: " + ProcUtil.getMyProcName());
        final String tag = tag();

        // 日志
        ALog.setUseTlog(false);

        // ACCS env: 0 online, 1 prepare, 2 daily
        int env = 0;
        // Example: DAILY gives 2, PREPARE gives 1 and ONLINE keeps 0. Any other value fails the
        // assertion and continues with -1.
        if (LegoPublic.LegoAppEnv.DAILY == LegoApp.env()) {
            env = 2;
        } else if (LegoPublic.LegoAppEnv.PREPARE == LegoApp.env()) {
            env = 1;
        } else if (LegoPublic.LegoAppEnv.ONLINE != LegoApp.env()) {
            AssertEx.logic(false);
            env = -1;
        }

        try {
            // The same env number goes to both the app key registration and the client config.
            ACCSManager.setAppkey(LegoApp.ctx(),
                    SecGuard.getInst().appKey(), env);

            AccsClientConfig config = new AccsClientConfig.Builder()
                    .setAppKey(SecGuard.getInst().appKey())
                    .setTag(ACCS_TAG) //长连接通道标志，默认值为默认通道：default
                    .setConfigEnv(env) // "0" 表示线上环境
                    .build();

            ACCSClient.init(LegoApp.ctx(), config);

            // The client is fetched by the same tag the config was built with.
            ACCSClient.getAccsClient(ACCS_TAG).bindApp(LegoApp.ttid(), mDelegateAppReceiver);
            if (ProcUtil.isInMainProc()) {
                ACCSClient.getAccsClient(ACCS_TAG).bindUser(SupportApiBu.api().taid().getTaid());
            }
        } catch (AccsException e) {
            // A failure skips the remaining setup steps, but the constructor still completes and
            // createInst keeps the instance.
            Log.e(tag, "AccsException: " + e.toString());
        }

    } // AccsBiz

    private void closeObj() {
        Log.i(tag(), "hit");
    }

    private static String tag() {
        return "AccsBiz";

    } // tag

} // AccsBiz

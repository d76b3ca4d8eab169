// Stand-in for the mtop SDK (not served): the gateway client. Instances are kept per id.
package mtopsdk.mtop.intf;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.MtopRequest;

public class Mtop {
    private static final String DEFAULT_ID = "DEFAULT";
    private static final Map<String, Mtop> sInsts = new HashMap<String, Mtop>();

    private final Context mCtx;

    /**
     * Drops instanceId, unlike the real mtop client, which keeps it as its instance id.
     */
    private Mtop(String instanceId, Context ctx) {
        mCtx = ctx.getApplicationContext();
    }

    public static Mtop instance(Context ctx) {
        return instance(DEFAULT_ID, ctx);
    }

    public static synchronized Mtop instance(String instanceId, Context ctx) {
        Mtop inst = sInsts.get(instanceId);
        if (null == inst) {
            inst = new Mtop(instanceId, ctx);
            sInsts.put(instanceId, inst);
        }
        return inst;
    }

    public MtopBuilder build(MtopRequest request, String ttid) {
        return new MtopBuilder(mCtx, request, ttid);
    }
}

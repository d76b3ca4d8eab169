// Stand-in for the Phenix image loader (not served): hands each load to Glide 3.7 (see
// PhenixCreator). with() keeps the application context that the loads use. Used by the Weex image
// adapter (load/fetch/cancel) and by the passport screens (with(ctx).load(url).into(view)).
package com.taobao.phenix.intf;

import android.content.Context;

public class Phenix {
    private static Phenix sInst;

    private Context mCtx;

    public static synchronized Phenix instance() {
        if (null == sInst) {
            sInst = new Phenix();
        }
        return sInst;
    }

    public Phenix with(Context ctx) {
        mCtx = ctx.getApplicationContext();
        return this;
    }

    public PhenixCreator load(String url) {
        if (null == mCtx) {
            throw new IllegalStateException("Phenix.with(context) not called");
        }
        return new PhenixCreator(mCtx, url);
    }

    public void cancel(PhenixTicket ticket) {
        if (null != ticket) {
            ticket.cancel();
        }
    }
}

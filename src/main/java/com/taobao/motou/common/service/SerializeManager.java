package com.taobao.motou.common.service;

import android.content.Context;
import android.content.Intent;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;

/**
 * Serial play: while the control screen has been opened, SerializeService runs so the process
 * stays alive in the background and the next episode can still be cast when the current one ends.
 * The remote switch supportSerializedPlay turns it off.
 */
public class SerializeManager {
    private static SerializeManager sInst;

    private String tag() {
        return LogEx.tag(this);
    }

    public static synchronized SerializeManager getInstance() {
        if (null == sInst) {
            sInst = new SerializeManager();
        }
        return sInst;
    }

    private SerializeManager() {
    }

    /**
     * Starts the service unless serial play is switched off; starting it again does nothing more.
     */
    public void startSerializeService() {
        if (!SupportApiBu.api().orange().motou().supportSerializedPlay) {
            LogEx.i(tag(), "serialized play off");
            return;
        }
        Context ctx = LegoApp.ctx();
        try {
            ctx.startService(new Intent(ctx, SerializeService.class));
        } catch (RuntimeException e) {
            // e.g. IllegalStateException when the app may not start services from the background
            LogEx.w(tag(), "startSerializeService failed: " + e);
        }
    }
}

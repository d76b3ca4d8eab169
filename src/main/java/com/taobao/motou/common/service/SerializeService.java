package com.taobao.motou.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

/**
 * The started service of serial play (see SerializeManager). It does no work of its own: a
 * running service keeps the process alive, so the play status tracking and the next-episode cast
 * go on while the app is in the background.
 */
public class SerializeService extends Service {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogEx.i(tag(), "serialize service started");
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

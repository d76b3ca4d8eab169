/*
 * Runs the captive-portal probe off the main thread and hands the answer back on the main thread.
 * The static starter builds a task and executes it, doInBackground asks the probe API whether a
 * portal login is needed, and onPostExecute passes that boolean to the callback given at
 * construction.
 */
package com.yunos.tvhelper.ui.dongle.portal;

import android.os.AsyncTask;

import com.taobao.motou.probe.api.ProbeApiBu;

public class PortalLoginCheckTask extends AsyncTask<Integer, Integer, Boolean> {
    static final String WALLED_GARDEN_URL = "http://client.portal.example/generate_204";
    static final int WALLED_GARDEN_SOCKET_TIMEOUT_MS = 10000;

    public PortalLoginCheckTask(CheckCallBack callBack) {
        this.callBack = callBack;
    }

    private CheckCallBack callBack;

    public interface CheckCallBack{
        void needPortalLogin(boolean needLogin);
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        return isWifiSetPortal();
    }

    @Override
    protected void onPostExecute(Boolean needLogin) {
        // With no callback the result is simply dropped, so a caller that only wants the probe
        // side effects may pass null.
        if (callBack != null) callBack.needPortalLogin(needLogin);
    }

    private boolean isWifiSetPortal() {
        return ProbeApiBu.api().checkWhetherNeedDoPortal();
    }

    public static void startPortalLoginCheck(CheckCallBack callBack) {
        new PortalLoginCheckTask(callBack).execute();
    }
}

// Stand-in for a dongle waiting to be paired (the device is not here). It opens its pairing access
// point (in SimWifiAir, key "12345678") and listens on loopback for the phone on its pairing
// port, at the address the setting motou.dongle.pair.host / motou.dongle.pair.port points the app
// at (start() sets it). It reads the one JSON line of the network to join
// ({"ssid","password","security","hotelMode","rename"?,"encode"}) and answers "<code>[;<timeout>]":
// "2" when no access point of that name is in range, "1" when the key does not fit, else
// "0;<seconds to find it>" and it joins the network: its renderer then shows up on that network in
// the simulated DLNA stack (ShadowDlnaJni), under the new name if one was sent. While it waits it
// is near the phone: nearby() names it (the Bluetooth pre-pairing stand-in finds it there).
package com.taobao.motou.stub.dongle;

import android.text.TextUtils;
import android.util.Log;

import com.taobao.motou.stub.dlna.ShadowDlnaJni;
import com.taobao.motou.stub.dlna.SimRenderer;
import com.taobao.motou.stub.wifi.SimWifiAir;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimDongle {
    private static final String TAG = "SimDongle";

    public static final String HOST_PROP = "motou.dongle.pair.host";
    public static final String PORT_PROP = "motou.dongle.pair.port";
    public static final String AP_KEY = "12345678";
    public static final int CODE_OK = 0;
    public static final int CODE_PSD_ERROR = 1;
    public static final int CODE_AP_NOT_FOUND = 2;
    /** Seconds the phone is given to find the dongle on the network. */
    public static final int DETECT_TIMEOUT = 60;

    public final String apName;
    public final String udn;
    public final String friendlyName;

    private static final List<SimDongle> sNearby = new CopyOnWriteArrayList<SimDongle>();

    private final ServerSocket mServer;
    private final List<JSONObject> mRequests = new ArrayList<JSONObject>();
    private volatile SimRenderer mRenderer;

    /**
     * Opens the dongle's access point apName and its pairing port.
     */
    public static SimDongle start(String apName, String udn, String friendlyName) throws IOException {
        return new SimDongle(apName, udn, friendlyName);
    }

    private SimDongle(String apName, String udn, String friendlyName) throws IOException {
        this.apName = apName;
        this.udn = udn;
        this.friendlyName = friendlyName;
        mServer = new ServerSocket();
        mServer.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger(PORT_PROP, 0)));
        System.setProperty(HOST_PROP, mServer.getInetAddress().getHostAddress());
        System.setProperty(PORT_PROP, String.valueOf(mServer.getLocalPort()));
        SimWifiAir.addAp(apName, null, AP_KEY);
        sNearby.add(this);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, TAG);
        t.setDaemon(true);
        t.start();
        Log.i(TAG, apName + " listens on " + mServer.getLocalSocketAddress());
    }

    /** Closes the pairing port and the access point. */
    public void stop() {
        sNearby.remove(this);
        SimWifiAir.removeAp(apName);
        try {
            mServer.close();
        } catch (IOException ignore) {
        }
    }

    /** @return the names (access point names) of the dongles waiting near the phone */
    public static List<String> nearby() {
        List<String> names = new ArrayList<String>();
        for (SimDongle d : sNearby) {
            names.add(d.apName);
        }
        return names;
    }

    /** @return the network lines the phone sent, in order */
    public List<JSONObject> requests() {
        synchronized (mRequests) {
            return new ArrayList<JSONObject>(mRequests);
        }
    }

    /** @return the dongle's renderer once it joined a network, else null */
    public SimRenderer renderer() {
        return mRenderer;
    }

    private void serve() {
        while (!mServer.isClosed()) {
            Socket s;
            try {
                s = mServer.accept();
            } catch (IOException e) {
                return;
            }
            try {
                handle(s);
            } catch (Exception e) {
                Log.w(TAG, "pairing connection failed: " + e);
            } finally {
                try {
                    s.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    private void handle(Socket s) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
        PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
        String line = in.readLine();
        if (null == line) {
            return;
        }
        JSONObject req = new JSONObject(line);
        synchronized (mRequests) {
            mRequests.add(req);
        }
        String ssid = req.optString("ssid");
        String password = req.optString("password");
        SimWifiAir.Ap ap = SimWifiAir.getAp(ssid);
        int code;
        if (null == ap) {
            code = CODE_AP_NOT_FOUND;
        } else if (!TextUtils.isEmpty(ap.key) && !ap.key.equals(password)) {
            code = CODE_PSD_ERROR;
        } else {
            code = CODE_OK;
        }
        Log.i(TAG, "pair " + ssid + " -> " + code);
        out.println(CODE_OK == code ? code + ";" + DETECT_TIMEOUT : String.valueOf(code));
        if (CODE_OK == code) {
            join(ap, req.optString("rename"));
        }
    }

    private void join(SimWifiAir.Ap ap, String rename) {
        SimRenderer r = ShadowDlnaJni.addRenderer(ap.ssid, ap.bssid, udn,
                TextUtils.isEmpty(rename) ? friendlyName : rename);
        r.apName = apName;
        ShadowDlnaJni.updateRenderer(udn);
        mRenderer = r;
    }
}

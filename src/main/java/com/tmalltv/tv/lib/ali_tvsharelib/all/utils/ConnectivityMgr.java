/*
 * Caches one connectivity type computed from the active network and refreshes it from a
 * CONNECTIVITY_ACTION receiver registered in the constructor. Broadcasts that leave the type
 * unchanged are dropped, so listeners see only real transitions. haveConnectivty,
 * getCurrentConnectivity and getIPAddressOfCurrentConnectivity read the cached type instead of
 * asking the system again. The single instance is rebuilt when the share lib's context object
 * changes.
 */
package com.tmalltv.tv.lib.ali_tvsharelib.all.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tmalltv.tv.lib.ali_tvsharelib.SharelibCtx;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Current connectivity (none / Wi-Fi / mobile) and its changes. Listeners are called on the main thread,
 * at once on registration with the current type, then on every change.
 */
public class ConnectivityMgr {
    private static ConnectivityMgr mInst;

    /**
     * The instance belongs to the share lib's context; a new context (a new Application, as in tests)
     * gets a new instance.
     */
    public static synchronized ConnectivityMgr getInst() {
        // Reuse is decided by comparing references with the current context; a rebuilt instance
        // queries the type again and registers a new receiver.
        if (null == mInst || mInst.mCtx != SharelibCtx.ctx()) {
            mInst = new ConnectivityMgr();
        }
        return mInst;
    }

    public enum ConnectivityType {
        NONE,
        WIFI,
        MOBILE,
    }

    public interface IConnectivityListener {
        void onConnectivityChanged(ConnectivityType type);
    }

    private final Context mCtx;
    private final List<IConnectivityListener> mListeners = new LinkedList<>();
    /**
     * Only the constructor and the receiver write this value; the getters read it without locking.
     */
    private ConnectivityType mCurType;

    private String tag() {
        return LogEx.tag(this);
    }

    private ConnectivityMgr() {
        mCtx = SharelibCtx.ctx();
        // The type is queried before the receiver is registered, so the first comparison and the
        // first registration callback see a real value instead of null.
        mCurType = queryConnectivity();
        LogEx.i(tag(), "current connectivity: " + mCurType);
        mCtx.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityType type = queryConnectivity();
            // Several broadcasts can map to the same type; returning here stops listeners from
            // being told of a change that did not happen.
            if (type == mCurType) {
                return;
            }
            LogEx.i(tag(), "connectivity changed: " + mCurType + " -> " + type);
            // The type is updated before the loop, so a listener that calls getCurrentConnectivity
            // already sees the new value.
            mCurType = type;
            // Iterating over a copy lets a listener unregister during its callback.
            for (IConnectivityListener listener : new ArrayList<>(mListeners)) {
                listener.onConnectivityChanged(type);
            }
        }
    };

    private ConnectivityType queryConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null != cm ? cm.getActiveNetworkInfo() : null;
        // A network that is present but not connected counts as NONE.
        if (null == info || !info.isConnected()) {
            return ConnectivityType.NONE;
        }
        if (ConnectivityManager.TYPE_WIFI == info.getType()) {
            return ConnectivityType.WIFI;
        }
        if (ConnectivityManager.TYPE_MOBILE == info.getType()) {
            return ConnectivityType.MOBILE;
        }
        // Any other active network type, for example Ethernet, also reports NONE, so
        // haveConnectivty is false for it.
        return ConnectivityType.NONE;
    }

    /**
     * Adds the listener and calls it at once with the current type.
     */
    public void registerConnectivityListener(IConnectivityListener listener) {
        AssertEx.logic(null != listener);
        AssertEx.logic("duplicated register", !mListeners.contains(listener));
        mListeners.add(listener);
        // The listener is called directly on the caller's thread, not posted, and it gets the
        // cached value even when that value is NONE.
        listener.onConnectivityChanged(mCurType);
    }

    public void unregisterConnectivityListenerIf(IConnectivityListener listener) {
        mListeners.remove(listener);
    }

    public ConnectivityType getCurrentConnectivity() {
        return mCurType;
    }

    public boolean haveConnectivty() {
        return ConnectivityType.NONE != mCurType;
    }

    public String getIPAddressOfCurrentConnectivity() {
        return getIPAddress(mCurType);
    }

    /**
     * @return the dotted IPv4 address of the given connectivity, "" if there is none
     */
    public String getIPAddress(ConnectivityType type) {
        if (ConnectivityType.WIFI == type) {
            WifiManager wm = (WifiManager) mCtx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = null != wm ? wm.getConnectionInfo() : null;
            int ip = null != info ? info.getIpAddress() : 0;
            // getIpAddress gives 0 when no address is assigned, and that becomes ""; otherwise an
            // int such as 0x0101A8C0 is formatted as 192.168.1.1.
            if (0 == ip) {
                return "";
            }
            // the int holds the address in little-endian byte order
            return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
        }
        if (ConnectivityType.MOBILE == type) {
            try {
                // Returns the first non-loopback IPv4 address found across all interfaces, in
                // their enumeration order; IPv6 addresses are skipped.
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                        if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                            return addr.getHostAddress();
                        }
                    }
                }
            } catch (Exception e) {
                LogEx.w(tag(), e);
            }
        }
        // NONE, and a mobile lookup that found no address, both end here.
        return "";
    }
}

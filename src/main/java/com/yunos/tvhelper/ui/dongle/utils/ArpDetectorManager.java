/*
 * Locates a device on the Wi-Fi LAN. The ARP path reads the kernel table at /proc/net/arp, keeps
 * the entries that have a MAC in arpList, and takes the IP from the line containing the given MAC.
 * PingTest then confirms that IP by running the system ping command. The UDP path derives the /24
 * network from the phone's Wi-Fi address and sends one small datagram to port 16086 on each host,
 * using intToIp to format addresses. The two paths share only the context and WifiManager captured
 * in the constructor.
 */
package com.yunos.tvhelper.ui.dongle.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Finds a LAN peer two ways. findReachableIp looks up the ARP table and then pings;
 * sendDataToLocalNet sends UDP to every address in the local /24 subnet.
 */
public class ArpDetectorManager {
    static final boolean DEBUG = false;
    static final String TAG = "ArpDetectorManager";
    /**
     * Cleared at the start of each findReachableIp call, then filled with every line read,
     * including the header line. Entries whose MAC is all zeros are left out.
     */
    public ArrayList<String> arpList;
    private Context mContext;
    private WifiManager wifiManager;

    public ArpDetectorManager(Context context) {
        this.arpList = new ArrayList<String>();
        this.mContext = context;
        wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    /*
     * 从 /proc/net/arp 查询 arp cache 中 MAC 地址为 macAddr 对应的 IP 地址，
     * 找到后 ping 该 IP，能 ping 通则返回该 IP，否则返回 null。
     */
    public String findReachableIp(String macAddr) throws IOException {
        String ret = null;
        // A null or empty MAC returns null without reading the ARP table.
        if (TextUtils.isEmpty(macAddr)) {
            Log.w(TAG, "checkWhetherIsConnect macAddr null");
            return ret;
        }

        Log.i(TAG, "checkWhetherIsConnect " + macAddr);
        String ip = "";
        arpList.clear();

        // Failure to open the file propagates to the caller as IOException.
        BufferedReader br = new BufferedReader(new FileReader("/proc/net/arp"));
        String line;

        while ((line = br.readLine()) != null) {
            // An all-zero MAC marks an incomplete ARP entry with no resolved hardware address, so
            // such lines are skipped.
            if (line.contains("00:00:00:00:00:00"))
                continue;

            arpList.add(line);
            // The match is a plain substring test, so macAddr must use the same letter case as the
            // table. If several lines match, the last one wins.
            if (line.contains(macAddr)) {
                String[] splitstr = line.split("  ");
                ip = splitstr[0];
                Log.i(TAG, "the peer device ip is: " + ip);
            }
        }

        try {
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // With no matching line, ip stays empty and null is returned without pinging.
        if (!TextUtils.isEmpty(ip)) {
            String[] hostList = {
                    ip
            };
            ret = PingTest(hostList);
        }

        return ret;
    }

    public void sendDataToLocalNet() {

        Log.i(TAG, "sendDataToLocalNet");
        String sendStr = "test";
        DatagramSocket dSocket = null;
        int ipAdd = 0;
        String ip = "";

        ConnectivityManager manager = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Nothing is sent when Wi-Fi network info is missing or not connected.
        if (netinfo == null) {
            Log.i(TAG, "NetworkInfo info is null!");
        } else if (netinfo.isConnected()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String SSID = wifiInfo.getSSID();
                Log.i(TAG, "wifi connected. AP:" + SSID);

                ipAdd = wifiInfo.getIpAddress();
                Log.i(TAG, "org ip:" + intToIp(ipAdd));

                // ip为检测的起始地址，最后一段置0
                ipAdd = ipAdd & 0x00FFFFFF;
                ip = intToIp(ipAdd);
                Log.i(TAG, "ip:" + ip);
            }
            try {
                Log.i(TAG, "");
                dSocket = new DatagramSocket();

                byte[] data = sendStr.getBytes();
                Log.i(TAG, "");

                // 向网段内每个地址发送一个 udp 包
                for (int i = 0; i < 255; i++) {
                    InetAddress ownerIP = InetAddress.getByName(intToIp(ipAdd));
                    // Each datagram carries the four bytes of "test" to port 16086.
                    DatagramPacket dp = new DatagramPacket(data, data.length, ownerIP, 16086);
                    dSocket.send(dp);
                    // Adding 1 << 24 raises the last octet by one per pass, so 255 passes cover .0
                    // through .254. Above 127 the int turns negative, but intToIp masks every
                    // shifted byte, so it still prints 128 to 254.
                    ipAdd += (1 << 24);
                }

            } catch (Exception e) {
                // Any failure, such as a bad send, ends the sweep early; the finally block still
                // closes the socket.
                Log.e(TAG, "send udp error", e);
            } finally {
                if (dSocket != null)
                    dSocket.close();
            }

        } else {
            Log.i(TAG, "");
        }
    }

    /**
     * Reads the int low byte first, so 0x2501A8C0 becomes 192.168.1.37. Masking each shifted value
     * with 0xFF keeps sign-extended bits out of every part.
     */
    private String intToIp(int addr) {
        return (addr & 0xFF) + "." + (0xFF & addr >> 8) + "." + (0xFF & addr >> 16) + "."
                + (0xFF & addr >> 24);
    }

    /**
     * 依次 ping hostList 中的地址，返回第一个能 ping 通的地址，都不通则返回 null。
     */
    private String PingTest(String[] hostList) {
        String host = null;
        if (hostList == null) {
            return null;
        }

        Process process = null;
        try {
            for (int i = 0; i < hostList.length; i++) {
                host = hostList[i];
                // Empty entries are skipped without a ping or a pause.
                if (host.equals("")) {
                    continue;
                }
                long timeNs = System.nanoTime();
                // 核心语句：-c 1 代表发送1次数据
                process = Runtime.getRuntime().exec("ping -c 1 -w 3 " + host);
                // waitFor blocks until ping exits; exit status 0 means a reply arrived within the
                // three-second -w deadline.
                int status = process.waitFor();
                if (status == 0) {

                    // Elapsed nanoseconds divided by 1,000,000 gives milliseconds. This figure
                    // includes process start-up, not only round-trip time.
                    long pingDelta = (System.nanoTime() - timeNs) / 1000000;
                    Log.d(TAG, "wifiConnected, ping " + hostList[i] + " Ok.pingDelta=" + pingDelta + "ms");
                    process.destroy();
                    return host;
                } else {
                    process.destroy();
                }
                try {
                    // A 200 ms pause separates attempts after a host fails to answer; a success
                    // returns before reaching it.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (UnknownHostException e) {
            // Any of these exceptions abandons all remaining hosts and falls through to return
            // null.
            Log.d(TAG, "Ping test Failed: Unknown Host");
        } catch (IOException e) {
            Log.d(TAG, "Ping test Failed: IOException");
        } catch (InterruptedException e) {
            Log.d(TAG, "Ping test Failed: InterruptedException");
        }
        Log.d(TAG, "Ping hostList fail!");
        return null;
    }
}

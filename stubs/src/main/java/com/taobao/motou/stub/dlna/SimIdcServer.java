// Stand-in for the inter-device link (IDC) server of a TV box / dongle (TCP port 13510 on the
// box; the box is not available here): one loopback server per simulated renderer that answers
// the login with the renderer's identity and its online modules, echoes heartbeats, takes
// screenshots (PNG of the requested size, coloured by the renderer's play state) and turns key
// events into the renderer's click handling. Connects for <renderer ip>:13510 are sent to it
// through the "idc.endpoint.<ip>:13510" setting the phone-side link reads.
package com.taobao.motou.stub.dlna;

import com.tmalltv.tv.lib.ali_tvidclib.packet.BaseIdcPacket;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_CmdReqBase;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_CmdRespBase;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_Cmd_ScreenShot_Req;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_Cmd_ScreenShot_Resp;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_Heartbeat;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_KeyEvent;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_LoginReq;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_LoginResp;
import com.youku.dlnadmc.api.PlayStatus;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class SimIdcServer {
    public static final int IDC_PORT = 13510;
    /** Setting read by the phone-side link (IdcComm). */
    static final String ENDPOINT_PROP_PREFIX = "idc.endpoint.";
    /** Modules a simulated box reports online. */
    public static final List<String> MODULES = Collections.unmodifiableList(java.util.Arrays.asList("com.ali.ott.dongle.setting"));

    private static final Map<String, SimIdcServer> sServers = new HashMap<String, SimIdcServer>();

    private final SimRenderer mRenderer;
    private final ServerSocket mServerSocket;
    private final List<Socket> mClients = new ArrayList<Socket>();
    private volatile boolean mStopped;
    private String mMappedIp;
    /** Screenshot requests answered, for tests. */
    public volatile int screenshots;

    /**
     * Starts the renderer's server if it has none, and points connects for the renderer's
     * current ip at it.
     */
    public static synchronized SimIdcServer ensureFor(SimRenderer r) {
        SimIdcServer server = sServers.get(r.udn);
        if (null == server) {
            try {
                server = new SimIdcServer(r);
            } catch (IOException e) {
                throw new IllegalStateException("idc server for " + r.udn + " failed", e);
            }
            sServers.put(r.udn, server);
        }
        server.map();
        return server;
    }

    public static synchronized SimIdcServer get(String udn) {
        return sServers.get(udn);
    }

    public static synchronized void stopFor(String udn) {
        SimIdcServer server = sServers.remove(udn);
        if (null != server) {
            server.stop();
        }
    }

    public static synchronized void stopAll() {
        for (SimIdcServer server : new ArrayList<SimIdcServer>(sServers.values())) {
            server.stop();
        }
        sServers.clear();
    }

    private SimIdcServer(SimRenderer r) throws IOException {
        mRenderer = r;
        mServerSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "sim-idc-" + r.udn);
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return mServerSocket.getLocalPort();
    }

    private void map() {
        if (null != mMappedIp && !mMappedIp.equals(mRenderer.ip)) {
            System.clearProperty(ENDPOINT_PROP_PREFIX + mMappedIp + ":" + IDC_PORT);
        }
        mMappedIp = mRenderer.ip;
        System.setProperty(ENDPOINT_PROP_PREFIX + mMappedIp + ":" + IDC_PORT, "127.0.0.1:" + getPort());
    }

    private void stop() {
        mStopped = true;
        if (null != mMappedIp) {
            String key = ENDPOINT_PROP_PREFIX + mMappedIp + ":" + IDC_PORT;
            if (("127.0.0.1:" + getPort()).equals(System.getProperty(key))) {
                System.clearProperty(key);
            }
        }
        try {
            mServerSocket.close();
        } catch (IOException e) {
            // closing anyway
        }
        synchronized (mClients) {
            for (Socket s : mClients) {
                try {
                    s.close();
                } catch (IOException e) {
                    // closing anyway
                }
            }
            mClients.clear();
        }
    }

    private void acceptLoop() {
        while (!mStopped) {
            final Socket s;
            try {
                s = mServerSocket.accept();
            } catch (IOException e) {
                return;
            }
            synchronized (mClients) {
                mClients.add(s);
            }
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(s);
                }
            }, "sim-idc-conn-" + mRenderer.udn);
            t.setDaemon(true);
            t.start();
        }
    }

    /**
     * One phone session: a login first, then heartbeats, commands and key events.
     */
    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            BaseIdcPacket first = BaseIdcPacket.readPacket(in);
            if (!(first instanceof IdcPacket_LoginReq)) {
                return;
            }
            IdcPacket_LoginResp resp = new IdcPacket_LoginResp();
            resp.mResult = IdcPacket_LoginResp.RESULT_OK;
            resp.mDevUuid = mRenderer.udn;
            resp.mDevName = mRenderer.friendlyName;
            resp.mDevModel = mRenderer.modelName;
            resp.mOnlineModules.addAll(MODULES);
            out.write(resp.encode());
            out.flush();

            while (!mStopped) {
                BaseIdcPacket pkt = BaseIdcPacket.readPacket(in);
                if (pkt instanceof IdcPacket_Heartbeat) {
                    out.write(pkt.encode());
                } else if (pkt instanceof IdcPacket_Cmd_ScreenShot_Req) {
                    out.write(screenshot((IdcPacket_Cmd_ScreenShot_Req) pkt).encode());
                } else if (pkt instanceof IdcPacket_CmdReqBase) {
                    IdcPacket_CmdReqBase req = (IdcPacket_CmdReqBase) pkt;
                    IdcPacket_CmdRespBase unsupported = new IdcPacket_CmdRespBase(req.getCmdId());
                    unsupported.mCmdReqID = req.mCmdReqID;
                    unsupported.mResult = IdcPacket_CmdRespBase.RESULT_UNSUPPORTED;
                    out.write(unsupported.encode());
                } else if (pkt instanceof IdcPacket_KeyEvent) {
                    keyEvent((IdcPacket_KeyEvent) pkt);
                }
                out.flush();
            }
        } catch (IOException e) {
            // the phone went away
        } finally {
            synchronized (mClients) {
                mClients.remove(s);
            }
            try {
                s.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    private IdcPacket_Cmd_ScreenShot_Resp screenshot(IdcPacket_Cmd_ScreenShot_Req req) {
        int w = 1920;
        int h = 1080;
        if (req.mResizeW > 0 && req.mResizeH > 0) {
            w = req.mResizeW;
            h = req.mResizeH;
        } else if (req.mResizeRatio > 0) {
            w = Math.max(1, w * req.mResizeRatio / 10000);
            h = Math.max(1, h * req.mResizeRatio / 10000);
        }
        PlayStatus status = ShadowDlnaJni.getRendererStatus(mRenderer.udn);
        int state = null != status ? status.getTransportInfo().getTransportState() : SimRenderer.STOPPED;
        // playing: blue, paused: grey, stopped: black
        int rgb = SimRenderer.PLAYING == state ? 0x1E64C8 : SimRenderer.PAUSED == state ? 0x808080 : 0x000000;
        IdcPacket_Cmd_ScreenShot_Resp resp = new IdcPacket_Cmd_ScreenShot_Resp();
        resp.mCmdReqID = req.mCmdReqID;
        try {
            resp.mImgData = png(w, h, rgb);
            resp.mResult = IdcPacket_CmdRespBase.RESULT_OK;
        } catch (IOException e) {
            resp.mResult = IdcPacket_CmdRespBase.RESULT_FAILED;
        }
        screenshots++;
        return resp;
    }

    /**
     * A key going down acts like the renderer's click event of that key.
     */
    private void keyEvent(IdcPacket_KeyEvent ev) {
        if (!ev.mDown) {
            return;
        }
        String key;
        switch (ev.mKeyCode) {
            case 66: // KEYCODE_ENTER
            case 23: // KEYCODE_DPAD_CENTER
                key = "ENTER";
                break;
            case 21: // KEYCODE_DPAD_LEFT
                key = "LEFT";
                break;
            case 22: // KEYCODE_DPAD_RIGHT
                key = "RIGHT";
                break;
            case 24: // KEYCODE_VOLUME_UP
                key = "VOLUP";
                break;
            case 25: // KEYCODE_VOLUME_DOWN
                key = "VOLDOWN";
                break;
            default:
                return;
        }
        ShadowDlnaJni.privateSendClickEvent(mRenderer.udn, key, null);
    }

    /**
     * A w x h PNG of one colour (8-bit RGB, no interlace).
     */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(Deflater.BEST_SPEED));
        byte[] row = new byte[1 + 3 * w];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        for (int y = 0; y < h; y++) {
            z.write(row);
        }
        z.finish();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.writeByte(8);  // bit depth
        hd.writeByte(2);  // colour type RGB
        hd.writeByte(0);  // compression
        hd.writeByte(0);  // filter
        hd.writeByte(0);  // interlace
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        out.flush();
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}

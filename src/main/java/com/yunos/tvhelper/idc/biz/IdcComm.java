/*
 * Runs the TCP session to the device and passes its events to registered listeners. connect
 * creates a Session whose reader thread connects, logs in and then reads packets, while a single
 * writer thread sends queued packets and heartbeats. Each result the threads produce is posted to
 * the main looper, where the onSession handlers update mStat, mDevInfo and mOnlineModules and call
 * listeners. Each handler first compares the posting session with mSession, so events from a
 * replaced or disconnected session are dropped. disconnectIf clears the state and closes the
 * session; onDisconnected fires only if the link had been established.
 */
package com.yunos.tvhelper.idc.biz;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.tmalltv.tv.lib.ali_tvidclib.packet.BaseIdcPacket;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_Heartbeat;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_LoginReq;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_LoginResp;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.idc.api.IdcPublic;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The TCP session to the device: connect, login, heartbeats, and the packets that follow. Each
 * session reads on its own thread and writes on another; state changes and callbacks run on the
 * main thread.
 */
class IdcComm implements IdcPublic.IIdcComm {
    /**
     * Setting for runs and tests: the system property "idc.endpoint.&lt;ip&gt;:&lt;port&gt;" =
     * "&lt;host&gt;:&lt;port&gt;" sends a connect for that address to another (loopback) endpoint.
     */
    static final String ENDPOINT_PROP_PREFIX = "idc.endpoint.";
    /**
     * These are timeouts in milliseconds: connect is given CONNECT_TIMEOUT, the login reply is
     * read with LOGIN_TIMEOUT, and heartbeats go out every HEARTBEAT_INTERVAL.
     */
    static final int CONNECT_TIMEOUT = 5000;
    static final int LOGIN_TIMEOUT = 5000;
    static final int HEARTBEAT_INTERVAL = 5000;
    /** The link counts as lost when nothing arrives for this long. */
    static final int RECV_TIMEOUT = 3 * HEARTBEAT_INTERVAL;

    private static IdcComm mInst;

    /**
     * IDLE means there is no session; CONNECTING lasts from connect until the login result is
     * handled; ESTABLISHED follows a successful login.
     */
    private enum IdcCommStat {
        IDLE,
        CONNECTING,
        ESTABLISHED,
    }

    /**
     * Session threads post through this handler, so state changes and listener calls happen only
     * on the main thread, in the order the threads posted them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<IdcPublic.IIdcCommListener> mListeners = new ArrayList<>();
    private IdcCommStat mStat = IdcCommStat.IDLE;
    /**
     * This is the live session, or null; session callbacks compare themselves with it by identity.
     */
    private Session mSession;
    private IdcPublic.IdcDevInfo mDevInfo;
    /**
     * disconnectIf resets this to the empty list whenever it drops a session.
     */
    private List<String> mOnlineModules = Collections.emptyList();

    private String tag() {
        return LogEx.tag(this);
    }

    static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new IdcComm();
    }

    /**
     * mInst is cleared before closeObj, so haveInst already reports false while the disconnect
     * callbacks run.
     */
    static void freeInstIf() {
        if (null != mInst) {
            IdcComm tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    static IdcComm getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    static boolean haveInst() {
        return null != mInst;
    }

    private IdcComm() {
        LogEx.i(tag(), "hit");
    }

    private void closeObj() {
        disconnectIf();
        mListeners.clear();
    }

    @Override
    public void registerCommListener(IdcPublic.IIdcCommListener listener) {
        AssertEx.logic(null != listener);
        // A listener added twice is kept once and gets no second onEstablished.
        if (mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
        if (IdcCommStat.ESTABLISHED == mStat) {
            listener.onEstablished();
        }
    }

    @Override
    public void unregisterCommListenerIf(IdcPublic.IIdcCommListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void connect(String ip, int port, IdcPacket_LoginReq.IdcLoginType loginType) {
        AssertEx.logic(StrUtil.isValidStr(ip));
        // The same ip and port means no change, whether the session is still connecting or
        // established; the same ip on another port starts over.
        if (null != mSession && mSession.mIp.equals(ip) && mSession.mPort == port) {
            LogEx.i(tag(), "already connecting or connected to " + ip);
            return;
        }
        // Any other session is dropped first; listeners hear onDisconnected only if that session
        // was established.
        disconnectIf();

        LogEx.i(tag(), "connect " + ip + ":" + port + " type " + loginType);
        mStat = IdcCommStat.CONNECTING;
        mSession = new Session(ip, port, loginType);
        // Listeners are iterated over a copy so that a callback may register or unregister
        // listeners without breaking the loop. The type reported here is always LAN.
        for (IdcPublic.IIdcCommListener listener : listenersCopy()) {
            if (listener instanceof IdcPublic.IIdcCommListenerEx) {
                ((IdcPublic.IIdcCommListenerEx) listener).onToConnectDevInfo(ip, IdcPublic.IdcDevType.LAN);
            }
        }
        // The reader thread starts only after mSession is set, so its posted events pass the
        // identity check.
        mSession.start();
    }

    @Override
    public void disconnectIf() {
        if (null == mSession) {
            return;
        }
        LogEx.i(tag(), "disconnect " + mSession.mIp);
        // State is cleared before close and before the callbacks, so a listener sees isEstablished
        // as false and may call connect again at once.
        Session session = mSession;
        boolean wasEstablished = IdcCommStat.ESTABLISHED == mStat;
        mSession = null;
        mStat = IdcCommStat.IDLE;
        mDevInfo = null;
        mOnlineModules = Collections.emptyList();
        // After close, anything this session still posts fails the mSession check and is ignored.
        session.close();
        if (wasEstablished) {
            for (IdcPublic.IIdcCommListener listener : listenersCopy()) {
                listener.onDisconnected();
            }
        }
    }

    @Override
    public boolean isEstablished() {
        return IdcCommStat.ESTABLISHED == mStat;
    }

    @Override
    public IdcPublic.IdcDevInfo getEstablishedDev() {
        return isEstablished() ? mDevInfo : null;
    }

    List<String> getOnlineModules() {
        return mOnlineModules;
    }

    @Override
    public boolean sendPacket(BaseIdcPacket pkt) {
        AssertEx.logic(null != pkt);
        if (!isEstablished()) {
            LogEx.w(tag(), "not established, drop " + pkt);
            return false;
        }
        // An established state implies that mSession is set. The packet is only queued, so true
        // does not mean it was written.
        mSession.send(pkt);
        return true;
    }

    private List<IdcPublic.IIdcCommListener> listenersCopy() {
        return new ArrayList<>(mListeners);
    }

    private void onSessionEstablished(Session session, IdcPacket_LoginResp resp) {
        // A login that completes after disconnectIf or a newer connect is discarded.
        if (session != mSession) {
            return;
        }
        IdcPublic.IdcDevInfo info = new IdcPublic.IdcDevInfo();
        info.mDevAddr = session.mIp;
        info.mDevUuid = resp.mDevUuid;
        info.mDevName = resp.mDevName;
        info.mDevModel = resp.mDevModel;
        info.mDevType = IdcPublic.IdcDevType.LAN;
        mDevInfo = info;
        mOnlineModules = new ArrayList<>(resp.mOnlineModules);
        mStat = IdcCommStat.ESTABLISHED;
        LogEx.i(tag(), "established: " + info + ", modules " + mOnlineModules);
        // Extended listeners first hear DEV_INFO and then MODULES, and only after that does any
        // listener get onEstablished.
        for (IdcPublic.IIdcCommListener listener : listenersCopy()) {
            if (listener instanceof IdcPublic.IIdcCommListenerEx) {
                ((IdcPublic.IIdcCommListenerEx) listener).onDevInfoUpdate(IdcPublic.IdcDevUpdatedItem.DEV_INFO);
                ((IdcPublic.IIdcCommListenerEx) listener).onDevInfoUpdate(IdcPublic.IdcDevUpdatedItem.MODULES);
            }
        }
        for (IdcPublic.IIdcCommListener listener : listenersCopy()) {
            // This is checked for each listener because an earlier callback may have disconnected
            // or reconnected; the remaining listeners then do not hear onEstablished.
            if (isEstablished() && session == mSession) {
                listener.onEstablished();
            }
        }
    }

    /**
     * Failures come only from the connect or login step, before the session could be established,
     * so no onDisconnected is due; extended listeners get onConnectDevErr instead.
     */
    private void onSessionFailed(Session session, IdcPublic.IdcCommErr err) {
        if (session != mSession) {
            return;
        }
        LogEx.w(tag(), "connect " + session.mIp + " failed: " + err);
        mSession = null;
        mStat = IdcCommStat.IDLE;
        for (IdcPublic.IIdcCommListener listener : listenersCopy()) {
            if (listener instanceof IdcPublic.IIdcCommListenerEx) {
                ((IdcPublic.IIdcCommListenerEx) listener).onConnectDevErr(err);
            }
        }
    }

    /**
     * This event is posted after the established event, and the handler keeps post order, so a
     * lost link reaches disconnectIf while ESTABLISHED and listeners get onDisconnected.
     */
    private void onSessionLost(Session session) {
        if (session != mSession) {
            return;
        }
        LogEx.w(tag(), "link to " + session.mIp + " lost");
        disconnectIf();
    }

    private void onSessionPacket(Session session, BaseIdcPacket pkt) {
        // Packets are passed on only while this session is current and established.
        if (session != mSession || !isEstablished()) {
            return;
        }
        for (IdcPublic.IIdcCommListener listener : listenersCopy()) {
            if (listener instanceof IdcPublic.IIdcCommListenerEx) {
                ((IdcPublic.IIdcCommListenerEx) listener).onRawPacket(pkt);
            }
        }
    }

    private static InetSocketAddress resolveEndpoint(String ip, int port) {
        // For example, if the property for the requested ip and port 13510 is "localhost:14000",
        // splitting at the last colon gives host localhost and port 14000; with no such property
        // the requested address is used.
        String override = System.getProperty(ENDPOINT_PROP_PREFIX + ip + ":" + port);
        if (StrUtil.isValidStr(override)) {
            int idx = override.lastIndexOf(':');
            return new InetSocketAddress(override.substring(0, idx), Integer.parseInt(override.substring(idx + 1)));
        }
        return new InetSocketAddress(ip, port);
    }

    /**
     * One connection attempt and, if the login succeeds, the link that follows.
     */
    private class Session implements Runnable {
        final String mIp;
        final int mPort;
        final IdcPacket_LoginReq.IdcLoginType mLoginType;
        private final Thread mThread;
        private final ScheduledExecutorService mWriter;
        /**
         * It is written by the main thread in close and read by the reader thread.
         */
        private volatile boolean mClosed;
        /**
         * It is volatile so that close on the main thread can close a socket the reader thread is
         * blocked in.
         */
        private volatile Socket mSocket;
        private volatile OutputStream mOut;
        /**
         * Only the heartbeat task on the writer thread touches this.
         */
        private int mHeartbeatSeq;

        Session(String ip, int port, IdcPacket_LoginReq.IdcLoginType loginType) {
            mIp = ip;
            mPort = port;
            mLoginType = loginType;
            mThread = new Thread(this, "idc-" + ip);
            mThread.setDaemon(true);
            // A single writer thread means heartbeats and sent packets are written one at a time.
            mWriter = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "idc-w-" + mIp);
                    t.setDaemon(true);
                    return t;
                }
            });
        }

        void start() {
            mThread.start();
        }

        @Override
        public void run() {
            final Session self = this;
            DataInputStream in;
            try {
                Socket socket = new Socket();
                // Publishing the socket before checking mClosed covers both orders: if close ran
                // first, the socket is closed here; if it runs later, closeSocket closes this
                // socket and connect or the reads fail.
                mSocket = socket;
                if (mClosed) {
                    socket.close();
                    return;
                }
                socket.connect(resolveEndpoint(mIp, mPort), CONNECT_TIMEOUT);
                socket.setTcpNoDelay(true);
                mOut = socket.getOutputStream();
                in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            } catch (IOException e) {
                closeSocket();
                // A deliberate close is not reported as a failure.
                if (!mClosed) {
                    postFailed(IdcPublic.IdcCommErr.CONNECT_FAILED);
                }
                return;
            }

            final IdcPacket_LoginResp loginResp;
            try {
                IdcPacket_LoginReq req = new IdcPacket_LoginReq();
                req.mLoginType = mLoginType;
                req.mClientName = Build.MODEL;
                // The login request is the first write on the socket, because heartbeats are not
                // yet scheduled and sendPacket refuses until ESTABLISHED.
                write(req);
                mSocket.setSoTimeout(LOGIN_TIMEOUT);
                BaseIdcPacket pkt = BaseIdcPacket.readPacket(in);
                // Any other first packet, a null one, or a result other than RESULT_OK counts as
                // refused.
                if (!(pkt instanceof IdcPacket_LoginResp) || IdcPacket_LoginResp.RESULT_OK != ((IdcPacket_LoginResp) pkt).mResult) {
                    throw new IOException("login refused: " + pkt);
                }
                loginResp = (IdcPacket_LoginResp) pkt;
                // From here on, a read that waits 15000 ms (three heartbeat intervals) throws
                // SocketTimeoutException and ends the link.
                mSocket.setSoTimeout(RECV_TIMEOUT);
            } catch (IOException e) {
                LogEx.w(tag(), "login failed: " + e);
                closeSocket();
                if (!mClosed) {
                    postFailed(IdcPublic.IdcCommErr.LOGIN_FAILED);
                }
                return;
            }

            // This is posted before any packet, so on the main thread the link is established
            // before its first packet arrives.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSessionEstablished(self, loginResp);
                }
            });
            try {
                // The first heartbeat goes out after 5000 ms, then each one 5000 ms after the
                // previous one ends. If close already shut the executor down, scheduling throws
                // and is ignored.
                mWriter.scheduleWithFixedDelay(mHeartbeatRunnable, HEARTBEAT_INTERVAL, HEARTBEAT_INTERVAL, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                // the session was closed meanwhile
            }

            try {
                while (!mClosed) {
                    final BaseIdcPacket pkt = BaseIdcPacket.readPacket(in);
                    // Heartbeats from the device are dropped here; they only keep the read timeout
                    // from firing.
                    if (null == pkt || pkt instanceof IdcPacket_Heartbeat) {
                        continue;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSessionPacket(self, pkt);
                        }
                    });
                }
            } catch (SocketTimeoutException e) {
                LogEx.w(tag(), "no heartbeat from " + mIp);
            } catch (IOException e) {
                if (!mClosed) {
                    LogEx.w(tag(), "recv failed: " + e);
                }
            }
            // The lost event is posted even after a deliberate close; onSessionLost ignores it
            // because mSession no longer points to this session.
            closeSocket();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSessionLost(self);
                }
            });
        }

        private final Runnable mHeartbeatRunnable = new Runnable() {
            @Override
            public void run() {
                IdcPacket_Heartbeat hb = new IdcPacket_Heartbeat();
                // Sequence numbers run 1, 2, 3 and so on for the session.
                hb.mSeq = ++mHeartbeatSeq;
                writeOrClose(hb);
            }
        };

        private void postFailed(final IdcPublic.IdcCommErr err) {
            final Session self = this;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSessionFailed(self, err);
                }
            });
        }

        /**
         * Queues the packet for the writer thread.
         */
        void send(final BaseIdcPacket pkt) {
            try {
                // After close has shut the executor down, execute throws and the packet is dropped
                // with a log.
                mWriter.execute(new Runnable() {
                    @Override
                    public void run() {
                        writeOrClose(pkt);
                    }
                });
            } catch (Exception e) {
                LogEx.w(tag(), "session closed, drop " + pkt);
            }
        }

        /**
         * A write error closes the socket; the reader then reports the link lost.
         */
        private void writeOrClose(BaseIdcPacket pkt) {
            try {
                write(pkt);
            } catch (IOException e) {
                LogEx.w(tag(), "send " + pkt + " failed: " + e);
                closeSocket();
            }
        }

        private void write(BaseIdcPacket pkt) throws IOException {
            // mOut is null until the connect succeeds.
            if (null == mOut) {
                throw new IOException("not connected");
            }
            mOut.write(pkt.encode());
            mOut.flush();
        }

        void close() {
            // mClosed is set first so that the reader treats the exception caused by closing the
            // socket as deliberate; shutdownNow stops heartbeats and discards queued sends.
            mClosed = true;
            mWriter.shutdownNow();
            closeSocket();
        }

        private void closeSocket() {
            Socket socket = mSocket;
            if (null != socket) {
                try {
                    socket.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }
}

package com.yunos.tvhelper.ui.dongle.utils;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Line client of a TCP server (the dongle's pairing port). The constructor connects, trying a
 * few times, and blocks meanwhile: use it off the main thread. Lines are UTF-8.
 */
public class RetrySocketClient {
    private static final int MAX_CONNECT_TRY = 3;
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int RETRY_INTERVAL = 1000;
    /** How long readLine waits for the server. */
    private static final int READ_TIMEOUT = 10000;

    private Socket mSocket;
    private PrintWriter mWriter;
    private BufferedReader mReader;

    private String tag() {
        return LogEx.tag(this);
    }

    public RetrySocketClient(InetAddress address, int port) {
        for (int i = 0; i < MAX_CONNECT_TRY; i++) {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
                socket.setSoTimeout(READ_TIMEOUT);
                mWriter = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
                mReader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                mSocket = socket;
                LogEx.i(tag(), "connected to " + address + ":" + port);
                return;
            } catch (IOException e) {
                LogEx.w(tag(), "connect to " + address + ":" + port + " failed, try " + (i + 1) + ": " + e);
                try {
                    socket.close();
                } catch (IOException ignore) {
                }
            }
            try {
                Thread.sleep(RETRY_INTERVAL);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public boolean isSocketConnectSucceed() {
        return null != mSocket && mSocket.isConnected() && !mSocket.isClosed();
    }

    /**
     * Sends the line.
     */
    public void println(String line) throws IOException {
        if (!isSocketConnectSucceed()) {
            throw new IOException("not connected");
        }
        mWriter.println(line);
        mWriter.flush();
        if (mWriter.checkError()) {
            throw new IOException("write failed");
        }
    }

    /**
     * Waits for a line of the server.
     *
     * @return the line, or null when the server closed the connection
     */
    public String readLine() throws IOException {
        if (!isSocketConnectSucceed()) {
            throw new IOException("not connected");
        }
        return mReader.readLine();
    }

    public void close() throws IOException {
        if (null != mSocket) {
            mSocket.close();
        }
    }
}

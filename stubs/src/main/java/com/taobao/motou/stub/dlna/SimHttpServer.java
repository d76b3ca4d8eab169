// Stand-in for the HTTP server inside the native DLNA library (not available here): serves the
// phone's content to renderers on 127.0.0.1, reading it through the registered Server* callbacks
// for request paths under a registered virtual directory.
package com.taobao.motou.stub.dlna;

import com.youku.dlnadmc.callback.ServerCloseCallback;
import com.youku.dlnadmc.callback.ServerGetInfoCallback;
import com.youku.dlnadmc.callback.ServerOpenCallback;
import com.youku.dlnadmc.callback.ServerReadCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

final class SimHttpServer {
    final Set<String> dirs = new CopyOnWriteArraySet<String>();
    volatile ServerOpenCallback open;
    volatile ServerGetInfoCallback info;
    volatile ServerReadCallback read;
    volatile ServerCloseCallback close;
    private ServerSocket mSocket;

    synchronized void start() throws IOException {
        if (null != mSocket) {
            return;
        }
        final ServerSocket socket = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
        mSocket = socket;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket s = socket.accept();
                        Thread w = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }, "SimHttpServer-conn");
                        w.setDaemon(true);
                        w.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "SimHttpServer");
        t.setDaemon(true);
        t.start();
    }

    synchronized void stop() {
        if (null != mSocket) {
            try {
                mSocket.close();
            } catch (IOException ignored) {
            }
            mSocket = null;
        }
    }

    synchronized String hostAndPort() {
        return null != mSocket ? "http://127.0.0.1:" + mSocket.getLocalPort() : null;
    }

    static String normDir(String dir) {
        String d = dir.trim();
        while (d.startsWith("/")) {
            d = d.substring(1);
        }
        while (d.endsWith("/")) {
            d = d.substring(0, d.length() - 1);
        }
        return "/" + d;
    }

    private boolean inDir(String uri) {
        String path = uri.split("\\?", 2)[0];
        for (String d : dirs) {
            if (path.equals(d) || path.startsWith(d + "/")) {
                return true;
            }
        }
        return false;
    }

    private void serve(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String line = in.readLine();
            String[] req = null != line ? line.split(" ") : new String[0];
            while (null != (line = in.readLine()) && !line.isEmpty()) {
                // headers are not used
            }
            OutputStream out = s.getOutputStream();
            if (req.length < 2 || !("GET".equals(req[0]) || "HEAD".equals(req[0]))) {
                head(out, "405 Method Not Allowed", null, 0);
                return;
            }
            String uri = req[1];
            ServerGetInfoCallback infoCb = info;
            ServerOpenCallback openCb = open;
            ServerReadCallback readCb = read;
            ServerGetInfoCallback.FileInfo fi = (inDir(uri) && null != infoCb) ? infoCb.onGetInfo(uri) : null;
            if (null == fi || null == openCb || null == readCb) {
                head(out, "404 Not Found", null, 0);
                return;
            }
            if ("HEAD".equals(req[0])) {
                head(out, "200 OK", fi.mMimeType, fi.mLength);
                return;
            }
            int handle = openCb.onOpen(uri);
            if (handle < 0) {
                head(out, "404 Not Found", null, 0);
                return;
            }
            try {
                head(out, "200 OK", fi.mMimeType, fi.mLength);
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = readCb.onRead(handle, buf, 0, buf.length)) > 0) {
                    out.write(buf, 0, n);
                }
                out.flush();
            } finally {
                ServerCloseCallback closeCb = close;
                if (null != closeCb) {
                    closeCb.onClose(handle);
                }
            }
        } catch (IOException ignored) {
            // the renderer went away
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void head(OutputStream out, String status, String mime, long length) throws IOException {
        StringBuilder h = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
        if (null != mime) {
            h.append("Content-Type: ").append(mime).append("\r\n");
        }
        h.append("Content-Length: ").append(length).append("\r\nConnection: close\r\n\r\n");
        out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }
}

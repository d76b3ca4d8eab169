// Replacement for the config-center HTTP service (privacy-policy/info updates), on this machine:
// answers GET /configCenter/online/official/app and /configCenter/online/gray/app with the JSON
// config {version, infoTitle, infoLink, sayhello, paragrah, link1, link2}.
// Setting: system property "motou.configcenter.data" = path of that JSON file; unset, the bundled
// resource /configcenter/app.json is used. The app reaches it through the OkHttp host map
// (config-center host -> http://127.0.0.1:17380 by default).
package com.taobao.motou.stub.configcenter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class ConfigCenterServer {

    public static final String PROP_DATA = "motou.configcenter.data";
    public static final String DEFAULT_RESOURCE = "/configcenter/app.json";
    public static final int DEFAULT_PORT = 17380;

    private final HttpServer mServer;

    private ConfigCenterServer(HttpServer server) {
        mServer = server;
    }

    /** Listens on 127.0.0.1:port (0 = any free port). */
    public static ConfigCenterServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] body;
                int status;
                if ("GET".equals(ex.getRequestMethod())) {
                    body = readConfig();
                    status = 200;
                } else {
                    body = new byte[0];
                    status = 405;
                }
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
        };
        server.createContext("/configCenter/online/official/app", handler);
        server.createContext("/configCenter/online/gray/app", handler);
        server.start();
        return new ConfigCenterServer(server);
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private static byte[] readConfig() throws IOException {
        String path = System.getProperty(PROP_DATA);
        try (InputStream in = (null == path || path.isEmpty())
                ? ConfigCenterServer.class.getResourceAsStream(DEFAULT_RESOURCE)
                : new FileInputStream(new File(path))) {
            if (null == in) {
                throw new IOException("config resource missing: " + DEFAULT_RESOURCE);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}

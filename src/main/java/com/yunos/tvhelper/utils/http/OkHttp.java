/*
 * Wraps one OkHttpClient with fixed timeouts for two kinds of call. JSON requests have their
 * parsed body, or null, posted to LegoApp.handler() and handed to an IOkHttpJsonCb. File uploads
 * send their progress and result straight to an IOkHttpProgressCallBack on OkHttp's own thread.
 * Before each call is queued, mapHost rewrites the scheme, host and port of any host in the host
 * map, which the constructor reads once from the system property. The instance is a lazily created
 * singleton, and freeInstIf only drops the reference, so a changed property takes effect only
 * after freeInstIf and a new getInst.
 */
package com.yunos.tvhelper.utils.http;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * The app's HTTP client.
 * Setting: system property "motou.http.hostmap" - comma-separated "host=scheme://host:port"
 * entries; a request to a listed host goes to the mapped address instead (path and query kept).
 * By default the config-center host maps to this machine (http://127.0.0.1:17380).
 */
public class OkHttp {

    public static final String PROP_HOST_MAP = "motou.http.hostmap";
    /**
     * Used only when the property is unset; an empty property value yields an empty map, because
     * its single entry is blank.
     */
    public static final String DEFAULT_HOST_MAP = "configcenter.example=http://127.0.0.1:17380";

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /**
     * Set by createInst, which asserts that none exists yet; getInst creates it on first use.
     */
    private static OkHttp mInst;

    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * Maps a host name to its target URL; filled once in the constructor and only read after that.
     */
    private final Map<String, HttpUrl> mHostMap = new HashMap<String, HttpUrl>();

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new OkHttp();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            mInst = null;
        }
    }

    public static OkHttp getInst() {
        if (null == mInst) {
            createInst();
        }
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private OkHttp() {
        mClient.setConnectTimeout(15, TimeUnit.SECONDS);
        mClient.setReadTimeout(30, TimeUnit.SECONDS);
        mClient.setWriteTimeout(30, TimeUnit.SECONDS);

        // Entries are split on commas and each one on its first '=' only, so a target may itself
        // contain '='; a later entry for the same host replaces an earlier one.
        for (String entry : System.getProperty(PROP_HOST_MAP, DEFAULT_HOST_MAP).split(",")) {
            String[] kv = entry.trim().split("=", 2);
            // An entry without '=', or whose target HttpUrl.parse rejects (it needs an http or
            // https scheme), gives null here.
            HttpUrl target = kv.length == 2 ? HttpUrl.parse(kv[1].trim()) : null;
            if (null != target) {
                mHostMap.put(kv[0].trim(), target);
            } else if (!entry.trim().isEmpty()) {
                // Blank entries, such as the one after a trailing comma, are skipped without a
                // warning.
                LogEx.w(tag(), "bad host map entry: " + entry);
            }
        }
    }

    /**
     * Sends req; the callback gets the original request. Only JSON callbacks are served.
     */
    public void request(final Request req, final OkHttpDef.IOkHttpCb cb, final Object extra) {
        // Callers must pass a JSON callback; the progress callback is only for upload.
        AssertEx.logic(cb instanceof OkHttpDef.IOkHttpCb.IOkHttpJsonCb);
        final OkHttpDef.IOkHttpCb.IOkHttpJsonCb jsonCb = (OkHttpDef.IOkHttpCb.IOkHttpJsonCb) cb;
        LogEx.i(tag(), "request: " + req.urlString());

        // Only the queued request is rewritten; the logs and the callback keep the caller's req,
        // so they show the URL the caller asked for.
        mClient.newCall(mapHost(req)).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LogEx.w(tag(), "request " + req.urlString() + " failed: " + e);
                // A network failure reaches the callback as a null JSON object, the same as a bad
                // body.
                deliver(jsonCb, req, null, extra);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                JSONObject json = null;
                String body;
                try {
                    // The body is read before the status check, so it is consumed on every path; a
                    // read error ends the call with null.
                    body = response.body().string();
                } catch (IOException e) {
                    LogEx.w(tag(), "request " + req.urlString() + " read failed: " + e);
                    deliver(jsonCb, req, null, extra);
                    return;
                }
                // A non-2xx answer logs its code and delivers null, even when its body holds JSON.
                if (response.isSuccessful()) {
                    try {
                        // A body that is a JSON array or plain text throws here and leaves json
                        // null.
                        json = new JSONObject(body);
                    } catch (JSONException e) {
                        LogEx.w(tag(), "not a json object: " + req.urlString());
                    }
                } else {
                    LogEx.w(tag(), "request " + req.urlString() + " got http " + response.code());
                }
                deliver(jsonCb, req, json, extra);
            }
        });
    }

    /**
     * POSTs the file's bytes to url, with its name in the "filename" header.
     */
    public void upload(String file, String url, final OkHttpDef.IOkHttpCb.IOkHttpProgressCallBack cb) {
        final File f = new File(file);
        // The file is not opened here; ProgressBody reads it only when OkHttp writes the request,
        // so a missing file shows up as onFailure on the worker thread.
        Request req = new Request.Builder()
                .url(url)
                .header("filename", f.getName())
                .post(new ProgressBody(f, cb))
                .build();
        LogEx.i(tag(), "upload " + file + " to " + url);

        mClient.newCall(mapHost(req)).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Unlike request, results are not posted to the handler; these callbacks run on
                // OkHttp's worker thread.
                cb.onFailure(request, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                cb.onResponse(response);
            }
        });
    }

    private void deliver(final OkHttpDef.IOkHttpCb.IOkHttpJsonCb cb, final Request req, final JSONObject json,
                         final Object extra) {
        // Posting moves every JSON result, success or failure, off the worker thread and onto the
        // handler's thread.
        LegoApp.handler().post(new Runnable() {
            @Override
            public void run() {
                cb.onHttpResp(req, json, extra);
            }
        });
    }

    private Request mapHost(Request req) {
        // Hosts are matched exactly against the request's host; hosts that are not listed pass
        // through unchanged.
        HttpUrl target = mHostMap.get(req.httpUrl().host());
        if (null == target) {
            return req;
        }
        // Scheme, host and port come from the target, while path, query and fragment are kept;
        // when the target names no port, HttpUrl's default applies, for example 80 for http.
        HttpUrl url = req.httpUrl().newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .build();
        return req.newBuilder().url(url).build();
    }

    /**
     * Streams a file as the request body and reports the bytes written after each chunk.
     */
    private static class ProgressBody extends RequestBody {
        private final File mFile;
        private final OkHttpDef.IOkHttpCb.IOkHttpProgressCallBack mCb;

        ProgressBody(File file, OkHttpDef.IOkHttpCb.IOkHttpProgressCallBack cb) {
            mFile = file;
            mCb = cb;
        }

        @Override
        public MediaType contentType() {
            return OCTET_STREAM;
        }

        @Override
        public long contentLength() {
            // File.length() gives 0 for a missing file.
            return mFile.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            long done = 0;
            Source source = Okio.source(mFile);
            try {
                Buffer buf = new Buffer();
                long n;
                // Reads up to 8192 bytes per pass; with full reads, a 20000-byte file reports
                // 8192, 16384 and then 20000, each out of 20000.
                while ((n = source.read(buf, 8192)) != -1) {
                    sink.write(buf, n);
                    done += n;
                    mCb.onProgress(done, total);
                }
            } finally {
                // Closing in finally releases the file even when the sink throws midway.
                source.close();
            }
        }
    }
}

/*
 * Runs one HTTP request per startRequest on a new thread. doRequest opens the url, adds cookies
 * and a body when they are set, and rejects a non-2xx status. It then reads the whole body into
 * memory and hands it, with the headers, to the listener. Every error ends in onFailure, and no
 * result is delivered once mStopped is set.
 */
package com.youku.usercenter.passport.net;

import android.content.Context;

import com.youku.usercenter.passport.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * One GET download (avatars, dialog pictures), or the POST a NetRequestBuilder made, on a worker
 * thread. The callback runs on that worker thread; after stop() it is not called any more.
 */
public class NetRequest {
    /**
     * Milliseconds, used for connecting and for each read; when one runs out, the exception ends
     * in onFailure(ERROR_IO).
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Negative so they cannot clash with the HTTP statuses that onFailure also receives, such as
     * 404.
     */
    public static final int ERROR_BAD_URL = -1;
    public static final int ERROR_IO = -2;

    public interface IRequestCallback {
        void onSuccess(Map<String, List<String>> headers, byte[] body);

        void onFailure(int errorCode);
    }

    private final Context mContext;
    /**
     * Volatile because setListener, startRequest and stop run on the caller's thread while the
     * worker reads these fields before it answers.
     */
    private volatile IRequestCallback mListener;
    private volatile boolean mStopped;
    private Thread mThread;
    private String mUrl;
    private String mPostData;
    private Map<String, String> mCookies;

    public NetRequest(Context context) {
        mContext = context;
    }

    /**
     * A POST of the builder's data (with its cookies) to its url, answered to its adapter.
     */
    NetRequest(NetRequestBuilder builder) {
        mContext = builder.getContext();
        mUrl = builder.getUrl();
        mPostData = builder.getData();
        mCookies = builder.getCookies();
        mListener = builder.getAdapter();
    }

    /**
     * Starts the request a builder made.
     */
    public void start() {
        startRequest(mUrl, mListener);
    }

    public void setListener(IRequestCallback listener) {
        mListener = listener;
    }

    /**
     * Sets mStopped back to false, so a stopped request answers again when restarted; only the url
     * argument is fetched, and a new call replaces mThread, so stop() interrupts only the newest
     * thread.
     */
    public void startRequest(final String url, IRequestCallback callback) {
        mListener = callback;
        mStopped = false;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                doRequest(url);
            }
        }, "passport-net");
        mThread.start();
    }

    public void stop() {
        mStopped = true;
        if (mThread != null) {
            mThread.interrupt();
        }
    }

    private void doRequest(String url) {
        URL u;
        try {
            u = new URL(url);
        } catch (Throwable e) {
            notifyFailure(ERROR_BAD_URL);
            return;
        }
        URLConnection conn = null;
        try {
            conn = u.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Joins all cookies into one header in map order; for example {a=1, b=2} gives "a=1;
            // b=2".
            if (mCookies != null && !mCookies.isEmpty()) {
                StringBuilder cookie = new StringBuilder();
                for (Map.Entry<String, String> entry : mCookies.entrySet()) {
                    cookie.append(cookie.length() > 0 ? "; " : "").append(entry.getKey()).append('=').append(entry.getValue());
                }
                conn.setRequestProperty("Cookie", cookie.toString());
            }
            // A non-null body turns the request into a POST; without one it stays a GET.
            if (mPostData != null) {
                conn.setDoOutput(true);
                conn.getOutputStream().write(mPostData.getBytes("UTF-8"));
            }
            if (conn instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) conn).getResponseCode();
                // Only 2xx counts as success: 302 gives 302 / 100 = 3 and is reported as 302,
                // while 204 passes with whatever body follows.
                if (code / 100 != 2) {
                    notifyFailure(code);
                    return;
                }
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            // Read once into a local, so the null check and the call use the same listener even if
            // setListener runs meanwhile.
            IRequestCallback cb = mListener;
            if (!mStopped && cb != null) {
                cb.onSuccess(conn.getHeaderFields(), out.toByteArray());
            }
        } catch (Throwable e) {
            // Also reached when opening, writing or reading throws, and when onSuccess itself
            // throws.
            Logger.e("YKLogin.NetRequest", "request failed: " + e);
            notifyFailure(ERROR_IO);
        } finally {
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
        }
    }

    private void notifyFailure(int code) {
        IRequestCallback cb = mListener;
        if (!mStopped && cb != null) {
            cb.onFailure(code);
        }
    }
}

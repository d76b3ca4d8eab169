package com.yunos.tvhelper.utils.http;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import java.io.IOException;

public class OkHttpDef {

    /**
     * Kinds of result callbacks.
     */
    public interface IOkHttpCb {

        /**
         * Called on the main thread with the response body as a JSON object, or null when the
         * request failed or the body is not a JSON object.
         */
        interface IOkHttpJsonCb extends IOkHttpCb {
            void onHttpResp(Request request, JSONObject jsonObject, Object extra);
        }

        /**
         * Upload callbacks; called on the HTTP worker thread.
         */
        interface IOkHttpProgressCallBack extends IOkHttpCb {
            void onFailure(Request request, IOException e);

            void onResponse(Response response);

            void onProgress(long progress, long total);
        }
    }
}

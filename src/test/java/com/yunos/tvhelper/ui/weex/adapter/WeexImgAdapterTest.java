/*
 * Checks that the Weex image adapter fetches a PNG over HTTP into an ImageView, reports success
 * through the strategy's image listener, and clears the view when it is given an empty URL. The
 * test encodes an 8x8 red bitmap as PNG bytes and serves them from a loopback HttpServer on a port
 * the system picks. It then hands that URL to WeexImgAdapter.setImage. Because the load completes
 * asynchronously, the test alternates short sleeps with idling the Robolectric main looper until
 * the listener fires or the rounds run out. It then checks the listener's record, the drawable and
 * the view's tag.
 */
package com.yunos.tvhelper.ui.weex.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;

import com.taobao.phenix.intf.Phenix;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Weex image adapter loads a page's image into its view and reports the result.
 */
@RunWith(RobolectricTestRunner.class)
public class WeexImgAdapterTest {
    /**
     * Created inside the test and stopped in tearDown; it stays null if the test fails before
     * creating it, hence the null check there.
     */
    private HttpServer mServer;

    @After
    public void tearDown() {
        if (null != mServer) {
            // A zero delay stops the server without waiting for open exchanges to finish.
            mServer.stop(0);
        }
    }

    @Test
    public void loadsTheImageAndReportsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Binds the Phenix image loader to the application context before any load is started.
        Phenix.instance().with(app);
        Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect; the resulting bytes become the
        // served body.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        // the page's image host, on loopback
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/pic.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                ex.getResponseHeaders().add("Content-Type", "image/png");
                // Passing the exact length sends a fixed Content-Length instead of a chunked body,
                // so the client knows where the image ends.
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
                // Closing the exchange completes the response; without it the client would wait
                // for more body.
                ex.close();
            }
        });
        mServer.start();

        // Filled by the listener callback and polled by the wait loop below on the test thread.
        final List<String> finished = new ArrayList<>();
        WXImageStrategy strategy = new WXImageStrategy();
        strategy.setImageListener(new WXImageStrategy.ImageListener() {
            @Override
            public void onImageFinish(String url, ImageView imageView, boolean result, Map extra) {
                finished.add(result + " " + url);
            }
        });
        ImageView view = new ImageView(app);
        String url = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/pic.png";
        new WeexImgAdapter().setImage(url, view, WXImageQuality.AUTO, strategy);
        // At most 200 rounds of 10 ms: each sleep gives the fetch time to progress, and each idle
        // runs whatever was posted to the main looper, in case the result is delivered there.
        for (int i = 0; i < 200 && finished.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The bracketed form is List.toString, so this also proves that the listener fired exactly
        // once.
        assertEquals("[true " + url + "]", finished.toString());
        assertNotNull(view.getDrawable());
        // The tag is expected to hold the Phenix load ticket that the adapter keeps for the view.
        assertTrue(view.getTag() instanceof com.taobao.phenix.intf.PhenixTicket);

        // an empty url clears the view
        new WeexImgAdapter().setImage("", view, WXImageQuality.AUTO, strategy);
        // A single idle is used here because there is nothing to fetch.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getDrawable());
    }
}

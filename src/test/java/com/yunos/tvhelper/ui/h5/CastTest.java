/*
 * Drives the cast browser end to end: the video of a page is cast to a simulated DLNA box and then
 * controlled from the page. The test plays the part of the page's cast script by posting JSON
 * events to the JavaScript interface registered as "MotouApp". It then checks the script the
 * browser evaluated in the web view and the state the simulated renderer reports. Tear-down resets
 * the static PageFragment.mDeviceState that the test sets, so the next test does not start as if a
 * box were connected.
 */
package com.yunos.tvhelper.ui.h5;

import static com.yunos.tvhelper.ui.h5.H5TestEnv.find;
import static com.yunos.tvhelper.ui.h5.H5TestEnv.idle;
import static com.yunos.tvhelper.ui.h5.H5TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.taobao.windvane.extra.uc.WVUCWebView;

import com.taobao.motou.dev.DevTestEnv;
import com.taobao.motou.stub.dlna.ShadowDlnaJni;
import com.taobao.motou.stub.dlna.SimRenderer;
import com.youku.dlnadmc.api.PlayStatus;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.h5.activity.WindVaneActivity;
import com.yunos.tvhelper.ui.h5.plugin.MotouAppPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CastTest {
    private static final String PAGE = "http://video.example.test/watch/1";
    private static final String ROOT_PAGE = "file:///android_asset/h5cast/rootpage/root.html";
    private static final String CLIP = "http://127.0.0.1:17390/vod/clip/index.mp4";

    /**
     * The simulated box from startBrowser; its clicks list records the keys the box received, in
     * order.
     */
    private SimRenderer mBox;

    @Before
    public void setUp() throws Exception {
        mBox = H5TestEnv.startBrowser();
    }

    @After
    public void tearDown() throws Exception {
        PageFragment.mDeviceState = PageFragment.DEV_STATE_SEARCHING;
        H5TestEnv.stop();
    }

    /**
     * Reads the box's status from the shadowed DLNA layer, keyed by the box's UDN, afresh on each
     * call so polling lambdas see new values.
     */
    private static PlayStatus box() {
        return ShadowDlnaJni.getRendererStatus(DevTestEnv.BOX_UDN);
    }

    @Test
    public void videoOfThePageIsCastToTheBoxAndControlledFromThePage() throws Exception {
        // the box in use answers (what the device search reports to the pages)
        PageFragment.mDeviceState = PageFragment.DEV_STATE_CONNECT;
        // The page to open goes in as the "opt" extra, wrapped in UiH5Opt.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), WindVaneActivity.class)
                .putExtra("opt", new UiH5Public.UiH5Opt(PAGE));
        WindVaneActivity browser = Robolectric.buildActivity(WindVaneActivity.class, in).setup().get();
        // Runs the main-looper work queued by activity setup before the view tree is searched.
        idle();
        final WVUCWebView web = find(browser.findViewById(R.id.webview_container), WVUCWebView.class);
        // Posting to this plugin stands in for messages sent by the page's own JavaScript.
        MotouAppPlugin page = (MotouAppPlugin) shadowOf(web).getJavascriptInterface("MotouApp");
        // Start cast stays disabled until a video has been reported.
        assertFalse(browser.findViewById(R.id.start_cast).isEnabled());
        // the root page has loaded and got its scripts
        shadowOf(web).getWebViewClient().onPageFinished(web, ROOT_PAGE);
        waitFor(() -> null != shadowOf(web).getLastEvaluatedJavascript()
                && shadowOf(web).getLastEvaluatedJavascript().contains("_mt_real_location"));

        // what the cast script of the page reports once it found the video
        page.postMessage("{\"event\":\"gotTitle\",\"title\":\"Clip\",\"desc\":\"A clip\"}");
        // The video URL comes with its referer and cookie; the box later plays a URI that starts
        // with CLIP.
        page.postMessage("{\"event\":\"videoSrcChanged\",\"playUrl\":\"" + CLIP + "\",\"referer\":\"" + PAGE
                + "\",\"cookie\":\"sid=1\"}");
        page.postMessage("{\"event\":\"videoResized\",\"x\":0,\"y\":40,\"w\":375,\"h\":211}");
        idle();
        assertTrue(browser.findViewById(R.id.start_cast).isEnabled());
        // the controls for a 375 x 211 video, not casting yet
        String control = shadowOf(web).getLastEvaluatedJavascript();
        // The whole script is the assertion message, so a mismatch shows what was injected; the
        // control must also take the reported 375 x 211 size.
        assertTrue(control, control.contains("window._mt_showControl(html, 4, 0, 0);"));
        assertTrue(control.contains("width:375px;height:211px"));

        browser.findViewById(R.id.start_cast).performClick();
        // Casting runs on worker threads, so waitFor polls up to 300 times with 10 ms of
        // main-looper time each; it gives up without failing, which is why assertEquals follows.
        waitFor(() -> SimRenderer.PLAYING == box().getTransportInfo().getTransportState());
        assertEquals(SimRenderer.PLAYING, box().getTransportInfo().getTransportState());
        assertTrue(box().getMediaInfo().getCurrentUri().startsWith(CLIP));
        assertTrue(browser.findViewById(R.id.stop_cast).isShown());

        // the controls shown over the page's video
        page.postMessage("{\"event\":\"dpadCenter\"}");
        // dpadCenter pauses the playing box and is recorded there as ENTER.
        waitFor(() -> SimRenderer.PAUSED == box().getTransportInfo().getTransportState());
        assertEquals(SimRenderer.PAUSED, box().getTransportInfo().getTransportState());
        // The position is read while paused, so the seek can be measured exactly.
        long before = box().getPositionInfo().getRelTime();
        page.postMessage("{\"event\":\"right\"}");
        // A right event seeks forward by exactly 10000, so a position of 2000 must become 12000;
        // the assertEquals below rules out any overshoot.
        waitFor(() -> box().getPositionInfo().getRelTime() >= before + 10000);
        assertEquals(before + 10000, box().getPositionInfo().getRelTime());
        // Key order on the box: ENTER from dpadCenter, then RIGHT.
        assertEquals("[ENTER, RIGHT]", mBox.clicks.toString());
    }
}

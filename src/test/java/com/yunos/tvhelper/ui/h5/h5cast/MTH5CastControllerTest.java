/*
 * Checks where MTH5CastController gets a site's cast scripts: from the bundled assets when the
 * server catalogue has no entry for the host, and from the server's configs when it does.
 * loadResource answers through a callback; load() stores either outcome in fields and polls until
 * one is set. The catalogue file is chosen through a system property, and the simulated server is
 * reset after setting it. Tear-down clears both, so one test's catalogue does not reach the next.
 */
package com.yunos.tvhelper.ui.h5.h5cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.taobao.motou.stub.catalogue.Catalogue;
import com.taobao.motou.stub.mtopserver.MtopServer;
import com.yunos.tvhelper.support.SupportTestEnv;
import com.yunos.tvhelper.ui.h5.util.AssetsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MTH5CastControllerTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    private MTH5CastController mController;
    /**
     * Result of the last load; mLoaded must be cleared before another load, or the wait would end
     * at once with the old resource.
     */
    private MTWebPageResource mLoaded;
    private boolean mFailed;

    @Before
    public void setUp() throws Exception {
        SupportTestEnv.start();
        // reads the control images from the assets
        mController = new MTH5CastController();
    }

    @After
    public void tearDown() {
        System.clearProperty(Catalogue.PROP_PATH);
        MtopServer.reset();
        SupportTestEnv.stop();
    }

    private MTWebPageResource load(String host) throws Exception {
        mController.loadResource(host, new MTH5CastController.MTWebPageResourceCallback() {
            @Override
            public void onLoadSucceed(MTWebPageResource resource) {
                mLoaded = resource;
            }

            @Override
            public void onLoadFail() {
                mFailed = true;
            }
        });
        // Either callback ends the wait; asserting no failure first gives the clearer cause.
        SupportTestEnv.waitFor(() -> null != mLoaded || mFailed);
        assertFalse(mFailed);
        assertNotNull(mLoaded);
        return mLoaded;
    }

    @Test
    public void scriptsComeFromTheAssetsWhenTheServerHasNoSiteConfig() throws Exception {
        // No server config for this host, so the h5cast/huya.com asset folder is used.
        MTWebPageResource res = load("www.huya.com");

        assertEquals(AssetsUtils.getH5CastStr("h5cast/huya.com", "main.js"), res.mainJS);
        assertEquals(AssetsUtils.getH5CastStr("h5cast/huya.com", "wrapper.js"), res.wrapperJS);
        assertEquals(AssetsUtils.getH5CastStr("h5cast/huya.com", "control.js"), res.controlJS);
        assertEquals(MTWebPagePublic.MediaFromType.MediaFromTypeHuYaZhiBo.name, res.from);
        // The container width comes from the control variables, compared as a float with zero
        // tolerance.
        assertEquals(375f, res.mapControlHtmlVariables.get("containerWidth"), 0f);

        // The root script embeds the page URL as _mt_real_location and posts through
        // window.MotouApp, which the cast browser test relies on.
        String root = mController.getRootJs(res, "http://www.huya.com/room/1");
        assertTrue(root.contains("var _mt_real_location = \"http://www.huya.com/room/1\";"));
        assertTrue(root.contains("window.MotouApp.postMessage"));

        // Filling the playing template at 750 x 422 sizes the control and inlines its images as
        // base64 PNG data URIs; no % placeholder marker may remain.
        String html = mController.getInjectedControlHtml(res, res.playingControlHtmlTpl, 0, 0, 750, 422);
        assertTrue(html.contains("width:750px;height:422px"));
        assertTrue(html.contains("data:image/png;base64,"));
        assertFalse(html.contains("%"));
        // The three numbers reach _mt_showControl in the order given.
        String control = mController.getInjectedControlJS(res, html, 2, 10, 100);
        assertTrue(control.contains("window._mt_showControl(html, 2, 10, 100);"));

        // a site with no scripts of its own gets the general ones
        mLoaded = null;
        // mLoaded was cleared just above, so this load waits for its own result; a host with no
        // folder of its own gets the general scripts.
        MTWebPageResource general = load("www.example.test");
        assertEquals(AssetsUtils.getH5CastStr("h5cast/general", "main.js"), general.mainJS);
    }

    @Test
    public void scriptsOfTheServerAreUsedForTheirSite() throws Exception {
        File cat = mTmp.newFile("catalogue.json");
        // A one-site catalogue matching douyu.com; each config is keyed by its file name, and the
        // control variables are a JSON string inside JSON, hence the doubled escapes.
        String json = "{\"h5CastSites\":[{\"site\":\"douyu\",\"domains\":\"douyu.com\",\"configs\":["
                + "{\"configKey\":\"main.js\",\"content\":\"var served = 1;\"},"
                + "{\"configKey\":\"wrapper.js\",\"content\":\"var _mt_site = {};\"},"
                + "{\"configKey\":\"control.js\",\"content\":\"_mt_showControl('%playingControlHtml%');\"},"
                + "{\"configKey\":\"playing-control-tpl.html\",\"content\":\"<div></div>\"},"
                + "{\"configKey\":\"controlHtmlVariables\",\"content\":\"{\\\"containerWidth\\\":100}\"}]}]}";
        try (FileOutputStream out = new FileOutputStream(cat)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // The property points the catalogue at this file, and the server is reset after it is set.
        System.setProperty(Catalogue.PROP_PATH, cat.getAbsolutePath());
        MtopServer.reset();

        MTWebPageResource res = load("www.douyu.com");

        assertEquals("var served = 1;", res.mainJS);
        assertEquals("douyu.com", res.host);
        assertEquals(100f, res.mapControlHtmlVariables.get("containerWidth"), 0f);
    }
}

/*
 * Exercises the cast browser in WindVaneActivity under Robolectric. An address typed in
 * BrowserInputActivity opens it, and the web view first loads the bundled root page. On
 * page-finished the app evaluates a script that carries the real URL and the site's cast scripts.
 * Page messages through MotouApp and calls through the WindVane bridge are simulated by invoking
 * the registered JavaScript interfaces directly and reading the last evaluated script from the web
 * view's shadow. H5TestEnv starts the browser environment before each test and stops it after.
 */
package com.yunos.tvhelper.ui.h5;

import static com.yunos.tvhelper.ui.h5.H5TestEnv.find;
import static com.yunos.tvhelper.ui.h5.H5TestEnv.idle;
import static com.yunos.tvhelper.ui.h5.H5TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.h5.activity.BrowserInputActivity;
import com.yunos.tvhelper.ui.h5.activity.WindVaneActivity;
import com.yunos.tvhelper.ui.h5.fragment.H5CastUCFragment;
import com.yunos.tvhelper.ui.h5.history.BrowserHistoryManager;
import com.yunos.tvhelper.ui.h5.history.History;
import com.yunos.tvhelper.ui.h5.plugin.MotouAppPlugin;
import com.yunos.tvhelper.ui.h5.util.AssetsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * The bundled page the web view loads first, whatever site was requested.
     */
    private static final String ROOT_PAGE = "file:///android_asset/h5cast/rootpage/root.html";

    @Before
    public void setUp() throws Exception {
        H5TestEnv.startBrowser();
    }

    @After
    public void tearDown() throws Exception {
        H5TestEnv.stop();
    }

    /**
     * Returns the stored history row with exactly this URL, or null.
     */
    private static History history(String url) {
        for (History h : BrowserHistoryManager.getsInstance().getHistoryListSync()) {
            if (url.equals(h.getUrl())) {
                return h;
            }
        }
        return null;
    }

    /** The web view of the cast browser opened on a site's page. */
    private static WVUCWebView openNewsPage() {
        // The URL travels in a UiH5Opt under the opt extra, the same form the input page sends.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), WindVaneActivity.class)
                .putExtra("opt", new UiH5Public.UiH5Opt("http://www.example.test/news"));
        WindVaneActivity browser = Robolectric.buildActivity(WindVaneActivity.class, in).setup().get();
        idle();
        // find searches the container's views for the web view.
        return find(browser.findViewById(R.id.webview_container), WVUCWebView.class);
    }

    @Test
    public void typedAddressOpensInTheCastBrowserWhosePageIsScriptedAndRemembered() throws Exception {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), BrowserInputActivity.class)
                .putExtra("url", "http://start.example.test/");
        BrowserInputActivity input = Robolectric.buildActivity(BrowserInputActivity.class, in).setup().get();
        idle();
        EditText et = (EditText) input.findViewById(R.id.title_bar_input);
        assertEquals("http://start.example.test/", et.getText().toString());

        et.setText("www.example.test/news");
        et.onEditorAction(EditorInfo.IME_ACTION_GO);
        Intent next = shadowOf(input).getNextStartedActivity();
        assertEquals(WindVaneActivity.class.getName(), next.getComponent().getClassName());
        UiH5Public.UiH5Opt opt = (UiH5Public.UiH5Opt) next.getSerializableExtra("opt");
        assertEquals("http://www.example.test/news", opt.mUrl);

        WindVaneActivity browser = Robolectric.buildActivity(WindVaneActivity.class, next).setup().get();
        idle();
        assertTrue(H5TestEnv.page(browser) instanceof H5CastUCFragment);
        // The title bar shows the address as typed, without the scheme.
        assertEquals("www.example.test/news",
                ((TextView) browser.findViewById(R.id.title_bar_txt)).getText().toString());
        final WVUCWebView web = find(browser.findViewById(R.id.webview_container), WVUCWebView.class);
        // The web view loads the root page, not the site's URL.
        assertEquals(ROOT_PAGE, shadowOf(web).getLastLoadedUrl());

        // the root page has loaded: its script and the site's cast script are evaluated in it
        shadowOf(web).getWebViewClient().onPageFinished(web, ROOT_PAGE);
        waitFor(() -> null != shadowOf(web).getLastEvaluatedJavascript());
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertNotNull(js);
        // The injected script must set the real location to the site's URL, include the general
        // wrapper script and define doc() through _mt_getMainDoc.
        assertTrue(js.contains("var _mt_real_location = \"http://www.example.test/news\";"));
        assertTrue(js.contains(AssetsUtils.getH5CastStr("h5cast/general", "wrapper.js")));
        assertTrue(js.contains("function doc() {\n        return _mt_getMainDoc();"));

        // the page's title: shown and kept in the browser history
        MotouAppPlugin page = (MotouAppPlugin) shadowOf(web).getJavascriptInterface("MotouApp");
        // A windowTitle event from the page must end up as the history title for the site's URL.
        page.postMessage("{\"event\":\"windowTitle\",\"windowTitle\":\"News\"}");
        waitFor(() -> null != history("http://www.example.test/news"));
        assertEquals("News", history("http://www.example.test/news").getTitle());

        // a page asks the app through the bridge (H5BridgePlugin "TVHWebHandler") and gets its answer
        WVJsBridge bridge = (WVJsBridge) shadowOf(web).getJavascriptInterface(WVJsBridge.JS_NAME);
        // The answer goes back through the WindVane callback cb1 with success true; its JSON
        // payload is escaped inside a string, hence the backslashes in the check.
        bridge.call("TVHWebHandler", "nativeProxy", "{\"method\":\"common.appInfo\",\"params\":\"{}\"}", "cb1");
        idle();
        String answer = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(answer, answer.startsWith("window.__windvane_cb__&&window.__windvane_cb__(\"cb1\",true,"));
        assertTrue(answer, answer.contains("\\\"os\\\":\\\"android\\\""));
    }

    @Test
    public void pageMtopRequestIsAnsweredWhenTheDataHasNoResultText() throws Exception {
        final WVUCWebView web = openNewsPage();
        WVJsBridge bridge = (WVJsBridge) shadowOf(web).getJavascriptInterface(WVJsBridge.JS_NAME);
        // An mtop call with an id parameter; the test only needs some callback for cb2 to be
        // evaluated, whatever its success flag.
        bridge.call("TVHWebHandler", "mtopProxy",
                "{\"method\":\"mtop.youku.dongle.video.get\",\"params\":\"{\\\"id\\\":\\\"s0001\\\"}\"}", "cb2");
        // String.valueOf keeps the check from throwing while no script has been evaluated yet.
        waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("(\"cb2\","));
        assertTrue("the page's mtop request got no answer",
                String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("(\"cb2\","));
    }

    @Test
    public void castScriptNumbersStayJsOnACommaDecimalPhone() throws Exception {
        Locale old = Locale.getDefault();
        // The German locale uses a comma as decimal separator; the old locale is restored in
        // finally so later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            final WVUCWebView web = openNewsPage();
            shadowOf(web).getWebViewClient().onPageFinished(web, ROOT_PAGE);
            waitFor(() -> null != shadowOf(web).getLastEvaluatedJavascript());
            // Takes the text between "var controlVars = " and the next semicolon; the numbers must
            // keep a dot and three decimals, so 375.000 rather than 375,000.
            String vars = shadowOf(web).getLastEvaluatedJavascript().split("var controlVars = ")[1].split(";")[0];
            assertTrue(vars, vars.contains("containerWidth:375.000") && vars.contains("containerHeight:210.938"));
        } finally {
            Locale.setDefault(old);
        }
    }
}

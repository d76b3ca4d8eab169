/*
 * Builds the environment that the recommendation and detail tests share and gives them helpers to
 * drive the screens. setUp writes a catalogue with one extra programme to a temp file and points
 * Catalogue.PROP_PATH at it. It then starts the history environment, resets the stub server, loads
 * the bundles and swaps in new presenter and play-controller singletons; tearDown closes pages and
 * undoes each of these. openControl and openStarted turn the app's start requests into opened
 * pages, while page, rows and imageModel read state out of views. fresh replaces a holder-class
 * singleton through Unsafe, so each test gets instances built on its own application.
 */
package com.taobao.motou.common.recommend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taobao.motou.activity.VideoControlActivity;
import com.taobao.motou.common.Pages;
import com.taobao.motou.common.play.PlayController;
import com.taobao.motou.common.widget.RecomViewPager;
import com.taobao.motou.common.widget.TabRecommendPagerAdapter;
import com.taobao.motou.history.HistoryTestEnv;
import com.taobao.motou.search.R;
import com.taobao.motou.share.util.AppUtil;
import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.taobao.motou.stub.catalogue.Catalogue;
import com.taobao.motou.stub.mtopserver.MtopServer;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.lego.LegoTestEnv;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import sun.misc.Unsafe;

/**
 * Test set-up for the recommendations and the programme detail: the box of HistoryTestEnv in use,
 * the support, account, video-info and UI bundles, and a catalogue that also holds one programme
 * with no video-site source (NO_MAIN_SITE_SHOW, a film on sites 19 and 27).
 */
public class RecommendTestEnv {
    /**
     * Show id and title of the extra programme, for tests that look for a show with no video-site
     * source.
     */
    public static final String NO_MAIN_SITE_SHOW = "s0901";
    public static final String NO_MAIN_SITE_TITLE = "远山来信";

    private static File sCatalogue;

    public static void setUp() throws Exception {
        sCatalogue = writeCatalogue();
        // Set before the history environment and the bundles start, so anything that reads the
        // catalogue while they start finds this file.
        System.setProperty(Catalogue.PROP_PATH, sCatalogue.getAbsolutePath());
        HistoryTestEnv.setUp();
        MtopServer.reset();
        SharedPreferenceUtils.setContext(RuntimeEnvironment.getApplication());
        AppUtil.setContext(RuntimeEnvironment.getApplication());
        LegoTestEnv.load("com.yunos.tvhelper.account.api.AcctApiBu", "com.yunos.tvhelper.account.biz.AcctBizBu",
                "com.yunos.tvhelper.acctyk.api.AcctykApiBu", "com.yunos.tvhelper.acctyk.biz.AcctykBizBu",
                "com.yunos.tvhelper.ups.api.UpsApiBu", "com.yunos.tvhelper.ups.biz.UpsBizBu",
                "com.yunos.tvhelper.ui.api.UiApiBu",
                "com.yunos.tvhelper.ui.h5.UiH5Bu", "com.taobao.motou.UiVideoBu");
        fresh(RecommendPresenter.class, "SingletonHolder");
        // the process's first getInstance builds one on this test's bundles; its listeners go
        PlayController.getInstance().destory();
        // A new controller replaces the destroyed one, built on this test's bundles.
        fresh(PlayController.class, "SingletonHodler");
    }

    public static void tearDown() throws Exception {
        Pages.closeAll();
        PlayController.getInstance().destory();
        HistoryTestEnv.tearDown();
        System.clearProperty(Catalogue.PROP_PATH);
        MtopServer.reset();
        // Null if setUp failed before writing the catalogue; otherwise the temp file is removed.
        if (null != sCatalogue) {
            sCatalogue.delete();
        }
    }

    /** Opens the control screen (the app's main page). */
    public static VideoControlActivity openControl() {
        // A bare BaseActivity serves only as the caller from which the UI bundle starts the main
        // page.
        BaseActivity caller = Pages.open(BaseActivity.class);
        UiApiBu.video().openMainPage(caller);
        return openStarted(VideoControlActivity.class);
    }

    /** Opens the activity the app asked to start last (an implicit intent goes to clz). */
    public static <T extends Activity> T openStarted(Class<T> clz) {
        HistoryTestEnv.await(() -> true);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (null == intent) {
            throw new AssertionError("expected " + clz.getSimpleName() + " to start");
        }
        // An explicit intent must name clz; an implicit one has no component and is accepted as it
        // is.
        if (null != intent.getComponent() && !clz.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + clz.getSimpleName() + " to start, got " + intent);
        }
        // A copy of the intent, keeping its extras, is pointed at clz so that Robolectric can
        // build that activity.
        return Pages.open(clz, new Intent(intent).setComponent(new ComponentName(app, clz)));
    }

    /** The phone loses its network (Wi-Fi included). */
    public static void goOffline() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection, and the broadcast lets
        // receivers react to it.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waits until the app's connectivity manager agrees, so later assertions do not race the
        // broadcast.
        HistoryTestEnv.await(() -> !ConnectivityMgr.getInst().haveConnectivty());
    }

    public static void await(Callable<Boolean> cond) {
        HistoryTestEnv.await(cond);
    }

    /** The texts of the rows a list shows now, one list per row. */
    public static List<List<String>> rows(RecyclerView list) {
        // An exact measure and layout at 1080 x 4000 px make the RecyclerView bind the rows that
        // fit; rows below 4000 px are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(Pages.texts(list.getChildAt(i)));
        }
        return out;
    }

    /** The fragment of a page of the control screen's recommendation pager, once that page shows. */
    public static Fragment page(VideoControlActivity control, int position) {
        RecomViewPager pager = Pages.find(control, R.id.viewpager);
        // Selecting a tab moves the pager asynchronously, so the fragment is fetched only once
        // that page is current.
        await(() -> pager.getCurrentItem() == position);
        TabRecommendPagerAdapter adapter = (TabRecommendPagerAdapter) pager.getAdapter();
        // instantiateItem gives the fragment for the position, and finishUpdate commits the
        // pending fragment transaction, after which the fragment gets its view.
        Fragment page = (Fragment) adapter.instantiateItem(pager, position);
        adapter.finishUpdate(pager);
        await(() -> null != page.getView());
        return page;
    }

    /** What an image view was last asked to load (the url of its image request). */
    public static Object imageModel(android.widget.ImageView view) {
        // The view's tag holds the image request, and its class hierarchy is searched upward for a
        // field named model; the result is null when there is no tag or no such field.
        Object request = view.getTag();
        for (Class<?> c = null == request ? null : request.getClass(); null != c; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField("model");
                f.setAccessible(true);
                return f.get(request);
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    /** The bundled catalogue plus a film offered only by sites 19 and 27. */
    private static File writeCatalogue() throws Exception {
        JsonObject root;
        // The bundled catalogue must hold programme s0003 and at least one site 19 entry,
        // otherwise film or site19 stays null and the lines after the loop throw.
        try (Reader r = new InputStreamReader(Catalogue.class.getResourceAsStream(Catalogue.DEFAULT_RESOURCE),
                StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(r).getAsJsonObject();
        }
        JsonObject film = null;
        JsonObject site19 = null;
        for (JsonElement p : root.getAsJsonArray("programmes")) {
            JsonObject programme = p.getAsJsonObject();
            for (JsonElement s : programme.getAsJsonArray("sites")) {
                // Only the first site 19 entry across all programmes is kept, as a deep copy so
                // the bundled data is left unchanged.
                if ("19".equals(Catalogue.str(s.getAsJsonObject(), "siteId")) && null == site19) {
                    site19 = s.getAsJsonObject().deepCopy();
                }
            }
            if ("s0003".equals(Catalogue.str(programme, "showId"))) {
                film = programme.deepCopy();
            }
        }
        // The film is a deep copy of s0003 with a new id and title and a single category id, "96".
        film.addProperty("showId", NO_MAIN_SITE_SHOW);
        film.addProperty("title", NO_MAIN_SITE_TITLE);
        JsonArray ids = new JsonArray();
        ids.add("96");
        film.add("categoryIds", ids);
        JsonArray sites = new JsonArray();
        // The site 19 copy is cut down to one video whose id and play url name the new show.
        site19.addProperty("playSchemeUrl", "site19://play?show=" + NO_MAIN_SITE_SHOW);
        site19.addProperty("displayStatus", "全1集");
        site19.addProperty("videoCount", 1);
        JsonArray v19 = new JsonArray();
        JsonObject video = site19.getAsJsonArray("videos").get(0).getAsJsonObject();
        video.addProperty("vidStr", "19-" + NO_MAIN_SITE_SHOW + "-1");
        video.addProperty("name", "正片");
        v19.add(video);
        site19.add("videos", v19);
        sites.add(site19);
        // The film's own site 27 entries follow site 19, with their play url and first video id
        // renamed; because film is a copy, the bundled programme is untouched.
        for (JsonElement s : film.getAsJsonArray("sites")) {
            if ("27".equals(Catalogue.str(s.getAsJsonObject(), "siteId"))) {
                JsonObject site27 = s.getAsJsonObject();
                site27.addProperty("playSchemeUrl", "site27://play?show=" + NO_MAIN_SITE_SHOW);
                site27.getAsJsonArray("videos").get(0).getAsJsonObject()
                        .addProperty("vidStr", "27-" + NO_MAIN_SITE_SHOW + "-1");
                sites.add(site27);
            }
        }
        film.add("sites", sites);
        root.getAsJsonArray("programmes").add(film);

        // A temp file, which tearDown deletes.
        File f = File.createTempFile("catalogue", ".json");
        Files.write(f.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * Replaces a holder-class singleton by a new instance built now, on this test's application,
     * bridge and bundles (an earlier test's one keeps its views, caches and listeners).
     */
    static void fresh(Class<?> clz, String holderName) throws Exception {
        // For example, fresh(RecommendPresenter.class, "SingletonHolder") loads
        // RecommendPresenter$SingletonHolder; the true flag runs its static initialiser first, so
        // any instance built there is then replaced.
        Class<?> holder = Class.forName(clz.getName() + "$" + holderName, true, clz.getClassLoader());
        Field field = holder.getDeclaredField("INSTANCE");
        Field uf = Unsafe.class.getDeclaredField("theUnsafe");
        uf.setAccessible(true);
        Unsafe unsafe = (Unsafe) uf.get(null);
        // clz needs a no-argument constructor; setAccessible allows it to be private.
        Constructor<?> ctor = clz.getDeclaredConstructor();
        ctor.setAccessible(true);
        // Writing through Unsafe at the static field's base and offset also works when INSTANCE is
        // final, which Field.set refuses; the volatile put makes the new instance visible to other
        // threads.
        unsafe.putObjectVolatile(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), ctor.newInstance());
    }
}

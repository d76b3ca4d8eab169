/*
 * Covers the recommendation pages of the control screen against the stub mtop server: the category
 * tabs, the web-site tab and its view-all page, and how failures, an empty category and a lost
 * network are shown. Each test opens the control screen through RecommendTestEnv, waits for the
 * tabs, selects one and reads its fragment's list once data has arrived. Handlers registered on
 * MtopServer before the screen opens decide which requests fail. Registering a plain
 * RecommendHandler afterwards lets a retry succeed. tabTitles and albumTitles turn views into
 * lists of strings for the assertions.
 */
package com.taobao.motou.common.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.taobao.motou.activity.RecommendActivity;
import com.taobao.motou.activity.VideoControlActivity;
import com.taobao.motou.common.Pages;
import com.taobao.motou.search.R;
import com.taobao.motou.stub.mtopserver.MtopApiHandler;
import com.taobao.motou.stub.mtopserver.MtopCall;
import com.taobao.motou.stub.mtopserver.MtopFault;
import com.taobao.motou.stub.mtopserver.MtopServer;
import com.taobao.motou.stub.mtopserver.handlers.RecommendHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecommendPagesTest {

    @Before
    public void setUp() throws Exception {
        RecommendTestEnv.setUp();
    }

    @After
    public void tearDown() throws Exception {
        RecommendTestEnv.tearDown();
    }

    @Test
    public void categoryTabsComeFromTheCatalogueAndAPageListsItsVideoSiteAlbums() {
        VideoControlActivity control = RecommendTestEnv.openControl();
        TabLayout tabs = Pages.find(control, R.id.tabLayout);
        // Tab order is fixed: index 0 is the web tab and indices 1 to 4 are the categories, which
        // later tests select by index.
        RecommendTestEnv.await(() -> tabs.getTabCount() > 0);
        // the web-page tab first, then the catalogue's categories without the head one
        assertEquals(Arrays.asList("网站", "电视剧", "电影", "综艺", "动漫"), tabTitles(tabs));

        tabs.getTabAt(2).select();
        // The list is read from the pager's fragment for that position, which
        // RecommendTestEnv.page returns only once the pager has moved there.
        RecyclerView list = RecommendTestEnv.page(control, 2).getView().findViewById(R.id.recommend_list);
        RecommendTestEnv.await(() -> list.getAdapter().getItemCount() > 0);
        // the film on sites 19 and 27 only is left out
        assertEquals(Arrays.asList("雾港迷踪", "回声"), albumTitles(list));
    }

    @Test
    public void theWebTabListsTheSitesAndShowsAndViewAllOpensThemAll() {
        VideoControlActivity control = RecommendTestEnv.openControl();
        TabLayout tabs = Pages.find(control, R.id.tabLayout);
        RecommendTestEnv.await(() -> tabs.getTabCount() > 0);
        RecyclerView list = RecommendTestEnv.page(control, 0).getView().findViewById(R.id.recommend_list);
        // More than one item is awaited because the first row holds the site names, not albums.
        RecommendTestEnv.await(() -> list.getAdapter().getItemCount() > 1);

        // Row 0 is the site row; containsAll still passes if other sites are listed beside the two
        // checked.
        List<String> sites = RecommendTestEnv.rows(list).get(0);
        assertTrue(sites.toString(), sites.containsAll(Arrays.asList("网页站A", "网页站B")));
        assertEquals(Arrays.asList("长河星夜", "山海少年", "雾港迷踪", "回声", "周末厨房", "星球小队"), albumTitles(list));

        // The view-all control sits inside the list, and its click starts RecommendActivity, which
        // must show the same six albums in the same order.
        list.findViewById(R.id.view_all_container).performClick();
        RecommendActivity all = RecommendTestEnv.openStarted(RecommendActivity.class);
        RecyclerView grid = Pages.find(all, R.id.recommend_list);
        assertEquals(Arrays.asList("长河星夜", "山海少年", "雾港迷踪", "回声", "周末厨房", "星球小队"), albumTitles(grid));
    }

    /** The page of the first category tab, once its failed request shows the retry tip. */
    private static View failedCategoryPage(VideoControlActivity control) {
        TabLayout tabs = Pages.find(control, R.id.tabLayout);
        RecommendTestEnv.await(() -> tabs.getTabCount() > 0);
        // Index 1 is the first category; waiting for the retry control to show means its request
        // has already failed.
        tabs.getTabAt(1).select();
        View page = RecommendTestEnv.page(control, 1).getView();
        RecommendTestEnv.await(page.findViewById(R.id.retry)::isShown);
        return page;
    }

    @Test
    public void aFailedCategoryShowsTheRetryTipAndRetryLoadsIt() {
        // Registered before the screen opens, so the head request succeeds and every category
        // request fails from the start.
        MtopServer.get().register(new FailingCategories());
        VideoControlActivity control = RecommendTestEnv.openControl();
        View page = failedCategoryPage(control);
        TextView retry = page.findViewById(R.id.retry);
        assertEquals(control.getString(R.string.network_exception), Pages.text(page.findViewById(R.id.text_tip)));

        // From here on, category requests are answered normally, so the retry click must fill the
        // list and hide the tip.
        MtopServer.get().register(new RecommendHandler());
        retry.performClick();
        RecyclerView list = page.findViewById(R.id.recommend_list);
        RecommendTestEnv.await(() -> list.getAdapter().getItemCount() > 0);
        assertFalse(retry.isShown());
        assertEquals(Arrays.asList("长河星夜", "山海少年"), albumTitles(list));
    }

    @Test
    public void theRetryTipComesBackWhenTheNetworkReturns() {
        MtopServer.get().register(new FailingCategories());
        VideoControlActivity control = RecommendTestEnv.openControl();
        View page = failedCategoryPage(control);
        TextView retry = page.findViewById(R.id.retry);

        ConnectivityManager cm = (ConnectivityManager) control.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is saved before going offline so that the same value can be
        // restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        RecommendTestEnv.goOffline();
        // Going offline switches the failure tip's text to no_network.
        assertEquals(control.getString(R.string.no_network), Pages.text(page.findViewById(R.id.text_tip)));

        // Restoring the network and broadcasting the change must bring back the retry control with
        // the network_exception text, because the category still fails.
        shadowOf(cm).setActiveNetworkInfo(online);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        RecommendTestEnv.await(retry::isShown);
        assertEquals(control.getString(R.string.network_exception), Pages.text(page.findViewById(R.id.text_tip)));
    }

    @Test
    public void aCategoryWithoutAlbumsShowsTheEmptyTip() {
        MtopServer.get().register(new RecommendHandler() {
            @Override
            public JsonElement handle(MtopCall call) throws MtopFault {
                JsonElement data = super.handle(call);
                // Only the category with id "85" gets an empty recommends list; the test expects
                // that category on tab 3.
                if ("85".equals(call.param("category"))) {
                    data.getAsJsonObject().getAsJsonObject("model").add("recommends", new JsonArray());
                }
                return data;
            }
        });
        VideoControlActivity control = RecommendTestEnv.openControl();
        TabLayout tabs = Pages.find(control, R.id.tabLayout);
        RecommendTestEnv.await(() -> tabs.getTabCount() > 0);

        tabs.getTabAt(3).select();
        View page = RecommendTestEnv.page(control, 3).getView();
        TextView tip = page.findViewById(R.id.text_tip);
        RecommendTestEnv.await(tip::isShown);
        assertEquals(control.getString(R.string.search_no_result), Pages.text(tip));
        // An empty result is not a failure, so no retry is offered.
        assertFalse(page.findViewById(R.id.retry).isShown());
    }

    @Test
    public void aFailedHeadRequestShowsTheErrorTipAndRetryLoadsIt() {
        MtopServer.get().register(new RecommendHandler() {
            @Override
            public JsonElement handle(MtopCall call) throws MtopFault {
                // Only the head request fails here, and its error tip sits on the control screen
                // itself rather than inside a tab page.
                if ("10000".equals(call.param("category"))) {
                    throw new MtopFault(MtopServer.RET_INNER_FAULT, "down");
                }
                return super.handle(call);
            }
        });
        VideoControlActivity control = RecommendTestEnv.openControl();
        View errorTip = Pages.find(control, R.id.error_tip);
        RecommendTestEnv.await(errorTip::isShown);
        assertEquals(control.getString(R.string.network_exception), Pages.text(errorTip.findViewById(R.id.text_tip)));
        View retry = errorTip.findViewById(R.id.retry);
        assertTrue(retry.isShown());

        // Once requests succeed again, retry must fill the head list and hide the error tip.
        MtopServer.get().register(new RecommendHandler());
        retry.performClick();
        RecyclerView head = Pages.find(control, R.id.recommend_head);
        RecommendTestEnv.await(() -> head.getAdapter().getItemCount() > 0);
        assertFalse(errorTip.isShown());
    }

    @Test
    public void offlineTheStoredRecommendationsShowWithTheOfflineTip() throws Exception {
        // The online run loads the tabs and tab 1's albums so that they are stored before the
        // pages are closed.
        VideoControlActivity control = RecommendTestEnv.openControl();
        TabLayout tabs = Pages.find(control, R.id.tabLayout);
        RecommendTestEnv.await(() -> tabs.getTabCount() > 0);
        tabs.getTabAt(1).select();
        RecyclerView list = RecommendTestEnv.page(control, 1).getView().findViewById(R.id.recommend_list);
        RecommendTestEnv.await(() -> list.getAdapter().getItemCount() > 0);
        Pages.closeAll();

        // the app starts again without a network
        RecommendTestEnv.fresh(RecommendPresenter.class, "SingletonHolder");
        // The network goes away before the screen opens, so every request the new presenter makes
        // sees no connectivity.
        RecommendTestEnv.goOffline();
        VideoControlActivity offline = RecommendTestEnv.openControl();
        TabLayout storedTabs = Pages.find(offline, R.id.tabLayout);
        RecommendTestEnv.await(() -> storedTabs.getTabCount() > 0);
        assertEquals(Arrays.asList("网站", "电视剧", "电影", "综艺", "动漫"), tabTitles(storedTabs));

        // the web tab: its stored shows under the offline tip, which has no retry
        View web = RecommendTestEnv.page(offline, 0).getView();
        TextView tip = web.findViewById(R.id.text_tip);
        RecommendTestEnv.await(tip::isShown);
        assertEquals(offline.getString(R.string.no_network), Pages.text(tip));
        assertFalse(web.findViewById(R.id.retry).isShown());
        assertEquals(Arrays.asList("长河星夜", "山海少年", "雾港迷踪", "回声", "周末厨房", "星球小队"),
                albumTitles(web.findViewById(R.id.recommend_list)));

        // a category: its stored albums
        storedTabs.getTabAt(1).select();
        RecyclerView stored = RecommendTestEnv.page(offline, 1).getView().findViewById(R.id.recommend_list);
        RecommendTestEnv.await(() -> stored.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("长河星夜", "山海少年"), albumTitles(stored));
    }

    /** The recommendation service answering every category but the head one with a fault. */
    private static class FailingCategories implements MtopApiHandler {
        @Override
        public String[] apiNames() {
            return new String[]{RecommendHandler.API};
        }

        @Override
        public JsonElement handle(MtopCall call) throws MtopFault {
            // Every category except "10000" throws an inner fault; that one is answered by a new
            // RecommendHandler, so the screen's head still loads.
            if (!"10000".equals(call.param("category"))) {
                throw new MtopFault(MtopServer.RET_INNER_FAULT, "down");
            }
            return new RecommendHandler().handle(call);
        }
    }

    private static List<String> tabTitles(TabLayout tabs) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Assumes every tab has a custom view that holds a tab_title view.
            out.add(Pages.text(tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_title)));
        }
        return out;
    }

    /** The titles of the album cards a list shows (rows without an album title are left out). */
    static List<String> albumTitles(RecyclerView list) {
        // Called only for its measure and layout, which bind the visible rows; the returned texts
        // are not used.
        RecommendTestEnv.rows(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.title);
            // Rows without a title view, such as the site row, are skipped.
            if (null != title) {
                out.add(Pages.text(title));
            }
        }
        return out;
    }
}

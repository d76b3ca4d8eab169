/*
 * Robolectric tests of SearchActivity opened for video, game and app results over the catalogue
 * HistoryTestEnv sets up. open() starts the page and waits for its hot words. Typing into the
 * title input or clicking a hot word starts a search. categories() flattens each visible result
 * kind into one string of its title and cell names, so a test can compare whole result lists.
 * Search answers come from worker threads, so every check runs through await, which idles the main
 * looper and sleeps until the condition holds or about 5 s pass.
 */
package com.yunos.tvhelper.ui.trunk.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taobao.motou.history.HistoryTestEnv;
import com.yunos.tvhelper.ui.api.IUiApi_trunk;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The search-all page (videos, games, apps) on the replacement server's catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAllTest {

    /**
     * Set by open(); every find and input call reads from it, so open() must run first.
     */
    private SearchActivity mPage;

    @Before
    public void setUp() throws Exception {
        HistoryTestEnv.setUp();
    }

    @After
    public void tearDown() throws Exception {
        HistoryTestEnv.tearDown();
    }

    @Test
    public void hotWordsShowAndAKeywordGivesItsProgrammes() {
        open();
        ViewGroup hotwords = (ViewGroup) find(R.id.search_hotwords_view);
        // Hot words are compared in view order through texts(), which keeps only non-empty
        // TextView texts.
        assertEquals("[长河星夜, 雾港迷踪, 周末厨房, 星球小队, 回声]", texts(hotwords).toString());

        // a hot word is searched as typed
        hotwords.getChildAt(1).performClick();
        await(() -> find(R.id.search_result_categories).isShown());
        assertEquals("[视频 雾港迷踪]", categories().toString());

        // typing replaces the search
        input().setText("少年");
        await(() -> categories().toString().contains("少年乐队"));
        String videos = categories().get(0);
        assertTrue(videos, videos.startsWith("视频 山海少年 少年游记 追风少年"));
        assertEquals(1, categories().size());
    }

    @Test
    public void aKeywordMatchingAnAppListsItUnderApps() {
        open();
        input().setText("站点十九");
        await(() -> find(R.id.search_result_categories).isShown());
        assertEquals("[应用 站点十九]", categories().toString());

        // no match: the empty layer
        input().setText("没有这个");
        // With no match the empty layer shows. The result container is then hidden, so
        // categories() gives an empty list.
        await(() -> find(R.id.search_result_empty).isShown());
        assertTrue(categories().isEmpty());
    }

    private void open() {
        // The extra lists the three result kinds the page searches.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("search_targets", new IUiApi_trunk.SearchTarget[]{
                        IUiApi_trunk.SearchTarget.VIDEO, IUiApi_trunk.SearchTarget.GAME, IUiApi_trunk.SearchTarget.APP});
        mPage = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        await(() -> find(R.id.search_hotwords_view).isShown());
    }

    /**
     * Fails with the resource entry name of a missing view instead of a later
     * NullPointerException.
     */
    private View find(int id) {
        View v = mPage.findViewById(id);
        if (null == v) {
            throw new AssertionError("no view " + mPage.getResources().getResourceEntryName(id));
        }
        return v;
    }

    private EditText input() {
        return (EditText) find(R.id.search_title_input);
    }

    /** Each shown kind of results as its title followed by its cells' names. */
    private List<String> categories() {
        ViewGroup container = (ViewGroup) find(R.id.search_result_categories);
        List<String> out = new ArrayList<>();
        if (!container.isShown()) {
            return out;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            for (String t : texts(container.getChildAt(i))) {
                sb.append(sb.length() > 0 ? " " : "").append(t);
            }
            out.add(sb.toString());
        }
        return out;
    }

    /**
     * TextView is checked before ViewGroup, and EditText is a TextView, so input text counts too.
     * Children are walked in index order.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString();
            if (!t.isEmpty()) {
                out.add(t);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Runs the main looper until cond holds (answers come from worker threads); fails after about 5 s. */
    private static void await(Callable<Boolean> cond) {
        try {
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (cond.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("condition not reached");
    }
}

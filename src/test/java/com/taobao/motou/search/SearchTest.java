/*
 * Robolectric tests of `SearchActivity` running on the replacement server's catalogue. `open()`
 * builds the page and waits for hot words, and `search()` types a keyword and sends it. `rows()`
 * and `titles()` lay the result list out at a fixed size so every row can be read. `await()` runs
 * the main looper until a condition holds, because server answers arrive on worker threads and are
 * posted back. `resetStatics()` runs before and after every test, because the history and hot-word
 * singletons outlive a test. Server faults are simulated by registering a replacement handler on
 * `MtopServer`.
 */
package com.taobao.motou.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.taobao.motou.activity.SearchActivity;
import com.taobao.motou.history.HistoryTestEnv;
import com.taobao.motou.history.VideoUiRecorder;
import com.taobao.motou.recommend.RecommendPresenter;
import com.google.gson.JsonElement;
import com.taobao.motou.search.history.SearchHistoryOp;
import com.taobao.motou.search.history.SpSearchHistoryManager;
import com.taobao.motou.stub.mtopserver.MtopApiHandler;
import com.taobao.motou.stub.mtopserver.MtopCall;
import com.taobao.motou.stub.mtopserver.MtopFault;
import com.taobao.motou.stub.mtopserver.MtopServer;
import com.taobao.motou.stub.mtopserver.handlers.HotWordsHandler;
import com.taobao.motou.share.util.SharedPreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The video search page on the replacement server's catalogue: hot-word tabs and hint, keyword
 * search with paging, the no-result layer, history, and playing a result.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /** Catalogue titles containing 少年: 山海少年 and ten more, so two pages of ten. */
    private static final String KEYWORD_TWO_PAGES = "少年";
    /** A performer of 长河星夜 only. */
    private static final String KEYWORD_PERSON = "林晓";
    /** First word of the first hot-word group of the catalogue. */
    private static final String HINT = "长河星夜";

    /**
     * Set by `open()`, or built directly where hot words never arrive; every view helper looks up
     * views on this activity.
     */
    private SearchActivity mPage;

    @Before
    public void setUp() throws Exception {
        HistoryTestEnv.setUp();
        resetStatics();
    }

    @After
    public void tearDown() throws Exception {
        resetStatics();
        HistoryTestEnv.tearDown();
    }

    /** The history and hot-word singletons outlive a test. */
    private static void resetStatics() {
        // Also clears `AppEnterMgr`'s feature result, so apps from a previous test do not appear
        // on the "all" page.
        SearchHistoryOp.getInstance().clear();
        RecommendPresenter.getInstance().unregisterListener();
        RecommendPresenter.getInstance().clear();
        AppEnterMgr.getInstance().setFeatureResult(null);
    }

    @Test
    public void pageShowsTheHotWordTabsAndTheHint() {
        open();
        TabLayout tabs = (TabLayout) find(R.id.hot_words);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_title)).getText().toString());
        }
        // "all" (apps), the recommend list, then the catalogue's hot-word groups
        assertEquals("[全部, 推荐, 热搜榜, 电影榜]", titles.toString());
        assertEquals(HINT, input().getHint().toString());
        // The hint is also stored under "last_search_hint_word", so it must match the one shown.
        assertEquals(HINT, SharedPreferenceUtils.getString("last_search_hint_word", ""));

        // the pager opens on the recommend page (the head category's albums); the apps page
        // lists the catalogue's video apps
        assertEquals(1, ((android.support.v4.view.ViewPager) find(R.id.viewpager)).getCurrentItem());
        // Both pages fill from the server asynchronously, so their text is awaited rather than
        // read once.
        await(() -> texts(find(R.id.recommend_list)).contains("长河星夜"));
        await(() -> texts(find(R.id.feature_list)).contains("站点十九"));
    }

    @Test
    public void keywordsGiveTheirProgrammesAndTheNextPageComesOnScroll() {
        open();
        search(KEYWORD_TWO_PAGES);
        // The first page holds ten results, and each must contain the keyword.
        List<String> first = titles();
        assertEquals(10, first.size());
        assertEquals("山海少年", first.get(0));
        for (String title : first) {
            assertTrue(title, title.contains(KEYWORD_TWO_PAGES));
        }
        // `"山海少年".indexOf("少年")` is 2, so the red span must cover characters 2 to 4 of the first
        // title.
        assertKeywordMarked(rows().get(0), "山海少年".indexOf(KEYWORD_TWO_PAGES));

        // Scrolling to the end loads the second page, which holds the single 11th match. The foot
        // row then shows the end-of-list text.
        scrollToEnd();
        await(() -> 11 == titles().size());
        assertEquals("少年乐队", titles().get(10));
        assertEquals("没有更多了", ((TextView) lastRow().findViewById(R.id.foot)).getText().toString());

        // a second keyword, matched by a performer's name
        click(R.id.clear_edit);
        search(KEYWORD_PERSON);
        // A performer's name matches one programme, whose row shows the cast, site and corner
        // label.
        assertEquals("[长河星夜]", titles().toString());
        assertEquals("主演：林晓 陈墨", ((TextView) rows().get(0).findViewById(R.id.actor)).getText().toString());
        assertEquals("主站", ((TextView) rows().get(0).findViewById(R.id.site)).getText().toString());
        assertEquals("VIP", ((TextView) rows().get(0).findViewById(R.id.corner)).getText().toString());
    }

    @Test
    public void aKeywordWithoutMatchShowsTheNoResultLayer() {
        open();
        search("没有这部片");
        // With no match, the no-result layer is shown and the result list is hidden, rather than
        // showing an empty list.
        assertTrue(find(R.id.empty_or_no_network).isShown());
        assertFalse(find(R.id.search_result_list).isShown());
    }

    @Test
    public void anEmptyBoxSearchesTheHintWord() {
        open();
        // An empty box sent with `IME_ACTION_DONE` searches the hint word and writes it into the
        // box.
        assertEquals("", input().getText().toString());
        input().onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> !titles().isEmpty());
        assertEquals(HINT, input().getText().toString());
        assertEquals("[" + HINT + "]", titles().toString());
    }

    @Test
    public void historyKeepsTheWordsNewestFirstAndClears() {
        // The searches go 少年, 林晓, 少年. The repeat is not kept twice but moves to the front, so the
        // chips read [少年, 林晓].
        open();
        search(KEYWORD_TWO_PAGES);
        click(R.id.clear_edit);
        search(KEYWORD_PERSON);
        click(R.id.clear_edit);
        search(KEYWORD_TWO_PAGES);
        click(R.id.search_title_cancel);
        assertTrue(find(R.id.search_history_view).isShown());
        assertEquals("[少年, 林晓]", chips().toString());

        // a chip searches its word again
        ((ViewGroup) find(R.id.search_history_view)).getChildAt(1).performClick();
        await(() -> !titles().isEmpty());
        assertEquals("[长河星夜]", titles().toString());
        click(R.id.search_title_cancel);
        assertEquals("[林晓, 少年]", chips().toString());

        click(R.id.clear_all_history);
        assertEquals("[]", chips().toString());
        // The default "x" makes a missing key fail the check; a cleared history is stored as an
        // empty string.
        assertEquals("", SharedPreferenceUtils.getString("search_history", "x"));
    }

    @Test
    public void historyHoldsTheTenNewestWordsAndIsReadBackFromStorage() {
        // Eleven words with a limit of ten drop w1, the oldest. Adding w5 again moves it to the
        // front instead of adding a copy, so the list keeps ten entries. A fresh
        // `SpSearchHistoryManager` reads the same list back, which proves it was saved.
        for (int i = 1; i <= 11; i++) {
            SearchHistoryOp.getInstance().add("w" + i);
        }
        SearchHistoryOp.getInstance().add("w5");
        String expected = "[w5, w11, w10, w9, w8, w7, w6, w4, w3, w2]";
        assertEquals(expected, SearchHistoryOp.getInstance().getAllHistory().toString());
        assertEquals(expected, new SpSearchHistoryManager().getAllHistory().toString());
    }

    @Test
    public void hotWordsFailingShowTheRetryTipAndRetryLoadsThem() {
        // This handler takes the hot-word API name and fails every call, so the page loads with no
        // tabs and shows the retry tip.
        MtopServer.get().register(new MtopApiHandler() {
            @Override
            public String[] apiNames() {
                return new String[]{HotWordsHandler.API};
            }

            @Override
            public JsonElement handle(MtopCall call) throws MtopFault {
                throw new MtopFault("FAIL_SYS_SERVICE_INNER_FAULT", "down");
            }
        });
        // The activity is built directly because `open()` would wait for at least one tab, which
        // never comes while hot words fail.
        mPage = Robolectric.buildActivity(SearchActivity.class).setup().get();
        await(() -> find(R.id.empty_content).isShown());
        View retry = find(R.id.empty_content).findViewById(R.id.retry);
        assertTrue(retry.isShown());
        assertEquals(0, ((TabLayout) find(R.id.hot_words)).getTabCount());

        // Registering the real handler again lets the retry succeed, which fills the four tabs and
        // hides the empty container.
        MtopServer.get().register(new HotWordsHandler());
        retry.performClick();
        await(() -> 4 == ((TabLayout) find(R.id.hot_words)).getTabCount());
        assertFalse(find(R.id.empty_container).isShown());
    }

    @Test
    public void playingAResultOpensTheControlScreenWithItsFirstEpisode() throws Exception {
        // The recorder must be installed before the page opens, so that the page's lookup of the
        // video UI finds it. The expected list shows play first, then view-detail.
        VideoUiRecorder ui = VideoUiRecorder.install();
        open();
        search(KEYWORD_PERSON);
        rows().get(0).findViewById(R.id.play).performClick();
        rows().get(0).findViewById(R.id.view_detail).performClick();
        assertEquals("[control XTTAwMDAwMDAwMDAx 第1集, detail s0001]", ui.calls.toString());
    }

    // ------------------------------------------------------------ the page

    private void open() {
        mPage = Robolectric.buildActivity(SearchActivity.class).setup().get();
        await(() -> ((TabLayout) find(R.id.hot_words)).getTabCount() > 0);
    }

    /**
     * Fails with the view's resource name instead of returning null, so a missing view shows up as
     * a readable assertion.
     */
    private View find(int id) {
        View v = mPage.findViewById(id);
        if (null == v) {
            throw new AssertionError("no view " + mPage.getResources().getResourceEntryName(id));
        }
        return v;
    }

    /**
     * `performClick()` returns true only when a click listener ran; the `await(() -> true)` call
     * then idles the main looper once so the click's posted work runs.
     */
    private void click(int id) {
        assertTrue(find(id).performClick());
        await(() -> true);
    }

    private EditText input() {
        return (EditText) find(R.id.search_title_input);
    }

    /** Types the keyword and sends it with the keyboard's action, then waits for the first page. */
    private void search(String keyword) {
        input().setText(keyword);
        input().onEditorAction(EditorInfo.IME_ACTION_DONE);
        // This returns once either the result list or the no-result layer is visible, so it serves
        // both matching and non-matching keywords.
        await(() -> find(R.id.search_result_list).isShown() || find(R.id.empty_or_no_network).isShown());
    }

    private RecyclerView list() {
        return (RecyclerView) find(R.id.search_result_list);
    }

    /** The result rows (without the foot), all laid out. */
    private List<View> rows() {
        // The list is measured and laid out at 1080×100000 px, tall enough to bind every row at
        // once. Children without a title view are skipped, which leaves out the foot row.
        RecyclerView list = list();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (null != list.getChildAt(i).findViewById(R.id.title)) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private View lastRow() {
        // `rows()` is called only to lay the list out; the last child may be the foot row.
        rows();
        return list().getChildAt(list().getChildCount() - 1);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // A hidden list yields no titles, so `await(() -> !titles().isEmpty())` keeps waiting
        // until results are shown.
        if (!list().isShown()) {
            return titles;
        }
        for (View row : rows()) {
            titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static void assertKeywordMarked(View row, int start) {
        Spanned title = (Spanned) ((TextView) row.findViewById(R.id.title)).getText();
        int red = row.getResources().getColor(R.color.red);
        boolean marked = false;
        // A span counts only if it is red and starts at `start` and ends
        // `KEYWORD_TWO_PAGES.length()` later; for "山海少年" that is 2 to 4.
        for (ForegroundColorSpan span : title.getSpans(0, title.length(), ForegroundColorSpan.class)) {
            if (red == span.getForegroundColor() && start == title.getSpanStart(span)
                    && start + KEYWORD_TWO_PAGES.length() == title.getSpanEnd(span)) {
                marked = true;
            }
        }
        assertTrue(title.toString(), marked);
    }

    /** Scrolls the list so its last row shows, and lets it come to rest. */
    private void scrollToEnd() {
        // A height of 1500 px leaves rows off-screen, so the smooth scroll really moves the list.
        // The loop advances the looper by 20 ms at most 200 times, about 4 s, until the scroll is
        // idle.
        RecyclerView list = list();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1500);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        for (int i = 0; i < 200 && RecyclerView.SCROLL_STATE_IDLE != list.getScrollState(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, list.getScrollState());
    }

    /** Runs the main looper until cond holds (answers come from worker threads); fails after about 5 s. */
    static void await(Callable<Boolean> cond) {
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

    /**
     * Text views give their own text, and view groups join their children's text recursively, each
     * part preceded by a space. Other views add nothing, so `contains()` checks can see text at
     * any depth.
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(' ').append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Every child of the history view is read as a `TextView`, in display order.
     */
    private List<String> chips() {
        ViewGroup chips = (ViewGroup) find(R.id.search_history_view);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            words.add(((TextView) chips.getChildAt(i)).getText().toString());
        }
        return words;
    }
}

/*
 * Checks the browser history end to end. A page added to BrowserHistoryManager is stored with its
 * title and favicon, and adding it again makes no second row. The page is listed under today's
 * heading in the history screen, and select-all then delete removes it. H5TestEnv starts and stops
 * the environment around the test and supplies waitFor, page and confirmIfAsked. The list on
 * screen is checked by flattening the text of visible TextViews in the RecyclerView into one
 * pipe-separated string.
 */
package com.yunos.tvhelper.ui.h5;

import static com.yunos.tvhelper.ui.h5.H5TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yunos.tvhelper.ui.h5.activity.BrowserPageDataActivity;
import com.yunos.tvhelper.ui.h5.fragment.BrowserPageDataFragment;
import com.yunos.tvhelper.ui.h5.history.BrowserHistoryManager;
import com.yunos.tvhelper.ui.h5.history.History;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserHistoryTest {
    private static final String URL = "http://history.example.test/page";

    @Before
    public void setUp() throws Exception {
        H5TestEnv.start();
    }

    @After
    public void tearDown() throws Exception {
        H5TestEnv.stop();
    }

    /**
     * Linear scan of the synchronously read history list for an exact URL match.
     */
    private static boolean stored(String url) {
        for (History h : BrowserHistoryManager.getsInstance().getHistoryListSync()) {
            if (url.equals(h.getUrl())) {
                return true;
            }
        }
        return false;
    }

    private static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    /**
     * Depth-first walk that appends each visible TextView's text and a '|', parent before children
     * and children in index order; only the view's own visibility is checked, not its parents'.
     */
    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    @Test
    public void visitedPageIsStoredListedAndDeleted() throws Exception {
        // what the cast browser does when the page reports its title
        BrowserHistoryManager.getsInstance().add(URL, "History page");
        // The test waits for the row to appear before reading the stored list.
        waitFor(() -> stored(URL));
        assertTrue(stored(URL));
        List<History> rows = BrowserHistoryManager.getsInstance().getHistoryListSync();
        assertEquals("History page", rows.get(0).getTitle());
        // The favicon is derived as favicon.ico at the root of the page's host.
        assertEquals("http://history.example.test/favicon.ico", rows.get(0).getFavicon());

        // the same page again adds no second row
        BrowserHistoryManager.getsInstance().add(URL, "History page");

        Intent hi = new Intent(RuntimeEnvironment.getApplication(), BrowserPageDataActivity.class)
                .putExtra("index", BrowserPageDataActivity.INDEX_HISTORY);
        BrowserPageDataActivity list = Robolectric.buildActivity(BrowserPageDataActivity.class, hi).setup().get();
        final BrowserPageDataFragment data = (BrowserPageDataFragment) H5TestEnv.page(list);
        final View history = data.getCurrentFragment().getView();
        final RecyclerView rv = (RecyclerView) history.findViewById(R.id.collection_content);
        // Waits until the adapter has items and the title is rendered in the views.
        waitFor(() -> rv.getAdapter().getItemCount() > 0 && texts(rv).contains("History page"));
        String shown = texts(rv);
        // under today's heading
        assertTrue(shown, shown.startsWith(list.getString(R.string.title_today) + " "));
        assertTrue(shown, shown.contains("History page|" + URL + "|"));
        // Exactly one occurrence shows the repeated add made no second row.
        assertEquals(1, count(shown, "History page|"));

        list.findViewById(R.id.edit).performClick();
        history.findViewById(R.id.edit_bar_select_all).performClick();
        history.findViewById(R.id.edit_bar_delete).performClick();
        // Answers the confirmation dialog if the delete asks for one.
        H5TestEnv.confirmIfAsked();
        waitFor(() -> !stored(URL));
        assertFalse(stored(URL));
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    /**
     * Each search restarts one character after the last match, so overlapping matches count too:
     * "aaa" with "aa" gives 2.
     */
    private static int count(String s, String part) {
        int n = 0;
        for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }
}

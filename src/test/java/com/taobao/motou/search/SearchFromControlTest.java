/*
 * Starts on the control screen from `RecommendTestEnv`, taps its search icon and follows into the
 * next `SearchActivity`. There it checks that the four hot-word tabs and the hint have loaded. It
 * then searches a performer's name, taps play on the first result and expects the control screen
 * to open again. Finally it waits until the simulated box's renderer status reports the result's
 * private video id. `resetStatics()` runs both before and after the test, because the search
 * history and recommend singletons live beyond a single test.
 */
package com.taobao.motou.search;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.taobao.motou.activity.SearchActivity;
import com.taobao.motou.activity.VideoControlActivity;
import com.taobao.motou.common.Pages;
import com.taobao.motou.common.recommend.RecommendTestEnv;
import com.taobao.motou.dev.DevTestEnv;
import com.taobao.motou.recommend.RecommendPresenter;
import com.taobao.motou.search.history.SearchHistoryOp;
import com.taobao.motou.stub.dlna.ShadowDlnaJni;
import com.youku.dlnadmc.api.PlayStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The search page reached from the control screen's search icon; playing a result casts it on
 * the simulated box.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFromControlTest {

    @Before
    public void setUp() throws Exception {
        RecommendTestEnv.setUp();
        resetStatics();
    }

    @After
    public void tearDown() throws Exception {
        resetStatics();
        RecommendTestEnv.tearDown();
    }

    /**
     * Clears the search history, detaches the recommend listener before clearing the presenter,
     * and resets `AppEnterMgr`'s feature result, so no earlier test's data shows on the page.
     */
    private static void resetStatics() {
        SearchHistoryOp.getInstance().clear();
        RecommendPresenter.getInstance().unregisterListener();
        RecommendPresenter.getInstance().clear();
        AppEnterMgr.getInstance().setFeatureResult(null);
    }

    @Test
    public void searchIconOpensTheSearchAndPlayingAResultCastsItOnTheBox() {
        VideoControlActivity control = RecommendTestEnv.openControl();
        Pages.find(control, R.id.vc_search).performClick();
        SearchActivity search = Pages.openNext(SearchActivity.class);
        TabLayout tabs = Pages.find(search, R.id.hot_words);
        // Four tabs are expected once the hot words have loaded: the fixed tabs plus the
        // catalogue's groups.
        RecommendTestEnv.await(() -> 4 == tabs.getTabCount());
        EditText input = Pages.find(search, R.id.search_title_input);
        assertEquals("长河星夜", input.getHint().toString());

        input.setText("林晓");
        // Sending with `IME_ACTION_DONE` starts the search the same way the keyboard would.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        RecyclerView list = Pages.find(search, R.id.search_result_list);
        RecommendTestEnv.await(() -> list.isShown() && list.getAdapter().getItemCount() > 0);
        // The return value is unused; the call is made before child 0 of the list is read and
        // clicked.
        RecommendTestEnv.rows(list);
        list.getChildAt(0).findViewById(R.id.play).performClick();

        RecommendTestEnv.openStarted(VideoControlActivity.class);
        // The status and its media info stay null until the cast reaches the renderer, so both are
        // checked before the video id is compared.
        RecommendTestEnv.await(() -> {
            PlayStatus status = ShadowDlnaJni.getRendererStatus(DevTestEnv.BOX_UDN);
            return null != status && null != status.getMediaInfo()
                    && "XTTAwMDAwMDAwMDAx".equals(status.getMediaInfo().getPrivateVId());
        });
    }
}

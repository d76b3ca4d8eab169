/*
 * Robolectric tests of the programme detail page in the recommendation environment. One test goes
 * from the albums tab of the control page to a detail page, checks the header fields and the
 * shortened episode list, and casts an episode until the simulated renderer reports the expected
 * vid. The other opens a show that lacks the main video site and installs a package for one of its
 * sources. It then follows the guide dialog, the source popup and the remembered source choice.
 * The helpers find views only inside a DetailFragment, flatten list rows into texts and click rows
 * by their text.
 */
package com.taobao.motou.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.motou.activity.ProgrammeDetailActivity;
import com.taobao.motou.activity.VideoControlActivity;
import com.taobao.motou.common.Pages;
import com.taobao.motou.common.recommend.RecommendTestEnv;
import com.taobao.motou.dev.DevTestEnv;
import com.taobao.motou.search.R;
import com.taobao.motou.stub.dlna.ShadowDlnaJni;
import com.youku.dlnadmc.api.PlayStatus;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProgrammeDetailTest {

    @Before
    public void setUp() throws Exception {
        RecommendTestEnv.setUp();
    }

    @After
    public void tearDown() throws Exception {
        RecommendTestEnv.tearDown();
    }

    @Test
    public void anAlbumOpensItsDetailAndAnEpisodeIsCastOnTheBox() {
        VideoControlActivity control = RecommendTestEnv.openControl();
        TabLayout tabs = Pages.find(control, R.id.tabLayout);
        // The albums page is the second tab, so tab 1 can be selected only once more than one tab
        // has loaded.
        RecommendTestEnv.await(() -> tabs.getTabCount() > 1);
        tabs.getTabAt(1).select();
        RecyclerView albums = RecommendTestEnv.page(control, 1).getView().findViewById(R.id.recommend_list);
        RecommendTestEnv.await(() -> albums.getAdapter().getItemCount() > 0);
        // The returned rows are not used here; the call comes before getChildAt(0), which needs
        // the list's child views.
        RecommendTestEnv.rows(albums);
        albums.getChildAt(0).performClick();

        ProgrammeDetailActivity detail = Pages.openNext(ProgrammeDetailActivity.class);
        TextView title = find(detail, R.id.title);
        RecommendTestEnv.await(() -> "长河星夜".equals(Pages.text(title)));
        // the catalogue's s0001: scores 9.1 and 8.2 (douban), 152,000,000 plays, on the video site
        assertEquals("9.1", Pages.text(find(detail, R.id.default_score_major))
                + Pages.text(find(detail, R.id.default_score_minor)));
        // Each score is split over a major and a minor view; concatenating the two gives the whole
        // score compared here.
        assertEquals("8.2", Pages.text(find(detail, R.id.douban_score_major))
                + Pages.text(find(detail, R.id.douban_score_minor)));
        assertEquals("2019 / 剧情 / 爱情", Pages.text(find(detail, R.id.area_yead_genre)));
        // 152,000,000 plays are shown as 1.5 in units of 亿 (100,000,000), with one decimal.
        assertEquals("播放量：1.5亿", Pages.text(find(detail, R.id.play_count)));
        assertEquals("主站", Pages.text(find(detail, R.id.site_name)));
        // The explicit type argument binds T to ImageView so the result fits imageModel's
        // argument.
        assertEquals("http://127.0.0.1:17390/img/show/s0001.jpg",
                RecommendTestEnv.imageModel(ProgrammeDetailTest.<ImageView>find(detail, R.id.poster)));
        // The play container is hidden for this show; the test of a show without the main site
        // taps it instead.
        assertEquals(View.GONE, find(detail, R.id.play_container).getVisibility());

        // twelve episodes: the first two, "more", the last three
        RecyclerView episodes = find(detail, R.id.episode_list);
        assertEquals(Arrays.asList("1", "2", "···", "10", "11", "12"), texts(episodes));

        RecommendTestEnv.rows(episodes);
        // Child 1 is the tile showing "2", so the second episode is cast.
        episodes.getChildAt(1).performClick();
        RecommendTestEnv.openStarted(VideoControlActivity.class);
        RecommendTestEnv.await(() -> {
            PlayStatus status = ShadowDlnaJni.getRendererStatus(DevTestEnv.BOX_UDN);
            // The status or its media info may still be null before the cast reaches the renderer,
            // hence the null checks ahead of the vid comparison.
            return null != status && null != status.getMediaInfo()
                    && "XTTAwMDAwMDAwMDAy".equals(status.getMediaInfo().getPrivateVId());
        });
    }

    @Test
    public void withoutTheVideoSiteTheDetailOffersTheSitesAppsAndTheOtherSources() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo site27 = new PackageInfo();
        site27.packageName = "com.example.site27";
        // Only site27's package is installed, so that source has an app to launch while site19's
        // does not.
        shadowOf(app.getPackageManager()).installPackage(site27);

        BaseActivity caller = Pages.open(BaseActivity.class);
        UiApiBu.video().openDetail(caller, RecommendTestEnv.NO_MAIN_SITE_SHOW);
        ProgrammeDetailActivity detail = Pages.openNext(ProgrammeDetailActivity.class);
        TextView title = find(detail, R.id.title);
        RecommendTestEnv.await(() -> RecommendTestEnv.NO_MAIN_SITE_TITLE.equals(Pages.text(title)));
        assertEquals("站点十九", Pages.text(find(detail, R.id.site_name)));
        assertEquals("打开站点十九观看", Pages.text(find(detail, R.id.go_app)));
        assertEquals(View.VISIBLE, find(detail, R.id.selector_icon).getVisibility());

        // play: the site's app is not installed, so the guide leads to the market
        find(detail, R.id.play_container).performClick();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(Pages.texts(guide.getWindow().getDecorView()).contains("站点十九"));
        guide.findViewById(R.id.guide_positive).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        // The guide's positive button opens the market with the missing app's package id.
        assertEquals("market://details?id=com.example.site19", market.getDataString());

        // the other source: its app is installed, a one-time tip, then the app plays the show
        find(detail, R.id.source_selector).performClick();
        Dialog sources = ShadowDialog.getLatestDialog();
        View popup = sources.getWindow().getDecorView();
        assertTrue(Pages.texts(popup).containsAll(Arrays.asList("站点十九", "站点二十七")));
        // The tip appears because the chosen source's app is installed; its positive button starts
        // that app's own play URI with the show id.
        clickText(popup, "站点二十七");
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.guide_positive).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals("site27://play?show=" + RecommendTestEnv.NO_MAIN_SITE_SHOW, play.getDataString());

        // the choice stays: the page opened again shows that source
        UiApiBu.video().openDetail(caller, RecommendTestEnv.NO_MAIN_SITE_SHOW);
        ProgrammeDetailActivity again = Pages.openNext(ProgrammeDetailActivity.class);
        RecommendTestEnv.await(() -> "站点二十七".equals(Pages.text(find(again, R.id.site_name))));
    }

    /** A view of the detail page (the page's own, not the activity's bars). */
    private static <T extends View> T find(ProgrammeDetailActivity detail, int id) {
        // Only DetailFragment views are searched, and the first fragment whose view holds the id
        // wins; the AssertionError names the id's resource entry.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof DetailFragment && null != f.getView() && null != f.getView().findViewById(id)) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no view " + detail.getResources().getResourceEntryName(id));
    }

    private static List<String> texts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Each row's texts are appended in the order rows returns them, giving one flat list for
        // the whole RecyclerView.
        for (List<String> row : RecommendTestEnv.rows(list)) {
            out.addAll(row);
        }
        return out;
    }

    private static void clickText(View v, String text) {
        // contentEquals compares against the CharSequence a TextView returns, which need not be a
        // String.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            // the row holding the text takes the tap
            ((View) v.getParent()).performClick();
            return;
        }
        if (v instanceof android.view.ViewGroup) {
            // The loop does not stop at a match, so every TextView with that text has its parent
            // clicked.
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) v).getChildAt(i), text);
            }
        }
    }
}

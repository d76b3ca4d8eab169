/*
 * Robolectric tests of play history. They cover recording while a video is cast to the simulated
 * box, the history page's grouping, deletion, pull-to-refresh and taps, the recent-history strip
 * adapter, publishing on login, and dropping rows on unbind. Every test runs on HistoryTestEnv,
 * which connects Wi-Fi, makes one box the current device and builds a fresh HistoryManager. Rows
 * come either from casting while playUntil advances looper time or from write through the manager.
 * Page tests build HistoryActivity with Robolectric and read it only through the helpers below,
 * which need openPage to have set mPage.
 */
package com.taobao.motou.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taobao.motou.activity.HistoryActivity;
import com.taobao.motou.common.history.HistoryAdapter;
import com.taobao.motou.dev.DevTestEnv;
import com.taobao.motou.dev.model.DevProject;
import com.taobao.motou.dev.model.HurlRequest;
import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.search.R;
import com.taobao.motou.share.util.DateUtil;
import com.taobao.motou.stub.mtopserver.MtopServer;
import com.taobao.motou.stub.mtopserver.handlers.PlayLogHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    // catalogue episodes (stubs/src/main/resources/mtopserver/catalogue.json)
    private static final String VID_A = "XTTAwMDAwMDAwMDAx";
    private static final String VID_B = "XTTAwMDAwMDAwMTAx";
    private static final String VID_C = "XTTAwMDAwMDAwMjAx";
    private static final String NAME_A = "长河星夜 第1集";
    private static final String NAME_B = "山海少年 第1集";
    private static final String NAME_C = "雾港迷踪";
    /**
     * Milliseconds in a day: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Set by openPage; find and every helper built on it read it, so they fail with a
     * NullPointerException before openPage.
     */
    private HistoryActivity mPage;

    @Before
    public void setUp() throws Exception {
        HistoryTestEnv.setUp();
    }

    @After
    public void tearDown() throws Exception {
        HistoryTestEnv.tearDown();
    }

    private static String ago(long ms) {
        // Gives a publishTime the given number of milliseconds before now, in the date format the
        // manager stores.
        return DateUtil.longToDate(System.currentTimeMillis() - ms);
    }

    @Test
    public void castingTwoVideosRecordsBothWithTheirPoints() throws Exception {
        // Duration and start are in milliseconds and the row stores seconds: 2700000 ms becomes
        // "2700".
        HistoryTestEnv.cast(VID_A, "s0001", NAME_A, 2700000, 600000);
        HistoryTestEnv.playUntil(() -> null != HistoryTestEnv.row(VID_A));
        HistoryTestEnv.cast(VID_B, "s0002", NAME_B, 2400000, 120000);
        HistoryTestEnv.playUntil(() -> null != HistoryTestEnv.row(VID_B));

        HistoryItem a = HistoryTestEnv.row(VID_A);
        HistoryItem b = HistoryTestEnv.row(VID_B);
        assertEquals(NAME_A, a.name);
        assertEquals("s0001", a.showId);
        assertEquals("2700", a.seconds);
        // The point is the 600 s start plus the playback that playUntil let pass, so it is checked
        // as the range 600 to 659 rather than as an exact value.
        assertTrue(a.point, Integer.parseInt(a.point) >= 600 && Integer.parseInt(a.point) < 660);
        assertEquals("2400", b.seconds);
        assertTrue(b.point, Integer.parseInt(b.point) >= 120 && Integer.parseInt(b.point) < 180);
        // the video site's stream URLs: recorded as its videos
        assertEquals(HistoryUtils.SITE_YK, a.site);
        assertEquals(HistoryUtils.SITE_YK, b.site);
        // The row's uid is the box's UDN, not a user.
        assertEquals(DevTestEnv.BOX_UDN, a.uid);
        assertEquals(2, HistoryTestEnv.rows().size());
    }

    @Test
    public void aPageUrlOfAnotherSiteIsRecordedOnceBuildSchemesGaveItItsSite() throws Exception {
        HurlRequest req = new HurlRequest().setClient(HistoryTestEnv.bridge().getDeviceByUuid(DevTestEnv.BOX_UDN))
                .setProjMode(DevProject.DevProjMode.NORMAL_2).setScene(DevProject.DevProjScene.LASTUSEDEV)
                .setTitle(NAME_A).setDuration(2700000).setProgress(60000)
                .setPlayUrl("http://127.0.0.1:17390/site/19/s0001/1.html");
        // The play URL is a page address of another site, not a stream URL, so the video site is
        // not known from the URL alone.
        HistoryTestEnv.castRequest(req);
        // the first status asks for the scheme and is not recorded
        HistoryTestEnv.playUntil(() -> null != HistoryTestEnv.bridge().getPlayStatus());
        // After the first status arrives there is still no row.
        assertTrue(HistoryTestEnv.rows().isEmpty());

        HistoryTestEnv.playUntil(() -> !HistoryTestEnv.rows().isEmpty());
        HistoryItem item = HistoryTestEnv.rows().get(0);
        // Site and video id come from the page path /site/19/s0001/1.html: site "19", named 站点十九,
        // and the joined parts "19-s0001-1".
        assertEquals("19", item.site);
        assertEquals("站点十九", item.siteName);
        assertEquals("19-s0001-1", item.videoId);
        assertFalse(item.androidUrl.isEmpty());
    }

    @Test
    public void pageGroupsEntriesAndDeletingOneLeavesTheOthers() throws Exception {
        HistoryTestEnv.write(VID_A, "s0001", NAME_A, 600, 2700, ago(60000));
        HistoryTestEnv.write(VID_B, "s0002", NAME_B, 120, 2400, ago(120000));
        // One minute and two minutes ago fall under 今天, three days ago under 七天内. Points show as
        // minutes: 600 s gives 10分钟, 120 s gives 2分钟, and 30 s gives 观看不足1分钟.
        HistoryTestEnv.write(VID_C, "s0003", NAME_C, 30, 6300, ago(3 * DAY));
        openPage();
        assertEquals("[今天, " + NAME_A + " 观看至10分钟, " + NAME_B + " 观看至2分钟, 七天内, " + NAME_C + " 观看不足1分钟]",
                shown().toString());

        // Edit mode shows the checkboxes, and the delete button counts the checked entries.
        click(R.id.edit_or_cancel);
        rowView(NAME_B).findViewById(R.id.checkbox).performClick();
        assertEquals("删除(1)", text(R.id.delete));
        click(R.id.delete);
        // Two group titles and three entries were five items; deleting one entry leaves 今天, A, 七天内
        // and C, which is 4.
        HistoryTestEnv.await(() -> 4 == list().getAdapter().getItemCount());
        assertEquals("[今天, " + NAME_A + " 观看至10分钟, 七天内, " + NAME_C + " 观看不足1分钟]", shown().toString());
        assertNull(HistoryTestEnv.row(VID_B));
        assertNotNull(HistoryTestEnv.row(VID_A));
        assertEquals("编辑", text(R.id.edit_or_cancel));

        // select all and delete: the empty layer
        click(R.id.edit_or_cancel);
        // Select-all checks both remaining entries, giving 删除(2).
        click(R.id.select_unselect);
        assertEquals("删除(2)", text(R.id.delete));
        click(R.id.delete);
        HistoryTestEnv.await(() -> find(R.id.empty_or_no_network).getVisibility() == View.VISIBLE);
        assertTrue(HistoryTestEnv.rows().isEmpty());
        assertEquals("暂无播放历史", ((TextView) find(R.id.empty_or_no_network).findViewById(R.id.text_tip)).getText().toString());
        // With no rows left, editing is disabled.
        assertFalse(find(R.id.edit_or_cancel).isEnabled());
    }

    @Test
    public void pullToRefreshEndsAndMergesWhatTheServerHeld() throws Exception {
        // Publishes an entry for the box straight to the server, so the local database does not
        // hold it and the page first shows only A.
        JsonObject held = new JsonObject();
        held.addProperty("deviceId", DevTestEnv.BOX_UDN);
        held.addProperty("videoId", VID_C);
        held.addProperty("showId", "s0003");
        held.addProperty("name", NAME_C);
        held.addProperty("site", "14");
        held.addProperty("point", "1800");
        held.addProperty("seconds", "6300");
        held.addProperty("showVideoType", "正片");
        held.addProperty("category", "电影");
        // Published 90 s ago, so after the merge it sorts under 今天, after A.
        held.addProperty("publishTime", System.currentTimeMillis() - 90000);
        assertEquals(MtopServer.RET_SUCCESS, MtopServer.get().handle(PlayLogHandler.API_PUBLISH, "1.0", held.toString()).retCode);
        HistoryTestEnv.write(VID_A, "s0001", NAME_A, 600, 2700, ago(60000));
        openPage();
        assertEquals("[今天, " + NAME_A + " 观看至10分钟]", shown().toString());

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) find(R.id.refresh);
        // Marks the layout refreshing and calls the fragment's listener as a swipe would;
        // refreshing turning false means the fragment ended the refresh.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) historyFragment()).onRefresh();
        HistoryTestEnv.await(() -> !refresh.isRefreshing());
        // The merged entry's point of 1800 s shows as 观看至30分钟.
        assertEquals("[今天, " + NAME_A + " 观看至10分钟, " + NAME_C + " 观看至30分钟]", shown().toString());
        // The merged row keeps the server's id.
        assertFalse(TextUtils.isEmpty(HistoryTestEnv.row(VID_C).id));
    }

    @Test
    public void tappingAnEntryOpensTheControlScreenFromItsPoint() throws Exception {
        // Records the control-screen calls that history taps make.
        VideoUiRecorder ui = VideoUiRecorder.install();
        HistoryTestEnv.write(VID_A, "s0001", NAME_A, 600, 2700, ago(60000));
        // watched to the end: starts again from 0
        HistoryTestEnv.write(VID_B, "s0002", NAME_B, 2395, 2400, ago(120000));
        openPage();

        rowView(NAME_A).performClick();
        rowView(NAME_B).performClick();
        // Each call gives vid, name and start seconds: A resumes at 600, while B at 2395 of 2400 s
        // restarts at 0.
        assertEquals("[control " + VID_A + " " + NAME_A + " 600, control " + VID_B + " " + NAME_B + " 0]", ui.calls.toString());
    }

    @Test
    public void theStripShowsTheRecentEntries() throws Exception {
        HistoryTestEnv.write(VID_A, "s0001", NAME_A, 600, 2700, ago(60000));
        HistoryTestEnv.write(VID_B, "s0002", NAME_B, 2395, 2400, ago(120000));
        final List<Object> clicked = new ArrayList<>();
        // The listener stores the clicked view's tag, which the adapter sets to the bound
        // HistoryItem.
        HistoryAdapter strip = new HistoryAdapter(RuntimeEnvironment.getApplication(), v -> clicked.add(v.getTag()));
        final List<List<HistoryItem>> recent = new ArrayList<>();
        // Queries up to 20 rows, newest first, as the strip would get them.
        HistoryManager.getInstance().query(20, result -> recent.add(result.getHistoryItems()));
        HistoryTestEnv.await(() -> !recent.isEmpty());
        strip.updateHistory(recent.get(0));

        List<String> shown = new ArrayList<>();
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // The raw cast lets the test call onCreateViewHolder and onBindViewHolder with a plain
        // ViewHolder.
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter) strip;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            shown.add(texts(holder.itemView));
            if (0 == i) {
                // Only the first row is clicked, so clicked holds A's item.
                holder.itemView.performClick();
            }
        }
        // Unlike the page, the strip shows B's 2395 of 2400 s as 已看完.
        assertEquals("[" + NAME_A + " 观看至10分钟, " + NAME_B + " 已看完]", shown.toString());
        assertEquals(VID_A, ((HistoryItem) clicked.get(0)).videoId);
    }

    @Test
    public void loginPublishesTheRowsRecordedBefore() throws Exception {
        HistoryTestEnv.write(VID_A, "s0001", NAME_A, 600, 2700, ago(60000));
        HistoryTestEnv.write(VID_B, "s0002", NAME_B, 120, 2400, ago(120000));
        // A row written locally has no server id before login.
        assertTrue(TextUtils.isEmpty(HistoryTestEnv.row(VID_A).id));

        // The manager's account receiver is registered with LocalBroadcastManager, so this
        // broadcast takes the place of a real login.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("passport_user_login"));
        // Each row gets an id once its upload succeeds.
        HistoryTestEnv.await(() -> !TextUtils.isEmpty(HistoryTestEnv.row(VID_A).id) && !TextUtils.isEmpty(HistoryTestEnv.row(VID_B).id));

        JsonObject q = new JsonObject();
        q.addProperty("deviceId", DevTestEnv.BOX_UDN);
        JsonElement data = MtopServer.get().handle(PlayLogHandler.API_QUERY, "1.0", q.toString()).data;
        // Querying by deviceId returns the box as the first model entry, with both rows and A's
        // point of 600 first.
        JsonObject device = data.getAsJsonObject().getAsJsonArray("model").get(0).getAsJsonObject();
        assertEquals("2", device.get("total").getAsString());
        assertEquals("600", device.getAsJsonArray("playLogList").get(0).getAsJsonObject().get("point").getAsString());
    }

    @Test
    public void unbindingTheBoxDropsItsRows() throws Exception {
        HistoryTestEnv.write(VID_A, "s0001", NAME_A, 600, 2700, ago(60000));
        LocalDevApiBu.api().unbindDevice();
        // Unbinding empties the history asynchronously, so the test waits for no rows.
        HistoryTestEnv.await(() -> HistoryTestEnv.rows().isEmpty());
    }

    // ------------------------------------------------------------ the page

    private void openPage() {
        // setup() takes the activity through create, start and resume, but the list loads
        // asynchronously, so the test waits until the list or the empty layer is shown.
        mPage = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        HistoryTestEnv.await(() -> find(R.id.history_list).isShown() || find(R.id.empty_or_no_network).isShown());
    }

    private Fragment historyFragment() {
        // The page hosts its history fragment in the support fragment manager, and it is the
        // refresh listener.
        for (Fragment f : mPage.getSupportFragmentManager().getFragments()) {
            if (f instanceof HistoryFragment) {
                return f;
            }
        }
        throw new AssertionError("no history fragment");
    }

    private View find(int id) {
        View v = mPage.findViewById(id);
        if (null == v) {
            // The failure names the view's resource entry, not its number.
            throw new AssertionError("no view " + mPage.getResources().getResourceEntryName(id));
        }
        return v;
    }

    private void click(int id) {
        // performClick returns false when the view has no click listener, so the assertion also
        // checks that the view was wired.
        assertTrue(find(id).performClick());
        HistoryTestEnv.await(() -> true);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private RecyclerView list() {
        return (RecyclerView) find(R.id.history_list);
    }

    /** The rows of the list, all laid out: group titles and "name progress" of the entries. */
    private List<String> shown() {
        RecyclerView list = list();
        // A fixed 1080 × 5000 measure and layout lets the RecyclerView create children in
        // Robolectric; 5000 px is tall enough for the few rows these tests write.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    private View rowView(String name) {
        shown();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            // An entry's text is its name, a space, then its progress, so group titles never
            // match.
            if (texts(list.getChildAt(i)).startsWith(name + " ")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Returns a TextView's own text; for a group, it joins the non-empty texts of its children,
     * depth first, with single spaces. Any other view gives an empty string.
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String t = texts(g.getChildAt(i));
                if (!t.isEmpty()) {
                    sb.append(sb.length() > 0 ? " " : "").append(t);
                }
            }
        }
        return sb.toString();
    }
}

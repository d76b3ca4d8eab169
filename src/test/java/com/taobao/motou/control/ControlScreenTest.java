/*
 * Drives VideoControlActivity under Robolectric against the simulated box that ControlTestEnv sets
 * up fresh for each test and takes down afterwards. Each test opens the screen with a VIEW intent
 * carrying a JSON "parameter", acts on its views or popups, then polls the box's status through
 * ControlTestEnv.await until the cast, seek, queue or setting shows there. Timed behaviour such as
 * tracking rounds, key repeats and episode ends is reached by moving the main looper's clock with
 * idleFor. Real sleeps are mixed in where work from other threads must catch up. Popups are
 * dialogs, so their rows and buttons are looked up by text in the latest dialog's view tree.
 */
package com.taobao.motou.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.activity.VideoControlActivity;
import com.taobao.motou.common.play.PlayController;
import com.taobao.motou.common.util.PhotoSaveUtil;
import com.taobao.motou.common.widget.SnapLayoutManager;
import com.taobao.motou.dev.DevTestEnv;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.dev.model.IBKey;
import com.taobao.motou.search.R;
import com.taobao.motou.stub.dlna.ShadowDlnaJni;
import com.taobao.motou.stub.dlna.SimRenderer;
import com.youku.dlnadmc.DlnaTestEnv;
import com.youku.dlnadmc.api.PlayRequest;
import com.youku.dlnadmc.api.PlayStatus;
import com.youku.usercenter.passport.PassportTestEnv;
import com.yunos.tvhelper.acctyk.biz.yklogin.YkLogin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The control screen (VideoControlActivity, ControlFragmentNew) casting catalogue videos to the
 * simulated box that is the current device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ControlScreenTest {
    /** Episodes 1 and 2 of the catalogue's first programme (45 min each). */
    private static final String VID1 = ControlTestEnv.VID1;
    /**
     * The queue test expects VID2 to VID5 to follow VID1 in this order, and VID6 to follow VID5.
     */
    private static final String VID2 = "XTTAwMDAwMDAwMDAy";
    private static final String VID3 = "XTTAwMDAwMDAwMDAz";
    private static final String VID4 = "XTTAwMDAwMDAwMDA0";
    private static final String VID5 = "XTTAwMDAwMDAwMDA1";
    private static final String VID6 = "XTTAwMDAwMDAwMDA2";
    /** Episode 7 of the first programme, for members (payTypeCode 210). */
    private static final String VID7 = "XTTAwMDAwMDAwMDA3";
    /** Titles of the catalogue's programmes of the head category "10000". */
    private static final String[] HEAD = {"长河星夜", "山海少年", "雾港迷踪", "回声", "周末厨房", "星球小队"};

    /**
     * The simulated renderer of the current test; its clicks list, capabilities map and private
     * "next" queue are read or changed directly.
     */
    private SimRenderer mBox;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new box and new play-chain singletons, so casts and history from one
        // test do not reach another.
        mBox = ControlTestEnv.setUp();
    }

    @After
    public void tearDown() throws Exception {
        // Runs even when the test fails, so the next setUp starts from a torn-down environment.
        ControlTestEnv.tearDown();
    }

    /** Opens the screen the way the openers do (VIEW motou://video_control with a "parameter"). */
    private static VideoControlActivity open(JSONObject parameter) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("motou://video_control"))
                .putExtra("parameter", parameter.toString());
        // setup() takes the activity through create, start, resume and visible, so it has sent its
        // first cast request when this returns.
        return Robolectric.buildActivity(VideoControlActivity.class, intent).setup().get();
    }

    /** Opens the screen casting vid from progressSec and waits until the box plays it. */
    private static VideoControlActivity openCasting(String vid, long progressSec) throws Exception {
        JSONObject p = new JSONObject().put("OPEN_TYPE", "OPEN_FROM_VID").put("vid", vid).put("title", "t");
        // A progress of 0 is left out, so the screen picks the start point itself; the first test
        // relies on this to resume from history.
        if (progressSec > 0) {
            p.put("progress", progressSec);
        }
        VideoControlActivity a = open(p);
        // Both checks are needed: the status may still hold an earlier vid, or this vid before the
        // box has started playing it.
        ControlTestEnv.await(() -> uri().contains("/" + vid + "/") && SimRenderer.PLAYING == state());
        return a;
    }

    private static PlayStatus status() {
        return ControlTestEnv.boxStatus();
    }

    private static String uri() {
        return status().getMediaInfo().getCurrentUri();
    }

    private static int state() {
        return status().getTransportInfo().getTransportState();
    }

    private static void idleFor(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due, which is
        // how timed polling and repeats are reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity a, int id) {
        // The view must exist and be a TextView, or this throws instead of failing an assertion.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The view showing text in the latest dialog (popups are dialogs). */
    private static View inDialog(String text) {
        // Runs pending work first, so a dialog that a click has just posted exists before it is
        // searched.
        DlnaTestEnv.idle();
        // Only the newest dialog is searched, so the popup opened last must be the one holding
        // text.
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull(text, v);
        return v;
    }

    /** The list row (an item view of a RecyclerView) showing text in the latest dialog. */
    private static View rowInDialog(String text) {
        View v = inDialog(text);
        // The text must sit inside a RecyclerView. Climbing to the direct child of the list gives
        // the row that the adapter made clickable, rather than its inner label.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static View find(View v, String text) {
        // contentEquals compares characters, so styled (Spanned) text matches plain text of the
        // same characters.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            // Depth-first in child order, so the first match in layout order wins when the same
            // text appears twice.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void castByIdStartsOnTheBoxAtThePointTheHistoryHolds() throws Exception {
        // a first cast, opened at 10:00, plays on and is recorded in the history
        openCasting(VID1, 600);
        PlayStatus s = status();
        // Opened at 600 s, so the box's position is at least 600000 ms; the cast URI carries an
        // mttk query parameter.
        assertTrue(uri(), uri().contains("&mttk="));
        assertEquals(VID1, s.getMediaInfo().getPrivateVId());
        assertTrue("at " + s.getPositionInfo().getRelTime(), s.getPositionInfo().getRelTime() >= 600000);
        // Twelve rounds of 1 s of looper time, with a short real sleep each, let tracking run on
        // and record the point in the history.
        for (int i = 0; i < 12; i++) {
            idleFor(1000);
            Thread.sleep(20);
        }
        // Stopping ends the first cast, so the second open has to start the box again rather than
        // find it already playing.
        PlayController.getInstance().stopPlay();
        ControlTestEnv.await(() -> SimRenderer.STOPPED == state());

        // cast by id again, without a point
        open(new JSONObject().put("OPEN_TYPE", "OPEN_FROM_VID").put("vid", VID1).put("title", "t"));
        ControlTestEnv.await(() -> SimRenderer.PLAYING == state());
        // At least 605000 ms, i.e. 5 s past the 600 s start: the start point comes from the
        // history, not from 0 or from the opening point.
        assertTrue("at " + status().getPositionInfo().getRelTime(), status().getPositionInfo().getRelTime() >= 605000);
    }

    @Test
    public void aVideoTheVideoServiceDoesNotKnowIsNotCast() throws Exception {
        open(new JSONObject().put("OPEN_TYPE", "OPEN_FROM_VID").put("vid", "XNoSuchVideo").put("title", "t"));
        // The screen reports the failure with a toast; until one appears there is nothing more to
        // check.
        ControlTestEnv.await(() -> null != ShadowToast.getLatestToast());

        // The box was never started, so it stays stopped.
        assertEquals(SimRenderer.STOPPED, state());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("XNoSuchVideo"));
    }

    @Test
    public void aMembersEpisodePlaysItsTrialWhoseBannerAsksForLoginThenGoesToBuy() throws Exception {
        VideoControlActivity a = openCasting(VID7, 0);
        View banner = a.findViewById(R.id.vc_trial_wrapper);
        // The banner only shows once the trial information has arrived after the cast starts.
        ControlTestEnv.await(banner::isShown);
        assertEquals("可试看6分钟", text(a, R.id.vc_trial_text).trim());
        assertEquals("开通会员看全集", text(a, R.id.vc_vip_pay));
        // the box is given the trial only
        assertEquals(360000, status().getMediaInfo().getMediaDuration());

        // Not logged in yet, so the banner opens a dialog whose login button starts the SMS login
        // screen.
        banner.performClick();
        inDialog(a.getString(R.string.account_btn_login_youku)).performClick();
        PassportTestEnv.ofApp().loginBySmsFromLoginScreen("13500001357");
        ControlTestEnv.await(() -> YkLogin.getInst().isLogined());
        // logged in: on to the main site's app, absent here, so to its market page
        banner.performClick();
        Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market", buy.getData().getScheme());
    }

    @Test
    public void castByUrlPlaysThePageVideoOnTheBox() throws Exception {
        String url = "http://127.0.0.1:17390/web/a/v/7.mp4?q=1";
        open(new JSONObject().put("OPEN_TYPE", "OPEN_FROM_URL").put("playUrl", url)
                .put("pageUrl", "http://127.0.0.1:17390/web/a/index.html").put("title", "网页视频").put("from", "网页站A"));
        // The expected URI is the page video URL with the mttk token added after its existing
        // query by "&".
        ControlTestEnv.await(() -> uri().startsWith(url + "&mttk="));

        PlayStatus s = status();
        // The box is told that this is an H5 (web page) cast and is given the page it came from.
        assertEquals(1, s.getMediaInfo().getPrivateH5Cast());
        assertEquals("http://127.0.0.1:17390/web/a/index.html", s.getMediaInfo().getPrivatePageUrlWhenH5Cast());
        assertEquals(SimRenderer.PLAYING, state());
    }

    @Test
    public void theScreenNamesTheBoxAndFollowsTitleProgressAndState() throws Exception {
        VideoControlActivity a = openCasting(VID1, 60);
        // Three seconds of looper time after a 60 s start put the shown progress at 00:01:00 to
        // 00:01:09, as the pattern below allows.
        idleFor(3000);

        assertEquals(DevTestEnv.BOX_NAME, text(a, R.id.vc_device_title));
        assertEquals("第1集", text(a, R.id.vc_video_title));
        assertTrue(text(a, R.id.vc_duration), text(a, R.id.vc_duration).matches("00:01:0\\d/00:45:00"));
        // The tips view stays hidden while the box plays.
        assertEquals(View.GONE, a.findViewById(R.id.vc_play_tips).getVisibility());

        // paused on the box; the status comes with the next tracking round
        DevTestEnv.bridge().sendClickEventIf(IBKey.ENTER);
        // Up to ten rounds of 500 ms, i.e. 5 s of looper time, for the next tracking round to
        // report the pause; the assertion after the loop fails if it never comes.
        for (int i = 0; i < 10 && View.VISIBLE != a.findViewById(R.id.vc_play_tips).getVisibility(); i++) {
            idleFor(500);
        }
        assertEquals(a.getString(R.string.continue_play), text(a, R.id.vc_play_tips));
    }

    @Test
    public void playPauseSeekAndStopReachTheBox() throws Exception {
        VideoControlActivity a = openCasting(VID1, 0);
        View bar = a.findViewById(R.id.play_bar);

        // The play button toggles: pause first, then play again.
        bar.findViewById(R.id.play).performClick();
        ControlTestEnv.await(() -> SimRenderer.PAUSED == state());
        bar.findViewById(R.id.play).performClick();
        ControlTestEnv.await(() -> SimRenderer.PLAYING == state());

        long before = status().getPositionInfo().getRelTime();
        bar.findViewById(R.id.forward).performClick();
        // One press of forward moves the position on by at least 10 s.
        ControlTestEnv.await(() -> status().getPositionInfo().getRelTime() >= before + 10000);

        a.findViewById(R.id.vc_cancel_wrapper).performClick();
        // Cancelling asks for confirmation; only the positive button stops the box.
        inDialog(a.getString(R.string.vc_positive)).performClick();
        ControlTestEnv.await(() -> SimRenderer.STOPPED == state());
    }

    @Test
    public void aCancelledPressOnTheVolumeZoneStopsRepeating() throws Exception {
        VideoControlActivity a = openCasting(VID1, 0);
        // Until the bridge supports click events the pad cannot send keys, so the press would be
        // lost.
        ControlTestEnv.await(() -> DevTestEnv.bridge().supportClickEvent());
        View pad = a.findViewById(R.id.vc_control_wrapper);
        // Views may have no size when nothing lays them out; a 400 by 400 box gives the pad zones.
        if (0 == pad.getWidth()) {
            pad.layout(0, 0, 400, 400);
        }
        // in the ring straight above the centre: volume up
        float x = pad.getWidth() / 2f;
        // With 400 by 400: x = 200, y = 200 - 150 = 50, a point 150 px above the centre in the
        // upper part of the ring.
        float y = pad.getHeight() / 2f - pad.getWidth() * 0.375f;
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        ControlTestEnv.await(() -> mBox.clicks.contains("VOLUP"));
        // the gesture is taken away instead of the finger lifting
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, x, y, 0));
        // Three seconds of looper time in which a repeat would fire if the cancel had not stopped
        // it.
        for (int i = 0; i < 3; i++) {
            idleFor(1000);
            Thread.sleep(20);
        }
        DlnaTestEnv.idle();
        // Only the press itself gives VOLUP; any repeat after the cancel would raise the count.
        assertEquals(mBox.clicks.toString(), 1, Collections.frequency(mBox.clicks, "VOLUP"));
    }

    @Test
    public void aDefinitionChangeReachesTheBox() throws Exception {
        VideoControlActivity a = openCasting(VID1, 0);
        // The first cast uses the mp4hd definition.
        assertTrue(uri(), uri().contains("/mp4hd."));
        View definition = a.findViewById(R.id.vc_definition_wrapper);
        // The definition control becomes clickable only once the video's definitions are known.
        ControlTestEnv.await(definition::isClickable);

        definition.performClick();
        rowInDialog("超清").performClick();
        // The new definition shows in the cast URI's path; on failure the URI is printed.
        ControlTestEnv.await(() -> uri().contains("/" + VID1 + "/mp4hd2."), () -> uri());
    }

    @Test
    public void aLanguageChangeReachesTheBox() throws Exception {
        VideoControlActivity a = openCasting(VID1, 0);
        // The language control is shown only for a video with languages; the test catalogue gives
        // VID1 two.
        ControlTestEnv.await(() -> View.VISIBLE == a.findViewById(R.id.vc_language_wrapper).getVisibility());

        a.findViewById(R.id.vc_language_wrapper).performClick();
        rowInDialog("粤语").performClick();
        // A language change casts the vid of the chosen language version.
        ControlTestEnv.await(() -> uri().contains("/" + ControlTestEnv.VID1_YUE + "/"), () -> uri());
    }

    @Test
    public void anEpisodeChangeReachesTheBox() throws Exception {
        VideoControlActivity a = openCasting(VID1, 0);
        // The episode list comes from the programme, so it must have loaded before the picker has
        // rows.
        ControlTestEnv.await(() -> null != PlayController.getInstance().getProgramme());

        a.findViewById(R.id.vc_more_wrapper).performClick();
        inDialog(a.getString(R.string.vc_xuanji)).performClick();
        rowInDialog("2").performClick();
        ControlTestEnv.await(() -> uri().contains("/" + VID2 + "/"));
        assertEquals(VID2, status().getMediaInfo().getPrivateVId());
    }

    @Test
    public void aSpeedChangeReachesTheBox() throws Exception {
        // The box declares the speed capability, and the renderer update makes the bridge see it
        // before the screen opens.
        mBox.capabilities.put(DeviceClient.CAPABILITY_SET_SPEED, 1);
        ShadowDlnaJni.updateRenderer(DevTestEnv.BOX_UDN);
        ControlTestEnv.await(() -> DevTestEnv.bridge().getDeviceByUuid(DevTestEnv.BOX_UDN).supportSetSpeed());
        VideoControlActivity a = openCasting(VID1, 0);
        // Gives the screen looper time to read the device's abilities before the menu is opened.
        idleFor(1500);

        a.findViewById(R.id.vc_more_wrapper).performClick();
        inDialog("1.5X").performClick();
        // 1.5f is exactly representable, so comparing with == is exact.
        ControlTestEnv.await(() -> 1.5f == status().getTransportInfo().getSpeed());
    }

    @Test
    public void theNextEpisodeFollowsAtTheEnd() throws Exception {
        // 2690 s is 10 s before the end of the 45-minute (2700 s) episode.
        openCasting(VID1, 2690);
        // Up to 30 s of looper time for the box to reach the end and go on to the next episode.
        for (int i = 0; i < 30 && !uri().contains("/" + VID2 + "/"); i++) {
            idleFor(1000);
            Thread.sleep(10);
        }
        assertTrue(uri(), uri().contains("/" + VID2 + "/"));
    }

    @Test
    public void castingTheEpisodeAfterTheQueuedOnesQueuesTheEpisodesThatFollowIt() throws Exception {
        openCasting(VID1, 0);
        // three hours of 45-minute episodes are queued after episode 1
        ControlTestEnv.await(() -> Arrays.asList(VID2, VID3, VID4, VID5).equals(queuedVids()), () -> queuedVids().toString());

        openCasting(VID5, 0);
        // Casting VID5 replaces the queue with the episodes after VID5, starting with VID6.
        ControlTestEnv.await(() -> !queuedVids().isEmpty() && VID6.equals(queuedVids().get(0)), () -> queuedVids().toString());
    }

    /** The vids the box plays after the current one, in order. */
    @SuppressWarnings("unchecked")
    private List<String> queuedVids() throws Exception {
        // SimRenderer keeps its queue in a private field, read here by reflection.
        Field f = SimRenderer.class.getDeclaredField("next");
        f.setAccessible(true);
        List<String> vids = new ArrayList<>();
        // Iterates over a copy, so the loop is unaffected if the box changes its queue meanwhile.
        for (PlayRequest r : new ArrayList<>((List<PlayRequest>) f.get(mBox))) {
            vids.add(r.getVid());
        }
        return vids;
    }

    @Test
    public void aScreenshotIsSavedAsAFile() throws Exception {
        // The screenshot is written to external storage; write permission is granted before the
        // screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoControlActivity a = openCasting(VID1, 0);
        // Capture goes over the IDC connection to the box, so it must be up before the click.
        ControlTestEnv.await(() -> DevTestEnv.bridge().isIdcEstablished());
        final File dir = new File(PhotoSaveUtil.getScreenshotPath());

        a.findViewById(R.id.vc_screen_capture_wrapper).performClick();
        // listFiles() gives null while the directory does not exist, hence the null check before
        // the length.
        ControlTestEnv.await(() -> null != dir.listFiles() && dir.listFiles().length > 0);
        assertTrue(dir.listFiles()[0].length() > 0);
    }

    @Test
    public void theCarouselShowsTheCataloguesHeadCategory() throws Exception {
        // An empty parameter casts nothing; the screen only shows its recommendations.
        VideoControlActivity a = open(new JSONObject());
        final RecyclerView head = (RecyclerView) a.findViewById(R.id.recommend_head);
        ControlTestEnv.await(() -> head.getAdapter().getItemCount() > 0);

        // the catalogue's programmes of category "10000", in catalogue order; the title is the one
        // in the middle
        assertEquals(HEAD.length, head.getAdapter().getItemCount());
        // The title follows the carousel item that the snapping layout manager has in the middle.
        assertEquals(HEAD[((SnapLayoutManager) head.getLayoutManager()).getCurrentPos()], text(a, R.id.title));
        // the web page tab, then the catalogue's other categories
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tabLayout);
        // One web page tab plus the catalogue's other four categories.
        assertEquals(5, tabs.getTabCount());
    }
}

/*
 * Exercises the mtop request layer through the support API, against the replacement mtop server
 * that SupportTestEnv.initApp resets. Requests are plain classes whose public fields carry the API
 * name, the version and the parameters, and answers are parsed into ProgrammeResp. A Recorder
 * listener keeps the request and either the response or the error. Its done() condition lets
 * SupportTestEnv.waitFor run the main looper until one callback has arrived. The tests cover a
 * known API answering, an unknown API failing, and a cancelled request staying silent.
 */
package com.yunos.tvhelper.support.biz.mtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.support.annotation.NonNull;

import com.yunos.tvhelper.support.SupportTestEnv;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MtoperTest {

    /**
     * Its fields form the request: API_NAME and VERSION pick the API, and id and siteIds are sent
     * as parameters. With siteIds "14" the first test gets back only that one site.
     */
    public static class ByVidReq extends MtopPublic.TvhMtopReq {
        public String API_NAME = "mtop.youku.dongle.video.getByVideoId";
        public String VERSION = "1.0";
        public String id;
        public String siteIds = "14";

        @Override
        public boolean checkValidMtopDo() {
            // Returns true unconditionally; these test requests carry no check of their own.
            return true;
        }
    }

    public static class NoSuchApiReq extends MtopPublic.TvhMtopReq {
        public String API_NAME = "mtop.test.noSuchApi";
        public String VERSION = "1.0";

        @Override
        public boolean checkValidMtopDo() {
            return true;
        }
    }

    public static class ProgrammeResp implements MtopPublic.IMtopDo {
        public String httpStatusCode;
        public Programme model;

        @Override
        public boolean checkValidMtopDo() {
            // Valid only once the model object has been parsed from the answer.
            return null != model;
        }
    }

    public static class Programme {
        public String title;
        public List<Site> sites;
    }

    public static class Site {
        public String siteId;
        public List<Video> videos;
    }

    public static class Video {
        public String vidStr;
        public int section;
    }

    /**
     * Single use: the fields are set by whichever callback runs and are never cleared, so each
     * request gets its own Recorder.
     */
    private static class Recorder implements MtopPublic.IMtopListener<ProgrammeResp> {
        MtopPublic.MtopBaseReq mReq;
        ProgrammeResp mResp;
        MtopPublic.MtopErr mErr;

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull ProgrammeResp resp, MtopPublic.MtopDataSource dataSrc) {
            mReq = req;
            mResp = resp;
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            mReq = req;
            mErr = err;
        }

        Callable<Boolean> done() {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Both callbacks set mReq, so this becomes true as soon as either the success
                    // or the failure path has run.
                    return null != mReq;
                }
            };
        }
    }

    @Before
    public void setUp() throws Exception {
        SupportTestEnv.start();
    }

    @After
    public void tearDown() {
        SupportTestEnv.stop();
    }

    @Test
    public void theProgrammeOfAVideoComesBackWithOnlyTheAskedSite() throws Exception {
        ByVidReq req = new ByVidReq();
        req.id = "XTTAwMDAwMDAwMDAy";
        Recorder rec = new Recorder();
        SupportApiBu.api().mtop().sendReq(req, ProgrammeResp.class, rec);
        SupportTestEnv.waitFor(rec.done());

        assertSame(req, rec.mReq);
        assertNull(rec.mErr);
        assertEquals("长河星夜", rec.mResp.model.title);
        assertEquals(1, rec.mResp.model.sites.size());
        Site site = rec.mResp.model.sites.get(0);
        assertEquals("14", site.siteId);
        // Asking by one video id returns the whole programme: 12 videos on site 14.
        assertEquals(12, site.videos.size());
        // The asked video is the second entry (index 1), which is section 2 of the 12.
        assertEquals(req.id, site.videos.get(1).vidStr);
        assertEquals(2, site.videos.get(1).section);
    }

    @Test
    public void anUnknownApiReachesTheFailurePath() throws Exception {
        Recorder rec = new Recorder();
        NoSuchApiReq req = new NoSuchApiReq();
        SupportApiBu.api().mtop().sendReq(req, ProgrammeResp.class, rec);
        SupportTestEnv.waitFor(rec.done());

        assertSame(req, rec.mReq);
        assertNull(rec.mResp);
        assertEquals(MtopPublic.MtopErr.ERR_MTOP_SYS, rec.mErr);
    }

    @Test
    public void aCancelledRequestIsNotAnswered() throws Exception {
        ByVidReq req = new ByVidReq();
        req.id = "XTTAwMDAwMDAwMDAy";
        final Recorder rec = new Recorder();
        SupportApiBu.api().mtop().sendReq(req, ProgrammeResp.class, rec);
        // Cancelling is keyed by the listener, not by the request, and takes effect at once, as
        // isPendingReq shows on the next line.
        SupportApiBu.api().mtop().cancelReqIf(rec);
        assertFalse(SupportApiBu.api().mtop().isPendingReq(rec));

        // a second request shows when the first one's answer would have arrived
        Recorder later = new Recorder();
        // Its id is left null; all that is used is that its callback arrives.
        SupportApiBu.api().mtop().sendReq(new ByVidReq(), ProgrammeResp.class, later);
        SupportTestEnv.waitFor(later.done());
        assertNull(rec.mReq);
    }
}

/*
 * Checks the video-info lookup of UpsApiBu against the local UPS server: a known video yields one
 * stream per definition, and an unknown one yields the server's error code. setUp starts the
 * support environment with the API and business bundle class names, and tearDown stops it. Each
 * lookup reports through mListener into mInfo or mError. SupportTestEnv.waitFor then polls mDone
 * until one of the two is set.
 */
package com.yunos.tvhelper.ups.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.taobao.motou.stub.ups.UpsServer;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.yunos.tvhelper.support.SupportTestEnv;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ups.api.UpsApiBu;
import com.yunos.tvhelper.ups.api.UpsPublic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpsBizBuTest {

    /**
     * Set by whichever listener callback fires; both stay null until the request ends, which is
     * what mDone relies on.
     */
    private SdkVideoInfo mInfo;
    private VideoRequestError mError;

    private final UpsPublic.UpsRequestListener mListener = new UpsPublic.UpsRequestListener() {
        @Override
        public void onVideoUrlInfo(SdkVideoInfo info) {
            mInfo = info;
        }

        @Override
        public void onVideoInfoFail(VideoRequestError error) {
            mError = error;
        }
    };

    private final Callable<Boolean> mDone = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            // True after either outcome, so a failing request also ends the wait.
            return null != mInfo || null != mError;
        }
    };

    @Before
    public void setUp() throws Exception {
        // Starts the support environment with both bundle class names; the tests use UpsApiBu only
        // after this.
        SupportTestEnv.start("com.yunos.tvhelper.ups.api.UpsApiBu", "com.yunos.tvhelper.ups.biz.UpsBizBu");
    }

    @After
    public void tearDown() {
        SupportTestEnv.stop();
    }

    @Test
    public void theGuideVideoHasAStreamPerDefinition() throws Exception {
        // The guide video id is read from the online config, so the test follows whatever id that
        // config supplies.
        String vid = SupportApiBu.api().orange().motou().guideVid;
        UpsApiBu.api().getVideoInfo(RuntimeEnvironment.getApplication(), vid, mListener);
        SupportTestEnv.waitFor(mDone);

        assertNull(mError);
        assertEquals(vid, mInfo.getVid());
        assertEquals(51000, mInfo.getDuration());
        // Both lists are expected in the order HD2, HD, SD, from the highest definition down.
        assertEquals("[HD2, HD, SD]", UpsApiBu.api().getSupportDefinitionList(mInfo).toString());
        assertEquals("[HD2, HD, SD]", UpsApiBu.api().getAllDefinitionList(mInfo).toString());
        // The expected URL is built from the vid and the mp4hd2 stream name.
        String hd2 = "http://127.0.0.1:17390/youku.com/vod/" + vid + "/mp4hd2.m3u8";
        assertEquals(hd2, UpsApiBu.api().getUrlByQuality(mInfo, UpsPublic.Definition.HD2.mQuality));
        // no 1080P stream: the nearest quality is given
        assertEquals(hd2, UpsApiBu.api().getUrlByQuality(mInfo, UpsPublic.Definition.HD3.mQuality));
    }

    @Test
    public void anUnknownVideoFails() throws Exception {
        UpsApiBu.api().getVideoInfo(RuntimeEnvironment.getApplication(), "XNoSuchVideo", mListener);
        SupportTestEnv.waitFor(mDone);

        assertNull(mInfo);
        // The listener's error code equals the server's ERR_NO_VIDEO, showing that the code is
        // passed through unchanged.
        assertEquals(UpsServer.ERR_NO_VIDEO, mError.getErrorCode());
    }
}

package com.yunos.tvhelper.support.biz.orange;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.taobao.motou.activity.VideoControlActivity;
import com.taobao.motou.control.ControlTestEnv;
import com.taobao.motou.stub.orangeserver.OrangeServer;
import com.yunos.tvhelper.support.api.SupportApiBu;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrangeTest {
    /** The guide's own address; its video id is one the video service does not know. */
    private static final String GUIDE_URL = "http://127.0.0.1:17390/web/guide/intro.mp4";

    @Before
    public void setUp() throws Exception {
        // this test's own remote config, read when the support bundle starts
        File data = File.createTempFile("orange", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), ("{\"AppOcfg_motou\": {\"guide_vid\": \"XNoSuchGuide\", \"guide_play_url\": \""
                + GUIDE_URL + "\"}}").getBytes(StandardCharsets.UTF_8));
        System.setProperty(OrangeServer.PROP_DATA, data.getPath());
        ControlTestEnv.setUp();
    }

    @After
    public void tearDown() throws Exception {
        ControlTestEnv.tearDown();
        System.clearProperty(OrangeServer.PROP_DATA);
    }

    @Test
    public void theGuideOfTheRemoteConfigPlaysWhenTheVideoServiceLacksItsVideo() throws Exception {
        // the control screen opened as the user centre's tutorial entry opens it
        JSONObject p = new JSONObject().put("OPEN_TYPE", "OPEN_FROM_VID").put("fromPage", "user")
                .put("vid", SupportApiBu.api().orange().motou().guideVid).put("title", "新手教程");
        Robolectric.buildActivity(VideoControlActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("motou://video_control")).putExtra("parameter", p.toString())).setup();

        // a first cast: the guide's own address plays on the box
        ControlTestEnv.await(() -> ControlTestEnv.boxStatus().getMediaInfo().getCurrentUri().startsWith(GUIDE_URL));
    }
}

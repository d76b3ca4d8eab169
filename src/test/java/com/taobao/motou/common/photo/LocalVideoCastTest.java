/*
 * Casts a local video from the video folder to the simulated box and checks that the box plays the
 * phone-side server's download url for that file. setUp takes the first simulated renderer, loads
 * the video UI bundle, installs the fake media store and then resets the shared photo manager, in
 * that order, so the manager reads this test's store. The test walks from the folder page to the
 * video list and waits until the phone-side server answers the file's url. It then taps the video
 * and compares the renderer's current uri, its transport state and the served bytes with the file.
 */
package com.taobao.motou.common.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;

import com.taobao.motou.common.DevPagesTestEnv;
import com.taobao.motou.common.Pages;
import com.taobao.motou.common.R;
import com.taobao.motou.dev.DevTestEnv;
import com.taobao.motou.stub.dlna.ShadowDlnaJni;
import com.taobao.motou.stub.dlna.SimRenderer;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.youku.dlnadmc.api.PlayStatus;
import com.yunos.lego.LegoTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoCastTest {
    /**
     * The box the cast goes to; its record of fetched images shows whether the video was treated
     * as a photo.
     */
    private SimRenderer mBox;

    @Before
    public void setUp() throws Exception {
        mBox = DevPagesTestEnv.setUp(false).get(0);
        LegoTestEnv.load("com.taobao.motou.UiVideoBu");
        PhotoTestEnv.setUp();
        PhotoTestEnv.freshPhotoManager();
    }

    @After
    public void tearDown() throws Exception {
        DevPagesTestEnv.tearDown();
    }

    @Test
    public void tapCastsTheVideoFromThePhoneSideServer() throws Exception {
        // The space in the name makes url encoding matter: URLEncoder turns "v 1.mp4" into
        // "v+1.mp4" and the slashes of the absolute path into %2F.
        File video = PhotoTestEnv.file("DCIM/Camera/v 1.mp4", 64 * 1024, 7);
        PhotoTestEnv.addVideo(video, 100);
        PhotoDirActivity folders = Pages.open(PhotoDirActivity.class);
        final RecyclerView dirs = Pages.find(folders, R.id.dir_list);
        DevPagesTestEnv.await(() -> 1 == dirs.getChildCount());
        // No image rows were added, so the folder page shows only its heading and the local-video
        // entry.
        assertEquals("[投照片, 本地视频]", Pages.texts(folders.getWindow().getDecorView()).toString());
        Pages.tap(dirs, dirs.getChildAt(0));
        LocalVideoActivity page = Pages.openNext(LocalVideoActivity.class);
        final RecyclerView list = Pages.find(page, R.id.video_list);
        DevPagesTestEnv.await(() -> 1 == list.getChildCount());
        assertEquals("v 1.mp4", Pages.text(list.getChildAt(0)));
        // the server callbacks reach the stack when it restarts
        DevPagesTestEnv.await(() -> null != PhotoTestEnv.fetch(url(video)));
        final String url = url(video);

        Pages.tap(list, list.getChildAt(0));
        DevPagesTestEnv.await(() -> url.equals(status().getMediaInfo().getCurrentUri()));
        assertEquals(PlayStatus.TransportInfo.STATE_PLAYING, status().getTransportInfo().getTransportState());
        // The bytes the phone-side server hands out for the url must be exactly the file's 64 KB.
        assertArrayEquals(Files.readAllBytes(video.toPath()), PhotoTestEnv.fetch(url));
        assertFalse("not taken as an image", mBox.fetchedImages.containsKey(url));
    }

    /**
     * Must equal, character for character, the uri the renderer receives, because the test
     * compares the two with equals.
     */
    private static String url(File video) throws Exception {
        return MTDlnaApi.getInstance().getHttpServerHostAndPort() + "/motouphotocast/downloadvideo?&urlfrom=motou_android&filename="
                + URLEncoder.encode(video.getAbsolutePath(), "utf-8");
    }

    private PlayStatus status() {
        return ShadowDlnaJni.getRendererStatus(DevTestEnv.BOX_UDN);
    }
}

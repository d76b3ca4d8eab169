/*
 * Exercises photo casting from the folder list to the box: which folders appear, how a tap, a
 * swipe and Back drive the renderer, and what a storage denial does. setUp registers five image
 * rows over real files of known sizes and dates, so each assertion can be worked out from those
 * numbers. openFolders waits for the folder list to reach three rows before a test reads it. The
 * cast test needs the phone-side server to be up, because the box fetches the image bytes from the
 * url that imageUrl builds.
 */
package com.taobao.motou.common.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.taobao.motou.common.DevPagesTestEnv;
import com.taobao.motou.common.Pages;
import com.taobao.motou.common.R;
import com.taobao.motou.dev.DevTestEnv;
import com.taobao.motou.stub.dlna.ShadowDlnaJni;
import com.taobao.motou.stub.dlna.SimRenderer;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.youku.dlnadmc.api.PlayStatus;
import com.yunos.tvhelper.ui.app.view.LayerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoCastTest {
    private SimRenderer mBox;
    private File mA;
    private File mB;

    @Before
    public void setUp() throws Exception {
        mBox = DevPagesTestEnv.setUp(false).get(0);
        PhotoTestEnv.setUp();
        PhotoTestEnv.freshPhotoManager();
        // a.jpg (200 KB, date 300) and b.jpg (150 KB, date 200) are the two Camera photos; their
        // different seeds give them different bytes, so the byte comparisons can tell them apart.
        mA = PhotoTestEnv.file("DCIM/Camera/a.jpg", 200 * 1024, 1);
        mB = PhotoTestEnv.file("DCIM/Camera/b.jpg", 150 * 1024, 2);
        PhotoTestEnv.addImage(mA, 300);
        PhotoTestEnv.addImage(mB, 200);
        PhotoTestEnv.addImage(PhotoTestEnv.file("Pictures/Screenshots/s.png", 120 * 1024, 3), 250);
        // too small for the folder list, and a filtered folder
        PhotoTestEnv.addImage(PhotoTestEnv.file("DCIM/Camera/small.jpg", 50 * 1024, 4), 400);
        PhotoTestEnv.addImage(PhotoTestEnv.file("Android/Cache/c.jpg", 200 * 1024, 5), 500);
    }

    @After
    public void tearDown() throws Exception {
        DevPagesTestEnv.tearDown();
    }

    private PhotoDirActivity openFolders() {
        PhotoDirActivity page = Pages.open(PhotoDirActivity.class);
        final RecyclerView list = Pages.find(page, R.id.dir_list);
        DevPagesTestEnv.await(() -> 3 == list.getChildCount());
        return page;
    }

    @Test
    public void foldersOfImagesOf100KbOrMoreNewestFirst() {
        PhotoDirActivity page = openFolders();
        // Worked from setUp: Camera keeps a.jpg and b.jpg (2张), and Screenshots keeps s.png (1张).
        // small.jpg is under 100 KB, and the Android/Cache folder is left out. Camera comes first
        // because its newest kept photo, date 300, is newer than s.png at 250.
        assertEquals("[投照片, 相机, 2张, 截屏, 1张, 本地视频]", Pages.texts(page.getWindow().getDecorView()).toString());
    }

    @Test
    public void tapCastsThePhotoSwipeCastsTheNextAfterTheDebounceBackStops() throws Exception {
        PhotoDirActivity folders = openFolders();
        final String urlA = PhotoTestEnv.imageUrl("Camera", mA, 0);
        // the server callbacks reach the stack when it restarts
        DevPagesTestEnv.await(() -> null != MTDlnaApi.getInstance().getHttpServerHostAndPort()
                && null != PhotoTestEnv.fetch(PhotoTestEnv.imageUrl("Camera", mA, 0)));

        LocalPhotoActivity.open(folders, "Camera");
        LocalPhotoActivity page = Pages.openNext(LocalPhotoActivity.class);
        final RecyclerView thumbs = Pages.find(page, R.id.thumb_list);
        DevPagesTestEnv.await(() -> 2 == thumbs.getChildCount());
        TextView title = Pages.find(page, R.id.top_title);
        assertEquals("相机", Pages.text(title));

        // Tapping the first thumbnail casts a.jpg as position 0; the wait needs both the
        // renderer's uri and the box's fetch of the bytes.
        Pages.tap(thumbs, thumbs.getChildAt(0));
        final String url0 = PhotoTestEnv.imageUrl("Camera", mA, 0);
        DevPagesTestEnv.await(() -> url0.equals(status().getMediaInfo().getCurrentUri()) && mBox.fetchedImages.containsKey(url0));
        assertArrayEquals(Files.readAllBytes(mA.toPath()), mBox.fetchedImages.get(url0));
        // The counter and the visible second layer show that the page is in its single-photo view.
        assertEquals("1/2", Pages.text(title));
        LayerLayout layers = Pages.find(page, R.id.layers);
        assertTrue(layers.isLayerVisible(1));

        ViewPager pager = Pages.find(page, R.id.photo_pager);
        // The swipe to position 1 is not cast at once: 400 ms later the box still shows a.jpg.
        // Only after another 100 ms and the wait does b.jpg's url arrive, so the delay is longer
        // than 400 ms.
        pager.setCurrentItem(1);
        DevTestEnv.idleFor(400);
        assertEquals("not before the debounce", url0, status().getMediaInfo().getCurrentUri());
        DevTestEnv.idleFor(100);
        final String url1 = PhotoTestEnv.imageUrl("Camera", mB, 1);
        DevPagesTestEnv.await(() -> url1.equals(status().getMediaInfo().getCurrentUri()) && mBox.fetchedImages.containsKey(url1));
        assertArrayEquals(Files.readAllBytes(mB.toPath()), mBox.fetchedImages.get(url1));
        assertEquals("2/2", Pages.text(title));

        // Back from the photo view stops playback on the box and returns to the thumbnail layer
        // with the folder title, instead of finishing the activity.
        page.onBackPressed();
        DevPagesTestEnv.await(() -> PlayStatus.TransportInfo.STATE_STOPPED == status().getTransportInfo().getTransportState());
        assertFalse(page.isFinishing());
        assertTrue(layers.isLayerVisible(0));
        assertEquals("相机", Pages.text(title));
    }

    @Test
    public void storageDeniedClosesTheFolders() {
        // With both storage permissions denied, the page asks only for WRITE_EXTERNAL_STORAGE, and
        // answering that request with a denial must finish the page.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoDirActivity page = Pages.open(PhotoDirActivity.class);
        ShadowActivity.PermissionsRequest req = shadowOf(page).getLastRequestedPermission();
        assertEquals(Arrays.asList(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(req.requestedPermissions));
        page.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(page.isFinishing());
    }

    /**
     * Read straight from the simulated DLNA layer, so it reflects what the box was told rather
     * than what the page shows.
     */
    private PlayStatus status() {
        return ShadowDlnaJni.getRendererStatus(DevTestEnv.BOX_UDN);
    }
}

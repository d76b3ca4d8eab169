/*
 * Checks that remote keys, joystick holds and the screenshot page reach the simulated box. Set-up
 * finds the box, polls it through the device bridge by IP, UDN and name, and waits until the
 * bridge reports its IDC link as established. Each test therefore starts with a connected box. A
 * plain BaseActivity acts as the caller, and startNext builds whatever activity the caller was
 * asked to start.
 */
package com.yunos.tvhelper.ui.rc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.motou.dev.DevTestEnv;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.funif.DeviceKey;
import com.taobao.motou.stub.dlna.SimRenderer;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.screenshot.ScreenshotActivity;
import com.yunos.tvhelper.ui.weex.WeexTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The remote keys, the joystick and the TV screenshot reach the current box.
 */
@RunWith(RobolectricTestRunner.class)
public class RcAndScreenshotTest {
    private SimRenderer mBox;
    private BaseActivity mCaller;
    private IDeviceBridge mBridge;

    @Before
    public void setUp() throws Exception {
        mBox = WeexTestEnv.setUp();
        mBridge = DevTestEnv.bridge();
        DevTestEnv.findBox();
        DeviceKey key = new DeviceKey();
        key.setIP(mBox.ip);
        key.setUUID(WeexTestEnv.BOX_UDN);
        key.setName(mBox.apName);
        mBridge.pollDevice(key);
        // Keys and screenshots are only tried once the link is up.
        DevTestEnv.await(() -> mBridge.isIdcEstablished());
        mCaller = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        WeexTestEnv.tearDown();
    }

    /**
     * Checks that the started intent names the expected class, then builds that activity from the
     * same intent so its extras carry over.
     */
    private <T extends BaseActivity> T startNext(Class<T> clz) {
        Intent next = shadowOf(mCaller).getNextStartedActivity();
        assertEquals(clz.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(clz, next).setup().get();
    }

    @Test
    public void rcKeysAreClicksOnTheBox() {
        UiApiBu.rc().openRcGroup(mCaller);
        RcActivity rc = startNext(RcActivity.class);
        // The remote shows the name of the box in use.
        assertEquals(WeexTestEnv.BOX_NAME, ((TextView) rc.findViewById(R.id.rc_dev)).getText().toString());

        rc.findViewById(R.id.rc_key_volup).performClick();
        // Keys are sent asynchronously; the box records key names in clicks.
        DevTestEnv.await(() -> mBox.clicks.contains("VOLUP"));
    }

    @Test
    public void joystickHoldsTheKeyDownOnTheBox() {
        UiApiBu.rc().openJoystickGroup(mCaller);
        RcActivity rc = startNext(RcActivity.class);
        View left = rc.findViewById(R.id.rc_key_left);
        long t = SystemClock.uptimeMillis();
        // Pressed at time t and released 300 ms later; the view must read as pressed while held,
        // and the box must record LEFT.
        left.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(left.isPressed());
        left.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 1, 1, 0));
        DevTestEnv.await(() -> mBox.clicks.contains("LEFT"));
    }

    @Test
    public void screenshotShowsTheBoxScreen() {
        UiApiBu.screenshot().open(mCaller);
        final ScreenshotActivity shot = startNext(ScreenshotActivity.class);
        // The screenshot arrives asynchronously; once the image view has a drawable, the status
        // text must read screenshot_done.
        DevTestEnv.await(() -> null != ((ImageView) shot.findViewById(R.id.screenshot_img)).getDrawable());
        assertEquals(shot.getString(R.string.screenshot_done),
                ((TextView) shot.findViewById(R.id.screenshot_stat)).getText().toString());
        assertNotNull(shot);
    }
}

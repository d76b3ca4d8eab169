/*
 * Sends remote-control keys to the device the device bridge is polling. onCreate reads the mode
 * from the intent, falling back to RC when it is missing, then labels the title and the device and
 * binds five key views. bindKey installs a click listener in RC mode and a touch listener in
 * joystick mode. The click listener sends one click, while the touch listener sends a key down on
 * touch and a key up on release or cancel. Each press may also vibrate, depending on a preference
 * read at that moment.
 */
package com.yunos.tvhelper.ui.rc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.dev.model.IBKey;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.misc.VibratorCfg;
import com.yunos.tvhelper.utils.pref.PrefMgr;

/**
 * Remote keys of the current box. In RC mode a tap sends one click (or a key down and up where
 * the box takes no clicks); in joystick mode a key is held down while the finger stays on it.
 */
public class RcActivity extends BaseActivity {

    private String tag() {
        return LogEx.tag(this);
    }

    public enum RcMode {
        RC,
        JOYSTICK
    }

    /**
     * Key of the mode extra; the enum travels in the intent as a Serializable.
     */
    private static final String EXTRA_MODE = "rc_mode";

    public static void open(Activity caller, RcMode mode) {
        AssertEx.logic(null != caller);
        AssertEx.logic(null != mode);
        caller.startActivity(new Intent(caller, RcActivity.class).putExtra(EXTRA_MODE, mode));
    }

    private IDeviceBridge mDeviceBridge;
    private RcMode mMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_activity);

        mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
        // The cast holds because open stores an RcMode under this key. A start without the extra
        // falls back to RC.
        mMode = (RcMode) getIntent().getSerializableExtra(EXTRA_MODE);
        if (null == mMode) {
            mMode = RcMode.RC;
        }
        LogEx.i(tag(), "mode: " + mMode);

        ((TextView) findViewById(R.id.rc_title)).setText(
                RcMode.JOYSTICK == mMode ? R.string.rc_title_joystick : R.string.rc_title);

        // Read once here, so the label does not follow a later change of the polled device while
        // the screen stays open. A null device shows the no-device text.
        DeviceClient dev = mDeviceBridge.getPollDevice();
        ((TextView) findViewById(R.id.rc_dev)).setText(
                null != dev ? dev.getFriendlyName() : getString(R.string.rc_no_device));

        bindKey(R.id.rc_key_left, IBKey.LEFT);
        bindKey(R.id.rc_key_enter, IBKey.ENTER);
        bindKey(R.id.rc_key_right, IBKey.RIGHT);
        bindKey(R.id.rc_key_volup, IBKey.VOLUP);
        bindKey(R.id.rc_key_voldown, IBKey.VOLDOWN);
    }

    /**
     * The suppression covers the touch listener, which consumes events without calling
     * performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindKey(int viewId, final IBKey key) {
        View v = findViewById(viewId);
        // mMode must already be set when bindKey runs, since it decides which listener is
        // installed.
        if (RcMode.RC == mMode) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendKeyClick(key);
                    vibrateIf();
                }
            });
        } else {
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    int action = event.getActionMasked();
                    if (MotionEvent.ACTION_DOWN == action) {
                        // onTouch returns true, so the view's own press handling never runs.
                        // setPressed keeps the pressed look by hand.
                        view.setPressed(true);
                        mDeviceBridge.sendKeyEventIf(key, true);
                        vibrateIf();
                    } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
                        view.setPressed(false);
                        mDeviceBridge.sendKeyEventIf(key, false);
                    }
                    // Consuming every event keeps this view receiving the rest of the gesture,
                    // including the UP that releases the key.
                    return true;
                }
            });
        }
    }

    private void sendKeyClick(IBKey key) {
        // A box that takes click events gets one click. Any other box gets a down followed by an
        // up of the same key, in that order.
        if (mDeviceBridge.supportClickEvent()) {
            mDeviceBridge.sendClickEventIf(key);
        } else {
            mDeviceBridge.sendKeyEventIf(key, true);
            mDeviceBridge.sendKeyEventIf(key, false);
        }
    }

    @SuppressLint("MissingPermission")
    private void vibrateIf() {
        // The preference is read on each press, so a change in settings applies without reopening
        // the screen.
        if (PrefMgr.getInst().getBoolean(LegoApp.ctx().getString(R.string.pref_key_vibrate))) {
            VibratorCfg.vibrator().vibrate(VibratorCfg.RC_FEEDBACK);
        }
    }
}

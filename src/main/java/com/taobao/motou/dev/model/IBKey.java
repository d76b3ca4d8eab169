package com.taobao.motou.dev.model;

import android.view.KeyEvent;

/**
 * Remote-control keys the phone sends to the device. Each has the Android key code the device
 * acts on.
 */
public enum IBKey {
    ENTER(KeyEvent.KEYCODE_ENTER),
    LEFT(KeyEvent.KEYCODE_DPAD_LEFT),
    RIGHT(KeyEvent.KEYCODE_DPAD_RIGHT),
    VOLUP(KeyEvent.KEYCODE_VOLUME_UP),
    VOLDOWN(KeyEvent.KEYCODE_VOLUME_DOWN);

    public final int mKeyCode;

    IBKey(int keyCode) {
        mKeyCode = keyCode;
    }
}

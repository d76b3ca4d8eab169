package com.yunos.tvhelper.ui.trunk.qrcode;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/**
 * The phone's back camera: Robolectric's camera, remembering the one opened last so a test can
 * hand the preview a frame.
 */
@Implements(Camera.class)
public class ShadowScanCamera extends ShadowCamera {
    private static Camera sLastOpened;

    @Implementation
    protected static Camera open() {
        sLastOpened = ShadowCamera.open();
        return sLastOpened;
    }

    /** The camera opened last, or null. */
    public static ShadowScanCamera last() {
        return null == sLastOpened ? null : (ShadowScanCamera) Shadow.extract(sLastOpened);
    }

    @Resetter
    public static void reset() {
        sLastOpened = null;
    }
}

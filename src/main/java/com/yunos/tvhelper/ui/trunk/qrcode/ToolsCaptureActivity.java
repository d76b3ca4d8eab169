/*
 * Scans QR codes with the back camera and hands each code found to a processor. onCreate takes the
 * pending callback and the mode extras, starts a decode thread and requests the camera permission.
 * The preview runs only while the permission, the surface and the resumed state all hold, and it
 * stops when any of them goes away. Accepted preview frames are decoded on the worker thread, and
 * the text comes back to the main thread through mMainHandler. A found code gets a processor from
 * QrcodeProcessorMgr, whose answer finishes the screen, opens the pair dialog or lets scanning
 * resume.
 */
package com.yunos.tvhelper.ui.trunk.qrcode;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.api.IUiApi_trunk;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.misc.VibratorCfg;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.app.permission.StdPermissionDeniedUi;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.qrcode_processor.QrcodeProcessorMgr;

/**
 * The QR code scanner: the camera preview (after the camera permission), each preview frame
 * decoded on a worker thread, and a found code handed to the processor QrcodeProcessorMgr picks.
 * A handled code closes the screen; otherwise scanning goes on.
 */
public class ToolsCaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Extras of the open intent. pair: any code is taken as a device's pair code; dongle_info: a
     * device's code goes back to the caller's callback; idc: the scan that connects to a TV.
     */
    private static final String EXTRA_PAIR = "pair";
    private static final String EXTRA_DONGLE_INFO = "dongle_info";
    private static final String EXTRA_IDC = "idc";

    /**
     * Result of QrcodeProcessor_dongleurl for a code that is no pair code.
     */
    private static final String RESULT_SHOW_PAIR_DLG = "showPairDlg";

    /**
     * A callback cannot travel in the intent: the screen opened next takes it.
     */
    private static IUiApi_trunk.QrCodeCallback sPendingCallback;

    /**
     * This screen's own callback, taken from sPendingCallback in onCreate. It receives the
     * processor's result only when a code is handled and that result is a String.
     */
    private IUiApi_trunk.QrCodeCallback mQrCodeCallback;

    /**
     * Read once from the extras and passed, with mDongleInfo, to QrcodeProcessorMgr to pick the
     * processor.
     */
    private boolean mPair;

    private boolean mDongleInfo;

    /**
     * Set only by a granted permission and never cleared here, so a resumed screen restarts the
     * preview without asking again.
     */
    private boolean mCameraPermitted;

    /**
     * Marks a refusal so that onPermissionUiResp knows to close the screen.
     */
    private boolean mPermissionDenied;

    /**
     * Follows onResume and onPause, because the camera must be released while the screen is
     * paused.
     */
    private boolean mResumed;

    /**
     * Non-null from surfaceCreated until surfaceDestroyed. The preview can start only while it is
     * set.
     */
    private SurfaceHolder mSurfaceHolder;

    private Camera mCamera;

    /**
     * Preview size read when the camera opens. Each frame is decoded against it.
     */
    private int mPreviewWidth;

    private int mPreviewHeight;

    private HandlerThread mDecodeThread;

    /**
     * Runs decode off the main thread. Its thread lives from onCreate until it is quit in
     * onDestroy.
     */
    private Handler mDecodeHandler;

    /**
     * Brings decode results back to the main thread. The camera is opened there, so onPreviewFrame
     * runs there too, and every field is touched on one thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * True from posting a frame to the decode thread until its result reaches onDecoded, so at
     * most one frame is decoded at a time.
     */
    private boolean mDecoding;

    /**
     * Processor of the code being handled. While it is non-null, new frames are not decoded.
     */
    private BaseQrcodeProcessor mProcessor;

    /**
     * Non-null while the invalid-pair dialog shows; frames are dropped during that time.
     */
    private AppDlg mPairDlg;

    public static void open(BaseActivity caller, Intent extras) {
        // Opens without a callback, which also replaces any earlier pending callback with null.
        open(caller, extras, null);
    }

    /**
     * extras may be null (the plain scan).
     */
    public static void open(BaseActivity caller, Intent extras, IUiApi_trunk.QrCodeCallback cb) {
        AssertEx.logic(null != caller);
        Intent intent = new Intent(caller, ToolsCaptureActivity.class);
        if (null != extras) {
            intent.putExtras(extras);
        }
        // Static handoff: the next onCreate takes it and clears it. A second open before that
        // replaces the first callback.
        sPendingCallback = cb;
        caller.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_capture);

        // Taken and cleared at once, so a screen opened later without a callback does not inherit
        // this one.
        mQrCodeCallback = sPendingCallback;
        sPendingCallback = null;
        Intent intent = getIntent();
        mPair = intent.getBooleanExtra(EXTRA_PAIR, false);
        mDongleInfo = intent.getBooleanExtra(EXTRA_DONGLE_INFO, false);
        LogEx.i(tag(), "pair: " + mPair + ", dongle info: " + mDongleInfo
                + ", idc: " + intent.getBooleanExtra(EXTRA_IDC, false));

        TextView tip = (TextView) findViewById(R.id.qrcode_tip);
        // The idc tip wins when both idc and pair extras are set. With none of them set, the
        // layout's own tip stays.
        if (intent.getBooleanExtra(EXTRA_IDC, false)) {
            tip.setText(R.string.qrcode_tip_idc);
        } else if (mPair || mDongleInfo) {
            tip.setText(R.string.qrcode_tip_pair);
        }

        // One HandlerThread runs decode tasks one at a time, and onDestroy quits it.
        mDecodeThread = new HandlerThread("qrcode_decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());

        ((SurfaceView) findViewById(R.id.qrcode_preview)).getHolder().addCallback(this);
        // The preview waits on this request: startCameraIf returns early until onFinished reports
        // a grant.
        commitPermissionReq(mCameraPermissionReq);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        // startCameraIf is called from onResume, surfaceCreated and the permission grant, so
        // whichever of the three conditions comes last starts the preview.
        startCameraIf();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        // Releasing the camera on pause lets other apps use it; onResume opens it again.
        stopCameraIf();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog does not outlive the activity.
        if (null != mPairDlg) {
            mPairDlg.dismissIf();
            mPairDlg = null;
        }
        if (null != mProcessor) {
            // The field is cleared before cancelProcess runs, so a result delivered during the
            // cancel already finds it null.
            BaseQrcodeProcessor processor = mProcessor;
            mProcessor = null;
            processor.cancelProcess();
        }
        // Drops decode results already queued for the main thread. Quitting the looper discards
        // frames not yet decoded, and a result posted later finds mCamera null in onDecoded, since
        // onPause has stopped the camera.
        mMainHandler.removeCallbacksAndMessages(null);
        mDecodeThread.quit();
    }

    /**
     * The answer of the denied UI (to the settings, or on without the camera) closes the screen:
     * it has nothing to show without the camera.
     */
    @Override
    public void onPermissionUiResp(UiAppDef.PermissionUiOp op) {
        super.onPermissionUiResp(op);
        // Closes the screen only after a refusal; other answers through this callback leave it
        // open.
        if (mPermissionDenied) {
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Starting here covers the case where the permission and the resume came before the
        // surface existed.
        mSurfaceHolder = holder;
        startCameraIf();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stops before the holder is dropped, because its preview draws into this
        // surface.
        stopCameraIf();
        mSurfaceHolder = null;
    }

    private UiAppDef.IPermissionReq mCameraPermissionReq = new UiAppDef.IPermissionReq() {
        @Override
        public String getExpectedPermission() {
            return Manifest.permission.CAMERA;
        }

        @Override
        public String getPermissionDescription() {
            return getString(R.string.qrcode_permission_desc);
        }

        @Override
        public void onFinished(BasePermissionActivity activity, boolean granted, Object... param) {
            // A refusal while the screen is finishing shows no UI and leaves mPermissionDenied
            // false.
            if (granted) {
                mCameraPermitted = true;
                startCameraIf();
            } else if (!isFinishing()) {
                mPermissionDenied = true;
                new StdPermissionDeniedUi().show(ToolsCaptureActivity.this, Manifest.permission.CAMERA);
            }
        }
    };

    /**
     * The preview runs while the permission is held, the surface exists and the screen is resumed.
     */
    private void startCameraIf() {
        // mCamera non-null means the preview already runs, so repeated calls open only one camera.
        if (null != mCamera || !mCameraPermitted || null == mSurfaceHolder || !mResumed) {
            return;
        }

        try {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // when there is none.
            mCamera = Camera.open();
            if (null == mCamera) {
                throw new RuntimeException("no back camera");
            }
            // Rotates only the on-screen preview; the frame bytes keep the sensor's orientation
            // and size, which is what decode is given.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mSurfaceHolder);
            // This size tells decode how much of each frame is luminance; for example, 1280x720
            // gives 921600 bytes.
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            mPreviewWidth = size.width;
            mPreviewHeight = size.height;
            mCamera.setPreviewCallback(mPreviewCallback);
            mCamera.startPreview();
            LogEx.i(tag(), "preview: " + mPreviewWidth + "x" + mPreviewHeight);
        } catch (Exception e) {
            LogEx.e(tag(), "open camera failed: " + e.toString());
            stopCameraIf();
            Toast.makeText(this, R.string.qrcode_camera_failed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void stopCameraIf() {
        if (null == mCamera) {
            return;
        }

        // mCamera is cleared first so other methods see the stopped state at once. The preview
        // callback is removed before release so that no frame arrives afterwards.
        Camera camera = mCamera;
        mCamera = null;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
    }

    /**
     * Frames are dropped while one is decoded, a code is processed or the pair dialog shows.
     */
    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, Camera camera) {
            if (null == data || mDecoding || null != mProcessor || null != mPairDlg) {
                return;
            }

            mDecoding = true;
            // Copied into finals so the decode uses this frame's size even if the fields change
            // before it runs.
            final int width = mPreviewWidth;
            final int height = mPreviewHeight;
            mDecodeHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the decode thread. onDecoded is posted even when no code is found,
                    // because it is what clears mDecoding.
                    final String text = decode(data, width, height);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onDecoded(text);
                        }
                    });
                }
            });
        }
    };

    /**
     * The frame is NV21 (the preview default): its first width x height bytes are the luminance
     * the decoder reads. Null when the frame holds no readable QR code.
     */
    private static String decode(byte[] frame, int width, int height) {
        // A frame shorter than its luminance plane counts as holding no code; for example, 640x480
        // needs at least 307200 bytes.
        if (frame.length < width * height) {
            return null;
        }

        // Uses the whole frame from offset 0,0; the last argument false means the image is not
        // flipped horizontally.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                frame, width, height, 0, 0, width, height, false);
        try {
            // A frame without a readable code makes the reader throw a ReaderException, which
            // becomes null.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void onDecoded(String text) {
        // Cleared on every result so that the next frame can be decoded.
        mDecoding = false;
        if (!StrUtil.isValidStr(text) || null == mCamera || isFinishing()) {
            // no code in this frame (or the preview stopped meanwhile): scanning goes on
            return;
        }

        LogEx.i(tag(), "qrcode: " + text);
        VibratorCfg.vibrator().vibrate(VibratorCfg.QRCODE);
        // Assigned before startProcess so that frames stop during processing. If the processor
        // answers within the call, the callback sets the field back to null.
        mProcessor = QrcodeProcessorMgr.getInst().getProcessor(text, mPair, mDongleInfo);
        mProcessor.startProcess(this, mOnQrcodeProcessed);
    }

    private UiAppDef.IOnQrcodeProcessed mOnQrcodeProcessed = new UiAppDef.IOnQrcodeProcessed() {
        @Override
        public void onQrcodeProcessed(BaseQrcodeProcessor processor, boolean handled, Object resultObj) {
            LogEx.i(tag(), "processor: " + processor.getClass().getSimpleName() + ", handled: " + handled);
            // Cleared first so that scanning resumes when the code is not handled and no dialog
            // opens.
            mProcessor = null;
            if (handled) {
                // Only a String result reaches the caller's callback, but a handled code closes
                // the screen either way.
                if (null != mQrCodeCallback && resultObj instanceof String) {
                    mQrCodeCallback.onResult((String) resultObj);
                }
                finish();
            } else if (RESULT_SHOW_PAIR_DLG.equals(resultObj) && !isFinishing()) {
                showPairDlg();
            }
        }
    };

    /**
     * The code scanned for pairing is no device's pair code: scan again or leave.
     */
    private void showPairDlg() {
        mPairDlg = new AppDlg();
        mPairDlg.setCaller(this);
        // A touch outside does not close the dialog, so the user has to pick one of its buttons.
        mPairDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
        mPairDlg.setDlgListener(mPairDlgListener).dlgView()
                .setTitle(R.string.qrcode_pair_invalid_title).setMsg(R.string.qrcode_pair_invalid_msg)
                .btns().reset()
                .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.qrcode_scan_again, null)
                .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.qrcode_cancel, null)
                .setHighlightedBtn(DlgDef.DlgBtnId.POSITIVE);
        mPairDlg.showAsPopup();
    }

    private DlgDef.IAppDlgListener mPairDlgListener = new DlgDef.IAppDlgListener() {
        @Override
        public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId btnId, Object tag) {
            // Clearing mPairDlg lets frames decode again. Only NEGATIVE closes the screen.
            dlg.dismissIf();
            mPairDlg = null;
            if (DlgDef.DlgBtnId.NEGATIVE == btnId) {
                finish();
            }
        }

        @Override
        public void onCancelled(AppDlg dlg) {
            // Cancelling the dialog acts like the scan-again button.
            onBtnClicked(dlg, DlgDef.DlgBtnId.POSITIVE, null);
        }
    };
}

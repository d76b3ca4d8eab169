/*
 * Requests a screenshot of the connected box over the device bridge's IDC link and shows it.
 * capture builds a screenshot request with a fixed size and quality and sends it with the shared
 * mCmdCallback. The callback decodes the reply: inline image bytes for a triple-way result, or an
 * image URL loaded with Glide otherwise. mPending allows one request in flight at a time, and
 * onDestroy cancels whatever is still waiting on the callback.
 */
package com.yunos.tvhelper.ui.screenshot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.funif.IIdcCmdCallback;
import com.taobao.motou.dev.model.DevIdc;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

/**
 * Takes a screenshot of the current box when opened and on each tap of the capture button, and
 * shows it. Without a link to the box it only says so.
 */
public class ScreenshotActivity extends BaseActivity {

    private String tag() {
        return LogEx.tag(this);
    }

    public static void open(Activity caller) {
        AssertEx.logic(null != caller);
        caller.startActivity(new Intent(caller, ScreenshotActivity.class));
    }

    /**
     * Resize width, resize height and compression quality sent with each request. The returned
     * image is shown as it arrives.
     */
    private static final int SHOT_W = 960;
    private static final int SHOT_H = 540;
    private static final int SHOT_QUALITY = 75;

    private IDeviceBridge mDeviceBridge;
    private ImageView mImg;
    private TextView mStat;
    /**
     * True from sending a request until its response arrives. While it is set, taps on the capture
     * button do nothing.
     */
    private boolean mPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screenshot_activity);

        mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
        mImg = (ImageView) findViewById(R.id.screenshot_img);
        mStat = (TextView) findViewById(R.id.screenshot_stat);
        findViewById(R.id.screenshot_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });

        capture();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Withdraws any request still waiting on mCmdCallback, which refers to this activity's
        // views.
        mDeviceBridge.cancelIdcReqIf(mCmdCallback);
    }

    private void capture() {
        if (mPending) {
            return;
        }
        // Without an established link nothing is sent and mPending stays false, so a later tap can
        // try again.
        if (!mDeviceBridge.isIdcEstablished()) {
            mStat.setText(R.string.screenshot_no_device);
            return;
        }

        // IdcCmdPackageScreenShotReq is an inner class, so it needs an enclosing DevIdc instance.
        DevIdc.IdcCmdPackageScreenShotReq req = new DevIdc().new IdcCmdPackageScreenShotReq();
        req.mResizeW = SHOT_W;
        req.mResizeH = SHOT_H;
        req.mCompressQuality = SHOT_QUALITY;
        // Set before sendIdcCmdReq. If the response were delivered within that call, setting the
        // flag afterwards would leave it true and block every later capture.
        mPending = true;
        mStat.setText(R.string.screenshot_capturing);
        mDeviceBridge.sendIdcCmdReq(req, mCmdCallback);
    }

    private IIdcCmdCallback mCmdCallback = new IIdcCmdCallback() {
        @Override
        public void onResp(DevIdc.IdcCmdPackageScreenShotReq req, DevIdc.IdcCmdPackageReqResult resp) {
            // Cleared before the finishing check, so the flag never stays set for a reply that was
            // received.
            mPending = false;
            if (isFinishing()) {
                return;
            }

            boolean shown = false;
            // Any other result type falls through with shown false, and the failed text appears.
            if (resp instanceof DevIdc.IdcCmdScreenShotReqResult) {
                DevIdc.IdcCmdScreenShotReqResult shot = (DevIdc.IdcCmdScreenShotReqResult) resp;
                // Triple-way results carry the image bytes inline; others carry a URL. An empty
                // array, or bytes BitmapFactory cannot decode, leave shown false.
                if (shot.isTripleWay()) {
                    if (null != shot.mImgData && shot.mImgData.length > 0) {
                        Bitmap bmp = BitmapFactory.decodeByteArray(shot.mImgData, 0, shot.mImgData.length);
                        if (null != bmp) {
                            mImg.setImageBitmap(bmp);
                            shown = true;
                        }
                    }
                } else if (StrUtil.isValidStr(shot.getImageUrl())) {
                    // Glide loads in the background, so shown only means a load has started, and
                    // the done text may appear before the image does.
                    Glide.with(LegoApp.ctx()).load(shot.getImageUrl()).into(mImg);
                    shown = true;
                }
            }

            LogEx.i(tag(), "screenshot shown: " + shown);
            mStat.setText(shown ? R.string.screenshot_done : R.string.screenshot_failed);
        }
    };
}

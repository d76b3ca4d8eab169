/*
 * Tapping the button takes the poll device from DevBridgeManager and sends privateOpenDingMode
 * through MTDlnaApi. The reply, or a non-zero return code from the send, reaches onResult, which
 * on the main thread resets the button and then either toasts success and finishes or toasts
 * failure. mSending blocks a second send while one is pending.
 */
package com.taobao.motou.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.taobao.motou.common.R;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.share.util.ToastUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.youku.dlnadmc.callback.DlnaStrCallback;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

/**
 * Switches the device in use to its meeting-cast ("ding") mode, which devices with the
 * "supportDingMode" capability offer; the page closes once the device took the switch.
 */
public class ModeSwitchActivity extends BaseActivity {
    /**
     * Main-looper handler so results from callbacks on any thread are applied to views on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mSwitchBtn;
    /**
     * True from the send until onResult's runnable runs; switchMode and that runnable both run on
     * the main thread.
     */
    private boolean mSending;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void open(Activity caller) {
        caller.startActivity(new Intent(caller, ModeSwitchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_switch);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.top_title)).setText(R.string.mode_switch_title);
        mSwitchBtn = (TextView) findViewById(R.id.mode_switch_btn);
        mSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMode();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending result runnables so none touches views or calls finish after the page is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void switchMode() {
        if (mSending) {
            return;
        }
        DeviceClient client = DevBridgeManager.getInstance().getDeviceBridge().getPollDevice();
        // Without a poll device or a DLNA instance, toasts that the device is disconnected and
        // leaves mSending false, so a later tap can try again.
        if (null == client || !MTDlnaApi.haveInstance()) {
            ToastUtils.toastShort(R.string.dev_disconnect);
            return;
        }
        LogEx.i(tag(), "open ding mode on " + client.getDeviceUuid());
        // Set before sending so a fast callback or a quick second tap sees the pending state.
        mSending = true;
        mSwitchBtn.setText(R.string.mode_switching);
        int ret = MTDlnaApi.getInstance().privateOpenDingMode(client.getDeviceUuid(), new DlnaStrCallback() {
            @Override
            public void onSucceed(String udn, String result) {
                onResult(true);
            }

            @Override
            public void onFail(String udn, int errorCode) {
                LogEx.w(tag(), "ding mode failed: " + errorCode);
                onResult(false);
            }
        });
        // A non-zero return means the request was not sent, so the button is reset through the
        // same path as a failure.
        if (0 != ret) {
            LogEx.w(tag(), "ding mode not sent: " + ret);
            onResult(false);
        }
    }

    private void onResult(final boolean ok) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSending = false;
                mSwitchBtn.setText(R.string.mode_switch_btn);
                if (ok) {
                    ToastUtils.toastShort(R.string.mode_switch_succeed);
                    finish();
                } else {
                    ToastUtils.toastShort(R.string.mode_switch_failed);
                }
            }
        });
    }
}

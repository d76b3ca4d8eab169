/*
 * Each startPair destroys any running controller, resets the step text and builds a new controller
 * from the PairData's current fields. Every run's callback remembers its own controller and
 * ignores results once mController points elsewhere. Because of this, a late result from a
 * destroyed run neither closes the popup nor reaches the callback. Any dismissal destroys the
 * running controller.
 */
package com.yunos.tvhelper.ui.dongle.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.dongle.PairData;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.pair.controller.IWifiPairController;
import com.yunos.tvhelper.ui.dongle.pair.controller.imp.WiFiPairController;

/**
 * Runs the pairing of the home page while it shows (WiFiPairController over the dongle's access
 * point, with what the PairData holds when it is shown). Success and failure close it and go to
 * the callback; a wrong key keeps it open on the "wrong key" text and asks the callback for a new
 * key, with which resetConnectShow pairs again. The back key drops the pairing.
 */
public class HomePairStepPopup extends PopupBase {

    public interface PopupPairCallback {
        void onPairSuccess();

        void onPairFailed();

        void onPairFailedPsd();
    }

    /**
     * Read again at every startPair, so changes the owner makes to it, such as a new key, apply to
     * the next run.
     */
    private final PairData mPairData;
    private final PopupPairCallback mCallback;
    /**
     * Null before the first show, after a wrong key and after dismissal.
     */
    private IWifiPairController mController;
    /**
     * Written by startPair and by the wrong-key path.
     */
    private TextView mStepText;

    private String tag() {
        return LogEx.tag(this);
    }

    public HomePairStepPopup(PairData pairData, PopupPairCallback callback) {
        mPairData = pairData;
        mCallback = callback;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.dongle_home_pair_step_popup, parent, false);
    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View contentView) {
        super.onContentViewCreated(inflater, contentView);
        mStepText = (TextView) contentView.findViewById(R.id.pair_step_text);
    }

    @Override
    protected void onPopupShow() {
        super.onPopupShow();
        startPair();
    }

    /**
     * Pairs again, with the key the PairData holds now.
     */
    public void resetConnectShow() {
        // startPair first destroys whatever controller is left from the previous run.
        startPair();
    }

    @Override
    protected void onPopupDismissedIf(PopupDef.PopupDismissParam param) {
        super.onPopupDismissedIf(param);
        // Runs for any dismissal, including the dismissIf calls made from the pair callbacks.
        stopPair();
    }

    private void startPair() {
        stopPair();
        mStepText.setText(caller().getString(R.string.dongle_pair_action_tips,
                mPairData.getDisplayName(), mPairData.wifiSSID));

        mController = new WiFiPairController(caller().getApplicationContext());
        mController.setTargetNetworkConfiguration(mPairData.wifiSSID, mPairData.wifiSecret,
                mPairData.wifiSecurity, mPairData.hotelMode);
        mController.setTargetDevice(mPairData.getDonglePairApName(), mPairData.newDisplayName, mPairData.deviceMac);
        mController.setReconnectAP(mPairData.wifiSSID);
        // Captured for the identity check in both callbacks, so each run only acts on its own
        // results.
        final IWifiPairController controller = mController;
        boolean started = mController.startPair(new IWifiPairController.PairCallback() {
            @Override
            public void onConfigSucceed(String deviceSsid, int detectTimeout) {
                if (controller != mController) {
                    return;
                }
                LogEx.i(tag(), "pair succeed: " + deviceSsid);
                dismissIf();
                mCallback.onPairSuccess();
            }

            @Override
            public void onConfigFail(int code, String deviceSsid) {
                if (controller != mController) {
                    return;
                }
                LogEx.i(tag(), "pair failed: " + deviceSsid + " code: " + code);
                // A wrong key keeps the popup open. stopPair sets mController to null, so any
                // later result from this run fails the identity check and is ignored. The text
                // then names the network whose key was wrong.
                if (IWifiPairController.CODE_PSD_ERROR == code) {
                    stopPair();
                    mStepText.setText(caller().getString(R.string.dongle_pair_fail_psd, mPairData.wifiSSID));
                    mCallback.onPairFailedPsd();
                } else {
                    dismissIf();
                    mCallback.onPairFailed();
                }
            }
        });
        // Not started (per the interface, no target network was set). This is handled like any
        // other failure: the popup closes and onPairFailed is called.
        if (!started) {
            dismissIf();
            mCallback.onPairFailed();
        }
    }

    private void stopPair() {
        if (null != mController) {
            mController.destroy();
            mController = null;
        }
    }
}

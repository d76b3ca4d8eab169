/*
 * Shows the screen that follows a successful dongle pairing. The succeed button is enabled only
 * after DLNADetector finds the paired device's IP and name. A tip offering to turn Bluetooth off
 * is shown while Bluetooth is on and the pair data asks for it. A child
 * DonglePairWifiSettingFragment is embedded whenever the phone is not on the network the pair data
 * expects. pairData is read in onViewCreated and used by every later callback. The Wi-Fi listener
 * is registered in onResume and the Bluetooth receiver in onActivityCreated, and both are released
 * in onDestroy.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.DevicesUtils;
import com.taobao.motou.WifiStateManager;
import com.taobao.motou.dev.model.DeviceClient;
import com.yunos.tvhelper.support.api.IFirstHurlScreenUT;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.dialog.DlgBtnsView;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.dongle.DongleAppDlg;
import com.yunos.tvhelper.ui.dongle.PairData;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.pair.DLNADetector;
import com.yunos.tvhelper.ui.dongle.utils.BtUtils;
import com.yunos.tvhelper.ui.dongle.utils.DongleStarter;
import com.yunos.tvhelper.ui.dongle.utils.DongleUT;

public class DonglePairSucceedFragment extends DongleBaseFragment implements View.OnClickListener,
    WifiStateManager.WifiStateListener {
    private static final String TAG = "PairSucceedFragment";
    private ViewGroup wifiSettingView;
    private TextView closeBtBtn;
    private View succeedBtn;
    private PairData pairData;
    private DongleAppDlg backPressDlg;

    /**
     * Used to post the Bluetooth tip updates from the broadcast receiver onto the main thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_dongle_pair_succeed_layout, container, false);

        initView(root);

        return root;
    }

    private void initView(View view) {
        wifiSettingView = (ViewGroup) view.findViewById(R.id.wifi_setting);
        closeBtBtn = (TextView) view.findViewById(R.id.btn_close_bt);
        succeedBtn = view.findViewById(R.id.btn_succeed);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Removes the left-most title bar element of the enclosing pair container page, when that
        // page and its title bar exist.
        PageFragment parent = page(DonglePairContainerFragment.class);
        if(parent != null && parent.titlebar() != null){
            parent.titlebar().removeElemAt(TitlebarDef.TitlebarRoomId.LEFT_1);
        }

        // Later Wi-Fi and click callbacks dereference pairData without a null check, so it must be
        // set here, before onResume registers the Wi-Fi listener.
        pairData = getPairData();

        closeBtBtn.setOnClickListener(this);

        String str;
        int start;
        SpannableStringBuilder style;
        str= getString(R.string.dongle_add_succeed_tips2);
        final String closeTip = getString(R.string.dongle_add_succeed_tips2_click);
        // The click phrase is located inside the full tip so that only that substring is coloured
        // blue; the phrase must occur in the tip text for the span bounds to be valid.
        start = str.indexOf(closeTip);
        style = new SpannableStringBuilder(str);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_blue)), start, start + closeTip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        closeBtBtn.setText(style);

        // Provisional value that assumes Bluetooth is on; onActivityCreated, which runs
        // afterwards, re-evaluates it from the real adapter state.
        showBtTips(true);

        succeedBtn.setOnClickListener(this);
        // The button stays disabled until detectCallback reports the device; the detector is given
        // a timeout argument of 20 * 3000 = 60000.
        succeedBtn.setEnabled(false);
        DLNADetector.getInstance().selectDevice(pairData.deviceIP, pairData.deviceName, 20 * 3000, detectCallback);

        DongleUT.commitPairSucceedEV(pairData);
    }

    @Override
    public void onResume() {
        super.onResume();
        WifiStateManager.getInstance(activity()).registerWifiStateListener(this);
    }

    @Override
    public void onWifiStateChange(WifiStateManager.WifiState wifiState) {
        // Example: target "Home" and hotel AP "Hotel-1". On "Hotel-1" the panel hides in either
        // mode. On "Home" it hides only outside hotel mode. On any other network, hotel mode asks
        // for "Hotel-1" and normal mode asks for "Home".
        if (wifiState.validConnected()) {
            final String targetSSID = pairData.wifiSSID;
            final String hotelAPSSID = pairData.getDongleHotelName();
            final String currentSSID = DevicesUtils.formalizeWiFiSSID(wifiState.wifiInfo.getSSID());

            Log.i(TAG, "onWifiStateChange currentSSID:" + currentSSID + " targetSSID:" + targetSSID + " hotelAPSSID:" + hotelAPSSID + " isHotelMode: " + pairData.hotelMode);

            if(TextUtils.equals(currentSSID, hotelAPSSID)) {
                showWifiSetting(false, -1, null);
            } else if (TextUtils.equals(currentSSID, targetSSID) && !pairData.hotelMode){
                showWifiSetting(false, -1, null);
            } else {
                if (pairData.hotelMode) {
                    // in hotel mode the phone has to join the hotel AP
                    showWifiSetting(true, TYPE_CONNECT_HOTEL_MODE, hotelAPSSID);
                    return;
                }
                showWifiSetting(true, TYPE_CONNECT_TARGET, targetSSID);
            }
        } else {
            // Without a valid connection the panel asks the user to connect at all, and still
            // passes the target SSID along.
            showWifiSetting(true, TYPE_CHECK_CONNECT, pairData.wifiSSID);
        }
    }

    private BroadcastReceiver mBTStatusReceive;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        mBTStatusReceive = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    // Only the fully off and fully on states change the tip; transitional states
                    // fall to default and leave it as it is.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            uiHandler.removeCallbacks(null);
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showBtTips(false);
                                }
                            });
                            break;
                        case BluetoothAdapter.STATE_ON:
                            uiHandler.removeCallbacks(null);
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showBtTips(true);
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        if(getActivity() != null) {
            getActivity().registerReceiver(mBTStatusReceive, filter);
        }
        // Sets the tip from the current adapter state, because the receiver reports only later
        // changes.
        showBtTips(BtUtils.isBtOpen());
    }

    /**
     * These values equal the matching type constants of DonglePairWifiSettingFragment, which reads
     * them back from the "type" argument.
     */
    private static final int TYPE_CHECK_CONNECT = 0;
    private static final int TYPE_CONNECT_TARGET = 2;
    private static final int TYPE_CONNECT_HOTEL_MODE = 3;
    /**
     * Hiding only changes visibility and leaves the last child attached. Showing replaces the
     * child in the wifi_setting container with a new fragment on every call. The bundle has no
     * "gotoPair" or "title" entry, so the child hides itself instead of pairing and takes its
     * title from pairData. commitAllowingStateLoss lets the replace run even after the activity
     * state has been saved.
     */
    private void showWifiSetting(boolean show, int type, String target) {
        if (null == wifiSettingView) {
            return;
        }
        wifiSettingView.setVisibility(show ? View.VISIBLE : View.GONE);
        if(show) {
            try {
                DonglePairWifiSettingFragment fragment = new DonglePairWifiSettingFragment();
                Bundle bundle = new Bundle();
                pairData.saveBundle(bundle);
                bundle.putInt("type", type);
                bundle.putString("target", target);
                fragment.setArguments(bundle);

                getChildFragmentManager().beginTransaction().replace(R.id.wifi_setting, fragment).commitAllowingStateLoss();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showBtTips(boolean open) {
        if(null == closeBtBtn) {
            return;
        }
        // The tip needs both Bluetooth on and pairData.openBt; with no pairData it stays hidden.
        boolean openBt = pairData == null ? false : pairData.openBt;
        closeBtBtn.setVisibility(open && openBt ? View.VISIBLE :
            View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close_bt) {
            try {
                // If starting the disable request throws, the Bluetooth settings screen is opened
                // instead.
                startActivity(new Intent("android.bluetooth.adapter.action.REQUEST_DISABLE"));
            } catch (Exception e1) {
                try {
                    startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
                } catch(Exception e2) {
                    e2.printStackTrace();
                }
                e1.printStackTrace();
            }
        } else if (v.getId() == R.id.btn_succeed) {

            // pairMode 0 is reported as Bluetooth pairing and any other value as Wi-Fi, both here
            // and in the appended event.
            DongleUT.commitPairPlayEV(pairData.pairMode == 0);

            IFirstHurlScreenUT ut = SupportApiBu.api().firstHurlScreenUT();
            ut.appendEvent("track_main_control");
            ut.appendEvent(" pair_mode=" + (pairData.pairMode == 0 ? "bt" : "wifi"));

            // After the video control screen is opened, the host activity finishes with RESULT_OK.
            DongleStarter.openVideoControl(activity(), true);

            if(getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed: with the Wi-Fi panel hidden nothing happens, and with it shown
        // a confirm dialog appears. Any earlier dialog is dismissed first, so at most one is open.
        if(wifiSettingView != null && wifiSettingView.getVisibility() == View.VISIBLE) {
            dismissBackPressDialog();
            backPressDlg = new DongleAppDlg();
            backPressDlg.setCaller(activity());
            backPressDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
            backPressDlg.dlgView().hideTitle().setMsg(getString(R.string.dongle_tip_incorrect_connect)).btns().reset()
                .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.dongle_dlg_confirm, null)
                .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.dongle_dlg_cancel, null)
                .setClickListener(new DlgDef.IDlgBtnsClickListener() {
                    @Override
                    public void onDlgBtnClicked(DlgBtnsView view, DlgDef.DlgBtnId id, Object param) {
                        // Confirm finishes the activity; either button then dismisses and clears
                        // the dialog.
                        if (id == DlgDef.DlgBtnId.POSITIVE) {
                            if(getActivity() != null){
                                getActivity().finish();
                            }
                        }
                        dismissBackPressDialog();
                    }
                })
                .doInflate();
            backPressDlg.showAsPopup();
        }
        return true;
    }

    private void dismissBackPressDialog() {
        if (backPressDlg != null) {
            backPressDlg.dismissIf();
            backPressDlg = null;
        }
    }

    @Override
    protected boolean showBarFaq() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulling the views makes showBtTips, showWifiSetting and detectCallback ignore events
        // that arrive after the view is gone.
        wifiSettingView = null;
        closeBtBtn = null;
        succeedBtn = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both releases need the activity to still be attached; without it the listener and
        // receiver stay registered.
        Activity activity = getActivity();
        if (activity != null) {
            WifiStateManager.getInstance(activity).unregisterWifiStateListener(this);
            if(mBTStatusReceive != null) {
                activity.unregisterReceiver(mBTStatusReceive);
            }
        }
    }

    /**
     * Each result only toggles the succeed button, so a failure reported after a success disables
     * it again.
     */
    private DLNADetector.DetectCallback detectCallback = new DLNADetector.DetectCallback() {
        @Override
        public void onDetectFail(String ip) {
            Log.i(TAG, "onDetectFail");
            if (succeedBtn == null)
                return;
            succeedBtn.setEnabled(false);
        }

        @Override
        public void onDetectSucceed(String ip, DeviceClient info) {
            Log.i(TAG, "onDetectSucceed");
            if (succeedBtn == null)
                return;
            succeedBtn.setEnabled(true);
        }
    };
}

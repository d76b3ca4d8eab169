/*
 * Collects the Wi-Fi password and pairing options for a dongle on the phone's current Wi-Fi
 * network, then hands the filled-in PairData to the pair-action state. Wi-Fi updates from
 * WifiStateManager are posted to the view's queue, where they decide which SSID is shown, whether
 * Connect is enabled and which case wifiValidState records. A reported SSID of "<unknown ssid>" is
 * treated as missing location access and leads to a coarse-location permission request. Losing
 * Wi-Fi or Bluetooth turning off restarts pairing through gotoPair. One handler queue holds the
 * delayed keyboard task, and it is cleared on connect, on Bluetooth off and when the view is
 * destroyed.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.motou.DevicesUtils;
import com.taobao.motou.WifiStateManager;
import com.taobao.motou.share.util.ToastUtils;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.dialog.DlgBtnsView;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.view.MySwitch;
import com.yunos.tvhelper.ui.dongle.DongleAppDlg;
import com.yunos.tvhelper.ui.dongle.PairData;
import com.yunos.tvhelper.ui.dongle.activity.DongleRenameActivity;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairPageManager;

/**
 * Acts both as the click listener for its own views and as a Wi-Fi state listener, which is
 * registered in onResume and removed in onDestroy.
 */
public class DonglePairInputFragment extends DongleBaseFragment implements View.OnClickListener,
        WifiStateManager.WifiStateListener {

    private static final String TAG = "DonglePairInputFragment";

    private EditText wifiKeyEdt;
    private TextView deviceEdt;
    private TextView wifiSSIDTxt;
    private MySwitch hotelSwitch;
    private TextView switchWifiTxt;
    private TextView connectTxt;
    private View ssidInvalidTips;
    private ImageView pwShowMode;

    /**
     * Last Wi-Fi state that was valid and connected, or null. startConnect does nothing while this
     * is null or not connected.
     */
    private WifiStateManager.WifiState mWifiState;
    /**
     * The only popup this fragment shows at a time. Each new dialog first dismisses the previous
     * one, and button handlers null the field once they close it.
     */
    private DongleAppDlg mDlg;

    private PairData pairData;
    /**
     * Registered in onActivityCreated and unregistered in onDestroy.
     */
    private BroadcastReceiver mBTStatusReceive;

    /**
     * Compared in onActivityResult, where a matching result re-registers the Wi-Fi listener if
     * location service is on.
     */
    private static final int REQUEST_CODE_LOCATION = 101;
    private static final int WIFI_NEED_LOCATION = 1;
    private static final int WIFI_NORMAL = 2;
    private static final int WIFI_INVALID = 0;
    /**
     * Set only by updateSSID and by the invalid branch of updateWifiState. WIFI_NEED_LOCATION
     * makes the switch-Wi-Fi row ask for location permission instead of opening the switch dialog.
     */
    private int wifiValidState = WIFI_INVALID;
    /**
     * SSID already stored in pairData. The first Wi-Fi update whose connected SSID matches it
     * restores the stored secret and then clears it, so the prefill happens at most once.
     */
    private String savedSSID;
    /**
     * Posted with a delay, so isActive is checked again before the field is focused and the
     * keyboard is shown.
     */
    private Runnable showIME = new Runnable() {
        @Override
        public void run() {
            if (isActive()) {
                wifiKeyEdt.requestFocus();
                DevicesUtils.showIME(getActivity(), wifiKeyEdt);
            }
        }
    };
    /**
     * Handler on the main looper. removeCallbacksAndMessages(null) on it also drops a pending
     * showIME task.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.yunos.tvhelper.ui.dongle.R.layout.fragment_dongle_pair_input, parent, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // pairData has to be read before the views are set up, because the rename row's
        // visibility, the hotel switch and the device name all come from it.
        pairData = this.getPairData();

        wifiKeyEdt = (EditText) view.findViewById(com.yunos.tvhelper.ui.dongle.R.id.wifiSecretEdt);
        deviceEdt = (TextView) view.findViewById(com.yunos.tvhelper.ui.dongle.R.id.current_device_name);
        wifiSSIDTxt = (TextView) view.findViewById(com.yunos.tvhelper.ui.dongle.R.id.current_connected_wifi_ssid);
        hotelSwitch = (MySwitch) view.findViewById(com.yunos.tvhelper.ui.dongle.R.id.switch_hotel_mode);
        switchWifiTxt = (TextView) view.findViewById(com.yunos.tvhelper.ui.dongle.R.id.switch_wifi);
        connectTxt = (TextView) view.findViewById(com.yunos.tvhelper.ui.dongle.R.id.start_connect);
        ssidInvalidTips = view.findViewById(com.yunos.tvhelper.ui.dongle.R.id.ssid_invalid_tips);
        pwShowMode = (ImageView) view.findViewById(com.yunos.tvhelper.ui.dongle.R.id.password_show_mode);
        connectTxt.setOnClickListener(this);
        view.findViewById(com.yunos.tvhelper.ui.dongle.R.id.switch_wifi_layout).setOnClickListener(this);
        pwShowMode.setOnClickListener(this);

        View renameView = view.findViewById(com.yunos.tvhelper.ui.dongle.R.id.rename_device);
        renameView.setOnClickListener(this);
        renameView.setVisibility(pairData.supportRename ? View.VISIBLE : View.GONE);

        hotelSwitch.setChecked(pairData.hotelMode);
        deviceEdt.setText(pairData.getDisplayName());

        // Kept apart from pairData.wifiSSID, which startConnect overwrites.
        savedSSID = pairData.wifiSSID;

        wifiKeyEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for plain IME actions, so the Enter key check is guarded. Done and
                // Enter both hide the keyboard before connecting.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    DevicesUtils.hideInputMethod(wifiKeyEdt, getActivity());
                    startConnect();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listens for Bluetooth state changes. On STATE_OFF it drops any queued handler work,
        // including a pending restart or keyboard task, and posts one restart.
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        mBTStatusReceive = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {

                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    if (blueState == BluetoothAdapter.STATE_OFF) {
                        uiHandler.removeCallbacksAndMessages(null);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                restart();
                            }
                        });
                    }
                }
            }
        };
        // Registration and the first location permission request need an attached activity. The
        // permission result is handled by mLocationPermissionReq.
        if (getActivity() != null) {
            getActivity().registerReceiver(mBTStatusReceive, intentFilter);
            ((BaseActivity) getActivity()).commitPermissionReq(mLocationPermissionReq);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == com.yunos.tvhelper.ui.dongle.R.id.start_connect) {
            startConnect();

        } else if (id == com.yunos.tvhelper.ui.dongle.R.id.switch_wifi_layout) {
            if (wifiValidState == WIFI_NEED_LOCATION) {
                showLocationRequestDlg();
            } else {
                showSwitchWifiDlg();
            }
        } else if (id == com.yunos.tvhelper.ui.dongle.R.id.password_show_mode) {// 显示wifi密码
            // The selection is saved because changing the input type can move the cursor, and it
            // is restored afterwards. Only the exact text-plus-password type switches to visible.
            // Any other type, visible password included, switches back to hidden.
            int selectionStart = wifiKeyEdt.getSelectionStart();
            int selectionEnd = wifiKeyEdt.getSelectionEnd();
            if (wifiKeyEdt.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                wifiKeyEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                pwShowMode.setImageResource(com.yunos.tvhelper.ui.dongle.R.drawable.dongle_icon_pw_show);
            } else {
                wifiKeyEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                pwShowMode.setImageResource(com.yunos.tvhelper.ui.dongle.R.drawable.dongle_icon_pw_hide);
            }
            wifiKeyEdt.setSelection(selectionStart, selectionEnd);
            wifiKeyEdt.requestFocus();
        } else if (id == com.yunos.tvhelper.ui.dongle.R.id.rename_device) {
            // The rename activity's reply arrives in onActivityResult under the same request code.
            Intent intent = new Intent(getActivity(), DongleRenameActivity.class);
            intent.putExtra("name", pairData.getDisplayName());
            startActivityForResult(intent, DongleRenameActivity.REQUEST_CODE);
        }
    }

    /**
     * Hides the keyboard and replaces any open dialog. The positive button opens system Wi-Fi
     * settings. Any button press dismisses and clears the dialog.
     */
    private void showSwitchWifiDlg() {
        DevicesUtils.hideInputMethod(wifiKeyEdt, getActivity());
        if (mDlg != null) {
            mDlg.dismissIf();
        }
        mDlg = new DongleAppDlg();
        mDlg.setCaller(this.activity());
        mDlg.prepare(new PopupDef.PopupOpt()
                .setCloseOnTouchOutside(false));

        mDlg.dlgView()
                .hideTitle()
                .setMsg(getString(com.yunos.tvhelper.ui.dongle.R.string.dongle_switch_wifi_tips))
                .btns()
                .reset()
                .setBtn(DlgDef.DlgBtnId.POSITIVE, com.yunos.tvhelper.ui.dongle.R.string.dongle_switch_wifi_confirm, null)
                .setClickListener(new DlgDef.IDlgBtnsClickListener() {
                    @Override
                    public void onDlgBtnClicked(DlgBtnsView sender, DlgDef.DlgBtnId tappedBtnId, Object userData) {
                        if (tappedBtnId == DlgDef.DlgBtnId.POSITIVE) {
                            gotoWifiSetting();
                        }
                        if (mDlg != null) {
                            mDlg.dismissIf();
                            mDlg = null;
                        }
                    }
                })
                .doInflate();
        mDlg.showAsPopup();
    }

    /**
     * Requires a valid connected state. It copies SSID, secret, security type, hotel mode and
     * BSSID into pairData, stores the payload as the container fragment's arguments, and then
     * moves to pair_action. If the secret is empty, the user has to confirm first.
     */
    private void startConnect() {

        if (mWifiState == null || !mWifiState.validConnected()) {
            return;
        }

        DevicesUtils.hideInputMethod(wifiKeyEdt, getActivity());
        // Cancels a pending keyboard task so the keyboard does not reopen after the user has
        // committed.
        uiHandler.removeCallbacksAndMessages(null);
        wifiKeyEdt.clearFocus();

        String ssid = DevicesUtils.formalizeWiFiSSID(mWifiState.wifiInfo.getSSID());
        // Stops with a toast when the formalized SSID is empty. pairData stays untouched in that
        // case.
        if (TextUtils.isEmpty(ssid)) {
            Toast.makeText(getActivity(), com.yunos.tvhelper.ui.dongle.R.string.dongle_pair_unknown_ssi, Toast.LENGTH_SHORT).show();
            return;
        }

        String secret = wifiKeyEdt.getText().toString();
        int security = mWifiState.security;
        boolean hotelMode = hotelSwitch.isChecked();

        pairData.wifiSSID = ssid;
        pairData.wifiSecret = secret;
        pairData.wifiSecurity = security;
        pairData.hotelMode = hotelMode;

        // 获取当前连接wifi的mac地址
        pairData.wifiMac = mWifiState.wifiInfo.getBSSID();

        String newName = deviceEdt.getText().toString();
        // newDisplayName is only set when the shown name is non-empty and differs from
        // displayName. Otherwise any earlier value, such as one set from a rename result, is kept.
        if (!TextUtils.isEmpty(newName) && !newName.equals(pairData.displayName)) {
            pairData.newDisplayName = newName;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("pairData", pairData);
        // If the container page is not found, no arguments are set. moveToState still receives
        // pairData directly.
        Fragment fragment = this.page(DonglePairContainerFragment.class);
        if (fragment != null) {
            fragment.setArguments(bundle);
        }

        if (TextUtils.isEmpty(secret)) {
            if (mDlg != null) {
                mDlg.dismissIf();
            }
            mDlg = new DongleAppDlg();
            mDlg.setCaller(this.activity());
            mDlg.prepare(new PopupDef.PopupOpt()
                    .setCloseOnTouchOutside(false));

            mDlg.dlgView()
                    .hideTitle()
                    .setMsg(getString(com.yunos.tvhelper.ui.dongle.R.string.dongle_tip_empty_secret))
                    .btns()
                    .reset()
                    .setBtn(DlgDef.DlgBtnId.POSITIVE, com.yunos.tvhelper.ui.dongle.R.string.dongle_dlg_confirm, null)
                    .setBtn(DlgDef.DlgBtnId.NEGATIVE, com.yunos.tvhelper.ui.dongle.R.string.dongle_dlg_cancel, null)
                    .setClickListener(new DlgDef.IDlgBtnsClickListener() {
                        @Override
                        public void onDlgBtnClicked(DlgBtnsView sender, DlgDef.DlgBtnId tappedBtnId, Object userData) {
                            // Positive goes ahead with an empty password. Negative reopens the
                            // keyboard after 300 ms so the user can type one.
                            if (tappedBtnId == DlgDef.DlgBtnId.POSITIVE) {
                                moveToState(IPairPageManager.State.pair_action, pairData);
                            } else if (tappedBtnId == DlgDef.DlgBtnId.NEGATIVE) {
                                showKeyIME(300);
                            }
                            mDlg.dismissIf();
                            mDlg = null;
                        }
                    })
                    .doInflate();
            mDlg.showAsPopup();


        } else {
            moveToState(IPairPageManager.State.pair_action, pairData);
        }
    }

    /**
     * Every call queues one more run of the same task. Pending runs are removed together by
     * removeCallbacksAndMessages.
     */
    private void showKeyIME(int delay) {
        uiHandler.postDelayed(showIME, delay);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult " + requestCode);
        // Results without data are ignored for both request codes.
        if (data != null) {
            if (requestCode == DongleRenameActivity.REQUEST_CODE) {
                String name = data.getStringExtra("rename");
                // An empty rename result leaves both the stored and the shown name unchanged.
                if (!TextUtils.isEmpty(name)) {
                    pairData.newDisplayName = name;
                    deviceEdt.setText(name);
                }
                return;
            } else if (requestCode == REQUEST_CODE_LOCATION) {
                // The listener is only registered again when location service is now enabled.
                // Without it the SSID would keep being reported as unknown.
                if (DevicesUtils.isLocationServiceEnable(LegoApp.ctx())) {
                    WifiStateManager.getInstance(LegoApp.ctx()).registerWifiStateListener(this);
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again on every resume. Unregistering happens only in onDestroy.
        WifiStateManager.getInstance(this.getActivity()).registerWifiStateListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        DevicesUtils.hideInputMethod(wifiKeyEdt, this.getActivity());

        // Closes any dialog so none stays open while the fragment is paused.
        if (mDlg != null) {
            mDlg.dismissIf();
            mDlg = null;
        }
    }

    @Override
    public void onWifiStateChange(final WifiStateManager.WifiState wifiState) {
        // Updates that arrive while the fragment is inactive are dropped, not queued.
        if (isActive()) {
            updateWifiState(wifiState);
        }
    }

    private void updateWifiState(final WifiStateManager.WifiState wifiState) {

        // Without a view there is no queue to post to, so the update is lost.
        if (getView() == null) {
            return;
        }

        getView().post(new Runnable() {
            @Override
            public void run() {
                // A missing or disconnected state clears the shown SSID and the password, restarts
                // pairing and marks Wi-Fi invalid.
                if (wifiState == null || !wifiState.validConnected()) {
                    mWifiState = null;
                    updateSSID(null);
                    wifiKeyEdt.setText(null);
                    restart();
                    wifiValidState = WIFI_INVALID;

                } else {
                    // oldValue starts empty, so the first valid update with a non-empty SSID
                    // always refreshes the screen. "<unknown ssid>" always refreshes, so the
                    // location prompt can appear again.
                    String oldValue = "";
                    if (mWifiState != null) {
                        oldValue = DevicesUtils.formalizeWiFiSSID(mWifiState.wifiInfo.getSSID());
                    }
                    String currentSSID = DevicesUtils.formalizeWiFiSSID(wifiState.wifiInfo.getSSID());
                    if (!TextUtils.equals(oldValue, currentSSID) || TextUtils.equals("<unknown ssid>", currentSSID)) {

                        // 判断wifi是否在之前已经保存过
                        if (TextUtils.equals(savedSSID, WifiStateManager.getInstance(getActivity()).getConnectedSSID())) {
                            wifiKeyEdt.setText(pairData.wifiSecret);
                            if (wifiKeyEdt.getText() != null) {
                                wifiKeyEdt.setSelection(wifiKeyEdt.getText().length());
                            }
                            savedSSID = null;
                        } else {
                            // A different network clears the password field.
                            connectTxt.setEnabled(true);
                            wifiKeyEdt.setText(null);
                        }
                        updateSSID(currentSSID);
                    }
                    // Stored even when the SSID has not changed, so startConnect uses the latest
                    // security type and BSSID.
                    mWifiState = wifiState;
                }

            }
        });
    }

    private void updateSSID(String currentSSID) {

        // Three cases follow. "<unknown ssid>" means location is needed. An empty SSID, or one
        // equal to the dongle's pairing AP name or device name, is invalid. Any other SSID is
        // normal. Only the normal case enables Connect and closes an open dialog.
        boolean needLocation = TextUtils.equals("<unknown ssid>", currentSSID);

        if (needLocation) {
            wifiSSIDTxt.setText(com.yunos.tvhelper.ui.dongle.R.string.dongle_pair_open_location);
            ssidInvalidTips.setVisibility(View.GONE);
        }

        // The permission prompt is only raised while the fragment is active. The label and state
        // are still updated when it is not.
        if (needLocation && this.isActive()) {
            showLocationRequestDlg();
        }

        if (needLocation) {
            switchWifiTxt.setText("");
            connectTxt.setEnabled(false);
            wifiValidState = WIFI_NEED_LOCATION;

        } else if (TextUtils.isEmpty(currentSSID) || currentSSID.equals(pairData.getDonglePairApName())
                || currentSSID.equals(pairData.deviceName)) {
            ssidInvalidTips.setVisibility(View.VISIBLE);
            switchWifiTxt.setText(com.yunos.tvhelper.ui.dongle.R.string.dongle_add_device_switch_wifi);
            wifiSSIDTxt.setText(currentSSID);
            connectTxt.setEnabled(false);
            wifiValidState = WIFI_INVALID;

        } else {

            ssidInvalidTips.setVisibility(View.GONE);
            switchWifiTxt.setText(com.yunos.tvhelper.ui.dongle.R.string.dongle_add_device_switch_wifi);
            wifiSSIDTxt.setText(currentSSID);
            connectTxt.setEnabled(true);
            wifiValidState = WIFI_NORMAL;

            if (mDlg != null) {
                mDlg.dismissIf();
                mDlg = null;
            }
        }
    }

    private void showLocationRequestDlg() {
        ((BaseActivity) getActivity()).commitPermissionReq(mLocationPermissionReq);
    }

    /**
     * Asks for coarse location, which the SSID checks above depend on. If granted, the keyboard is
     * shown after 600 ms. If denied, a short toast is shown.
     */
    private UiAppDef.IPermissionReq mLocationPermissionReq = new UiAppDef.IPermissionReq() {
        @Override
        public String getPermissionDescription() {
            return getResources().getString(R.string.permission_msg_pair_location);
        }

        @Override
        public void onFinished(BasePermissionActivity activity, boolean granted, Object... tag) {
            if (granted) {
                showKeyIME(600);
            } else {
                ToastUtils.toastShort("请先授予位置权限");
            }
        }

        @Override
        public String getExpectedPermission() {
            return Manifest.permission.ACCESS_COARSE_LOCATION;
        }
    };

    /**
     * Restarts pairing with the current pairData, which may already hold values copied in by
     * startConnect.
     */
    private void restart() {
        gotoPair(pairData);
    }

    private void gotoWifiSetting() {
        try {
            // If the settings action fails to start, an explicit settings component is tried next.
            // If that also fails, the error is dropped and nothing opens.
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (Exception e) {
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                intent.setClassName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
                startActivity(intent);
            } catch (Exception e1) {
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued tasks so none runs against views that have been destroyed.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver is only unregistered when it was created and an activity is still attached.
        if (mBTStatusReceive != null && getActivity() != null) {
            getActivity().unregisterReceiver(mBTStatusReceive);
        }
        WifiStateManager.getInstance(this.getActivity()).unregisterWifiStateListener(this);
    }
}

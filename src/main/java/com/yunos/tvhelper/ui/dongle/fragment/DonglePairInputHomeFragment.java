/*
 * A screen for choosing the Wi-Fi network and password that a dongle will be paired with. When the
 * view is created, a DongleBleHotelPairPreManager starts fetching dongle information, and its
 * callbacks fill the shared mPairData and post view updates to the main thread through uiHandler.
 * A dongle that reports BLE Wi-Fi support gets a list of networks: picking one opens either the
 * password popup or the pairing popup. Otherwise the phone's current Wi-Fi is shown, with switch
 * and start buttons. A QR scan can swap the dongle identity, and the pairing popup's result moves
 * the page manager to the success or failure state.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.DevicesUtils;
import com.taobao.motou.WifiStateManager;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.api.IUiApi_trunk;
import com.yunos.tvhelper.ui.app.dialog.DlgBtnsView;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.dongle.DongleAppDlg;
import com.yunos.tvhelper.ui.dongle.PairData;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.data.WifiData;
import com.yunos.tvhelper.ui.dongle.data.WifiListAdapter;
import com.yunos.tvhelper.ui.dongle.data.WifiListener;
import com.yunos.tvhelper.ui.dongle.pair.DongleBleHotelPairPreManager;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairPageManager;
import com.yunos.tvhelper.ui.dongle.popup.HomePairStepPopup;
import com.yunos.tvhelper.ui.dongle.popup.WifiPsdPopup;
import com.yunos.tvhelper.ui.dongle.utils.DongleStarter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class DonglePairInputHomeFragment extends DongleBaseFragment {

    private static final String TAG = "DonglePairHotel";

    private TextView mDongleNameView;
    private RecyclerView mRecyclerView;
    private View mWifiSettingView;
    private TextView mOldWifiSsid;
    private TextView mBntStartPair;

    /**
     * Last Wi-Fi state accepted by mWifiStateListener; it stays null until the first accepted
     * change, and the start button treats null as a usable network.
     */
    private WifiStateManager.WifiState mWifiState;
    private WifiListAdapter mAdapter;
    private DividerItemDecoration mDivider;
    /**
     * Written only by onDongleSupportBleWifi, so it reads false until the dongle reports; an
     * openPairDlg before that report turns hotel mode off.
     */
    private boolean isSupportBleWifi;
    private View mWifiLoadingView;
    /**
     * List most recently delivered by the manager; the adapter reads it back through
     * mWifiListener.onGetSsidList.
     */
    private List<WifiData> mWifiDataList;


    private PairData mPairData;
    /**
     * Created in onViewCreated; stopped before pairing, when a scanned dongle name differs from
     * the current one, and in onDestroyView.
     */
    DongleBleHotelPairPreManager mDongleBleWifiManager;
    /**
     * Created on first use and then reused, so a retry after a wrong password resets the open
     * popup instead of stacking a new one.
     */
    private HomePairStepPopup mHomePairStepPopup;
    /**
     * Moves callback work onto the main thread; onDestroyView and the Bluetooth-off receiver clear
     * its queue so stale posts do not run.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    private DongleBleHotelPairPreManager.DongleInfoCallBack mDongleInfoCallBack = new DongleBleHotelPairPreManager.DongleInfoCallBack() {
        @Override
        public void onDeviceName(String deviceName) {
            // Not posted, because it only writes a PairData field and touches no view.
            updateDongleName(deviceName);
        }

        @Override
        public void onWifiInfo(final List<WifiData> wifiInfoList) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateWifiList(wifiInfoList);
                }
            });
        }

        @Override
        public void onApInfo(String apSsid, String apSecret, final String disPlayName) {
            // The AP credentials are stored at once on the calling thread; only the display-name
            // view update is posted to the main thread.
            mPairData.apSsid = apSsid;
            mPairData.apSecret = apSecret;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateDongelDisplayName(disPlayName);
                }
            });
        }

        @Override
        public void onDongleSupportBleWifi(boolean supportBleWifi) {
            // Only an unsupported report changes the layout, switching to the current-Wi-Fi mode;
            // a supported dongle keeps waiting for onWifiInfo.
            if (!supportBleWifi) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleOldPair();
                    }
                });
            }
            isSupportBleWifi = supportBleWifi;
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The switch button always opens the settings prompt; the start button first checks
            // that the phone's Wi-Fi is usable.
            if (id == R.id.tv_old_switch_wifi) {
                showSwitchWifiDlg();
            } else if (id == R.id.tv_start_pair) {

                // 手动设置wifi和dongle信息以及密码时的流程
                if (mWifiState == null
                        || mWifiState.connected) {
                    // wifi可用
                } else if (DevicesUtils.validSSID(mWifiState.wifiInfo.getSSID())) {
                    // wifi可用
                } else {
                    // The network is neither connected nor a valid SSID, so the user is sent to
                    // switch Wi-Fi and no password or pairing popup opens.
                    showSwitchWifiDlg();
                    return;
                }

                // wifi密码为空，且非开放加密时弹出密码输入框
                if (!StrUtil.isValidStr(mPairData.wifiSecret)
                        && (WifiStateManager.getInstance(getContext()).getWifiSecurity() != 0)) {
                    openInputSecretDlg();
                } else { // 否则直接进入配对过程
                    openPairDlg();
                }
            }
        }
    };

    private DongleAppDlg mDlg;

    private IUiApi_trunk.QrCodeCallback mQrCallback = new IUiApi_trunk.QrCodeCallback() {
        @Override
        public void onResult(String url) {
            // Empty or invalid scan results are ignored and the current dongle information is
            // kept.
            if (!StrUtil.isValidStr(url)) {
                return;
            }

            try {
                // The whole URL is percent-decoded as UTF-8 before parsing, so query parameters
                // "a" (device name) and "b" (display name) are read from the decoded form; a
                // malformed escape throws IllegalArgumentException, which is printed and leaves
                // the dongle unchanged.
                Uri uri = Uri.parse(URLDecoder.decode(url, "utf-8"));
                String dongleName = uri.getQueryParameter("a");
                String dongleDisName = uri.getQueryParameter("b");
                updateDongleInfo(dongleName, dongleDisName);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Entry last picked from the list; the adapter reads it back through onGetCurrentSsid.
     */
    private WifiData mCurrentWifData = null;
    private WifiListener mWifiListener = new WifiListener() {
        @Override
        public List<WifiData> onGetSsidList() {

            return mWifiDataList;
        }

        @Override
        public WifiData onGetCurrentSsid() {
            return mCurrentWifData;
        }

        @Override
        public void onSelectSsid(WifiData data) {
            // The secret is cleared so a password typed for an earlier network is not sent with
            // the new SSID; a secure value of 0 counts as an open network.
            mCurrentWifData = data;
            mPairData.wifiSSID = data.ssid;
            mPairData.wifiSecret = "";
            mPairData.wifiSecurity = (data.secure);

            // 非开放wifi需要输入密码, 否则直接开始配对
            if (data.secure == 0) {
                openPairDlg();
            } else {
                openInputSecretDlg();
            }
        }
    };
    private WifiPsdPopup.PsdCallback mPsdCallback = new WifiPsdPopup.PsdCallback() {
        @Override
        public void onOk(String text) {
            // The typed text becomes the secret and pairing starts at once; cancelling leaves the
            // secret as it was and starts nothing.
            mPairData.wifiSecret = text;
            openPairDlg();
        }

        @Override
        public void onCancel() {

        }
    };

    private HomePairStepPopup.PopupPairCallback mPopupCallback = new HomePairStepPopup.PopupPairCallback() {
        @Override
        public void onPairSuccess() {
            // Results that arrive after the fragment is no longer active are dropped, so no page
            // change is attempted.
            if (!isActive()) {
                return;
            }

            moveToState(IPairPageManager.State.pair_result_succeed, mPairData);
        }

        @Override
        public void onPairFailed() {

            if (!isActive()) {
                return;
            }
            moveToState(IPairPageManager.State.pair_hotel_fail, mPairData);
        }

        @Override
        public void onPairFailedPsd() {
            // Asks for the password again; confirming it calls openPairDlg, which resets the popup
            // that is already showing.
            openInputSecretDlg();
        }
    };

    private BroadcastReceiver mBTStatusReceive;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dongle_pair_input_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        updateTitle(getContext().getString(R.string.dongle_select_network));

        mPairData = getPairData();
        // The fetch starts with an empty dongle name; a QR scan later restarts it with the scanned
        // name through updateDongleInfo.
        mDongleBleWifiManager = new DongleBleHotelPairPreManager(getContext(), mDongleInfoCallBack);
        mDongleBleWifiManager.startFechtDongleInfo("");

        // Paired with the unregister call in onDestroyView, so Wi-Fi changes reach this fragment
        // only while its views exist.
        WifiStateManager.getInstance(getContext()).registerWifiStateListener(mWifiStateListener);
    }

    private void initUI(View view) {
        mDongleNameView = (TextView) view.findViewById(R.id.tv_dongle_name);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_dongle_wifi_list);
        mWifiSettingView = view.findViewById(R.id.ll_wifi_change_view);
        mOldWifiSsid = (TextView) view.findViewById(R.id.tv_old_current_connect_ssid);
        mBntStartPair = (TextView) view.findViewById(R.id.tv_start_pair);
        mBntStartPair.setOnClickListener(mOnClickListener);
        view.findViewById(R.id.tv_old_switch_wifi).setOnClickListener(mOnClickListener);
        mWifiLoadingView = view.findViewById(R.id.ll_wifi_loading_view);
    }

    private void updateDongleName(String deviceName) {
        mPairData.deviceName = deviceName;
    }

    private void updateDongelDisplayName(String dongelDisplayName) {
        // Callbacks posted late can arrive after the fragment is detached, when there is no
        // context to read the format string from.
        if (!isActive() || getContext() == null) {
            return;
        }
        String locDongleDisplayName = String.format(getContext().getString(R.string.dongle_display_name), dongelDisplayName);
        mDongleNameView.setText(locDongleDisplayName);
    }

    private void updateDongleInfo(String name, String displayName) {
        updateDongelDisplayName(displayName);
        // True whenever the stored name is null or differs from the scanned one. For example, a
        // stored null and a scanned "X" restart the fetch for "X", while scanning the same name
        // again only refreshes the label.
        if (mPairData.deviceName == null
                || (mPairData.deviceName != null && !mPairData.deviceName.equals(name))) {
            mDongleBleWifiManager.stop();
            mDongleBleWifiManager.startFechtDongleInfo(name);
            // The list is replaced by the loading view until the restarted fetch delivers a new
            // list.
            resetPairInfoShow();
        }
        // Stored after the comparison so that the check above sees the previous name.
        mPairData.deviceName = name;
        mPairData.displayName = displayName;
    }


    private void resetPairInfoShow() {
        mWifiLoadingView.setVisibility(View.VISIBLE);
        mWifiSettingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.INVISIBLE);
    }


    // 配对前选择网络使用
    private void updateWifiList(List<WifiData> wifiDataList) {
        // The loading view and the current-Wi-Fi view are hidden, and a new adapter is attached
        // each time; it pulls the list from mWifiListener instead of holding it.
        mWifiLoadingView.setVisibility(View.INVISIBLE);
        mWifiSettingView.setVisibility(View.INVISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);

        mWifiDataList = wifiDataList;
        mAdapter = new WifiListAdapter(mWifiListener);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The previous divider is removed first, so repeated list deliveries do not stack several
        // dividers.
        if (mDivider != null) {
            mRecyclerView.removeItemDecoration(mDivider);
        }
        DividerItemDecoration decor = new DividerItemDecoration(LegoApp.ctx(), DividerItemDecoration.VERTICAL);
        decor.setDrawable(LegoApp.ctx().getResources().getDrawable(R.drawable.divider_default));
        mRecyclerView.addItemDecoration(decor);
        mDivider = decor;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registered on the activity here and unregistered in onDestroy, so the receiver outlives
        // onDestroyView.
        IntentFilter filter
                = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);

        mBTStatusReceive = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    // A missing extra reads as 0, and only STATE_OFF acts. Pending UI posts are
                    // dropped before restart is posted, so an earlier list update cannot run after
                    // it.
                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
                            == BluetoothAdapter.STATE_OFF) {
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
        getActivity().registerReceiver(mBTStatusReceive, filter);
    }

    private void showSwitchWifiDlg() {
        // Kept in a field so the button handler can dismiss it and clear the reference; only a
        // positive button is set.
        mDlg = new DongleAppDlg();
        mDlg.setCaller(activity());
        mDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
        mDlg.dlgView().hideTitle().setMsg(getString(R.string.dongle_switch_wifi_tips))
                .btns().reset()
                .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.dongle_switch_wifi_confirm, null)
                .setClickListener(new DlgDef.IDlgBtnsClickListener() {
                    @Override
                    public void onDlgBtnClicked(DlgBtnsView view, DlgDef.DlgBtnId id, Object tag) {
                        if (id == DlgDef.DlgBtnId.POSITIVE) {
                            gotoWifiSetting();
                        }

                        if (mDlg != null) {
                            mDlg.dismissIf();
                            mDlg = null;
                        }
                    }
                }).doInflate();
        mDlg.showAsPopup();
    }

    private void gotoWifiSetting() {
        try {
            // If the standard settings action cannot be started, the explicit Settings component
            // is tried next; a failure there is ignored and nothing opens.
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.settings.WIFI_SETTINGS");
                intent.setClassName("com.android.settings",
                        "com.android.settings.Settings$WifiSettingsActivity");
                startActivity(intent);
            } catch (Exception e2) {

            }
        }
    }


    /**
     * Posted from the unsupported-BLE callback, so the fragment may already be inactive by the
     * time it runs.
     */
    private void handleOldPair() {
        if (!isActive()) {
            return;
        }
        // dongle doesn't support ble wifi, use old pair mode
        mRecyclerView.setVisibility(View.GONE);
        mWifiSettingView.setVisibility(View.VISIBLE);
        mWifiLoadingView.setVisibility(View.GONE);

        String wifiSsid = "";
        // Only a connected phone's SSID is copied into PairData; when disconnected, the label
        // shows the disabled text and the SSID field keeps its previous value, while the security
        // value is copied either way.
        if (!WifiStateManager.getInstance(getContext()).isWifiConnected()) {
            wifiSsid = getContext().getString(R.string.dongle_wifi_disable);
        } else {
            wifiSsid = WifiStateManager.getInstance(getContext()).getWifiSSid();
            mPairData.wifiSSID = wifiSsid;
        }

        // The label is built from the device name the manager reported, not from a scanned display
        // name.
        updateDongelDisplayName(getDongleDisplayName(mPairData.deviceName));
        mOldWifiSsid.setText(wifiSsid);
        mPairData.wifiSecurity = (WifiStateManager.getInstance(getContext()).getWifiSecurity());
    }


    /**
     * Only the length of the name is checked: the first five characters are dropped and the
     * localized prefix is added. For example, "motou1234" gives prefix + "1234". A null name, a
     * name shorter than five characters, or a missing context gives "".
     */
    public String getDongleDisplayName(String dongleName) {

        String displayName = "";

        if (dongleName != null && dongleName.length() >= "motou".length()) {
            int index = "motou".length();
            if (getContext() == null) {
                return displayName;
            }
            displayName = getContext().getResources().getString(R.string.dongle_display_name_prefix) + dongleName.substring(index);
        }
        return displayName;
    }

    private void openInputSecretDlg() {
        // The popup is titled with the SSID in PairData and sends its result to mPsdCallback; it
        // cannot be closed by touching outside it.
        WifiPsdPopup popup = new WifiPsdPopup(mPairData.wifiSSID, mPsdCallback);
        popup.setCaller(getActivity());
        PopupDef.PopupOpt opt = new PopupDef.PopupOpt();
        opt.mCloseOnTouchOutside = false;
        popup.prepare(opt);
        popup.showAsPopup();
    }

    private void openPairDlg() {
        // 停止mDongleBleWifiManager，防止重连
        mDongleBleWifiManager.stop();

        // 不支持蓝牙的dongle,走普通配对方式．
        if (!isSupportBleWifi) {
            // Hotel mode is only ever cleared here, never set; when BLE Wi-Fi is supported,
            // PairData keeps whatever value it already had.
            mPairData.hotelMode = false;
        }

        if (mHomePairStepPopup == null) {
            mHomePairStepPopup = new HomePairStepPopup(mPairData, mPopupCallback);
            mHomePairStepPopup.setCaller(getActivity());
            PopupDef.PopupOpt opt = new PopupDef.PopupOpt();
            opt.mCloseOnTouchOutside = false;
            mHomePairStepPopup.prepare(opt);
        }

        // A popup that is already showing, for example during a password retry, is reset instead
        // of shown a second time.
        if (mHomePairStepPopup.getPopupStat() != PopupDef.PopupStat.SHOW) {
            mHomePairStepPopup.showAsPopup();
        } else {
            mHomePairStepPopup.resetConnectShow();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    private void restart() {
        // Hands the current pair data back to gotoPair after Bluetooth is switched off.
        gotoPair(mPairData);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guarded because the manager only exists once onViewCreated has run.
        if (mDongleBleWifiManager != null) {
            mDongleBleWifiManager.stop();
        }
        // Drops posted callbacks so none touch views after they are destroyed.
        uiHandler.removeCallbacksAndMessages(null);
        WifiStateManager.getInstance(getContext()).unregisterWifiStateListener(mWifiStateListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the activity registration made in onActivityCreated.
        if (mBTStatusReceive != null) {
            getActivity().unregisterReceiver(mBTStatusReceive);
        }

    }

    private WifiStateManager.WifiStateListener mWifiStateListener = new WifiStateManager.WifiStateListener() {
        @Override
        public void onWifiStateChange(WifiStateManager.WifiState state) {
            // The same SSID and connection as the last state only refreshes security; a connected
            // state replaces mWifiState only once an SSID survives formalizing.
            if (mWifiState != null && mWifiState.connected == state.connected
                    && TextUtils.equals(mWifiState.wifiInfo.getSSID(), state.wifiInfo.getSSID())) {
                mPairData.wifiSecurity = state.security;
                return;
            }
            String wifiSsid = DevicesUtils.formalizeWiFiSSID(state.wifiInfo.getSSID());
            // Connected states with an empty SSID, or with the SSID returned by
            // getDonglePairApName, are ignored without updating mWifiState, so the next event is
            // still compared with the older state.
            if (state.connected
                    && (!StrUtil.isValidStr(wifiSsid) || wifiSsid.equals(mPairData.getDonglePairApName()))) {
                return;
            }
            LogEx.e("", "onWifiStateChange wifiState:" + state.connected + " ssid:" + wifiSsid);

            // A disconnect always sets the label. A connection updates the label and PairData only
            // without BLE Wi-Fi support, because otherwise the SSID comes from the list selection.
            if (!state.connected) {
                mOldWifiSsid.setText(getString(R.string.dongle_wifi_disable));
            } else if (!isSupportBleWifi){
                mOldWifiSsid.setText(wifiSsid);
                mPairData.wifiSSID = wifiSsid;
                mPairData.wifiSecurity = (state.security);
            }
            // Stored for every change that gets this far; the start button reads it to decide
            // whether Wi-Fi is usable.
            mWifiState = state;
        }
    };


    @Override
    protected void onClickScan() {
        // The scan result goes to mQrCallback, which may switch the dongle and restart the fetch.
        DongleStarter.openQrcodeForDongleInfo(activity(), mQrCallback);
    }

    @Override
    protected boolean showBarFaq() {
        // The FAQ entry is hidden from the bar on this page.
        return false;
    }

    @Override
    protected boolean showBarScan() {
        // The scan entry is shown on the bar, and onClickScan handles it.
        return true;
    }
}
